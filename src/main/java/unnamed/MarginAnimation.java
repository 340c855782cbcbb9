/*
 * Animation that moves a view by changing its RelativeLayout top margin from a start value to an
 * end value.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.ralletro.shakesfidgetclassic.schmiedView;

public final class MarginAnimation extends Animation {
	private View target;
	private int startMargin;
	private int endMargin;
	
	public MarginAnimation(schmiedView owner, View view, int start, int end) {
		target = view;
		startMargin = start;
		endMargin = end;
	}
	
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();

		// The margin changes linearly with interpolated time, e.g. start 100 and end 20 at 0.5
		// give 100 - 40 = 60. The view's layout params must be RelativeLayout.LayoutParams.
		params.topMargin = startMargin - ((int) ((startMargin - endMargin) * interpolatedTime));
		
		target.setLayoutParams(params);
	}
}

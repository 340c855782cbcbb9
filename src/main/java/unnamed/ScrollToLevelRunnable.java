/*
 * Posted to the tower scroller so it runs after layout, when the getTop values are set. It jumps
 * to the bottom, then scrolls so that enemy_image sits 60 px below the top on screens under 300 px
 * high, or 120 px below on taller ones.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.sfApplication;

final class ScrollToLevelRunnable implements Runnable {
	private View view;

	ScrollToLevelRunnable(TowerEntranceFragment fragment, View view) {
		this.view = view;
	}

	public final void run() {
		int offset;
		if (sfApplication.displayMetrics.heightPixels < 300) {
			offset = 60;
		} else {
			offset = 120;
		}

		((ScrollView)this.view.findViewById(R.id.tower_scroller)).fullScroll(130);
		((ScrollView)this.view.findViewById(R.id.tower_scroller)).smoothScrollTo(0, this.view.findViewById(R.id.level_1).getTop() + this.view.findViewById(R.id.enemy_image).getTop() - offset);
	}
}

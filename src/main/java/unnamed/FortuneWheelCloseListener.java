/*
 * Click handler that passes the wheel_result view to the wheel's closeResult.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortuneWheelView;

public final class FortuneWheelCloseListener implements OnClickListener {
    private fortuneWheelView wheel;

    public FortuneWheelCloseListener(fortuneWheelView view) {
	super();
	this.wheel = view;
    }

    @Override
    public final void onClick(View v) {
	wheel.closeResult(wheel.findViewById(R.id.wheel_result));
    }
}

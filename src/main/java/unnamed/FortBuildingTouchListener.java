/*
 * Touch handler for building images that lets touches on transparent pixels pass through to
 * whatever lies beneath, and reports a building click when the finger lifts.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;

public final class FortBuildingTouchListener implements OnTouchListener {

    private fortView fort;

    public FortBuildingTouchListener(fortView fort) {
        super();
        this.fort = fort;
    }

    public final boolean onTouch(View v, MotionEvent me) {
        boolean ret = true;
        // Views tagged with index 0 or less always take the touch. Other views take it only on a
        // non-transparent pixel; otherwise the handler returns false so the touch goes on to other
        // views.
        if (((Integer) v.getTag(R.id.item_index)).intValue() <= 0 || !fortView.isTransparentPixel(this.fort, (ImageView) v, (int) me.getX(), (int) me.getY())) {
            // Action 1 is MotionEvent.ACTION_UP.
            if (me.getAction() == 1) {
                this.fort.clickedBuilding(v);
            }
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }
}

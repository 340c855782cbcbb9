/*
 * Click handler that sends the work seek bar's current value to the server as the second parameter
 * of request 1012, after showing dialog 0.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortProgressTaskClickListener implements OnClickListener {

    private fortView view;

    public FortProgressTaskClickListener(fortView view) {
        super();
        this.view = view;
    }

    public final void onClick(View v) {
        if (!(fortView.getWorkSeekBar(this.view) == null)) {
            int dur = fortView.getWorkSeekBar(this.view).getProgress();
            // Nothing is sent when the bar is missing or at 0.
            if (dur > 0) {
                this.view.showDialog(0);
                new ServerTask(this.view).execute(new Integer[]{Integer.valueOf(1012), Integer.valueOf(dur)});
            }
        }
    }
}

/*
 * Click handler that shows the fort's dialog 0 and then starts a ServerTask with request code
 * 1013.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortDialogTaskClickListener implements OnClickListener {

    private fortView view;

    public FortDialogTaskClickListener(fortView view) {
        super();
        this.view = view;
    }

    public final void onClick(View v) {
        this.view.showDialog(0);
        new ServerTask(this.view).execute(new Integer[]{Integer.valueOf(1013)});
    }
}

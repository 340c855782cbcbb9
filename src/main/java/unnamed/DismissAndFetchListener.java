/*
 * Click handler that closes a dialog and then starts a ServerTask for the view with request code
 * 811.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class DismissAndFetchListener implements OnClickListener {

    private Dialog dialog;
    private genericView view;

    public DismissAndFetchListener(genericView view, Dialog dlg) {
        super();
        this.view = view;
        this.dialog = dlg;
    }

    public final void onClick(View v) {
        // The dialog is dismissed before the task starts, so the task runs with the dialog already
        // closed.
        this.dialog.dismiss();
        new ServerTask(this.view).execute(new Integer[]{Integer.valueOf(811)});
    }
}

/*
 * Click handler that dismisses the dialog it was built with and then calls performSacrifice on the
 * game view it was built with; both references are fixed at construction.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.idlegameView;

public final class DialogDismissClickListener implements View.OnClickListener {
    private idlegameView gameView;
    private Dialog dialog;

    public DialogDismissClickListener(idlegameView itgv, Dialog dialog) {
        this.gameView = itgv;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is closed before performSacrifice runs on the game view.
        this.dialog.dismiss();
        gameView.performSacrifice();
    }
}

/*
 * Click handler that dismisses its dialog and then calls genericView.resetAndInit on the stored
 * view.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericDismissResetListener implements OnClickListener {

    private Dialog dialog;
    private genericView view;

    public GenericDismissResetListener(genericView view, Dialog dlg) {
        super();
        this.view = view;
        this.dialog = dlg;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        genericView.resetAndInit(this.view);
    }
}

/*
 * Click handler that only dismisses the dialog passed to its constructor.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericDialogDismissListener implements OnClickListener {

    private Dialog dialog;

    public GenericDialogDismissListener(genericView view, Dialog dlg) {
        super();
        this.dialog = dlg;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}

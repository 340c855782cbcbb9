/*
 * Click handler that only dismisses the dialog passed to its constructor.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortDialogDismissListener implements OnClickListener {

    private Dialog dialog;

    public FortDialogDismissListener(fortView fort, Dialog dlg) {
        super();
        this.dialog = dlg;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}

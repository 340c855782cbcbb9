/*
 * Click handler that only dismisses the dialog passed to its constructor.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericCloseDialogListener implements OnClickListener {

    public GenericCloseDialogListener(genericView view, Dialog dialog) {
        super();
        this.dlg = dialog;
    }

    private Dialog dlg;

    public final void onClick(View view) {
        this.dlg.dismiss();
    }
}

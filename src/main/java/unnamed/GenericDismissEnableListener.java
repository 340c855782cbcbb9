/*
 * Click handler that dismisses its dialog first, then passes the view's pending item with false to
 * sendPendingSlotAction.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericDismissEnableListener implements OnClickListener {

    private genericView view;
    private Dialog dialog;

    public GenericDismissEnableListener(genericView view, Dialog dlg) {
        super();
        this.view = view;
        this.dialog = dlg;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        this.view.sendPendingSlotAction(genericView.getPendingItem(this.view), false);
    }
}

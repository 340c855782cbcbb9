/*
 * Click handler that dismisses its dialog first, then passes the view's pending item with false to
 * sendPendingItemAction.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericDismissDisableListener implements OnClickListener {

    private Dialog dialog;
    private genericView view;

    public GenericDismissDisableListener(genericView view, Dialog dlg) {
        super();
        this.view = view;
        this.dialog = dlg;
    }

    public final void onClick(View v) {
        this.dialog.dismiss();
        this.view.sendPendingItemAction(genericView.getPendingItem(this.view), false);
    }
}

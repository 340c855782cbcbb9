/*
 * Click handler that closes its dialog and then passes the clicked view to the parent's
 * claimOffer, so the dialog is gone before the offer is handled.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.genericView;

public final class DismissAndForwardClickListener implements View.OnClickListener
{
    private Dialog dialog;
    private genericView parentView;

    public DismissAndForwardClickListener(genericView parent, Dialog dlg)
    {
        parentView = parent;
        dialog = dlg;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
        parentView.claimOffer(v);
    }
}

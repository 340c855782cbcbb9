/*
 * Click handler that only dismisses the dialog it was given. The genericView argument is accepted
 * but never stored.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.genericView;

public final class DismissDialogClickListener implements View.OnClickListener
{
    private Dialog dialog;

    public DismissDialogClickListener(genericView parent, Dialog dlg)
    {
        dialog = dlg;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }
}

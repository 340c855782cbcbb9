/*
 * Dialog button handler that dismisses whichever dialog it fires on. The constructor ignores its
 * genericView argument.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.genericView;

public final class DismissDialogOnlyListener implements DialogInterface.OnClickListener
{
    public DismissDialogOnlyListener(genericView parent) {}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

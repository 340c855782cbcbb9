/*
 * Dialog button handler that calls performAction on the stored genericView. It does not dismiss
 * the dialog and ignores which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericViewActionListener implements DialogInterface.OnClickListener
{
    private genericView view;

    public GenericViewActionListener(genericView view)
    {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        view.performAction();
    }
}

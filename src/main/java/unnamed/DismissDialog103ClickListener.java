/*
 * Dialog button handler that dismisses the dialog and then removes managed dialog 103 from the
 * guild view, ignoring any exception the removal throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;

public final class DismissDialog103ClickListener implements DialogInterface.OnClickListener
{
    public DismissDialog103ClickListener(guildView view) { guildPanel = view; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        try
        {
            guildPanel.removeDialog(103);
        }
        catch (Exception e) {}
    }

    private guildView guildPanel;
}

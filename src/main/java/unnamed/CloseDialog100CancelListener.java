/*
 * Cancel listener that removes managed dialog 100 from the guild view when that dialog is
 * cancelled, swallowing any exception removeDialog throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;

public final class CloseDialog100CancelListener implements DialogInterface.OnCancelListener
{
    private guildView guildPanel;

    public CloseDialog100CancelListener(guildView view) { guildPanel = view; }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        try
        {
            guildPanel.removeDialog(100);
        }
        catch (Exception e) {}
    }
}

/*
 * Cancel listener that removes managed dialog 103 from the stored guild view on cancel; any
 * exception from removeDialog is caught and ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;

public final class CloseDialog103CancelListener implements DialogInterface.OnCancelListener
{
    private guildView guildPanel;

    public CloseDialog103CancelListener(guildView guildPanel)
    {
        this.guildPanel = guildPanel;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
            try
            {
                guildPanel.removeDialog(103);
            }
            catch (Exception e) {}
    }
}

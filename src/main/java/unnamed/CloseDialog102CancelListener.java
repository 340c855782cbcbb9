/*
 * Cancel listener that removes managed dialog 102 from the stored guild view on cancel; any
 * exception from removeDialog is caught and ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;

public final class CloseDialog102CancelListener implements DialogInterface.OnCancelListener
{
    private guildView guildPanel;

    public CloseDialog102CancelListener(guildView guildPanel)
    {
        this.guildPanel = guildPanel;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
            try
            {
                guildPanel.removeDialog(102);
            }
            catch (Exception e) {}
    }
}

/*
 * Dialog button handler that reruns handleOptionSelected with the guild view's current selected
 * role, then removes dialog 103 and ignores any exception from the removal.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;

public final class RetryDialog103ClickListener implements DialogInterface.OnClickListener
{

    public RetryDialog103ClickListener(guildView view) { guildPanel = view; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        guildView.handleOptionSelected(guildPanel, guildView.getSelectedRole(guildPanel));
        try
        {
            guildPanel.removeDialog(103);
        }
        catch (Exception e) {}
    }

    private guildView guildPanel;
}

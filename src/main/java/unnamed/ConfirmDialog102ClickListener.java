/*
 * Button handler for dialog 102: it first has the shared game state confirm its pending action,
 * then removes dialog 102 from the guild view.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class ConfirmDialog102ClickListener implements DialogInterface.OnClickListener
{
    public ConfirmDialog102ClickListener(guildView view) { guildPanel = view; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // This runs before the removal, so the action is confirmed even if removeDialog throws.
        sfApplication.gameState.confirmPendingAction();

        try
        {
            guildPanel.removeDialog(102);
        }
        catch (Exception e) {}
    }

    private guildView guildPanel;
}

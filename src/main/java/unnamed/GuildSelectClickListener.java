/*
 * Handles a choice in list dialog 100. It reads "id" from the HashMap item at the chosen position,
 * stores it as the guild view's selected role, acts on it, and then removes dialog 100 while
 * ignoring any exception.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.guildView;

import java.util.HashMap;

public final class GuildSelectClickListener implements DialogInterface.OnClickListener
{
    public GuildSelectClickListener(guildView view) { guildPanel = view; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // List items must be HashMaps with a String under "id", or the casts fail.
        guildView.setSelectedRole(guildPanel,
                                  (String)((HashMap)((AlertDialog)dialog).getListView().getItemAtPosition(which)).get("id"));

        // Ids "0" and "2" are handled at once, "999" does nothing more, and any other id opens
        // dialog 103.
        if (guildView.getSelectedRole(guildPanel).equals("0") ||
            guildView.getSelectedRole(guildPanel).equals("2"))
        {
            guildView.handleOptionSelected(guildPanel, guildView.getSelectedRole(guildPanel));
        }
        else if (!guildView.getSelectedRole(guildPanel).equals("999"))
        {
            guildPanel.showDialog(103);
        }

        try
        {
            guildPanel.removeDialog(100);
        }
        catch (Exception e) {}
    }

    private guildView guildPanel;
}

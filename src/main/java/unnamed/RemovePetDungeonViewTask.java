/*
 * Runnable that removes the pet dungeon page from the guild view's flipper, with no exception
 * guard around the lookup or removal.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.guildView;

public final class RemovePetDungeonViewTask implements Runnable
{
    public RemovePetDungeonViewTask(guildView view) { guildPanel = view; }

    @Override
    public final void run()
    {
        guildView.getFlipper(guildPanel)
                 .removeView(guildPanel.findViewById(R.id.guild_container_petdungeon));
    }

    private guildView guildPanel;
}

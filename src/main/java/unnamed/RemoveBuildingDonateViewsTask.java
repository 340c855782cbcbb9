/*
 * Runnable that removes the first building page and the donate page from the guild view's flipper.
 * Any exception is swallowed, and if the first removal throws, the second is skipped.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.guildView;

public final class RemoveBuildingDonateViewsTask implements Runnable
{
    public RemoveBuildingDonateViewsTask(guildView view) { guildPanel = view; }

    @Override
    public final void run()
    {
        try
        {
            guildView.getFlipper(guildPanel).removeView(guildPanel.findViewById(R.id.guildbuilding_container0));
            guildView.getFlipper(guildPanel).removeView(guildPanel.findViewById(R.id.guild_container_donate));
        }
        catch (Exception e) {}
    }

    private guildView guildPanel;
}

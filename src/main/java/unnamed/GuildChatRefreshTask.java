/*
 * Runnable that polls guild chat while sfApplication.chatPollEnabled is set. It refreshes only
 * when the guild view's current page is the chat container, and then reposts itself on the guild
 * view's handler.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class GuildChatRefreshTask implements Runnable
{
    private guildView guildPanel;

    public GuildChatRefreshTask(guildView guild)
    {
        guildPanel = guild;
    }

    @Override
    public final void run()
    {
        // The chat is refreshed only while it is on screen. Polling continues on other pages
        // without refreshing.
        if (guildView.getPageId(guildPanel) == R.id.guildchat_container &&
            sfApplication.chatPollEnabled)
        {
            guildView.refreshChat(guildPanel);
        }

        if (sfApplication.chatPollEnabled)
        {
            // Every 5000 ms times scale (1.5 gives 7500); clearing chatPollEnabled stops
            // the loop.
            guildView.getHandler(guildPanel).postDelayed(
                this,
                (int)(5000.0F * sfApplication.scale));
        }
    }
}

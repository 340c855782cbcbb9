package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ralletro.shakesfidgetclassic.guildView;

/**
 * Clickable text span that hands its stored url to guildView.onCrestUpdated when tapped.
 */
final class LinkSpan3 extends ClickableSpan {
    private String url;

    public LinkSpan3(GuildChatFragment guildChatFragment, String url) {
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        guildView.onPerformLogin(url);
    }
}

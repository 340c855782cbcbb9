package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

import com.ralletro.shakesfidgetclassic.guildView;

/**
 * Clickable text span of a crest suggested in the guild chat: a tap hands its crest code to
 * guildView.showSuggestedCrest, which opens that crest in the editor.
 */
final class CrestLinkSpan extends ClickableSpan {
    private String code;

    public CrestLinkSpan(GuildChatFragment guildChatFragment, String code) {
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        guildView.showSuggestedCrest(code);
    }
}

/*
 * Clickable text span that opens its URL in a viewer activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {

    private String url;

    public LinkSpan(String url) {
        super();
        this.url = url;
    }

    @Override
    public final void onClick(View widget) {
        Uri uri = !this.url.contains("://") ? Uri.parse("http://" + this.url) : Uri.parse(this.url);
        widget.getContext().startActivity(new Intent("android.intent.action.VIEW", uri));
    }
}

package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span that opens the store page of an app, given by its package name.
 */
public final class StoreLinkSpan extends ClickableSpan {

    private String packageName;

    public StoreLinkSpan(String packageName) {
        super();
        this.packageName = packageName;
    }

    @Override
    public final void onClick(View widget) {
        widget.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.packageName)));
    }
}

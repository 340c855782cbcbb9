/*
 * Click handler that dismisses its dialog, then calls the static guildView.upgradePetStatic with
 * the stored guild view. The clicked view is not passed on.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.guildView;

public final class DismissAndOpenGuildClickListener implements View.OnClickListener
{
    private Dialog dialog;
    private guildView parentView;

    public DismissAndOpenGuildClickListener(guildView parentView, Dialog dialog)
    {
        this.parentView = parentView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
        guildView.upgradePetStatic(parentView);
    }
}

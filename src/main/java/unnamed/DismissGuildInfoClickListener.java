/*
 * Click handler that only dismisses the dialog it was given. The guildView argument is accepted
 * but never stored.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.guildView;

public final class DismissGuildInfoClickListener implements View.OnClickListener
{
    private Dialog dialog;

    public DismissGuildInfoClickListener(guildView view, Dialog dlg)
    {
        dialog = dlg;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }
}

/*
 * Click handler that only dismisses the dialog passed to its constructor. The guildView argument
 * is accepted but never kept.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.guildView;

public final class DismissGuildLeaveClickListener implements View.OnClickListener
{

    private Dialog dialog;

    public DismissGuildLeaveClickListener(guildView view, Dialog dlg)
    {
        dialog = dlg;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}

/*
 * Click handler that dismisses its dialog and then calls upgradeBuilding on the stored guild view.
 * The clicked view itself is not used.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.guildView;

public final class DismissAndRefreshGuildClickListener implements View.OnClickListener
{
    private Dialog dialog;
    private guildView parentView;

    public DismissAndRefreshGuildClickListener(guildView view, Dialog dlg)
    {
        parentView = view;
        dialog = dlg;
    }

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
        parentView.upgradeBuilding();
    }
}

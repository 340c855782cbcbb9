/*
 * Click handler for an underworld screen: it hides the description, shows dialog 0 and starts a
 * ServerTask with the integer pair 1018 and 1.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.underworldView;

public final class ActionDialogListener
implements View.OnClickListener {
    private underworldView underworld;

    public ActionDialogListener(underworldView view) {
        this.underworld = view;
    }

    public final void onClick(View view) {
        this.underworld.hideDesc();
        this.underworld.showDialog(0);
        new ServerTask(this.underworld).execute(new Integer[]{1018, 1});
    }
}

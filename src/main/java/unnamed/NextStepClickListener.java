/*
 * Click handler for an underworld slot that sends the clicked view's item_index plus one to
 * handleAction with a fixed action string and a time of zero, unless the guard below stops it.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.underworldView;

public final class NextStepClickListener
implements View.OnClickListener {
    private underworldView underworld;
    private String requirement;
    private String fallback;
    private boolean force;
    private String action;

    public NextStepClickListener(underworldView view, String string, String string2, boolean bl, String string3) {
        this.underworld = view;
        this.requirement = string;
        this.fallback = string2;
        this.force = bl;
        this.action = string3;
    }

    public final void onClick(View view) {
        this.underworld.hideDesc();
        int n = (Integer)view.getTag(R.id.item_index) + 1;
        // The click does nothing only when requirement is empty, fallback is non-empty and force
        // is false; every other combination runs the action, and a null requirement or fallback
        // throws here.
        if (this.requirement.equals((Object)"") && !this.fallback.equals((Object)"") && !this.force) {
            return;
        }
        this.underworld.handleAction(n, this.action, 0);
    }
}

/*
 * Click handler that turns the clicked view's zero-based item_index tag into a one-based slot
 * number. It passes that slot to handleAction with keyPrefix plus "buildfinished" and the build
 * time left at the zero-based index, so tag 2 sends slot 3 with the time of index 2.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.underworldView;

public final class BuildFinishedClickListener
implements View.OnClickListener {
    private underworldView underworld;

    public BuildFinishedClickListener(underworldView view) {
        this.underworld = view;
    }

    public final void onClick(View view) {
        this.underworld.hideDesc();
        int n = (Integer)view.getTag(R.id.item_index) + 1;
        this.underworld.handleAction(n, this.underworld.keyPrefix + "buildfinished", this.underworld.getBuildTimeLeft(n - 1));
    }
}

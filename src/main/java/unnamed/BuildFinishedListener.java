/*
 * Click handler for a fort building's "finish build" action. It reads the building slot index from
 * the clicked view's tag and picks the follow-up action number, action key and slot whose
 * remaining build time is passed to fortView.handleAction.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;
import com.ralletro.shakesfidgetclassic.genericView;

public final class BuildFinishedListener implements OnClickListener {

    private boolean gemstoneMode;
    private fortView fort;
    private boolean freeBuild;

    public BuildFinishedListener(fortView fort, boolean freeBuild, boolean gemstoneMode) {
        super();
        this.fort = fort;
        this.freeBuild = freeBuild;
        this.gemstoneMode = gemstoneMode;
    }

    @Override
    public final void onClick(View v) {
        this.fort.hideDesc();
        int i = ((Integer) v.getTag(R.id.item_index)).intValue();
        // In free or gemstone mode, slot 4 needs getFreeSlot(true) to return a value of zero or
        // more; a negative result shows an error toast and stops the click.
        if ((freeBuild || gemstoneMode) && i == 4 && this.fort.gameData.getFreeSlot(true) < 0) {
            Toast.makeText(this.fort, genericView.getString("floating_error_no_backspace_free", true), Toast.LENGTH_LONG).show();
            return;
        }
        // When gemstoneMode and freeBuild are both set, this gemstone branch wins.
        if (gemstoneMode && i == 4) {
            int nextIndex = i + 1;
            String key = this.fort.keyPrefix + "gemstonefinished";
            int slot = 12;
            this.fort.handleAction(nextIndex, key, this.fort.getBuildTimeLeft(slot));
        } else {
            int nextIndex;
            // Slot 4 in free build mode maps to action 13 and the time of slot 12. Any other slot
            // i maps to action i+1 and its own time, so slot 2 gives handleAction(3, prefix +
            // "buildfinished", time left of slot 2).
            if (freeBuild && i == 4) {
                nextIndex = 13;
            } else {
                nextIndex = i + 1;
            }
            String key = this.fort.keyPrefix + "buildfinished";
            int slot = (freeBuild && i == 4) ? 12 : i;
            this.fort.handleAction(nextIndex, key, this.fort.getBuildTimeLeft(slot));
        }
    }
}

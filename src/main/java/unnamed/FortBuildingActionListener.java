/*
 * Click handler for a fort building's action buttons. It reads the button index from the clicked
 * view's tag and, checking the building level, lock state, mode, requirement key/value and flags
 * given at construction, either opens a dialog, applies a unit upgrade, shows the knights hall, or
 * forwards action i+1 with nextAction to handleAction.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;

public final class FortBuildingActionListener implements OnClickListener {

    private fortView fort;
    private boolean allowSkip;
    private boolean locked;
    private int mode;
    private String nextAction;

    private boolean noAdvance;

    private String reqKey;

    private String reqValue;

    private int level;

    public FortBuildingActionListener(fortView fort, int bid, boolean buildingLocked, int y5Mode,
                                      String reqKeyName, String reqKeyValue, boolean y5NoAdvance, boolean tavernSkipUnderConstruction, String action) {
        super();
        this.fort = fort;
        this.level = bid;
        this.locked = buildingLocked;
        this.mode = y5Mode;
        this.reqKey = reqKeyName;
        this.reqValue = reqKeyValue;
        this.noAdvance = y5NoAdvance;
        this.allowSkip = tavernSkipUnderConstruction;
        this.nextAction = action;
    }

    @Override
    public final void onClick(View v) {
        this.fort.hideDesc();
        int i = ((Integer) v.getTag(R.id.item_index)).intValue();
        // "(mode == 0 || mode != 5)" passes whenever mode is not 5. The requirement counts as met
        // when reqKey is empty or reqValue is non-empty.
        if (i == 4 && this.level > 9 && !this.locked && (this.mode == 0 || this.mode != 5) && (this.reqKey.equals("") || !this.reqValue.equals(""))) {
            this.fort.showBuildingDialog(13);
        } else if (i == 10 && this.level > 0 && this.mode != 11 && (this.reqKey.equals("") || !this.reqValue.equals(""))) {
            this.fort.applyUnitUpgrade();
        } else if (i == 0 && this.level > 0 && this.mode != 1 && (this.reqKey.equals("") || !this.reqValue.equals(""))) {
            fortView.showKnightsHallFor(this.fort);
        } else if (!this.reqKey.equals("") || this.reqValue.equals("") || this.noAdvance || ((i == 4 && this.allowSkip) || (i == 4 && this.locked))) {
            this.fort.handleAction(i + 1, this.nextAction, 0);
        }
    }

}

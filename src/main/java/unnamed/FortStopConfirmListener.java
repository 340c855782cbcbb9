/*
 * Confirm button handler for stopping a fort build. It dismisses the dialog and forwards
 * fort.pendingBuilding to handleAction with a confirmation key.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortStopConfirmListener implements OnClickListener {
    private fortView fort;
    private int stopType;
    private Dialog dialog;

    public FortStopConfirmListener(fortView fort,
	    Dialog waitDialog, int stopBuildType) {
	super();
	this.fort = fort;
	this.dialog = waitDialog;
	this.stopType = stopBuildType;
    }

    @Override
    public final void onClick(View v) {
	this.dialog.dismiss();
	// Type 109 sends "gemstonestop_confirmed"; any other type sends "buildstop_confirmed".
	// pendingBuilding is read at click time.
	if (this.stopType == 109) {
	    this.fort.handleAction(this.fort.pendingBuilding,
		    this.fort.keyPrefix + "gemstonestop_confirmed", 0);
	} else {
	    this.fort.handleAction(this.fort.pendingBuilding,
		    this.fort.keyPrefix + "buildstop_confirmed", 0);
	}
    }
}

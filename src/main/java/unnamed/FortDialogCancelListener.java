/*
 * Cancel button handler for a fort wait dialog. For stop type 108 it resets fort.pendingBuilding
 * to -1, and for every type it dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.fortView;

public final class FortDialogCancelListener implements OnClickListener {
    private fortView fort;
    private int stopType;
    private Dialog dialog;

    public FortDialogCancelListener(fortView fortView,
	    int stopBuildType, Dialog waitDialog) {
	super();
	this.fort = fortView;
	this.stopType = stopBuildType;
	this.dialog = waitDialog;
    }

    @Override
    public final void onClick(View v) {
	if (this.stopType == 108) {
	    this.fort.pendingBuilding = -1;
	}
	this.dialog.dismiss();
    }
}

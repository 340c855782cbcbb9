/*
 * Dismisses the dialog and then feeds the pet through petsView.feedPet on the same click.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.petsView;

public final class PetsDialogOkListener implements View.OnClickListener {
	private petsView pets;
	private Dialog dialog;

	public PetsDialogOkListener(petsView pv, Dialog d) {
		pets = pv;
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		petsView.feedPet(pets);
	}
}

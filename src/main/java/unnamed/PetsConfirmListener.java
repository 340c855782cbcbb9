/*
 * Dismisses the dialog, cancels any running countdown on the pets view, then starts the PvP fight
 * with the message given at construction.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.petsView;

public final class PetsConfirmListener implements View.OnClickListener {
	private petsView pets;
	private String message;

	public PetsConfirmListener(petsView pv, Dialog d, String m) {
		pets = pv;
		dialog = d;
		message = m;
	}

	private Dialog dialog;

	@Override
	public final void onClick(View v) {
		dialog.dismiss();

		if (pets.countdown != null) {
			pets.countdown.cancel();
		}

		petsView.startPvpFight(pets, message);
	}
}

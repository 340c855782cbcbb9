/*
 * Cancels the pets view's countdown and dismisses the dialog; when the countdown is null, only the
 * dismiss happens.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.petsView;

public final class PetsCancelListener implements View.OnClickListener {
	private petsView pets;
	private Dialog dialog;

	public PetsCancelListener(petsView pv, Dialog d) {
		pets = pv;
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		if (pets.countdown != null) {
			pets.countdown.cancel();
		}

		dialog.dismiss();
	}
}

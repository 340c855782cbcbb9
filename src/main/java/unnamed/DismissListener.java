/*
 * Closes the given dialog on click; the pets view passed to the constructor is not kept.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.petsView;

public final class DismissListener implements View.OnClickListener {
	private Dialog dialog;

	public DismissListener(petsView pets, Dialog d) {
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}

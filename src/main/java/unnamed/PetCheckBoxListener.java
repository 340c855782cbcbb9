/*
 * Checking the box shows dialog 0 and sends server request 1121 with the pet index. Unchecking is
 * undone at once, so a click can never clear the box.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.petsView;

public final class PetCheckBoxListener implements View.OnClickListener {
	private petsView pets;
	private int petIndex;

	public PetCheckBoxListener(petsView pv, int pi) {
		pets = pv;
		petIndex = pi;
	}

	@Override
	public final void onClick(View v) {
		if (((CheckBox) v).isChecked()) {
			pets.showDialog(0);
			new ServerTask(pets).execute(new Integer[] {1121, petIndex});
		}

		else {
			((CheckBox) v).setChecked(true);
		}
	}
}

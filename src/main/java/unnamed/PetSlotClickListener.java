/*
 * Stores the clicked cell's item_index tag as the selected pet. A positive value shows dialog 0
 * and sends server request 1101 with that value minus 800; otherwise the pet detail is shown for
 * the item_locked tag.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.petsView;

public final class PetSlotClickListener implements View.OnClickListener {
	private petsView pets;

	public PetSlotClickListener(petsView pv) {
		pets = pv;
	}

	@Override
	public final void onClick(View v) {
		petsView.setSelectedPet(pets, (Integer) v.getTag(R.id.item_index));

		if (petsView.getSelectedPet(pets) > 0) {
			pets.showDialog(0);
			new ServerTask(pets).execute(new Integer[] {1101, petsView.getSelectedPet(pets) - 800});
		}

		else {
			petsView.showPetDetail(pets, (Integer) v.getTag(R.id.item_locked));
		}
	}
}

/*
 * Opens the description of the effectValues entry named by the clicked view's item_index tag and
 * passes the slot given at construction; a missing tag fails when unboxed.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;

public final class ItemSlotClickListener implements View.OnClickListener {
	private characterView character;
	private int slot;

	public ItemSlotClickListener(characterView character, int slot) {
		this.character = character;
		this.slot = slot;
	}

	public final void onClick(View view) {
		int index = (Integer)view.getTag(R.id.item_index);
		this.character.showItemDesc(this.character.character.effectValues[index], new int[]{4, -1}, true, this.slot, false, -1);
	}
}

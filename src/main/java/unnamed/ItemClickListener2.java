/*
 * Opens the item description for the effectValues entry whose index is in the clicked view's
 * item_index tag; a missing tag fails when unboxed.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;

public final class ItemClickListener2 implements View.OnClickListener {
	private characterView character;

	public ItemClickListener2(characterView character) {
		this.character = character;
	}

	public final void onClick(View view) {
		int index = (Integer)view.getTag(R.id.item_index);
		this.character.showItemDesc(this.character.character.effectValues[index], new int[]{3, 1}, false, -1, false, -1);
	}
}

/*
 * After each edit, shows the character screen's button_charDesc when the text differs from the
 * character's categoryCodes[5] and hides it when they match. The before and on-change callbacks do
 * nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;

public final class CharacterNameWatcher implements TextWatcher {
	private characterView character;

	public CharacterNameWatcher(characterView character) {
		this.character = character;
	}

	public final void afterTextChanged(Editable editable) {
		// The comparison is exact and case-sensitive, so added spaces also count as a change.
		if (!editable.toString().equals(this.character.character.categoryCodes[5])) {
			this.character.findViewById(R.id.button_charDesc).setVisibility(View.VISIBLE);
		} else {
			this.character.findViewById(R.id.button_charDesc).setVisibility(View.GONE);
		}

	}

	public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}

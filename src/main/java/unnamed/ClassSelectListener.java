/*
 * Parses the clicked view's String tag as an int and passes it to
 * createCharacterView.selectRaceFor; a non-numeric tag throws NumberFormatException.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.createCharacterView;

public final class ClassSelectListener implements View.OnClickListener {
	private createCharacterView view;

	private ClassSelectListener(createCharacterView view) {
		this.view = view;
	}

	public ClassSelectListener(createCharacterView view, byte unused) {
		this(view);
	}

	public final void onClick(View clicked) {
		createCharacterView.selectRaceFor(this.view, Integer.parseInt((String)clicked.getTag()));
	}
}

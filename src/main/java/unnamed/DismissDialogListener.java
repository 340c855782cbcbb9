/*
 * Closes the stored dialog on each click; the characterView constructor argument is neither stored
 * nor used.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.characterView;

public final class DismissDialogListener implements View.OnClickListener {
	private Dialog dialog;

	public DismissDialogListener(characterView character, Dialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}

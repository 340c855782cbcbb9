/*
 * Closes the dialog it was built with whenever the clicked view is tapped; the game view passed to
 * the constructor is not kept.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.idlegameView;

public final class DialogDismissListener implements View.OnClickListener {

	
	private Dialog dialog;

	
	public DialogDismissListener(idlegameView gameView, Dialog dialog) {
		
		this.dialog = dialog;
		
	}
	
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}

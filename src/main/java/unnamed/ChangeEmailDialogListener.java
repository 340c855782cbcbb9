/*
 * On a click, copies the dialog's trimmed password and email fields into static fields of
 * sfApplication, shows dialog 0 on the options screen, starts a ServerTask with code 802 and then
 * closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

/**
 * Second step of the account deletion: sends it (802) with the dialog's password and email fields.
 */
public final class ChangeEmailDialogListener implements View.OnClickListener {

	private optionsView optionsView;
	private Dialog dialog;
	
	public ChangeEmailDialogListener(optionsView optionsView, Dialog dialog) {
		this.optionsView = optionsView;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		// Both static fields are written before the task is created, so it starts with these
		// values; trim drops outer spaces, so " secret " is stored as "secret".
		sfApplication.password = ((EditText)dialog.findViewById(R.id.oldPW0)).getText().toString().trim();
		sfApplication.deletionConfirm = ((EditText)dialog.findViewById(R.id.email)).getText().toString().trim();
		optionsView.showDialog(0);
		new ServerTask(optionsView).execute(802);
		dialog.dismiss();
	}
}

/*
 * Checks the password-change dialog. When the input is valid, it stores the current and new
 * passwords in sfApplication, shows dialog 0 and starts server request 805, then dismisses the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class PasswordChangeListener implements View.OnClickListener {
	private optionsView options;
	private Dialog dialog;

	public PasswordChangeListener(optionsView ov, Dialog d) {
		options = ov;
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		String currentPW = ((EditText) dialog.findViewById(R.id.oldPW)).getText().toString().trim(),
			newPW0 = ((EditText) dialog.findViewById(R.id.newPW0)).getText().toString().trim();

		// An empty current password makes the click do nothing. An empty new password shows text
		// 503, and a confirmation that differs shows text 511.
		if (!currentPW.equals("")) {
			if (newPW0.equals("")) {
				Toast.makeText(options, genericView.getTxt(503), Toast.LENGTH_LONG).show();
			}

			else if (!newPW0.equals(((EditText) dialog.findViewById(R.id.newPW1)).getText().toString().trim())) {
				Toast.makeText(options, genericView.getTxt(511), Toast.LENGTH_LONG).show();
			}

			else {
				// Trimmed values are stored, so spaces around what was typed are not part of
				// either password.
				sfApplication.password = currentPW;
				sfApplication.newPassword = newPW0;
				options.showDialog(0);
				new ServerTask(options).execute(new Integer[] {805});
				dialog.dismiss();
			}
		}
	}
}

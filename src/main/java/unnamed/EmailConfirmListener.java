/*
 * Validates the email dialog's form. When both password fields and the email are filled,
 * mismatched passwords raise text 511 as a toast; otherwise the form is hidden and the
 * confirmation panel shown.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.optionsView;

public final class EmailConfirmListener implements View.OnClickListener {
	private optionsView options;
	private Dialog dialog;

	public EmailConfirmListener(optionsView ov, Dialog d) {
		options = ov;
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		String password0 = ((EditText) dialog.findViewById(R.id.oldPW0)).getText().toString().trim(),
			password1 = ((EditText) dialog.findViewById(R.id.oldPW1)).getText().toString().trim(),
			email = ((EditText) dialog.findViewById(R.id.email)).getText().toString().trim();

		// If any of the three trimmed fields is empty, the click does nothing and shows no
		// message.
		if (!password0.equals("") && !password1.equals("") && !email.equals("")) {
			if (!password0.equals(password1)) {
				Toast.makeText(options, genericView.getTxt(511), Toast.LENGTH_LONG).show();
			}

			else {
				// No request is sent here; only the dialog's visible panel changes.
				dialog.findViewById(R.id.formular).setVisibility(View.GONE);
				dialog.findViewById(R.id.confirmation).setVisibility(View.VISIBLE);
			}
		}
	}
}

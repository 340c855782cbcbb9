package unnamed;

import android.app.Dialog;
import android.view.View;

/** "Later" in the rating dialog: close it; it comes again on a later launch. */
public final class LaterClickListener implements View.OnClickListener {
	private final Dialog dialog;

	public LaterClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}

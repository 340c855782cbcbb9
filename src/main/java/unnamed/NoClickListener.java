package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/** "No" in the rating dialog: never ask again and close it. */
public final class NoClickListener implements View.OnClickListener {
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;

	public NoClickListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		editor.putBoolean("rater_dontshowagain", true);
		editor.commit();
		dialog.dismiss();
	}
}

/*
 * Handles a tap on a rating dialog's rate button: it saves a flag in the given preferences editor
 * so the rating prompt is not shown again, opens the app's store page through a market URI built
 * from its package name, and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/** "Rate" in the rating dialog: never ask again, open the app's store page, close the dialog. */
public final class RateClickListener implements View.OnClickListener {
	private final SharedPreferences.Editor editor;
	private final Context context;
	private final Dialog dialog;

	public RateClickListener(SharedPreferences.Editor editor, Context context, Dialog dialog) {
		this.editor = editor;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		editor.putBoolean("rater_dontshowagain", true);
		// commit writes the flag synchronously, so it is stored before the store activity takes
		// over.
		editor.commit();
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		dialog.dismiss();
	}
}

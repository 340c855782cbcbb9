/*
 * Applies the checkbox state as the system-font setting, then starts the main activity with a
 * "redraw" action extra and FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing main
 * instance are closed.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class CheckBoxRedrawListener implements View.OnClickListener {
	private optionsView options;

	public CheckBoxRedrawListener(optionsView ov) {
		options = ov;
	}

	@Override
	public final void onClick(View v) {
		sfApplication.setSystemFont(((CheckBox) v).isChecked());
		options.startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIN")
			.putExtra("action", "redraw")
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}

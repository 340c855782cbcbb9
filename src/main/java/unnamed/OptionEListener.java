/*
 * Saves the clicked checkbox's state as the fort notification setting, then asks the options
 * screen to redraw its options.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class OptionEListener implements View.OnClickListener {

	private optionsView optionsView;
	
	public OptionEListener(optionsView optionsView) {
		this.optionsView = optionsView;
	}
	
	@Override
	public final void onClick(View v) {
		sfApplication.setFortNotifications(((CheckBox) v).isChecked());
		optionsView.refreshOptions();
	}
}

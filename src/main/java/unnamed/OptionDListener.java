/*
 * Saves the clicked checkbox's state as the notification setting, then has the options screen
 * redraw its options so they show the change.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class OptionDListener implements View.OnClickListener {

	private optionsView optionsView;
	
	public OptionDListener(optionsView optionsView) {
		this.optionsView = optionsView;
	}
	
	@Override
	public final void onClick(View v) {
		sfApplication.setNotifications(((CheckBox) v).isChecked());
		optionsView.refreshOptions();
	}
}

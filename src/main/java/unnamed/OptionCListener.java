/*
 * Turns chat polling on or off from the clicked checkbox's checked state; the view must be a
 * CheckBox.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class OptionCListener implements View.OnClickListener {

	
	public OptionCListener(optionsView optionsView) {
		
	}
	
	@Override
	public final void onClick(View v) {
		sfApplication.setChatPoll(((CheckBox) v).isChecked());
	}
}

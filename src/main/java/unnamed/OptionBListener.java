/*
 * Turns animations on or off to match the clicked checkbox's new checked state; the view must be a
 * CheckBox.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class OptionBListener implements View.OnClickListener {

	
	public OptionBListener(optionsView optionsView) {
		
	}
	
	@Override
	public final void onClick(View v) {
		sfApplication.setAnimationsEnabled(((CheckBox) v).isChecked());
	}

}

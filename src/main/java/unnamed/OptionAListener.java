/*
 * Turns sounds on or off to match the checkbox each time it is clicked; the clicked view must be a
 * CheckBox.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class OptionAListener implements View.OnClickListener {

	
	public OptionAListener(optionsView optionsView) {
		
	}
	
	@Override
	public final void onClick(View v) {
		sfApplication.setSoundsEnabled(((CheckBox) v).isChecked());
	}
}

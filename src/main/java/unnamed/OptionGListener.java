/*
 * Passes the clicked checkbox's checked state to sfApplication.setTubeOff on each click; the view
 * must be a CheckBox.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.optionsView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class OptionGListener implements View.OnClickListener {

	public OptionGListener(optionsView optionsView) {
	}
	
	@Override
	public final void onClick(View v) {
		sfApplication.setTubeOff(((CheckBox) v).isChecked());
	}
}

/*
 * Spinner handler that switches the app language to the selected item's text.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class LanguageSelectedListener implements
	OnItemSelectedListener {

    private genericView view;

    public LanguageSelectedListener(genericView view) {
	super();
	this.view = view;
    }

    @Override
    public final void onItemSelected(AdapterView<?> spinner, View view,
	    int pos, long id) {
	String key = spinner.getItemAtPosition(pos).toString();
	// Picking the language already in use, as when the spinner reports its first selection,
	// changes nothing.
	if (key.equals(sfApplication.language)) {
	    return;
	}
	genericView.changeLanguage(this.view, key);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> spinner) {
    }
}

/*
 * Spinner adapter whose items are language codes.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;

import java.util.Locale;

public final class LocaleSpinnerAdapter extends ArrayAdapter<Object> {
    public LocaleSpinnerAdapter(genericView view, Context context, int layoutId, Object[] array) {
	super(context, R.layout.listitem_spinner, array);
    }

    @Override
    public final View getDropDownView(int pos, View convertView,
	    ViewGroup parent) {
	// Each dropdown row shows the language name for Locale(code, code), in the device's default
	// locale, followed by the code. For example, "de" reads "German (de)" under an English default
	// locale.
	View view = super.getDropDownView(pos, convertView, parent);
	((TextView) view.findViewById(R.id.textfield))
		.setText(new Locale(getItem(pos).toString(), getItem(pos).toString())
		.getDisplayLanguage() + " (" + getItem(pos).toString() + ")");
	return view;
    }
}

/*
 * Array adapter for country codes. Its drop-down rows show the country's name in the device's
 * default language followed by the code, and the entry "international" is shown as International.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.sfLoginActivity;

import java.util.Locale;

public final class CountrySpinnerAdapter extends ArrayAdapter {
  public CountrySpinnerAdapter(final sfLoginActivity activity, Context context, int textViewResId, Object[] objects) {
    // The activity and resource id arguments are ignored; every row uses listitem_spinner, which
    // must contain a textfield view.
    super(context, R.layout.listitem_spinner, objects);
  }
  
  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    View v = super.getDropDownView(position, convertView, parent);
    // The code serves as both language and country, and Locale upper-cases the country, so "de"
    // yields a name such as Germany and the row reads "Germany (de)".
    Locale locale = new Locale(getItem(position).toString(), getItem(position).toString());
    String country = locale.getDisplayCountry() + " (" + getItem(position).toString() + ")";
    String countryInternational = "International";

    if (getItem(position).toString().equals("international"))
      country = countryInternational;
    ((TextView)v.findViewById(R.id.textfield)).setText(country);
    return v;
  }
}

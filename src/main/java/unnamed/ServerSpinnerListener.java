/*
 * Makes the chosen spinner item's text the selected country, then passes it to the activity's
 * setServerSelection.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.ralletro.shakesfidgetclassic.sfLoginActivity;

public final class ServerSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
  private sfLoginActivity activity;

  public ServerSpinnerListener(sfLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> av, View v, int id, long l) {
    sfLoginActivity.selectedCountry = av.getItemAtPosition(id).toString();
    sfLoginActivity.setServerSelection(activity,sfLoginActivity.selectedCountry);
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}

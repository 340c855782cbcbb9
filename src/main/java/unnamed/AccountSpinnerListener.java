/*
 * Handles selection in a spinner whose positions index into the current country's server list. The
 * chosen position becomes the server index, the matching name becomes selectedServer, and the
 * choice is saved through the activity.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.ralletro.shakesfidgetclassic.sfLoginActivity;

import java.util.ArrayList;

public final class AccountSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
  private sfLoginActivity activity;

  public AccountSpinnerListener(sfLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> av, View v, int id, long l) {
    sfLoginActivity.setServerIndex(id);
    // selectedCountry must already be a key in serversByCountry; position 2 picks that list's
    // third server.
    sfLoginActivity.selectedServer = (String)((ArrayList)sfLoginActivity.serversByCountry.get(sfLoginActivity.selectedCountry)).get(sfLoginActivity.getServerIndex());
    sfLoginActivity.saveCreationServer(activity);
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}

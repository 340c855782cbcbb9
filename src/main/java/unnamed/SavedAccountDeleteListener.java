/*
 * Deletes a saved account on long press. It toasts the row's text, removes that index from the
 * activity's profile list, saves the list and removes dialog 1 so the list is rebuilt.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.sfLoginActivity;

public final class SavedAccountDeleteListener implements android.widget.AdapterView.OnItemLongClickListener {
  private sfLoginActivity   activity;

  private SavedAccountDeleteListener(sfLoginActivity activity) {
    this.activity = activity;
  }

  public SavedAccountDeleteListener(sfLoginActivity activity, byte b) {
    this(activity);
  }

  @Override
  public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
    Toast.makeText(parent.getContext(), "deleted " + parent.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();
    // position indexes the profile list directly, so the dialog rows must follow that list's
    // order; the toast reads the row before the removal.
    sfLoginActivity.getProfiles(activity).remove(position);
    sfLoginActivity.saveProfilesFromActivity(activity);
    try {
      activity.removeDialog(1);
    }
    catch (Exception ex) {}
    return true;
  }
}

/*
 * Keeps the save-password checkbox and the stored setting in step. A click copies the box's state
 * into the activity, then persists the activity's value under "savepws_".
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.sfLoginActivity;

public final class SavePasswordListener implements android.view.View.OnClickListener {
  private sfLoginActivity   activity;

  public SavePasswordListener(sfLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    sfLoginActivity.setSavePassword(activity,((CheckBox)v).isChecked());
    sfApplication.saveBoolean("savepws_",sfLoginActivity.isSavePassword(activity));
  }
}

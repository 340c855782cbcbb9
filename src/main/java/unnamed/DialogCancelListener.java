/*
 * When the dialog is cancelled, removes dialog 1 from the activity so it is built anew next time,
 * ignoring any exception. This is the same id the saved-account list listeners remove.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.sfLoginActivity;

public final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
  private sfLoginActivity activity;

  public DialogCancelListener(sfLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    try {
      activity.removeDialog(1);
    }
    catch (Exception ex) {}
  }
}

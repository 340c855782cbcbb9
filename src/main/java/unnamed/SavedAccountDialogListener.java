/*
 * Fills the login form from the saved profile picked in the list dialog, then removes dialog 1. A
 * profile without " (" leaves the form untouched.
 */
package unnamed;

import android.content.DialogInterface;

import com.ralletro.shakesfidgetclassic.sfLoginActivity;

public final class SavedAccountDialogListener implements android.content.DialogInterface.OnClickListener {
  private sfLoginActivity activity;

  private SavedAccountDialogListener(sfLoginActivity activity) {
    this.activity = activity;
  }

  public SavedAccountDialogListener(sfLoginActivity activity, byte b) {
    this(activity);
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    String profile;
    String[] fields;
    String[] last;

    profile = sfLoginActivity.getProfiles(activity).get(which);
    // Profiles read "user (server###hash###...)". "hero (s3###abc###1)" gives user hero, server
    // s3, hash abc and "-savedPW-" in the password field; "hero (s3)" has fewer than three parts,
    // so the password and hash are cleared.
    fields  = profile.split(" \\(");
    if (fields.length > 1) {
      last = fields[1].split("###");
      sfLoginActivity.selectServer(activity,last[0].replace(")", ""));
      // Reads selectedCountry after selectServer, so it gets whatever value that call leaves
      // there.
      sfLoginActivity.setCountrySelection(activity,sfLoginActivity.selectedCountry);
      sfLoginActivity.getUserField(activity).setText(fields[0]);
      if (last.length > 2) {
        sfLoginActivity.setPasswordHash(activity,last[1]);
        if (last[1].equals(""))
          sfLoginActivity.getPasswordField(activity).setText("");
        else
          sfLoginActivity.getPasswordField(activity).setText("-savedPW-");
      }
      else {
        sfLoginActivity.getPasswordField(activity).setText("");
        sfLoginActivity.setPasswordHash   (activity,"");
      }
    }
    try {
      activity.removeDialog(1);
    }
    catch (Exception ex) {}
  }
}

/*
 * Loads the client configuration for the given string on a background thread and handles the
 * outcome on the main thread. On success it saves the profile and starts the main screen with the
 * task's top cleared. On error it shows toasts from GameState's saved index and name. Progress
 * dialog 0 is dismissed in both cases.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfLoginActivity;

public final class LoginTask extends AsyncTask<String, Void, String> {
  private sfLoginActivity   activity;

  private LoginTask(sfLoginActivity activity) {
    super();
    this.activity = activity;
  }

  public LoginTask(sfLoginActivity activity, byte b) {
    this(activity);
  }

  @Override
  protected final String doInBackground(String... associations) {
    String[] data = associations;
    // Only data[0] is used; a cancelled task returns null without loading.
    if (isCancelled())
      return null;
    if (genericView.app.loadClientConfig(data[0]))
      return "success";
    return "error";
  }

  @Override
  protected final void onPostExecute(String result) {
    String  res;

    res = result;
    activity.onLoginTaskDone();
    if (!isCancelled()) {
      if (res.equals("success")) {
        sfLoginActivity.saveProfile(activity);
        activity.startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIN").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
      else {
        // A positive code shows that text, -1 shows nothing, and 0 or any other negative value
        // shows the generic text 506.
        int code = GameState.consumeSavedIndex();
        if (code > 0)
          Toast.makeText(activity, genericView.getTxt(code), Toast.LENGTH_LONG).show();
        else if (code != -1)
          Toast.makeText(activity, genericView.getTxt(506), Toast.LENGTH_LONG).show();
        String message = GameState.defaultName();
        // Both messages empty the password field; any non-empty message is then shown through
        // getError.
        if (message.equals("password_security_is_outdated") || message.equals("wrong_pass")){
          sfLoginActivity.getPasswordField(activity).setText("");
        }
        if (message.equals("wrong_pass"))
          Toast.makeText(activity, genericView.getError(message), Toast.LENGTH_LONG).show();
        else if (!message.equals(""))
          Toast.makeText(activity, genericView.getError(message), Toast.LENGTH_LONG).show();
      }
    }
    // Runs whether or not the task was cancelled; any exception from dismissing is ignored.
    try {
      activity.dismissDialog(0);
    }
    catch (Exception ex) {}
  }
}

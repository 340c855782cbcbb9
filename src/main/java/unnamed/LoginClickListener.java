/*
 * Starts an activity for the LOGIN action with an intent flag, then finishes the current
 * createCharacterView activity so that it leaves the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.ralletro.shakesfidgetclassic.createCharacterView;

public final class LoginClickListener implements View.OnClickListener {
	private createCharacterView activity;

	public LoginClickListener(createCharacterView activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		Intent intent = (new Intent("com.ralletro.shakesfidgetclassic.LOGIN")).addFlags(67108864);
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}

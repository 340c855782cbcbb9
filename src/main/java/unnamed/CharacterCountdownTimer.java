/*
 * Shows the remaining character wait on the character screen's time view once a second. When it
 * finishes, it clears the fight button's compound drawables and hides the time view.
 */
package unnamed;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;

public final class CharacterCountdownTimer extends CountDownTimer {
	private characterView character;

	public CharacterCountdownTimer(characterView character, long millisInFuture, long countDownInterval) {
		// The passed interval is ignored in favour of one-second ticks.
		super(millisInFuture, 1000L);
		this.character = character;
	}

	public final void onFinish() {
		((Button)this.character.findViewById(R.id.button_fight)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		characterView.getTimeToGoView(this.character).setVisibility(View.GONE);
	}

	public final void onTick(long millisUntilFinished) {
		characterView.getTimeToGoView(this.character).setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000L));
	}
}

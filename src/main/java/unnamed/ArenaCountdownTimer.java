/*
 * Counts down the arena wait one tick per second and writes the remaining time to the arena's time
 * view. When it finishes, it relabels the fight button, hides that view and zeroes the shared
 * durationMs. Server versions above 776 use button_fight_ok and wrap the time in the hint text.
 * Versions up to 776 show the bare time and attach a listener that calls fight.
 */
package unnamed;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.arenaView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class ArenaCountdownTimer extends CountDownTimer {
	private arenaView arena;

	public ArenaCountdownTimer(arenaView arena, long millisInFuture, long countDownInterval) {
		// The countDownInterval argument is ignored, so ticks always come once a second.
		super(millisInFuture, 1000L);
		this.arena = arena;
	}

	public final void onFinish() {
		if (sfApplication.gameState.serverVersion <= 776) {
			((TextView)this.arena.findViewById(R.id.button_fight)).setText(genericView.getStringTrimmed("fight free"));
			this.arena.findViewById(R.id.button_fight).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { arena.fight(v); }
			});
		} else {
			((TextView)this.arena.findViewById(R.id.button_fight_ok)).setText(genericView.getStringTrimmed("fight free"));
		}

		arenaView.getTimeToGoView(this.arena).setVisibility(View.GONE);
		sfApplication.gameState.durationMs = 0L;
	}

	public final void onTick(long millisUntilFinished) {
		if (sfApplication.gameState.serverVersion > 776) {
			// With 95000 ms left, the time formats as "01:35" and replaces %1$s in the hint.
			arenaView.getTimeToGoView(this.arena).setText(genericView.getStringTrimmed("nav mushroom time hint").replace("%1$s", DateUtils.formatElapsedTime(millisUntilFinished / 1000L)));
			genericView.buildSpannedText(arenaView.getTimeToGoView(this.arena));
		} else {
			arenaView.getTimeToGoView(this.arena).setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000L));
		}

	}
}

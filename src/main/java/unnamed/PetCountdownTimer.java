/*
 * Countdown timer for the guild pet dungeon that rewrites the host activity's countdown text on
 * each tick. When finished, it switches the fight button to the free text and hides the countdown.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class PetCountdownTimer extends CountDownTimer {
    private guildView host;
    private TextView countdownText;

    public PetCountdownTimer(guildView activity, long millisInFuture, long countDownInterval) {
        // The countDownInterval argument is ignored; ticks always come every 1000 ms.
        super(millisInFuture, 1000L);
        this.host = activity;
        this.countdownText = (TextView) activity.findViewById(R.id.guildpetdungeon_countdown);
    }

    @Override
    public final void onFinish() {
        this.countdownText = (TextView) host.findViewById(R.id.guildpetdungeon_countdown);
        if (this.countdownText != null) {
            ((TextView) this.host.findViewById(R.id.guildpetdungeon_buttonFight)).setText(genericView.getStringTrimmed("fight free"));
            this.countdownText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The view is looked up again on each tick and skipped when absent; the text comes from
        // petFightTime, not from millisUntilFinished.
        this.countdownText = (TextView) host.findViewById(R.id.guildpetdungeon_countdown);
        if (this.countdownText != null) {
            this.countdownText.setText(sfApplication.formatRemaining(sfApplication.gameState.petFightTime));
        }
    }
}

/*
 * Countdown for a running tavern quest. Each tick recomputes progress from the tavern's stored end
 * time and duration and updates the bar and text; on finish it shows dialog 0 and sends a
 * ServerTask with 200.
 */
package unnamed;

import android.os.CountDownTimer;
import android.text.format.DateUtils;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

public final class TavernCountDownTimer extends CountDownTimer {
    private tavernView tavern;

    public TavernCountDownTimer(tavernView view, long l, long l2) {
        // The second constructor argument is ignored; ticks always come every 1000 ms.
        super(l, 1000);
        this.tavern = view;
    }

    public final void onFinish() {
        this.tavern.showDialog(0);
        new ServerTask(this.tavern).execute(new Integer[]{200});
    }

    public final void onTick(long l) {
        // Progress is elapsed time over total time times 100: a duration of 60000 ms with 15000 ms
        // left gives 75.
        int questProgress = Math.round((float)(tavernView.getQuestDurationMs(this.tavern) - (int)(tavernView.getQuestEndTime(this.tavern) - System.currentTimeMillis())) / (float)tavernView.getQuestDurationMs(this.tavern) * 100);
        tavernView.getTimerBar(this.tavern).setProgress(questProgress);
        tavernView.getTimerText(this.tavern).setText((CharSequence)sfApplication.formatSafe(genericView.getTxt(8806), new Object[]{DateUtils.formatElapsedTime(l / 1000), sfApplication.gameState.getTimeLeftText()}));
    }
}

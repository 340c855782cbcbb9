package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.ServerTask;
import unnamed.WorkHoursSeekListener;
import unnamed.WorkCountdownTimer;

/**
 * Work screen that shows exactly one panel: in progress, finished with a reward, or idle with the
 * hour picker.
 */
public class workView extends genericView
{

     // Gesamtdauer der Arbeit in Sekunden
     private int totalSeconds = 0;

    // stateVal für Arbeiten
    private long stateValue;
     // Timestamp fürs Enden der aktuellen Arbeit in MilliSec
     private long endTimeMillis = 0;
    // Globale Variable, um den Timer nachträglich zu canceln (z.B. bei onPause)
    private static WorkCountdownTimer workTimer;

    public static long getStateValue(workView sfapp) {
        return sfapp.stateValue;
    }

    public static int getTotalSeconds(workView sfapp) {
        return sfapp.totalSeconds;
    }

    public static long getEndTimeMillis(workView sfapp) {
        return sfapp.endTimeMillis;
    }

    private SeekBar hoursBar;
    private ProgressBar hoursLeftBar;

    public static ProgressBar getHoursLeftBar(workView sfapp) {
        return sfapp.hoursLeftBar;
    }

    private TextView leftText;

    public static TextView getLeftText(workView sfapp) {
        return sfapp.leftText;
    }

    @Override
    protected final void initLabels() {
        ((TextView) this.findViewById(R.id.work_dialog_title)).setText(this.getStringTrimmed("work dialog title"));
        ((TextView) this.findViewById(R.id.work_idle_text)).setText(this.getStringTrimmed("work idle text"));
        ((TextView) this.findViewById(R.id.work_start)).setText(this.getStringTrimmed("work start"));
        ((TextView) this.findViewById(R.id.work_cancel)).setText(this.getStringTrimmed("work cancel"));
        ((TextView) this.findViewById(R.id.working_text)).setText(this.getStringTrimmed("working text"));

        ((TextView) this.findViewById(R.id.label_reload)).setText(this.getStringTrimmed("ok"));
    }

    @Override
    public final void onGameEvent(String subtask) {
		super.onGameEvent(subtask);

        this.stateValue = sfApplication.gameState.workState;
		// All panels are hidden first, and one branch below shows exactly one.
		findViewById(R.id.workToDo).setVisibility(View.GONE);
        findViewById(R.id.workInProgress).setVisibility(View.GONE);
        findViewById(R.id.workImpossible).setVisibility(View.GONE);
        findViewById(R.id.workReady).setVisibility(View.GONE);


        if (sfApplication.gameState.isWorking()) {
            // workHours must be numeric. For example, 3 hours gives 10800 seconds.
            this.totalSeconds = Integer.parseInt(sfApplication.gameState.workHours) * 60 * 60; //Stunden in Sekunden

            // actionEndTime is in seconds. It is converted to milliseconds and shifted by timeOffset
            // to the local clock. For example, 5 gives 5000 plus timeOffset.
            this.endTimeMillis = (Long.parseLong(sfApplication.gameState.actionEndTime) * 1000) + sfApplication.gameState.timeOffset;
            this.leftText = (TextView) this.findViewById(R.id.info_stadtwacheLeft_preview2);

            this.findViewById(R.id.workInProgress).setVisibility(View.VISIBLE);
            this.hoursLeftBar = (ProgressBar) this.findViewById(R.id.workHoursLeftBar);
            this.hoursLeftBar.setMax(100);

            // The timer is static, so the previous countdown is cancelled to keep only one running
            // across onGameEvent calls and instances.
            if (this.workTimer != null) {
                this.workTimer.cancel();
            }
            // Starte neuen Timer
            this.workTimer = new WorkCountdownTimer(this, this.endTimeMillis - System.currentTimeMillis(), 1000l);
            this.workTimer.start();

        } else if (sfApplication.gameState.workReward > 0) {
            this.totalSeconds = Integer.parseInt(sfApplication.gameState.workHours) * 60*60;
            this.findViewById(R.id.workReady).setVisibility(View.VISIBLE);

            long worth = sfApplication.gameState.workReward;
            // For example, a reward of 1234 shows "12,34" and 5 shows "0,05". Cents under 10 get a
            // leading zero.
            long cents = worth % 100;
            StringBuilder text = new StringBuilder(this.getStringTrimmed("work finished text").replace("%1$s", worth / 100 + "," + (cents < 10 ? "0" : "") + cents + "<gold>"));
            ((TextView) this.findViewById(R.id.work_finished_text)).setText(text.toString());
            this.buildSpannedText((TextView) this.findViewById(R.id.work_finished_text));
            // Cleared so the finished dialog appears once and the next onGameEvent shows the idle
            // panel.
            sfApplication.gameState.workReward = 0;
        } else {
            this.findViewById(R.id.workToDo).setVisibility(View.VISIBLE);

            this.hoursBar = (SeekBar) this.findViewById(R.id.workHoursBar);
            WorkHoursSeekListener wh = new WorkHoursSeekListener(this, (byte) 0);
            this.hoursBar.setOnSeekBarChangeListener(wh);

            // The range is 0 to 10 and starts at 1. doWork sends the progress as its second
            // argument.
            this.hoursBar.setMax(10);
            this.hoursBar.setProgress(1);
        }
	}

    public void cancelWork(View v) {
        if (this.workTimer != null) {
            this.workTimer.cancel();
        }
        this.showDialog(0);
		new ServerTask(this).execute(new Integer[] { 101 });
	}

    public void doWork(View v) {
        this.showDialog(0);
		// hoursBar is only assigned in the idle branch of onGameEvent, so that panel must have been
		// shown first.
		new ServerTask(this).execute(new Integer[] { 100, hoursBar.getProgress() });
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_stadtwache);

        this.initLabels();
 	}

    @Override
    public void onPause() {
        super.onPause();

        if (this.workTimer != null) {
            this.workTimer.cancel();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
		super.onResume();
        notificationManager.cancel(1);
		this.onGameEvent("init");
	}

    public void reload(View view) {
        if (this.workTimer != null) {
            this.workTimer.cancel();
        }
        this.showDialog(0);
        new ServerTask(this).execute(new Integer[]{103});
    }
}

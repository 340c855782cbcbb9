/*
 * Shows a countdown in a TextView and resets an optional Button once the countdown ends.
 * startCountdownWithFallback binds the views and draws the first text. After that, start() drives
 * onTick, which runs timeValue through sfApplication.formatRemainingInt and puts the result into
 * the %1$s slot of the template. When that text comes back empty, or the timer runs out, onFinish
 * hides the text view, resets the button, clears genericView.fightCostsMushroom and drops both
 * view references.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class CountdownTextTimer extends CountDownTimer
{
    /**
     * This is the constructor's duration. On every tick formatRemainingInt gets this fixed value
     * cast to int; millisUntilFinished is never used.
     */
    private final long timeValue;
    private Button countdownButton;
    private String finishText;
    private TextView countdownView;
    private String tickTemplate;

    public CountdownTextTimer(long duration, long interval)
    {
        // The interval argument is ignored, so ticks are always 1000 ms apart.
        super(duration, 1000L);

        timeValue = duration;
    }

    public final void startCountdown(TextView view, Button button, String template)
    {
        // Empty fallback and finish texts put the icon on the button at the start and strip all
        // its drawables at the finish.
        startCountdownWithFallback(view, button, template, "", "");
    }

    /**
     * Sets up the views, a bound text view showing the time at once; the timer still needs
     * start(). Either view may be null. Empty fallback text puts icon_pilz on the button instead.
     */
    public final void startCountdownWithFallback(TextView view, Button button, String template,
                                                 String fallbackText, String finishText)
    {
        countdownView = view;
        countdownButton = button;
        tickTemplate = template;
        this.finishText = finishText;

        if (countdownButton != null)
        {
            if (fallbackText.equals(""))
            {
                countdownButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pilz, 0);
            }
            else
            {
                countdownButton.setText(fallbackText);
                genericView.buildSpannedText(countdownButton);
            }
        }

        if (countdownView != null)
        {
            countdownView.setVisibility(View.VISIBLE);
            // Calling onTick here fills the text before the first real tick. The argument does not
            // matter because onTick ignores it.
            onTick(0);
        }
    }

    @Override
    public final void onFinish()
    {
        genericView.fightCostsMushroom = false;
        if (countdownView != null)
        {
            countdownView.setVisibility(View.GONE);
        }

        if (countdownButton != null)
        {
            // An empty finish text clears all four compound drawables, which removes the icon set
            // at the start.
            if (finishText.equals(""))
            {
                countdownButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else
            {
                countdownButton.setText(finishText);
                genericView.buildSpannedText(countdownButton);
            }
        }

        // With the references cleared, any later onTick skips the text update. The views must be
        // bound again by startCountdownWithFallback.
        countdownButton = null;
        countdownView = null;
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        String countdownText = sfApplication.formatRemainingInt((int)timeValue);
        // Empty formatted text is taken to mean the time is up: the timer is cancelled and
        // finished at once, even before its duration has passed.
        if (countdownText.equals(""))
        {
            cancel();
            onFinish();
        }
        else if (countdownView != null)
        {
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setText(tickTemplate.replace("%1$s", countdownText));
            genericView.buildSpannedText(countdownView);
        }
    }
}

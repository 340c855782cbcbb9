/*
 * Counts down a work period in one-second ticks, updating the workView progress bar and the
 * remaining-time text. When the countdown ends, it starts a ServerTask with code 103.
 */
package unnamed;

import android.os.CountDownTimer;
import android.text.format.DateUtils;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.workView;

public final class WorkCountdownTimer extends CountDownTimer
{
   private workView view;

   public WorkCountdownTimer( workView v, long millisInFuture, long countdown )
   {
      // The third argument is ignored; the interval is always one second.
      super( millisInFuture, 1000L );
      view = v;
   }

@Override
   public final void onFinish()
   {
      new ServerTask(this.view).execute( new Integer[]{Integer.valueOf( 103 )} );
   }

@Override
   public final void onTick( long millisUntilFinished )
   {
      //Progressbar updaten
      int remainingSeconds = (int)( workView.getEndTimeMillis( this.view ) - System.currentTimeMillis() ) / 1000;
      // Uses workView's end time, not millisUntilFinished. Example: a total of 3600 s with 90 s
      // left gives round(3510 / 3600 * 100) = 98.
      int spentPercent     = Math.round( (float)( workView.getTotalSeconds( this.view ) - remainingSeconds ) / workView.getTotalSeconds( this.view ) * 100F );
      
      workView.getHoursLeftBar(this.view).setProgress( spentPercent );

      // Example: 125,000 ms left formats as 02:05.
      String out = genericView.getStringTrimmed( "working duration").replace( "%1$s", DateUtils.formatElapsedTime( millisUntilFinished / 1000) ).replace( "%2$s", sfApplication.gameState.getTimeLeftText() );
      workView.getLeftText(this.view).setText( out);
   }

}

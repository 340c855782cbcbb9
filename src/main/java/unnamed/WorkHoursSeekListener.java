/*
 * Previews a work shift as the seek bar moves. For the chosen hour count, it fills the work idle
 * template with the hour label, the gold to be earned and the end time, writes the result to the
 * preview TextView and spans it.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.workView;

public final class WorkHoursSeekListener implements SeekBar.OnSeekBarChangeListener
{

   private workView view;
   private WorkHoursSeekListener(workView v) { view = v; }

   public WorkHoursSeekListener(workView v, byte marker) { this(v); }

@Override
   public final void onProgressChanged( SeekBar seekBar, int progress, boolean arg2 )
   {
      if ( progress <= 0 )
      {
         // Zero or less is pushed back to 1, which calls this listener again with progress 1.
         seekBar.setProgress( 1 );
      }
      else if ( progress > 0 )
      {
         // One hour is 3,600,000 ms, so 3 hours ends 10,800,000 ms from now.
         long work_end_date = System.currentTimeMillis() + 3600000 * progress;
         String hour_str = null;
         // The plural text is used above one hour.
         if ( progress > 1 ) hour_str = genericView.getStringTrimmed( "hour plural" ).replace( "%1$s", "" + progress );
         else                hour_str = genericView.getStringTrimmed( "hour singular" )   .replace( "%1$s", "" + progress );

         // Gold is progress times the state value divided by 100, so 4 hours at a value of 250
         // gives 10.
         String current_gold = sfApplication.grouped.format(progress * workView.getStateValue( this.view ) / 100L);
         current_gold += "<gold>";

         String s1 = genericView.getStringTrimmed( "work idle duration" );
         s1 = s1.replace( "%1$s", hour_str );
         s1 = s1.replace( "%2$s", current_gold );
         s1 = s1.replace( "%3$s", GameState.formatDateTime( work_end_date ) );

         ((TextView)view.findViewById( R.id.info_stadtwache_preview )).setText( s1 );
         // The text is set first and buildSpannedText then runs on the TextView.
         genericView.buildSpannedText( ((TextView)view.findViewById( R.id.info_stadtwache_preview )) );
      }
   }
   
@Override
   public final void onStartTrackingTouch( SeekBar seekbar ) {}
   
@Override
   public final void onStopTrackingTouch( SeekBar seekbar ) {}
   
}

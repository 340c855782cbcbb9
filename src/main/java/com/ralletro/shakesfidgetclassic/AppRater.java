/*
 * Counts app launches in shared preferences and, once there have been at least seven launches and
 * seven days since the first recorded launch, shows a rating dialog on every launch until
 * rater_dontshowagain is true. app_launched needs a context that can host a Dialog. It labels the
 * dialog through labelInterface and passes its own preferences editor to the rate and no
 * listeners.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.view.Window;
import android.widget.TextView;

import unnamed.LaterClickListener;
import unnamed.NoClickListener;
import unnamed.RateClickListener;

@Keep
public class AppRater
{    
@Keep
static public void app_launched(Context c)
    {
	SharedPreferences prefs = c.getSharedPreferences("com.ralletro.shakesfidgetclassic", 0);
	if (prefs.getBoolean("rater_dontshowagain", false))
	    return;
    
	SharedPreferences.Editor edi = prefs.edit();
    
	// Increera antalet starter
	long launch_count = prefs.getLong("rater_launch_count", 0) + 1;
	edi.putLong("rater_launch_count", launch_count);

	// Sätta (eller hämta) den första starten
	long date_firstLaunch = prefs.getLong("rater_date_firstlaunch", 0);
	// Zero means no first launch is stored yet, so the time is written once and then kept.
	// Example: a first launch at time T allows the dialog from T + 604800000 ms, and only from the
	// seventh launch on.
	if (date_firstLaunch == 0)
	    {
		date_firstLaunch = System.currentTimeMillis();
		edi.putLong("rater_date_firstlaunch", date_firstLaunch);
	    }

	// Om vi passerar nuvarande gränsvärdena...
	if (launch_count >= 7)
	    if (System.currentTimeMillis() >= date_firstLaunch + (7L * 24 * 60 * 60 * 1000L))
		{
			// Ragga upp dialogen!!
			final Dialog dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_rateme);
            
			labelInterface(dialog);
            
			// Klicklyssnare
			dialog.findViewById(R.id.button_rate).setOnClickListener(new RateClickListener(edi, c, dialog));
			dialog.findViewById(R.id.button_later).setOnClickListener(new LaterClickListener(dialog));
			dialog.findViewById(R.id.button_no).setOnClickListener(new NoClickListener(edi, dialog));
            
			dialog.show();
		}
    
	// The commit comes after any dialog is shown, so the new count and first-launch time are saved
	// whether or not the dialog appears.
	edi.commit();
    }


@Keep
private static void labelInterface(Dialog dialog)
    {
	((TextView)dialog.findViewById(R.id.label_9327)).setText(genericView.getTxt(9327));
	((TextView)dialog.findViewById(R.id.button_rate)).setText(genericView.getTxt(9356));
	((TextView)dialog.findViewById(R.id.button_later)).setText(genericView.getTxt(9357));
	((TextView)dialog.findViewById(R.id.button_no)).setText(genericView.getTxt(9358));
    }

}

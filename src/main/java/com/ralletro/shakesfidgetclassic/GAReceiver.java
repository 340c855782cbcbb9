/*
 * Reads a referrer extra from the broadcast and splits it on '&'. It stores the first utm_source
 * value under "gacid" and the whole referrer, if non-empty, under "gareferrer". It then forwards
 * the intent to the Google Analytics and Adjust receivers, whether or not a referrer was present.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class GAReceiver
    extends BroadcastReceiver
{
@Override
public void onReceive(Context context, Intent intent)
    {
	Bundle bundle = intent.getExtras();
	if (bundle != null && bundle.getString("referrer") != null)
	    {
		// Save it for later
		String referrer = bundle.getString("referrer");
		String[] referparts = referrer.split("&");
		String utmSource = "";
		for (String part : referparts)
		    {
			if (part.startsWith("utm_source="))
			    {
				// Only the first utm_source part is used, with its prefix removed. For example,
				// "utm_source=abc&utm_medium=x" gives "abc".
				utmSource = part.replace("utm_source=", "");
				sfApplication.saveString("gacid", utmSource);
				break;
			    }
		    }
    
		if (!referrer.isEmpty())
		    {
			sfApplication.saveString("gareferrer", referrer);
			Log.i("SF", "received referrer: " + referrer);
		    }
    
		Log.i("SF", "received utm_source: " + utmSource);
	    }
    
	// pass it on
	new CampaignTrackingReceiver().onReceive(context, intent);
	new AdjustReferrerReceiver().onReceive(context, intent);
    }

}

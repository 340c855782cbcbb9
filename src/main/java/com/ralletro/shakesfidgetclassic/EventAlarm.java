package com.ralletro.shakesfidgetclassic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import unnamed.AdsSettings;

/**
 * Receives scheduled work, quest and fortress alarms and posts a notification for each. It skips
 * the notification when the matching view is already shown for the same user and server.
 */
public class EventAlarm
    extends BroadcastReceiver
{

/**
 * Vibration and lights are always on, and sound is added below unless notifications are silent.
 */
private int notificationFlags = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

@Override
public void onReceive(Context context, Intent intent)
    {
	Bundle bundle = intent.getExtras();
	// An alarm without extras has no user, server or subtype, so it is ignored.
	if (bundle == null)
	    return;
    
	String action = intent.getAction();
	// -1 when the extra is missing, which makes the request code below 0.
	int subtype = bundle.getInt("com.ralletro.shakesfidgetclassic.alarm_subtype", -1);
	String user = bundle.getString("com.ralletro.shakesfidgetclassic.alarm_user");
	String server = bundle.getString("com.ralletro.shakesfidgetclassic.alarm_server");
	String param = bundle.getString("com.ralletro.shakesfidgetclassic.alarm_param");
    
	if (!sfApplication.silentNotifications)
	    notificationFlags |= Notification.DEFAULT_SOUND;
    
	// session=true in this log means no session id is set.
	Log.i("SF", "got alarm! " + action + " subtype:" + subtype + ", " + user + " on " + server + ", running=" + sfApplication.currentActivity + ", session=" + sfApplication.gameState.sessionId.equals(""));
    
	// Get the notification manager
	NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    
	// The request code is subtype + 1 (work: 0), and -1 for quests, so work, quest and each fort
	// subtype keep their own pending intent. FLAG_CANCEL_CURRENT replaces an older one of the same
	// kind so its extras match this alarm.
	PendingIntent pendingIntent;
	int requestCode = "com.ralletro.shakesfidgetclassic.ALARM_QUEST".equals(action) ? -1 : subtype + 1;
    
	// If the alarm is for the account that currently has a session
	if ((user.equals(sfApplication.gameState.userName)) && (server.equals(sfApplication.gameState.serverName)) && !sfApplication.gameState.sessionId.equals(""))
	    {
		// Create an intent that opens the game directly
		pendingIntent = PendingIntent.getActivity(context, requestCode, new Intent(context, sfAppActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("action", "alarm"), PendingIntent.FLAG_CANCEL_CURRENT);
	    }
	else
	    {
		// Create an intent that returns us to the login screen with this server/user prefilled
		pendingIntent = PendingIntent.getActivity(context, requestCode, new Intent(context, sfLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("action", "alarm").putExtra("com.ralletro.shakesfidgetclassic.alarm_user", user).putExtra("com.ralletro.shakesfidgetclassic.alarm_server", server), PendingIntent.FLAG_CANCEL_CURRENT);
	    }
    
	// Work?
	if ((sfApplication.notificationsOn) && (action.equals("com.ralletro.shakesfidgetclassic.ALARM_WORK")))
	    {
		// Nothing to do if this account is already viewing work
		if ((sfApplication.currentActivity.equals("com.ralletro.shakesfidgetclassic.workView")) && (user.equals(sfApplication.gameState.userName)) && (server.equals(sfApplication.gameState.serverName)))
		    {
			// Intentionally empty, because the user already sees the work view for this account.
			;
		    }
		else
		    {
			// Build the notification
			Notification notif = AdsSettings.buildNotification(notificationManager, context, genericView.getStringTrimmed("push_title_work_finished"), genericView.getStringTrimmed("push_title_work_finished"), genericView.getStringTrimmed("push_text_work_finished") + " (" + user + ", " + server + ")", pendingIntent, notificationFlags, "");
			// Work uses the fixed id 1, so a newer work alarm replaces the previous notification,
			// whatever the account.
			notificationManager.notify(1, notif);
		    }
	    }
	else
	    // Quest?
	    if ((sfApplication.notificationsOn) && (action.equals("com.ralletro.shakesfidgetclassic.ALARM_QUEST")))
		{
		    // Nothing to do if this account is already viewing the tavern
		    if ((sfApplication.currentActivity.equals("com.ralletro.shakesfidgetclassic.tavernView")) && (user.equals(sfApplication.gameState.userName)) && (server.equals(sfApplication.gameState.serverName)))
			{
			    ;
			}
		    else
			{
			    Notification notif = AdsSettings.buildNotification(notificationManager, context, genericView.getStringTrimmed("push_title_quest_finished"), genericView.getStringTrimmed("push_title_quest_finished"), genericView.getStringTrimmed("push_text_quest_finished") + " (" + user + ", " + server + ")", pendingIntent, notificationFlags, "");
			    // Quest uses the fixed id 2, so it replaces the previous quest notification.
			    notificationManager.notify(2, notif);
			}
		}
	    else
		// Fortress or Underworld?
		if ((sfApplication.fortNotificationsOn) && (action.equals("com.ralletro.shakesfidgetclassic.ALARM_FORT")))
		    {
			// What kind?
			boolean isUnderworld = (subtype == 5) || (subtype == 6) || (subtype == 7);
			// Subtypes 5 to 7 are underworld, and every other subtype, including -1, counts as
			// fortress.
			boolean isFortress = !isUnderworld;
            
			// Make sure we aren't already in the appropriate view
			if (isUnderworld)
			    if (sfApplication.currentActivity.equals("com.ralletro.shakesfidgetclassic.underworldView")) isUnderworld = false;
			// A flag is cleared only when its view is shown. The condition below still notifies if
			// the alarm belongs to a different user or server.
			if (isFortress)
			    if (sfApplication.currentActivity.equals("com.ralletro.shakesfidgetclassic.fortView")) isFortress = false;
            
			// Notify unless the appropriate view is shown for the account the alarm is for
			if (isUnderworld || isFortress || (!user.equals(sfApplication.gameState.userName)) || (!server.equals(sfApplication.gameState.serverName)))
				{
				    // Pick the language values for the appropriate activity
				    String title = "";
				    String text = "";
				    // Subtypes outside 0 to 7 leave the title and text empty. Subtypes 3, 4, 6 and
				    // 7 insert param at the %1$s placeholder.
				    switch (subtype)
					{
					    case 0:
						title = genericView.getStringTrimmed("push_title_fortress_building_finished");
						text = genericView.getStringTrimmed("push_text_fortress_building_finished");
						break;
		    
					    // The underworld building alarm reuses the fortress building texts from
					    // case 0.
					    case 5:
						title = genericView.getStringTrimmed("push_title_fortress_building_finished");
						text = genericView.getStringTrimmed("push_text_fortress_building_finished");
						break;
		    
					    case 2:
						title = genericView.getStringTrimmed("push_title_fortress_units_finished");
						text = genericView.getStringTrimmed("push_text_fortress_units_finished");
						break;
		    
					    case 1:
						title = genericView.getStringTrimmed("push_title_fortress_gemstone_finished");
						text = genericView.getStringTrimmed("push_text_fortress_gemstone_finished");
						break;
		    
					    case 3:
						title = genericView.getStringTrimmed("push_title_fortress_wood_finished");
						text = genericView.getStringTrimmed("push_text_fortress_wood_finished").replace("%1$s", param);
						break;
		    
					    case 4:
						title = genericView.getStringTrimmed("push_title_fortress_stone_finished");
						text = genericView.getStringTrimmed("push_text_fortress_stone_finished").replace("%1$s", param);
						break;
		    
					    case 6:
						title = genericView.getStringTrimmed("push_title_underworld_gold_finished");
						text = genericView.getStringTrimmed("push_text_underworld_gold_finished").replace("%1$s", param);
						break;
		    
					    case 7:
						title = genericView.getStringTrimmed("push_title_underworld_souls_finished");
						text = genericView.getStringTrimmed("push_text_underworld_souls_finished").replace("%1$s", param);
						break;
					}
            
				    // Build the notification
				    Notification notif = AdsSettings.buildNotification(notificationManager, context, title, title, text + " (" + user + ", " + server + ")", pendingIntent, notificationFlags, "FORT");
				    // Tag "fort" + subtype with id 3 gives each subtype its own slot. For example,
				    // gold (6) uses tag fort6 and does not replace souls (fort7).
				    notificationManager.notify("fort" + subtype, 3, notif);
				}
		    }
    }

}

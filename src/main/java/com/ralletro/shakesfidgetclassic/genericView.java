/*
 * Base activity that every game screen extends, holding the shared server requests, dialogs, text
 * lookups and item popups. Item click handlers walk up from the pressed button to the popup root,
 * where fillItemDetails stored the slot index and backpack flag as tags. They then show the
 * loading dialog 0 and start a ServerTask with an action code and its arguments; onResume and
 * onGameEvent close that dialog again. Texts come from getString (server JSON config first, then
 * app resources), getTxt (numbered TXT_ resources) and getErrorText, and buildSpannedText turns
 * their markup tags into icons, colors and links. Game data lives in the static
 * sfApplication.gameState, while the pending slot fields carry a two-step item action through a
 * confirmation dialog.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import unnamed.Analytics;
import unnamed.TrackingSource;
import unnamed.DailyLoginFragment;
import unnamed.CharMainInfoFragment;
import unnamed.ImageLoadTask;
import unnamed.GenericDialogCancelListener;
import unnamed.BirthdayOfferToastListener;
import unnamed.GenericViewDialogListener;
import unnamed.GenericViewClickListener;
import unnamed.GenericDialogDismissOnlyListener;
import unnamed.GenericDismissEnableListener;
import unnamed.GenericDismissDisableListener;
import unnamed.GenericDismissResetListener;
import unnamed.GenericDialogDismissListener;
import unnamed.GenericOpenListener;
import unnamed.GenericViewHandlerListener;
import unnamed.LoadingDialog;
import unnamed.GenericIndexClickListener;
import unnamed.DismissAndFetchListener;
import unnamed.GenericCloseDialogListener;
import unnamed.LinkSpan;
import unnamed.StoreLinkSpan;
import unnamed.LocaleSpinnerAdapter;
import unnamed.LanguageSelectedListener;
import unnamed.DropdownToggleListener;
import unnamed.InputSubmitListener;
import unnamed.DialogDismissOnClickListener;
import unnamed.NameInputConfirmListener;
import unnamed.DismissDialogOnlyListener;
import unnamed.GenericViewActionListener;
import unnamed.DismissAndForwardClickListener;
import unnamed.DismissDialogClickListener;
import unnamed.ServerTask;
import unnamed.GameState;
import unnamed.UnitData;
import unnamed.LifecycleHelper;

// For every view to override or call global features
public class genericView extends FragmentActivity {
	/**
	 * Application object, reassigned by every activity's onCreate; updateAlarms reads its alarm
	 * intents through it.
	 */
	public static sfApplication app;
	public static boolean initialized = false;
	/** true while the shown dungeon fight costs a mushroom (its timer still runs) */
	public static boolean fightCostsMushroom = false;
	/**
	 * ServerTask registered through setCurrentTask. It is static, so it is shared by all screens,
	 * and only cancelCurrentTask clears it.
	 */
	private static ServerTask currentTask = null;
	/**
	 * Created by onCreateDialog for id 98 and handed out by getProgressDialog; being static, it is
	 * reachable from code that holds no activity reference.
	 */
	private static ProgressDialog progressDialog = null;
	
	/**
	 * Set in onCreate; updateAlarms uses it to cancel and schedule the work, quest and fortress
	 * alarms.
	 */
	private AlarmManager alarmManager;
	public NotificationManager notificationManager;
	/**
	 * Refers to the same object as sfApplication.gameState once onCreate has run; some methods use
	 * this field and others the static one.
	 */
	public GameState gameState;
	public int selectedTab;
	/**
	 * Fallback target for sendSlotAction when no target is given; it is also sent by
	 * sendPendingSlotAction and picks the character for the wear check of kind 6 items.
	 */
	public int defaultSlot;
	public boolean hasPendingChange = false;
	public int lastIndex = -1;
	
	/**
	 * State of a two-step item action. pendingSlot is the source slot, with -1 meaning none.
	 * pendingFlag is the extra flag sent with action 401, and pendingItem parks the target while
	 * confirm dialog 106 or 107 is open. A negative value in setPendingSlot also clears
	 * pendingItem.
	 */
	private int pendingSlot = -1;
	private int pendingItem = -1;
	private boolean pendingFlag = false;
	
	/**
	 * These static accessors let helper classes outside the activity reach its private and
	 * instance state.
	 */
	public static AlarmManager getAlarmManager(genericView activity) {
		return activity.alarmManager;
	}
	
	/** The notification manager of the given screen (ServerTask cancels finished work/quest notifications). */
	public static NotificationManager getNotificationManager(genericView activity) {
		return activity.notificationManager;
	}
	
	public static final String getDeprecationMessage() {
		// the translation is looked up, but the built-in English text is always returned
		genericView.getString("classic app deprecation warning", true, false);
		
		return "The summer update contains"+
			" some new features like the guild finder which we can't integrate in this app anymore. As this app is no longer fully compatible, it will be discontinued by the end of "+
			"2020 at the latest. Download the official <link>Shakes and Fidget app</link>"+
			" now. We hope you will continue having fun with Shakes & Fidget!";
	}
	
	/**
	 * Runs after a server request reports a tag. Every tag rebuilds the infobar and closes the
	 * loading dialog, and a few tags also show a dialog or a toast, or start another screen. A tag
	 * that matches no branch, such as "init" from resetAndInit, only does those first two steps.
	 */
	public void onGameEvent(String tag) {
		updateInfobar();
	
		try {
			// dismissDialog throws when dialog 0 was never shown through showDialog, so the
			// exception is ignored here.
			dismissDialog(0);
		} catch(Exception e2) {
		}
		
		if(tag.equals("screen_home_emailValidation_error")) {
			showEmailNagDialog();
		}
		else if(tag.equals("screen_home_resendEmailValidation")) {
			Toast.makeText(this, getTxt(13), Toast.LENGTH_LONG).show();
		}
		else if(tag.equals("screen_home_emailValidation")) {
			Toast.makeText(this, getTxt(245), Toast.LENGTH_LONG).show();
		}
		else if(tag.equals("screen_album")) {
			// The album screen clears the activities above it and this one finishes, so back does
			// not return here; the tavern and arena screens are stacked on top instead.
			startActivity((new Intent("com.ralletro.shakesfidgetclassic.ALBUM")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
		else if(tag.equals("screen_taverne")) {
			startActivity((new Intent("com.ralletro.shakesfidgetclassic.TAVERN")));							
		}		
		else if(tag.equals("screen_arena")) {
			startActivity((new Intent("com.ralletro.shakesfidgetclassic.ARENA")));							
		}
	}
	
	/**
	 * Parses the offer index from the clicked view's tag, flips the birthday dialog back to its
	 * offer list, shows the loading dialog and sends action 1130 with that index. A tag that is
	 * not a number throws NumberFormatException.
	 */
	public final void claimOffer(View v) {
		int index = Integer.parseInt(v.getTag().toString());
		
		showOffers(v);

		showDialog(0);
		new ServerTask(this).execute(new Integer[]{1130, index});
	}
	
	/**
	 * Walks three parents up from the clicked view to the container that holds both the offer list
	 * and the details, then hides the details and shows the list. The layout nesting must keep
	 * that depth.
	 */
	public static void showOffers(View v) {
		ViewGroup target = (ViewGroup)v.getParent().getParent().getParent();
		View offerDetails = target.findViewById(R.id.offerdetails);
		offerDetails.setVisibility(View.GONE);
		target.findViewById(R.id.offers).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the calendar reward when calenderReward[0] holds a type that is neither empty nor "0".
	 * The daily-login fragment goes into calendar_container, and a toast describes the reward from
	 * type [0] and amount [1]. Any exception on the way, such as a non-numeric amount, is only
	 * logged.
	 */
	protected final void showCalendarReward() {
		SpannableStringBuilder spanText = null;
		DailyLoginFragment.disableCalendar();
		
		if(gameState.calenderReward != null && !gameState.calenderReward[0].equals("") && !gameState.calenderReward[0].equals("0")) {
			try {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Popping the "wurst" entry first keeps at most one calendar fragment on the back
				// stack; popBackstack closes it by the same name.
				getSupportFragmentManager().popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				ft.replace(R.id.calendar_container, DailyLoginFragment.newInstance());
				DailyLoginFragment.enableCalendar();
				ft.addToBackStack("wurst");
				ft.commit();
				if(gameState.calenderReward != null && !gameState.calenderReward[0].equals("") && !gameState.calenderReward[0].equals("0")) {
					int cr = Integer.parseInt(gameState.calenderReward[0]);
					long amount = Long.parseLong(gameState.calenderReward[1]);

					SpannableStringBuilder plainText = new SpannableStringBuilder();
					// the icon rewards are built as markup text and turned into spans through this view
					TextView markup = new TextView(this);

					// Type "1" with amount "12500" shows the grouped number followed by the gold
					// icon. Type "8" with "5" becomes "+<rune> 5%", shown as "+", the rune icon
					// and " 5%". Types without a branch, such as 9 or 22, leave spanText null, so
					// no toast appears.
					switch (cr) {
						case 1:
							//"gold"
							markup.setText(new StringBuilder().append(sfApplication.grouped.format(amount)).append("<gold>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 2:
							//"mushroom"
							markup.setText(new StringBuilder().append(amount).append("<mushroom>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 3:
							//"xp"
							markup.setText(new StringBuilder().append(sfApplication.grouped.format(amount)).append("<xp>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 4:
							//"wood"
							markup.setText(new StringBuilder().append(amount).append("<wood>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 5:
							//"stone"
							markup.setText(new StringBuilder().append(amount).append("<stone>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 6:
							//"souls"
							markup.setText(new StringBuilder().append(amount).append("<souls>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 7:
							//"arcane"
							markup.setText(new StringBuilder().append(amount).append("<arcane>"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 8:
							//"rune"
							markup.setText(new StringBuilder("+<rune> ").append(amount).append("%"));
							spanText = buildSpannedText(markup, (String) null, (String) null);
							break;
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
							//"Attribute 1-5"
							cr -= 11;
							// Types 11 to 15 map to attribute keys 1 to 5. For example, type 13
							// gives 13 - 11 + 1 = 3, the key "attribute_3", and a text of the
							// amount followed by that attribute name.
							plainText.append(amount + " " + getString("attribute_" + (cr + 1), false, false));
							spanText = plainText;
							break;
						case 21:
						    //"levelup"
							plainText.append(getString("levelup", false, false));
							spanText = plainText;
						    break;
						case 23:
						    markup.setText(new StringBuilder().append(amount).append("<hourglass>"));
						    spanText = buildSpannedText(markup, (String) null, (String) null);
						    break;
						default:
							break;
					}

					// Only a non-empty text is shown, so the types without a message stay silent.
					if (spanText != null && spanText.length() > 0)
						Toast.makeText(this, spanText, Toast.LENGTH_LONG).show();
				}
			} catch(Exception e2) {
				Log.e("SF", "Exception: "+e2.getMessage());
			}
		}
	}
	
	/**
	 * Switches the birthday dialog from its offer list to the details of the offer in v's tag;
	 * their container sits two parents up from v. Both the offer text key and the ok button key
	 * use index+1. The offer text has %1$s replaced by GameState.luckyTurnsToday and is itself
	 * inserted into the confirmation text. The ok button keeps the index as its tag for
	 * DismissAndForwardClickListener.
	 */
	public final void setupBirthdayPopup(View v, Dialog dialog) {
        int index = Integer.parseInt(v.getTag().toString());
		ViewGroup target = (ViewGroup)v.getParent().getParent();
		View offerDetails = target.findViewById(R.id.offerdetails);
		offerDetails.setVisibility(View.VISIBLE);
		target.findViewById(R.id.offers).setVisibility(View.GONE);
		
		String text = getString("birthday subscription offer popup "+(index+1), true, true);
		text = text.replace("%1$s", Integer.toString(GameState.luckyTurnsToday));
		
		TextView tv = (TextView)target.findViewById(R.id.offertext);
		tv.setText(getString("birthday subscription offer confirmation text", true, true).replace("%1$s", text));
		// buildSpannedText must run after setText, because it reads the plain String text of the
		// view and replaces it with the spanned result.
		buildSpannedText(tv, null, null);
		
		Button okButton = (Button)target.findViewById(R.id.dialog_button_ok);
		okButton.setText(getString("ok_subscription_"+(index+1), false, true));
		buildSpannedText(okButton, null, null);
		
		okButton.setTag(Integer.valueOf(index));
		okButton.setOnClickListener(new DismissAndForwardClickListener(this, dialog));
	}
	
	// Shows a toast for the last server error
	public static void showErrorToast(genericView activity, String currentScreen, boolean hasSessionId) {
		// Picks one message for the last server error and shows it as a long toast; if every
		// branch leaves msg empty, nothing is shown. The checks run in this order: missing server
		// list, lost session (which resets the state and logs out), positive
		// GameState.lastErrorCode, saved numeric index, then the error name from
		// GameState.defaultName().
		String msg = "";
		
		if(!hasSessionId && currentScreen.equals("parseServerList")) {
			msg = "No valid serverlist found.";
    	}
    	else if(!hasSessionId && (sfApplication.gameState.sessionId.equals("") || (currentScreen.equals("screen_other_character") && sfApplication.altGameState.sessionId.equals("")))) {
    		// Without a session id in the own state, or in the alt state on the other-character
    		// screen, the game state is reset and logout sends its server request.
    		sfApplication.gameState.reset();
    		msg = getTxt(9305);
    		activity.logout(null);
    	}
    	else if(GameState.lastErrorCode > 0) {
    		// consumeSavedIndex is called exactly once in this branch and once in the next, so
    		// each toast consumes the saved index.
    		msg = getTxt(GameState.consumeSavedIndex());
    	}
    	else {
    		int error_wert = GameState.consumeSavedIndex();
    		String altError = GameState.defaultName();
    		
    		// Returns silently when there is neither a saved index (-1) nor an error name.
    		if((error_wert == -1) && altError.equals("")) {
    			return;
    		}
    		
    		if (error_wert != -1) {
    			// This compares against -50: "E050" without its E parses to 50, which is then
    			// negated.
    			if (error_wert == Integer.parseInt("E050".replace("E", "")) * -1) {
    				msg = getTxt(246);
    			}
    			else if(((error_wert <= -13) && (error_wert >= -41))) {
        			// login errors
        			try {
        				// Login error codes -13 to -41 map onto consecutive TXT numbers as 520 -
        				// 13 + |code|, so -13 gives 520 and -20 gives 527.
        				msg = getTxt((520 - Math.abs(-13) + Math.abs(error_wert)));
        			} catch (Exception e2) {
        				msg = getTxt(999);
        			}
        		} else if(((error_wert <= -43) && (error_wert >= -45))) {
        			// login errors
        			try {
        				// Codes -43 to -45 use 519 as the base, so -43 gives 519 - 13 + 43 = 549
        				// and -45 gives 551. Code -42 falls in neither range and leaves msg empty.
        				msg = getTxt((519 - Math.abs(-13) + Math.abs(error_wert)));
        			} catch (Exception e2) {
        				msg = getTxt(999);
        			}
        		}
        		else if (error_wert == -3) {
        			msg = getTxt(503);
        		}
        		else if (error_wert == -8) {
        			msg = getTxt(513);
        		} 
       			else if (error_wert == -10) {
        			msg = getTxt(515);
        		} 
        		else if (error_wert == -310) {
        			msg = getTxt(9456); // no item
        		}
        		else if (error_wert == -307) {
        			msg = getTxt(9455); // not enough currency
        		}
        		else if (error_wert == -60) {
        			msg = getTxt(8600);
        		}
        		else if (error_wert == -102) {
        			msg = getTxt(9531);
        		}
        		else if (error_wert == -357) {
        			msg = getTxt(9786);
        		}
        		else if (error_wert == -106) {
        			msg = getTxt(10504);
        		} 	        		
        		else if (error_wert == -107) {
        			msg = getTxt(10505);
        		} 
        		else if(error_wert == -999999) {
        			msg = getTxt(9465);
        		}
    		}
    		else if(!altError.equals("login_count_too_low")) {
    			// Error names other than "login_count_too_low" are looked up as global error
    			// texts, and that one name shows nothing. Only the part before the first colon is
    			// the key, so "foo:12" is looked up as "foo".
    			if(altError.contains(":")) {
    				altError = altError.split(":")[0];
    			}
    			msg = getErrorText(altError, ""); // try to find a global error text
    			// These two names replace the global lookup with fixed texts, even when a global
    			// text was found.
    			if(altError.equals("your_backpack_is_full")) {
    				msg = getErrorText("need_a_free_slot_title", "");
    			}
    			if(altError.equals("pets_locked")) {
    				msg = genericView.getStringTrimmed("no pets title")+"\n"+genericView.getStringTrimmed("no pets text");
    			}
    		    // Fortress screens get a second lookup with the "fort" prefix, but only when the
    		    // global lookup found nothing.
    		    if(msg.equals("") && currentScreen.startsWith("screen_fort")) {
					msg = getErrorText(altError, "fort"); // then try to find a fortress error text
				}
    		}
    	}
    	
    	if (!msg.equals("")) {
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Fills five attribute rows from a UnitData when one is given, otherwise from data. In data,
	 * [3] is the level text, [1] the level, [4..8] the base values, [9..13] the bonuses, and [14]
	 * and [15] a range pair. root needs 15 children in groups of three: a clickable label row, a
	 * tip, and a bar container (children 3, 4 and 5 for the second attribute). Each label gets its
	 * index tag and a DropdownToggleListener; each total is base plus bonus.
	 */
	public static void fillUnitStats(ViewGroup root, UnitData unit, String[] data) {
		String units = (unit != null ? unit.levelText : data[3]);
    	int[][] i44StatVisual = (unit != null ? unit.statGrid : new int[][] {{Integer.parseInt(data[4]), Integer.parseInt(data[9]), 0, 0, 0},
															{Integer.parseInt(data[5]), Integer.parseInt(data[10]), 0, 0, 0},
															{Integer.parseInt(data[6]), Integer.parseInt(data[11]), 0, 0, 0},
															{Integer.parseInt(data[7]), Integer.parseInt(data[12]), 0, 0, 0},
															{Integer.parseInt(data[8]), Integer.parseInt(data[13]), 0, 0, 0}
		});
		
		long level = (unit != null ? unit.storedValue : Integer.parseInt(data[1]));
		// Multiplier for the fourth row, chosen by level text: "2" gives 2, "3" gives 4, and
		// anything else gives 5.
		float gPetcoinwheel = units.equals("2") ? 2.0f : (units.equals("3") ? 4.0f : 5.0f);
	    
	    final int[] i44StatProc = (unit != null ? unit.pairValues : new int[] {Integer.parseInt(data[14]), Integer.parseInt(data[15])});
		
		int loop = 0;
		// i steps through the child groups at 0, 3, 6, 9 and 12, while loop counts the attribute
		// from 0 to 4.
		for(int i=0;i<15;i+=3) {
			ViewGroup label = (ViewGroup)root.getChildAt(i);
			ViewGroup tip = (ViewGroup)root.getChildAt(i+1);
			ViewGroup barContainer = (ViewGroup)((ViewGroup)root.getChildAt(i+2)).getChildAt(0);
			
			int score=i44StatVisual[loop][0];
        	int effectivescore=i44StatVisual[loop][1]+score;
				
			label.setTag(R.id.item_index, Integer.valueOf(loop));
			label.setOnClickListener(new DropdownToggleListener());
			
			tip.setVisibility(View.GONE);
			barContainer.setVisibility(View.GONE);
			
			String label_text;
			String money;
			
			switch(loop) {
				// Each of the first three rows shows a range when the level text matches it ("1"
				// for row 0, "3" for row 1, "2" for row 2), and half the total otherwise. For a
				// range, a total of 20 gives the factor 1 + 20/10 = 3, so the pair 10 and 15 shows
				// "30 - 45". Without a match, a total of 21 shows 10, because the division is
				// integer.
				case 0: {
					if(units.equals("1")) {
		    			label_text = getTxt(4540);
		    			float addition = 1f+effectivescore/10f;
		    			money = getTxt(160);
		    			((TextView)label.getChildAt(3)).setText(Math.round(i44StatProc[0] * addition)+" - "+Math.round(addition * i44StatProc[1]));
		    		} else {
		    			label_text = getTxt(4535+loop);
		    			money = getTxt(65+loop);
		    			((TextView)label.getChildAt(3)).setText(""+effectivescore/2);
		    		}
					break;
				}
				case 1: {
					if(units.equals("3")) {
		    			label_text = getTxt(4541);
		    			float addition = 1f+effectivescore/10f;
		    			money = getTxt(160);
		    			((TextView)label.getChildAt(3)).setText(Math.round(i44StatProc[0] * addition)+" - "+Math.round(addition * i44StatProc[1]));
		    		} else {
		    			label_text = getTxt(4535+loop);
		    			money = getTxt(65+loop);
		    			((TextView)label.getChildAt(3)).setText(""+effectivescore/2);
		    		}
					break;
				}
				case 2: {
					if(units.equals("2")) {
		    			label_text = getTxt(4542);
		    			float addition = 1f+effectivescore/10f;
		    			money = getTxt(160);
		    			((TextView)label.getChildAt(3)).setText(Math.round(i44StatProc[0] * addition)+" - "+Math.round(addition * i44StatProc[1]));
		    		} else {
		    			label_text = getTxt(4535+loop);
		    			money = getTxt(65+loop);
		    			((TextView)label.getChildAt(3)).setText(""+effectivescore/2);
		    		}
					break;
				}
				// Row 3 shows (0.5 + level/2) * total * 2 * multiplier, rounded and grouped. Level
				// 10, total 20 and level text "2" give 5.5 * 20 * 4 = 440.
				case 3: {
					((TextView)label.getChildAt(3)).setText(sfApplication.grouped.format(
							Math.round((0.5f+level/2.0f)*(effectivescore*(2.0f*gPetcoinwheel)*1.0f))));
					label_text = "";
					money = "";
					break;
				}
				case 4: {
		    		// Row 4 shows total * 25 / (level * 10) as a percentage, so total 20 at level
		    		// 10 gives 5%. The value is clamped below at 0 and displayed as at most 50,
		    		// the cap named in the label.
		    		float crit_chance = effectivescore*25.0f/(level*10.0f)*100.0f/100.0f;
		    		if(crit_chance < 0f) {
		    			crit_chance = 0f;
		    		}
		    		float shownChance = crit_chance > 50f ? 50f : crit_chance;
		    		label_text = "(" + getTxt(215) + " 50%)";
		    		((TextView)label.getChildAt(3)).setText(sfApplication.decimal1.format(shownChance)+"%");
		    		money = "";
					break;
				}
				default:
				{
					label_text = "";
					money = "";
				}
			}
			
			// The tip names the bonus part. With a UnitData it uses TXT 168 plus the bonus;
			// otherwise it uses the "attribute bonus pets" text with its attribbonus tags removed.
			String texttip = unit != null
					? getTxt(168)+" "+i44StatVisual[loop][1]
					: getStringTrimmed("attribute bonus pets").replace("%1$s", ""+i44StatVisual[loop][1]).replaceAll("</?attribbonus>", "");
			
			// The tip text is laid out as the "base + bonus" line, a blank line, this per-row info
			// text, and then the row label when one was set.
			String mouseoverinfo = getTxt(4530+loop);
			((TextView)tip.getChildAt(0)).setText(getTxt(167)+" "+i44StatVisual[loop][0]+" + "+ texttip + "\n\n" + mouseoverinfo + (label_text.equals("") ? "" : ((" ")+label_text)));
			if(!money.equals("")) {
				((TextView)label.getChildAt(2)).setText(money); // extra info
			}
			
			((TextView)label.getChildAt(1)).setText(""+effectivescore); // total
        	
        	loop++;
		}
	}
	
	/**
	 * Clears any pending slot action, then runs onGameEvent with a tag that matches no branch,
	 * which only rebuilds the infobar and closes the loading dialog.
	 */
	public static void resetAndInit(genericView activity) {
		activity.setPendingSlot(-1, false);
		activity.onGameEvent("init");
	}
	
	// --- Some generic drink handlers
	public void undrink(View clickedButton) {
		// Six parents up from the clicked button is the popup root where fillItemDetails stored
		// the slot index, which is sent with action 710. The button layout must keep this depth,
		// as must the other six-level handlers below.
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{710,
				 ((Integer)((View) clickedButton.getParent().getParent().getParent().
						 getParent().getParent().getParent()).getTag(R.id.item_index))});
	}

	/**
	 * Items whose field [10] is "15" go to the onUseBlocked hook instead of the server.
	 * Extended-backpack slots start at 15 and are read from queueDetails shifted by 15, so slot 17
	 * uses queueDetails[2].
	 */
	public void useIt(View clickedButton) {
		View tag = (View) clickedButton.getParent().getParent().getParent().
		getParent().getParent().getParent();
		boolean isExtBackpack = ((Boolean)tag.getTag(R.id.item_extBackpack)).booleanValue();
		int srcSlot = ((Integer)tag.getTag(R.id.item_index)).intValue();
							
		String[] itemComp = isExtBackpack ? sfApplication.gameState.queueDetails[srcSlot-15] : sfApplication.gameState.heroStats[srcSlot];
		
		if(itemComp[10].equals("15")) {
			onUseBlocked();
		}
		else {
			useIt(srcSlot, isExtBackpack);
		}
	}
	
	/**
	 * Sends action 401 with target -2 and the backpack flag as 1 or 0.
	 */
	private void useIt(int srcSlot, boolean isExtBackpack) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{401,
				srcSlot, -2, isExtBackpack ? 1 : 0});
	}
	
	/**
	 * Hook for subclasses; the base class does nothing for a blocked use.
	 */
	public void onUseBlocked() {
	}

	public void drink(View clickedButton) {
		View tag = (View) clickedButton.getParent().getParent().getParent().
		getParent().getParent().getParent();
		boolean isExtBackpack = ((Boolean)tag.getTag(R.id.item_extBackpack)).booleanValue();
		int srcSlot = ((Integer)tag.getTag(R.id.item_index)).intValue();
				
		drink(srcSlot, isExtBackpack);
	}
	
	/**
	 * Counts the active effects in the three effect slots and checks whether one matches the
	 * potion's field [12]. With no match and all three slots in use, a toast appears. The request
	 * is sent in both cases, with lastAction set to DRINK.
	 */
	private void drink(int srcSlot, boolean isExtBackpack) {
		boolean alreadyDrunken = false;
		int activePotions = 0;
		
		for(int i=0;i<3;i++) {
			if(!sfApplication.gameState.effectNames[i].equals("")) {
				if(sfApplication.gameState.effectValues[i][1].equals(isExtBackpack ? sfApplication.gameState.queueDetails[srcSlot-15][12] : sfApplication.gameState.heroStats[srcSlot][12])) {
					// a potion of this type is already active and gets replaced
					alreadyDrunken = true;
					break;
				}
				else {
					activePotions += 1;
				}
			}
		}
		if(!alreadyDrunken && activePotions >= 3) {
			// no potion slot left
			Toast.makeText(this, getTxt(9352), Toast.LENGTH_SHORT).show();
		}
		
		gameState.lastAction = "DRINK";
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{401,
				srcSlot, -2, isExtBackpack ? 1 : 0});
	}
	
	/**
	 * Equips or takes off the item of the popup. An equipped item (slot 0 to 9) goes to a free
	 * backpack slot from getFreeSlot, and any other item goes to the slot named in its field [3].
	 * A target of -1 or -99 sends nothing.
	 */
	public void equip(View clickedButton) {
		View tag = (View) clickedButton.getParent().getParent().getParent().
		getParent().getParent().getParent();
		int srcSlot = (Integer)tag.getTag(R.id.item_index);
		boolean isExtBackpack = ((Boolean)tag.getTag(R.id.item_extBackpack)).booleanValue();
		int targetSlot;
		
		if(srcSlot <= 9) {
			targetSlot = sfApplication.gameState.getFreeSlot(true);
		}
		else {
			if(isExtBackpack) {
				targetSlot = Integer.parseInt(
						sfApplication.gameState.queueDetails[srcSlot-15][3]);
			}
			else {
				targetSlot = Integer.parseInt(
						sfApplication.gameState.heroStats[srcSlot][3]);
			}
		}
			
		if(sfApplication.gameState.categoryCodes[0].equals("4") && targetSlot == 8 && !sfApplication.gameState.heroStats[8][10].equals("0")) {
			// class 4 puts the item into slot 9 when slot 8 is already taken
			targetSlot = 9;
		}
		
		if(targetSlot != -1 && targetSlot != -99) {
			runServerAction(srcSlot, targetSlot, isExtBackpack);
		}
	}
	
	/**
	 * The shorter overloads fill in defaultSlot 0 and numItems -1. All of them end in action 170
	 * with source, target, backpack flag, default slot and count.
	 */
	private void runServerAction(int indexFrom, int indexTo, boolean isExtBackpack) {
		runServerAction(indexFrom, indexTo, isExtBackpack, 0, -1);
	}
	
	protected final void runServerAction(int indexFrom, int indexTo, boolean isExtBackpack, int defaultSlot) {
		runServerAction(indexFrom, indexTo, isExtBackpack, defaultSlot, -1);
	}
	
	public final void runServerAction(int indexFrom, int indexTo, boolean isExtBackpack, int defaultSlot, int numItems) {
    	showDialog(0);
    	new ServerTask(this).execute(new Integer[]{170,
				indexFrom, indexTo, isExtBackpack ? 1 : 0, defaultSlot, numItems});
	}
	
	/**
	 * Sends action 172 for the item of the popup, with a negative target falling back to
	 * defaultSlot. The second argument is -1 for backpack items, or a free slot from getFreeSlot
	 * for equipped ones (0 to 9). Only a free-slot value of -99 or lower stops the request.
	 */
	private void sendSlotAction(View clicked, int target) {
		target = target < 0 ? defaultSlot : target;
		int from = (Integer)((View)clicked.getParent().getParent().getParent().getParent().getParent().getParent()).getTag(R.id.item_index);
		int zero = -1;
		
		if(from <= 9) {
			zero = sfApplication.gameState.getFreeSlot(true);
		}
		if(zero > -99) {
			showDialog(0);
			new ServerTask(this).execute(new Integer[]{172,
				from, zero, target, 0});
		}
	}
	
	public static void runSlotAction(genericView activity, View clicked) {
		activity.sendSlotAction(clicked, -1);
	}
	
	public static void runSlotAction(genericView activity, View clicked, int targetSlot) {
		activity.sendSlotAction(clicked, targetSlot);
	}
	
	public static int getPendingItem(genericView activity) {
		return activity.pendingItem;
	}
	
	// --- Headline
	// Update the Infobar if in-game
	protected void updateInfobar() {
		// Only screens with a mainInfobar container get a fresh CharMainInfoFragment.
		// commitAllowingStateLoss is used because a plain commit throws IllegalStateException once
		// the state is saved, and this also runs from onGameEvent.
		if(findViewById(R.id.mainInfobar) != null) {
			final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.mainInfobar, CharMainInfoFragment.newInstance());
			ft.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Sets the translated button labels of the item popup. Only the tag "itemdesc_popup" is
	 * handled, which is the tag fillItemDetails passes.
	 */
	protected void applyItemPopupLabels(View itemdesc, String tag) {
		if(tag.equals("itemdesc_popup")) {
			((TextView)itemdesc.findViewById(R.id.button_drink)).setText(getTxt(9319));
			((TextView)itemdesc.findViewById(R.id.button_undrink)).setText(getTxt(9322));
			((TextView)itemdesc.findViewById(R.id.button_buy)).setText(getTxt(9320));
			((TextView)itemdesc.findViewById(R.id.button_equip)).setText(getTxt(9323));
			((TextView)itemdesc.findViewById(R.id.button_use)).setText(getTxt(9370));
			((TextView)itemdesc.findViewById(R.id.button_enchant)).setText(getTxt(10127));
			((TextView)itemdesc.findViewById(R.id.button_insKlo)).setText(getTxt(9351));
			((TextView)itemdesc.findViewById(R.id.button_zurHexe)).setText(getTxt(9349));
			((TextView)itemdesc.findViewById(R.id.button_blacksmith_select)).setText(getString("give_to_blacksmith", false, false));
		}
	}
	
	/**
	 * This method and the next two store their inputs in static sfApplication fields before
	 * sending actions 125, 162 and 157, so the ServerTask reads them from there. Empty input sends
	 * nothing.
	 */
	public final void startSearch(String id) {
		if(!id.equals("")) {
			showDialog(0);
			sfApplication.otherGuildName = id;
			new ServerTask(this).execute(new Integer[]{125});
		}
	}
	
	public final void startNamedAction(String name, String owner) {
		if(!name.equals("")) {
			showDialog(0);
			sfApplication.otherPlayerName = name;
			sfApplication.otherGuildName = owner;
			new ServerTask(this).execute(new Integer[]{162});
		}
	}
	
	/**
	 * All three values must be non-empty; they go into fightIds in the order user, character,
	 * server.
	 */
	public final void startCreateCharacter(String userName, String charName, String server) {
		if(!userName.equals("") && !charName.equals("") && !server.equals("")) {
			Log.i("SF","name = "+charName+", world = "+server);
			
			showDialog(0);
			sfApplication.fightIds = new String[] {userName, charName, server};
			new ServerTask(this).execute(new Integer[]{157});
		}
	}
	
	/**
	 * Handles both steps of a pending item action, and does nothing while no source slot is
	 * pending. The parameter shadows the field, so this.pendingSlot is the source. With
	 * showConfirm, the target is parked in pendingItem and dialog 106 opens. Without it, a
	 * non-negative target sends action 401 with source, target and pendingFlag, then clears the
	 * pending state.
	 */
	public final void sendPendingItemAction(int pendingSlot, boolean showConfirm) {
		// sends the pending slot either after a confirmation or directly
		if(this.pendingSlot >= 0) {
			if(showConfirm) {
				this.pendingItem = pendingSlot;
				showCustomDialog(106);
			}
			else if(pendingSlot >= 0) {
				showDialog(0);
				new ServerTask(this).execute(new Integer[]{401,
						this.pendingSlot, pendingSlot, pendingFlag ? 1 : 0});
				setPendingSlot(-1, false);
			}
		}
	}
	
	/**
	 * Unlike the six-level handlers, this one reads its tags three parents up from the button; it
	 * sends action 170 with target -3.
	 */
	public void insKlo(View clickedButton) {
		View tag = (View) clickedButton.getParent().getParent().getParent();
		int srcSlot = ((Integer)tag.getTag(R.id.item_index)).intValue();
		boolean isExtBackpack = ((Boolean)tag.getTag(R.id.item_extBackpack)).booleanValue();
		runServerAction(srcSlot, -3, isExtBackpack);
	}
	
	public void inviteGuildMember(View v) {
		showDialog(105);
	}
	
	/**
	 * The view is not used, which is why showErrorToast can call this with null.
	 */
	public void logout(View clickedButton) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{105});
	}
    
	// --- Dialog helpers
	
	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}
    
    /**
     * Silent tasks are never cancelled here; any other task is interrupted and the reference
     * dropped.
     */
    public static void cancelCurrentTask() {
    	if(currentTask != null && !currentTask.silent) {
            currentTask.cancel(true);
            currentTask = null;
    	}
    }
    
    /**
     * Returns its argument, so a caller can register a task and execute it in one expression.
     */
    public static ServerTask setCurrentTask(ServerTask task) {
    	currentTask = task;
    	return task;
    }

   	/**
   	 * Builds the dialogs opened through showDialog: 98 is a cancelable horizontal progress dialog
   	 * also kept in the static field, and 0 is the loading dialog shown before server requests. 99
   	 * is a single-line search input, 105 a name input, and 101 a confirmation formatted from
   	 * labels[6] and labels[7]. The platform caches managed dialogs per id, so each is built once
   	 * per activity; other ids go to the superclass.
   	 */
   	@Override
   	protected Dialog onCreateDialog(int id) {
   		Dialog dialog;
   		
   		if(id == 98) {
   			progressDialog = new ProgressDialog(this);
   			progressDialog.setIndeterminate(false);
   			progressDialog.setCancelable(true);
   			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		progressDialog.setMessage(getTxt(9316));
    		progressDialog.setOnCancelListener(new GenericDialogCancelListener(this));
    		dialog = progressDialog;
   		}
   		else if(id == 0) {
   			// Generic dialog is used for loading
   			dialog = new LoadingDialog(this, this, R.style.loadingDialogTheme);
   			dialog.setContentView(R.layout.dialog_loading);
   		}
   		else if(id == 99) {
   			AlertDialog.Builder builder = new AlertDialog.Builder(this);
   			
   			EditText editBox = new EditText(this);
   			editBox.setTransformationMethod(SingleLineTransformationMethod.getInstance());
   			builder.setTitle(getTxt(59))
   				.setView(editBox)
   				.setCancelable(true)
   				.setPositiveButton(getTxt(13), new InputSubmitListener(this, editBox));
   			dialog = builder.create();
   		}
   		else if(id == 105) {
   			AlertDialog.Builder builder = new AlertDialog.Builder(this);
   			
   			EditText editBox = new EditText(this);
   			editBox.setTransformationMethod(SingleLineTransformationMethod.getInstance());
   			
   			// prefill the name of the shown character
   			if(sfApplication.altGameState != null && sfApplication.currentActivity.endsWith("characterView")) {
   				// The check uses the class name that onResume records, so the prefill only happens
   				// on the character view; onPause sets "PAUSED" in between.
   				editBox.setText(sfApplication.altGameState.lookAtName);
   			}
   			
   			builder.setTitle(getTxt(175))
   				.setView(editBox)
   				.setCancelable(true)
   				.setPositiveButton(getTxt(13), new NameInputConfirmListener(this, editBox))
   				.setNegativeButton(getTxt(71), new DialogDismissOnClickListener(this));
   			dialog = builder.create();

   		}
   		else if(id == 101) {
   			AlertDialog.Builder builder = new AlertDialog.Builder(this);
   			 
   			// labels[7] must parse as an int, or building this dialog throws.
   			builder.setTitle(getTxt(9100))
   				.setMessage(sfApplication.formatSafe(getTxt(9101),
   						new Object[] {sfApplication.gameState.labels[6], sfApplication.grouped.format(Integer.parseInt(sfApplication.gameState.labels[7]))}))
   				.setCancelable(true)
   				.setPositiveButton(getTxt(13), new GenericViewActionListener(this))
   				.setNegativeButton(getTxt(71), new DismissDialogOnlyListener(this));
   			dialog = builder.create();
   		}
   		else {
   			dialog = super.onCreateDialog(id);
   		}
   		return dialog;
   	}
   	// ---

    protected final boolean checkBlacksmith(boolean noMessage) {
    	// Returns true only when the hero level in levelData[0] is at least 90 and both
    	// blacksmithId and blacksmithData are set. Otherwise a toast explains which condition
    	// failed, unless noMessage is set; a too-low level takes precedence over a missing
    	// blacksmith.
    	boolean hasBlacksmith = false;

		if(sfApplication.gameState.levelData[0] < 90L) {
    		if(!noMessage) Toast.makeText(this, getString("blacksmith level too low title", false, false)+"\n\n"
    			+getString("blacksmith level too low text", false, false), Toast.LENGTH_LONG).show();
    	}
    	else if(sfApplication.gameState.blacksmithId != -1 && sfApplication.gameState.blacksmithData != null) {
    		hasBlacksmith = true;
    	}
    	else if(!noMessage) {
    		Toast.makeText(this, getString("no pets title blacksmith", false, false)+"\n\n"
    			+getString("no pets text blacksmith", false, false), Toast.LENGTH_LONG).show();
    	}
    	return hasBlacksmith;
    }

   	/**
   	 * onCreate runs the migration check (skipped on the login activity), sets the shared
   	 * references, routes volume keys to music, gets the system services, and forces the app locale
   	 * from sfApplication.language, then sends a tracking event. checkMigration only reads static
   	 * state, so it can run before app and gameState are set.
   	 */
   	@Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		if(!getClass().getName().equals("com.ralletro.shakesfidgetclassic.sfLoginActivity")) {
   			checkMigration();
   		}
   		app = (sfApplication)getApplication();
   		gameState = sfApplication.gameState;
   		setVolumeControlStream(AudioManager.STREAM_MUSIC);
   		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
   		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
   		Configuration configuration = sfApplication.resources.getConfiguration();
   		configuration.locale = new Locale(sfApplication.language);
   		sfApplication.resources.updateConfiguration(configuration, sfApplication.displayMetrics);
   		Analytics.getInstance().track(TrackingSource.APP);
   	}

   	@Override
   	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_options, menu);
   		return true;
   	}

   	/**
   	 * Drops the background drawable's callback and removes the view tree of mainContainer, so
   	 * neither keeps a reference to this activity, then requests a garbage collection. Failures of
   	 * removeAllViews are ignored.
   	 */
   	@Override
   	protected void onDestroy() {
   		super.onDestroy();
   		ViewGroup main = ((ViewGroup)findViewById(R.id.mainContainer));
   		if(main != null) {
   			if(main.getBackground() != null) {
   				main.getBackground().setCallback(null);
   			}
   			try {
   				main.removeAllViews();
   			} catch (Exception e) {}
   		}
		System.gc();
  	}

   	/**
   	 * The sounds and animations entries flip their setting. A muted or disabled state becomes
   	 * enabled with the checked icon, and the reverse; the title suffixes match
   	 * onPrepareOptionsMenu. Unknown items go to the superclass.
   	 */
   	@Override
   	public boolean onOptionsItemSelected(MenuItem item) {
   		boolean isHandled = true;
   		switch (item.getItemId()) {
   		case R.id.reload:
   			reload();
   			break;
   		case R.id.extras:
   			startActivity(new Intent("com.ralletro.shakesfidgetclassic.EXTRAS"));
   			break;
   		case R.id.sounds:
   			if(sfApplication.soundsMuted) {
   				item.setTitle(getTxt(9310)+" "+getTxt(9312)+".");
   				item.setIcon(R.drawable.menu_checked);
   				sfApplication.setSoundsEnabled(true);
   			} else {
   				item.setTitle(getTxt(9310)+" "+getTxt(9313)+".");
   				item.setIcon(R.drawable.menu_unchecked);
   				sfApplication.setSoundsEnabled(false);
				}
   			break;
   		case R.id.animations:
   			if(sfApplication.animationsOff) {
   				item.setTitle(getTxt(9311)+" "+getTxt(9312)+".");
   				item.setIcon(R.drawable.menu_checked);
   				sfApplication.setAnimationsEnabled(true);
   			} else {
   				item.setIcon(R.drawable.menu_unchecked);
   				item.setTitle(getTxt(9311)+" "+getTxt(9313)+".");
   				sfApplication.setAnimationsEnabled(false);
				}
   			break;
   		default:
   			isHandled = super.onOptionsItemSelected(item);
   		}
   		return isHandled;
   	}

   	@Override
	public void onPause()
	{
		super.onPause();
		// The dialog prefill compares this field with a class name, so "PAUSED" matches none until
		// the next onResume.
		sfApplication.currentActivity = "PAUSED";
		Adjust.onPause();
	}

   	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
   	{
   		final MenuItem itemSounds = menu.findItem(R.id.sounds);
   		if(!sfApplication.soundsMuted) {
   			itemSounds.setTitle(getTxt(9310)+" "+getTxt(9312)+".");
   			itemSounds.setIcon(R.drawable.menu_checked);
   		} else {
   			itemSounds.setTitle(getTxt(9310)+" "+getTxt(9313)+".");
   			itemSounds.setIcon(R.drawable.menu_unchecked);
   		}
   		
   		final MenuItem itemAnimations = menu.findItem(R.id.animations);
   		if(!sfApplication.animationsOff) {
   			itemAnimations.setTitle(getTxt(9311)+" "+getTxt(9312)+".");
   			itemAnimations.setIcon(R.drawable.menu_checked);
   		} else {
   			itemAnimations.setTitle(getTxt(9311)+" "+getTxt(9313)+".");
   			itemAnimations.setIcon(R.drawable.menu_unchecked);
   		}
   		
   		menu.findItem(R.id.reload).setTitle(getTxt(9309));
   		menu.findItem(R.id.extras).setTitle(getTxt(9324));
   		return true;
   	}

	/**
	 * onResume closes a leftover loading dialog, records this class as the current activity, keeps
	 * the screen on, runs the subclass hook, rebuilds the infobar and resumes tracking, in that
	 * order.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		try {
			dismissDialog(0);
		} catch(Exception e2) {
		}

		sfApplication.currentActivity = this.getClass().getName();

		// Keep screen on while this activity is shown
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		onResumeSetup();
		updateInfobar();
		Adjust.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.getInstance((Context) this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.getInstance((Context) this).activityStop(this);
		
		// Release audio on stop
		if(sfApplication.sfxPlayer != null) {
	        try {
	        	sfApplication.sfxPlayer.release();
	        	sfApplication.sfxPlayer = null;
	        } catch (Exception e) {}
		}
	}
	
	protected void onResumeSetup() {
		// handle re-initializations of sub classes
	}

	/**
	 * Hook: sets the translated static labels of the screen. Each subclass calls it itself from
	 * onCreate.
	 */
	protected void initLabels() {}

	/**
	 * Hook: receives the trimmed text of the search dialog 99 (InputSubmitListener).
	 */
	public void submitInput(String text) {}

	public void onSubScreen(String startAction) {}
	
	public void refreshView() {}
	
	// sets the texts of the email nag dialog
	protected void applyDialogText(Dialog dialog, String tag) {
		if(tag.equals("dialog_emailnag")) {
			((TextView)dialog.findViewById(R.id.label_9328)).setText(getTxt(9328));
			((TextView)dialog.findViewById(R.id.label_9331)).setText(getTxt(9331));
			((TextView)dialog.findViewById(R.id.button_resend)).setText(getTxt(9332));
		}
	}
	
	public void clickOpenEmailNagDialog(View v) {
		showEmailNagDialog();
	}
	
	public boolean createAccount() {
		return true;
	}
	
	public void createCharacterScreen(View v) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{1});
	}
	
	/**
	 * Reads the slot three parents up and sends action 323, without showing the loading dialog
	 * first.
	 */
	public void derHexeSpenden(View clickedButton) {
		new ServerTask(this).execute(new Integer[]{323,
				(Integer)((View)clickedButton.getParent().getParent().getParent()).getTag(R.id.item_index)});
	}
	
	/**
	 * Reads the slot six parents up and sends action 324.
	 */
	public void witchEnchant(View clickedButton) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{324,
				(Integer)((View)clickedButton.getParent().getParent().getParent().
						getParent().getParent().getParent()).getTag(R.id.item_index)});
	}

    /**
     * Builds dialogs that showDialog does not manage, so every call creates a new one. Id 120
     * shows the getDeprecationMessage notice with a store link, 116 the birthday offers, and 106
     * and 107 a socketing confirmation. Other ids do nothing.
     */
    protected void showCustomDialog(int id, String... infos) {
    	Dialog dialog;
		if(id == 120) {
			dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_huebsch);
			dialog.setCancelable(true);
			dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
			dialog.findViewById(R.id.dialog_text).setVisibility(View.GONE);
			(dialog.findViewById(R.id.dialog_text_standalone)).setVisibility(View.VISIBLE);
			((TextView)dialog.findViewById(R.id.dialog_text_standalone)).setText(genericView.getDeprecationMessage());
			// Because linkSearch is non-null, the <link> markup in the message becomes a
			// StoreLinkSpan for the given package.
			buildSpannedText(((TextView)dialog.findViewById(R.id.dialog_text_standalone)), null, "com.ralletro.shakesfidget");
			dialog.findViewById(R.id.dialog_button_ok).setVisibility(View.GONE);
			dialog.findViewById(R.id.dialog_button_x).setOnClickListener(new DismissDialogClickListener(this, dialog));
			dialog.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
			dialog.show();
		}
		else if(id == 116) {
			dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_birthday);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.dialog_title)).setText(getString("birthday_subscription_offer_title", false, false));
			
			ViewGroup root = (ViewGroup)dialog.findViewById(R.id.offers);

			// An offer whose subscription end is 0 or already past gets image level 0 and a
			// GenericViewDialogListener bound to this dialog. An offer whose end lies in the
			// future gets level 1 and a BirthdayOfferToastListener with its index.
			for(int i=0;i<3;i+=1) {
        		ViewGroup child = (ViewGroup)root.getChildAt(i);
        		boolean noLuck;
        		long claimed = i==0 ? sfApplication.gameState.subscriptionEnd1 : (i==1 ? sfApplication.gameState.subscriptionEnd2 : sfApplication.gameState.subscriptionEnd3);
        		
        		noLuck = (claimed == 0L || !sfApplication.isInFuture(claimed));
        		
        		if(noLuck) {
            		((ImageView)child.getChildAt(0)).setImageLevel(0);
        			child.setOnClickListener(new GenericViewDialogListener(this, dialog));
        		}
        		else {
        			((ImageView)child.getChildAt(0)).setImageLevel(1);
        			child.setOnClickListener(new BirthdayOfferToastListener(this,i));
        		}
        		((TextView)child.getChildAt(1)).setText(getString("subscription name "+(i+1), false, false));
        	}
			
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new GenericViewClickListener(this));
			dialog.findViewById(R.id.dialog_button_x).setOnClickListener(new GenericDialogDismissOnlyListener(this, dialog));
			dialog.show();
		}
		else if(id == 106 || id == 107) {
			dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_huebsch);
			dialog.setCancelable(true);
			((TextView)dialog.findViewById(R.id.dialog_title)).setText(getString("item_socketing_confirmation_title", false, false));
			((TextView)dialog.findViewById(R.id.dialog_text)).setText(getString("item_socketing_confirmation_text", true, false));
			((Button)dialog.findViewById(R.id.dialog_button_ok)).setText(getTxt(13));
			// sendPendingSlotAction opens 107 and sendPendingItemAction opens 106; the two dialogs
			// differ only in their ok listener.
			if(id == 107) {
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new GenericDismissEnableListener(this, dialog));
			}
			else {
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new GenericDismissDisableListener(this, dialog));
			}
			((Button)dialog.findViewById(R.id.dialog_button_cancel)).setText(getTxt(71));
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new GenericDismissResetListener(this, dialog));
			dialog.findViewById(R.id.dialog_button_x).setOnClickListener(new GenericDialogDismissListener(this, dialog));
			dialog.show();
		}
    }
	
	public void showSplashtext(View v) {
		((TextView)findViewById(R.id.splashtext)).setVisibility(View.VISIBLE);
	}
	
	public void showItemsScreen(View v) {
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW"));
	}
	
	// fills the language spinner with the available languages
	protected final void setupLanguageSpinner(Spinner languageSpinner, String currentLanguage) {
		// Lists sfApplication.languages. An empty current language selects the first entry;
		// otherwise the adapter position of that code is selected.
		final ArrayAdapter adapter = new LocaleSpinnerAdapter(this, this, R.layout.listitem_spinner, sfApplication.languages);
		adapter.setDropDownViewResource(R.layout.listitem_spinner_dropdown);
		languageSpinner.setAdapter(adapter);
		languageSpinner.setPrompt(getTxt(9379));
		languageSpinner.setSelection(currentLanguage.equals("") ? 0 : adapter.getPosition(currentLanguage), true);
		languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
	}
	
	public final void openGameLink() {
		// Opens the pay URL template stored in clientConfig under "56", but only when it is set.
		final String url = GameState.clientConfig.get("56");
		if(url != null && !url.equals("")) openPayUrl(url);
	}
	
	// stores the new language and requests the server update
	public static void changeLanguage(genericView activity, String newLanguage) {
		activity.showDialog(0);
		sfApplication.setLocaleFormats(newLanguage);
		sfApplication.setLanguage(newLanguage);
		sfApplication.saveString("language_", newLanguage);
		new ServerTask(activity).execute(new Integer[]{1001});
	}

	/**
	 * While the kill switch is set, the migration screen is started with CLEAR_TOP and the current
	 * screen finishes; the login activity is the one exception that stays open.
	 */
	public final void checkMigration() {
		if(sfApplication.killSwitch) {
			Intent intent = new Intent("com.ralletro.shakesfidgetclassic.MIGRATE");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			if(!getClass().getName().equals("com.ralletro.shakesfidgetclassic.sfLoginActivity")) finish();
		}
	}
	
	public static String getString(String string, boolean skipEnter) {
		return getString(string, skipEnter, false);
	}
	
	/**
	 * Tries the server JSON config with underscores turned into spaces, then the app resources
	 * with spaces turned into underscores; "attribute_1" is tried as "attribute 1", then as
	 * resource attribute_1. Unless skipEnter is set, newlines become spaces, and unless skipJson
	 * is set, tab and list-icon tags become spaces. Class-hint tags are always removed, and a key
	 * found nowhere yields "".
	 */
	public static String getString(String string, boolean skipEnter, boolean skipJson) {
		String result = "";
		
		if(sfApplication.serverConfig != null && sfApplication.serverConfig.length() > 0) {
			try {
				String key = string.replace("_", " ");
				result = sfApplication.serverConfig.getString(key);
				
				if(!skipEnter) {
					result = result.replaceAll("\n", " ");
				}
				if(!skipJson) {
					result = result.replaceAll("<tab>|<lists guild icon>|<lists admin icon>", " ");
				}
				
				// A JSON hit returns here. A JSONException for a missing key falls through to the
				// resource lookup.
				return result.replaceAll("</?class hint>", "");
			} catch (JSONException e) {
				Log.e("SF", "string not found in JSON: "+string);
			}
			
		}
		
		try {
			String key = string.replace(" ", "_");
			// getIdentifier returns 0 for a missing name and getString then throws, which leaves
			// result empty.
			final int id = sfApplication.appContext.getResources().getIdentifier("com.ralletro.shakesfidgetclassic:string/" + key, null, null);
			result = sfApplication.resources.getString(id);
		} catch (Exception e) {
			Log.e("SF", "string not found in resources: "+string);
		}
		
		if(!skipEnter) {
			result = result.replaceAll("\n", " ");
		}
		if(!skipJson) {
			result = result.replaceAll("<tab>|<lists guild icon>|<lists admin icon>", " ");
		}
		
		return result.replaceAll("</?class hint>", "");
	}
	
	/**
	 * Applies getString's default cleanup, with both skipEnter and skipJson false; it does not
	 * call trim.
	 */
	public static String getStringTrimmed(String string) {
		return getString(string, false, false);
	}
	
	// Looks up a TXT_ resource string by its number
	public static String getTxt(int translationKey) {
		// A missing number gives ""; getTxt(9305), for example, resolves the resource TXT_9305.
		final SparseArray dummy = sfApplication.sparseCache;
		String result = "";
		try {
			final int id = sfApplication.appContext.getResources().getIdentifier("com.ralletro.shakesfidgetclassic:string/TXT_" + translationKey, null, null);
			result = sfApplication.appContext.getString(id);
		} catch (Exception e) {
		}
		return result;
	}


	/**
	 * Joins up to three resources: "<key>_title" plus a newline, then "<key>_text", then a space
	 * and "<key>". The key is "error_<postfix>", or "<prefix>_error_<postfix>" when a prefix is
	 * given. Postfix "foo" with only a title "A" and a text "B" gives "A\nB". If none of the three
	 * exists, the floating_error_ text from getString is used, and "sessionid_invalid" always
	 * yields TXT_9305.
	 */
	protected static String getErrorText(String postfix, String prefix) {
		String result = "";
		String trueKey = prefix.equals("") ? "error_"+postfix : prefix+"_error_"+postfix;
		
		try {
			final int id = sfApplication.appContext.getResources().getIdentifier("com.ralletro.shakesfidgetclassic:string/" + trueKey+"_title", null, null);
			result = sfApplication.appContext.getString(id)+"\n";
		} catch (Exception e) {
		}
		
		try {
			final int id = sfApplication.appContext.getResources().getIdentifier("com.ralletro.shakesfidgetclassic:string/" + trueKey+"_text", null, null);
			result += sfApplication.appContext.getString(id);
		} catch (Exception e) {
		}
		
		try {
			final int id = sfApplication.appContext.getResources().getIdentifier("com.ralletro.shakesfidgetclassic:string/" + trueKey, null, null);
			result += " "+sfApplication.appContext.getString(id);
		} catch (Exception e) {
		}
		
		if(postfix.equals("sessionid_invalid")) {
			result = sfApplication.appContext.getString(R.string.TXT_9305);
		}
		
		return result.equals("") ? getString("floating_error_"+postfix, true, false) : result; // fall back to the floating text
	}
	
	public static String getError(String postfix) {
		return getErrorText(postfix, "");
	}
	
	/**
	 * Handles three cases by slot. A slot from 15 up outside the extended backpack is bought into
	 * a free backpack slot (action 401 with slot+prefix), or a toast appears when getFreeSlot is
	 * negative. A slot below 10 only gets a refusing toast. Any other slot is sold with target -1.
	 * The buy path does not show the loading dialog.
	 */
	public void sellOrBuy(int slot, int prefix, boolean extBackpack) {
		gameState.lastAction = "SALE";
		
		if(slot >= 15 && !extBackpack) {
			final int freeSlot = sfApplication.gameState.getFreeSlot(true);
    		if(freeSlot >= 0) {
    			new ServerTask(this).execute(new Integer[]{401,
						slot + prefix, freeSlot, 0});
    		}
    		else {
    			Toast.makeText(this, getTxt(610), Toast.LENGTH_SHORT).show();
    		}
		}
		else if(slot < 10) {
			Toast.makeText(this, getTxt(561), Toast.LENGTH_SHORT).show();
		}
		else {
			showDialog(0);
			new ServerTask(this).execute(new Integer[]{401,
					slot, -1, extBackpack ? 1 : 0});
		}
	}
	
	public void sellOrBuy(View clickedEquip) {
		View tag = (View) clickedEquip.getParent().getParent().getParent().
					getParent().getParent().getParent();
		int srcSlot = ((Integer)tag.getTag(R.id.item_index)).intValue();
		boolean isExtBackpack = ((Boolean)tag.getTag(R.id.item_extBackpack)).booleanValue();
		sellOrBuy(srcSlot, 0, isExtBackpack);
	}
	
	/**
	 * Works like sendPendingItemAction, but the confirmation is dialog 107 and the direct send is
	 * action 172 with source, target and defaultSlot.
	 */
	public final void sendPendingSlotAction(int value, boolean showConfirm) {
    	// sends the pending slot either after a confirmation or directly
		if(pendingSlot >= 0)
        {
        	if(showConfirm) {
        		this.pendingItem = value;
        		showCustomDialog(107);
        	}
        	else if(value >= 0) {
    			showDialog(0);
        		new ServerTask(this).execute(new Integer[]{172,
    				this.pendingSlot, value, defaultSlot});
    			setPendingSlot(-1, false);
        	}
        }
	}

	/**
	 * Pops the calendar entry that showCalendarReward added, including the entry itself.
	 */
	public void popBackstack(View v) {
		getSupportFragmentManager().popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void goToMain() {
		startActivity((new Intent("com.ralletro.shakesfidgetclassic.MAIN")).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	public void go_back_fromFight(View v) {
		startActivity((new Intent("com.ralletro.shakesfidgetclassic.MAIN")).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Opens the smith screen only when checkBlacksmith passes, passing the weapon shop as the
	 * "after" extra.
	 */
	public void gotoSchmied(View v) {
		if(checkBlacksmith(false)) {
			showDialog(0);
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.SCHMIEDVIEW")
					.putExtra("after", "com.ralletro.shakesfidgetclassic.WEAPONSHOP"));
		}
	}
	
	public void goto_copycats(View v) {
		showDialog(0);
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.DUNGEONS_TOWER").putExtra("action", "init")
				.putExtra("mode", "copycats-only"));
	}
	
	/**
	 * The idle game screen opens only once it is unlocked; otherwise the click does nothing.
	 */
	public void goto_idlegame(View v) {
		if(sfApplication.gameState.isIdleGameUnlocked()) {
			showDialog(0);
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.IDLE_GAME").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
	
	public void goto_options(View v) {
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.OPTIONS"));
	}
	
	public void goto_sammelalbum(View v) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{116});
	}
	
	/**
	 * Clears itemsView.returnAction when called from that screen, then returns to the main screen,
	 * clearing the stack above it, with the action "screen_pets_from_external".
	 */
	public void petsHatchOrFeed(View v) {
		if(this instanceof itemsView) {
			((itemsView)this).returnAction = "";
		}
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("action", "screen_pets_from_external"));
	}

	protected final boolean checkBlacksmithSilent() {
		return checkBlacksmith(true);
    }

	// opens a configured link with the placeholders filled in
	protected final void openPayUrl(String url) {
		// Fills the placeholders of a pay URL and opens it in a viewer. The country comes from the
		// SIM, then the network, then the configuration MCC through sfApplication.mccCountries
		// (lowercased), and it stays empty if that last step fails. The store is the installer
		// package name or "googleplay". A random number from 10,000,000 to 109,999,999 is appended
		// as "&random=".
		if(url != null && !url.equals("")) {
			String simCountryCode;
			
			TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			simCountryCode = manager.getSimCountryIso();
			
			if(simCountryCode.equals("")) simCountryCode = manager.getNetworkCountryIso();
			if(simCountryCode.equals("")) {
				try {
					
					if(sfApplication.mccCountries == null) {
						sfApplication.initMccMap();
					}
					
					simCountryCode = ((String)sfApplication.mccCountries.get("" + getResources().getConfiguration().mcc)).toLowerCase();
				} catch (Exception e) {
					// mcc not set
				}
			}
			
			long rand = Math.round(Math.random() * 9.9999999E07 + 1E07);
			String store = getPackageManager().getInstallerPackageName(getPackageName());
			
			if(store == null || store.equals("")) {
				store = "googleplay";
			}
			
			final String andVersion = "" + Build.VERSION.SDK_INT;
			// The player placeholder has the form playerId_accountId_<clientConfig 17>_1, for
			// example "12_34_5_1".
			final String sourceID = sfApplication.gameState.playerId+"_"+sfApplication.gameState.accountId+"_"+GameState.clientConfig.get("17")+"_1";
			final String url_complete = url
					.replace("<server>", sfApplication.gameState.serverName)
					.replace("<country>", simCountryCode).replace("<player>", sourceID)
					.replace("<playerid>", sfApplication.gameState.playerId).replace("<serverid>", (CharSequence)GameState.clientConfig.get("17"))
					.replace("<eventid>", sfApplication.gameState.eventId)
					.replace("<androidversion>", andVersion).replace("<store>", store)
					.replace("<language>", sfApplication.language).replace("<starterpack>", "0")
					.replace("<sessionid>", sfApplication.gameState.sessionId)
			+ "&random=" + rand;

			// the filled URL carries the session id, so only the template is logged
			Log.i("SF", "payURL=" + url);
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url_complete)));
		}
	}
	

	/**
	 * The arena coin is shown only once the idle game is unlocked, with image level 0 for the
	 * source "ARENA" and 1 for any other source.
	 */
	protected final void updateArenaCoin(String source) {
		View coinView = findViewById(R.id.arena_coin);
		if(coinView != null) {
			if(sfApplication.gameState.isIdleGameUnlocked()) {
				coinView.setVisibility(View.VISIBLE);
				((ImageView)coinView).setImageLevel(source.equals("ARENA") ? 0 : 1);
			}
			else {
				coinView.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Built fresh on each call; applyDialogText fills its labels before the resend and close
     * buttons get their listeners.
     */
    protected final void showEmailNagDialog() {
    	Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_emailnag);
		applyDialogText(dialog, "dialog_emailnag");
		
		dialog.findViewById(R.id.button_resend).setOnClickListener(new DismissAndFetchListener(this, dialog));
		dialog.findViewById(R.id.button_close).setOnClickListener(new GenericCloseDialogListener(this, dialog));
		dialog.show();
    }

    protected final void sendAction1250() {
    	showDialog(0);
    	new ServerTask(this).execute(new Integer[]{1250});
	}
	
	public void hideMe(View view) {
		view.setVisibility(View.GONE);
	}
	
	public void reload() {}

	/** the action a confirm dialog (101, the guild raid) runs; the screens that open it override it */
	public void performAction() {}
	
	/**
	 * Rebuilds every alarm from the current state, and does nothing at all while the kill switch
	 * is set. The work and quest alarms and all eight fortress alarms are cancelled first, then
	 * set again only where notifications are on and a time is due. Finally actionPending is
	 * cleared.
	 */
	public final void updateAlarms() {
		if(sfApplication.killSwitch) {
			return;
		}
		else {
			Log.i("SF", "========== deleting all alarms and setting new ===========");
		
			// cancel all old alarms
			this.alarmManager.cancel(app.workIntent);
			this.alarmManager.cancel(app.questIntent);
			
			if(sfApplication.notificationsOn) {
				if(sfApplication.gameState.isWorking()) {
					// Server times are in seconds, so the alarm time is seconds * 1000 plus
					// timeOffset; "1000" with an offset of 500 gives 1,000,500 ms.
					this.alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(sfApplication.gameState.actionEndTime)*1000L+sfApplication.gameState.timeOffset, app.workAlarmIntent());
					Log.i("SF", "setting work alarm at="+GameState.formatDateTime(Long.parseLong(sfApplication.gameState.actionEndTime)*1000L+sfApplication.gameState.timeOffset));
				}
				if(sfApplication.gameState.isQuesting()) {
					this.alarmManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(sfApplication.gameState.actionEndTime)*1000L+sfApplication.gameState.timeOffset, app.questAlarmIntent());
					Log.i("SF", "setting quest alarm at="+GameState.formatDateTime(Long.parseLong(sfApplication.gameState.actionEndTime)*1000L+sfApplication.gameState.timeOffset));
				}
			}
			
			for(int i=0;i<8;i++) {
				// Each fortress alarm is cancelled even when fortress notifications are off, so
				// turning them off also removes the old alarms.
				this.alarmManager.cancel(app.fortIntents[i]);
				if(!sfApplication.fortNotificationsOn) {
					continue;
				}
				
				// Alarms 0, 1 and 5 use getCooldown, where a negative value means none, and alarm
				// 2 the end of the first unit queue. Alarms 3, 4, 6 and 7 use the time a storage
				// becomes full; they need more than one second left, a session id, and a false
				// upgrade or enabled check, and they pass the stored amount as the alarm
				// parameter.
				switch(i) {
					case 0:
					case 1:
					case 5:
						{
							long cooldown = sfApplication.gameState.getCooldown(i);

							if(cooldown > -1L) {
								this.alarmManager.set(AlarmManager.RTC_WAKEUP, cooldown*1000L+sfApplication.gameState.timeOffset, app.fortAlarmIntent(i));
								Log.i("SF", "setting building/gem alarm at="+GameState.formatDateTime(cooldown*1000L+sfApplication.gameState.timeOffset));
							}
						}
						break;
					case 2: {
						long time = fortView.getUnitQueueEnd(0) * 1000L;
						
						if(time > System.currentTimeMillis()) {
							this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, app.fortAlarmIntentWithParam(i, ""));
							Log.i("SF", "setting units alarm at="+GameState.formatDateTime(time));
						}
					}
					break;
					case 3:
						{
							long time = fortView.getTimeUntilFull("wood", 0) * 1000L;
							
							if((time-1000L > System.currentTimeMillis() && !sfApplication.gameState.sessionId.equals("")))
							{
								final HashMap castagor = sfApplication.gameState.fortressData;
								
								if(!sfApplication.gameState.isFortressUpgradeRunning(3))
								{
									this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, app.fortAlarmIntentWithParam(i, ""+sfApplication.gameState.fortressData.get("fortresswoodinstore")[1]));
									Log.i("SF", "setting wood alarm at="+GameState.formatDateTime(time));
								}
							}
							
		   	  			}
						break;
					case 4:
						{
		   	  				long time = fortView.getTimeUntilFull("stone", 1) * 1000L;
		   	  				
		   	  				if((time-1000L > System.currentTimeMillis() && !sfApplication.gameState.sessionId.equals("")))
		   	  				{
		   	  					final HashMap castagor = sfApplication.gameState.fortressData;
		   	  					
								if(!sfApplication.gameState.isFortressUpgradeRunning(4))
		   	  					{
		   	  						this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, app.fortAlarmIntentWithParam(i, ""+sfApplication.gameState.fortressData.get("fortressstoneinstore")[1]));
		   	  						Log.i("SF", "setting stone alarm at="+GameState.formatDateTime(time));
		   	  					}
                			}                                           		
		   	  			}
						break;
					case 6:
						{
							long time = fortView.getTimeUntilFull("gold", 1) * 1000L;
							
							if((time-1000L > System.currentTimeMillis() && !sfApplication.gameState.sessionId.equals("")))
							{
								final HashMap castagor = sfApplication.gameState.underworldData;
								
								if(!sfApplication.gameState.isEnabledAt(3))
								{
									this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, app.fortAlarmIntentWithParam(i, ""+sfApplication.gameState.underworldData.get("underworldgoldinstore")[1]));
									Log.i("SF", "setting gold alarm at="+GameState.formatDateTime(time));
								}
							}
						}
						break;
					case 7:
						{
							long time = fortView.getTimeUntilFull("souls", 0) * 1000L;
							
							if((time-1000L > System.currentTimeMillis() && !sfApplication.gameState.sessionId.equals("")))
							{
								final HashMap castagor = sfApplication.gameState.underworldData;

								if(!sfApplication.gameState.isEnabledAt(4))
								{
									this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, app.fortAlarmIntentWithParam(i, ""+sfApplication.gameState.underworldData.get("underworldsoulsinstore")[1]));
									Log.i("SF", "setting souls alarm at="+GameState.formatDateTime(time));
								}
							}
						}
						break;
					default:
						break;
				}
			}
			sfApplication.gameState.actionPending = false;
		}
	}

	/**
	 * A negative value cancels the pending action and also drops the parked target.
	 */
	public final void setPendingSlot(int value, boolean max) {
		pendingSlot = value;
		pendingFlag = max;
		if(value < 0) pendingItem = -1;
	}
	
	/**
	 * Shows the equipped item at ownIndex (0 to 9, neither empty nor "Leer.") in item_desc_own,
	 * with its image from heroSkills. The hero item at shownIndex goes into item_desc, compared
	 * with the own item when there is one. Both use kind 2.
	 */
	public final void showItemDescriptions(int ownIndex, int otherIndex, int shownIndex) {
		int[] types = {2, -1};
		ViewGroup ownView = (ViewGroup)findViewById(R.id.item_desc_own);
		String[] ownExtra = null;
		String[] own;
		
		// Own item is shown if the index is valid and the slot is not empty
		if(ownIndex >= 0 && ownIndex <= 9 && !(own = sfApplication.gameState.heroStats[ownIndex])[0].equals("Leer.") && !own[0].equals("")) {
			ownExtra = sfApplication.gameState.heroStatValues[ownIndex];
			fillItemDetails(ownView, own, types, sfApplication.gameState.heroSkills[ownIndex], true, ownIndex, false, null, -1);
			ownView.setVisibility(View.VISIBLE);
		}
		else {
			ownView.setVisibility(View.GONE);
			own = null;
		}
		
		fillItemDesc(sfApplication.gameState.heroStats[shownIndex], types, false, shownIndex, false, own, ownExtra, (ViewGroup)findViewById(R.id.item_desc), -1);
	}

	/**
	 * With useOriginal, the item is compared with the hero item in the slot named by its field
	 * [3]. No comparison is made when [3] is "-1" or that slot is empty, and a null root means
	 * item_desc.
	 */
	public final void showItemDesc(String[] data, int[] types, boolean canUse, int index, boolean extBackpack, boolean useOriginal, ViewGroup root, int copycatIndex) {
		String[] compareWith = null;
		String[] compareExtra = null;
		
		if(useOriginal && !data[3].equals("-1")) {
			int originalIndex = Integer.parseInt(data[3]);
			compareWith = sfApplication.gameState.heroStats[originalIndex];
			if(!compareWith[0].equals("Leer.") && !compareWith[0].equals("")) {
				compareExtra = sfApplication.gameState.heroStatValues[originalIndex];
			}
			else {
				compareWith = null;
			}
		}

		fillItemDesc(data, types, canUse, index, extBackpack, compareWith, compareExtra, root == null ? (ViewGroup)findViewById(R.id.item_desc) : root, copycatIndex);
	}

	public final void showItemDesc(String[] data, int[] types, boolean canUse, int index, boolean extBackpack, int copycatIndex) {
		fillItemDesc(data, types, canUse, index, extBackpack, null, null, (ViewGroup)findViewById(R.id.item_desc), copycatIndex);
	}

	public void go_back(View clicked) {
		finish();
	}

	/**
	 * Does the same as goToMain.
	 */
	public void i() {
		goToMain();
	}

	/**
	 * A null or "Leer." name hides the popup instead of filling it. The image source passed on is
	 * always empty, so no icon is loaded on this path.
	 */
	private void fillItemDesc(String[] data, int[] types, boolean canUse, int index, boolean extBackpack, String[] compareWith, String[] compareExtra, ViewGroup root, int copycatIndex) {
		ViewGroup target = root == null ? (ViewGroup)findViewById(R.id.item_desc) : root;
		
		if(data[0] != null && !data[0].equals("Leer.")) {
			fillItemDetails(target, data, types, "", canUse, index, extBackpack, compareWith, copycatIndex);
			target.setVisibility(View.VISIBLE);
		}
		else {
			target.setVisibility(View.GONE);
		}
	}

	// --- Helpers

	public static SpannableStringBuilder buildSpannedText(TextView textView) {
		return buildSpannedText(textView, null, null);
	}

	// Replaces the markup tags of a text view by icons, colors and links
	@SuppressWarnings("deprecation")
	protected static SpannableStringBuilder buildSpannedText(TextView textView, String row_id, String linkSearch) {
		// Splits the text into plain pieces and tagged units. Icon tags become a space with an
		// ImageSpan, color tags color their piece, and large titles get gold headline size plus a
		// newline. url_noconfirmation pieces, and link pieces when linkSearch is set, become
		// underlined clickable spans, and <br> becomes a newline. Remaining tags turn into spaces.
		// Text without "<" leaves the view untouched, and a null view gives an empty builder.
		SpannableStringBuilder spanText = new SpannableStringBuilder();
		
		if(textView != null)
		{
			String text;
			
			try {
				// The cast fails once the view already holds spanned text, so a second call on the
				// same view logs and returns an empty builder.
				text = (String)textView.getText();
			} catch (ClassCastException e) {
				Log.e("SF", "probably used more than once on already replaced textview! "+e.getMessage());
				return spanText;
			}
			
			if(text.contains("<"))
			{
				// The pattern splits after each icon, closing tag and <br>, and before each icon,
				// opening tag and <br>, without consuming any of them. "5<gold> left <red>x</red>"
				// gives "5", "<gold>", " left ", "<red>x</red>".
				String[] strings = text.split(
						"((?<=(</link>|<dice>|<xp>|<class_icon_1>|<class_icon_2>|<class_icon_3>|<class_icon_4>|<class_icon_5>|<class_icon_6>|<rune>|<rune31>|<rune32>|<rune33>|<rune34>|<rune35>|<rune36>|<rune37>|<rune38>|<rune39>|<rune40>|<rune41>|<rune42>|<notes>|<souls>|<arcane>|<metal>|<gold>|<silver>|<mushroom>|<stone>|<wood>|<hourglass>|</green>|</red>|</white>|</grey>|</blue>|</yellow>|</cyan>|</golden>|</item upgraded>|</large title>|</url_noconfirmation>|<br>))" +
						"|(?=(<link>|<dice>|<xp>|<class_icon_1>|<class_icon_2>|<class_icon_3>|<class_icon_4>|<class_icon_5>|<class_icon_6>|<rune>|<rune31>|<rune32>|<rune33>|<rune34>|<rune35>|<rune36>|<rune37>|<rune38>|<rune39>|<rune40>|<rune41>|<rune42>|<notes>|<souls>|<arcane>|<metal>|<gold>|<silver>|<mushroom>|<stone>|<wood>|<hourglass>|<green>|<red>|<white>|<grey>|<blue>|<yellow>|<cyan>|<golden>|<item upgraded>|<large title>|<url_noconfirmation[^>]+>|<br>)))");
				
				if(strings.length > 0)
				{
					boolean doUnderline = false;
					boolean largeTitle = false;

					// A piece is handled by the first branch whose tag it contains, so icons are
					// checked before colors and links. The final branch only sees untagged text or
					// unknown tags.
					for(int i=0;i < strings.length;i++) {
						if(strings[i].contains("<mushroom>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext, R.drawable.icon_pilz_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<xp>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_xp), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<dice>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_dice_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<souls>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_souls_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<arcane>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_arcane_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<metal>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_metal), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<wood>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_wood_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<stone>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_stone_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<notes>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_notes_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.symbol_rune_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune31>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune31), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune32>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune32), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune33>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune33), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune34>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune34), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune35>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune35), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune36>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune36), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune37>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune37), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune38>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune38), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune39>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune39), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune40>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune40), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune41>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune41), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<rune42>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.sf_icon_rune42), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<gold>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.icon_gold_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<silver>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext, R.drawable.icon_silber_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<hourglass>")) {
							spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext, R.drawable.symbol_hourglass_small), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<class_icon_1>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.punkt_class_1), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<class_icon_2>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.punkt_class_2), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<class_icon_3>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.punkt_class_3), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<class_icon_4>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.punkt_class_4), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<class_icon_5>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.punkt_class_5), spanText.length()-1, spanText.length(), 0);
						} else if(strings[i].contains("<class_icon_6>")) {
					    	spanText.append(" ");
							spanText.setSpan(new ImageSpan(sfApplication.appContext,  R.drawable.punkt_class_6), spanText.length()-1, spanText.length(), 0);						
						} else if(strings[i].contains("<green>")) {
							strings[i] = strings[i].replaceAll("</?green>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.GREEN);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<red>")) {
							strings[i] = strings[i].replaceAll("</?red>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
										
						} else if(strings[i].contains("<white>")) {
							strings[i] = strings[i].replaceAll("</?white>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<grey>")) {
							strings[i] = strings[i].replaceAll("</?grey>", "");

					    	int color = 0xff888888;

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(color);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<blue>")) {
							strings[i] = strings[i].replaceAll("</?blue>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<yellow>")) {
							strings[i] = strings[i].replaceAll("</?yellow>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.YELLOW);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<golden>")) {
							strings[i] = strings[i].replaceAll("</?golden>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFF9C849);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<cyan>")) {
							strings[i] = strings[i].replaceAll("</?cyan>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(Color.CYAN);

					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<item upgraded>")) {
							strings[i] = strings[i].replaceAll("</?item upgraded>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(sfApplication.resources.getColor(R.color.upgraded));
					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
						} else if(strings[i].contains("<large title>")) {
							strings[i] = strings[i].replaceAll("</?large title>", "");

					    	ForegroundColorSpan fcs = new ForegroundColorSpan(sfApplication.resources.getColor(R.color.gold));
					    	AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int)sfApplication.resources.getDimension(R.dimen.font_size_headline), false);
					    	spanText.append(strings[i]);
							spanText.setSpan(fcs, spanText.length()-strings[i].length(), spanText.length(), 0);
							spanText.setSpan(ass, spanText.length()-strings[i].length(), spanText.length(), 0);
							spanText.append("\n");
							largeTitle = true;
						} else if(strings[i].contains("<url_noconfirmation")) {
							String replacementURL = "";
							// The URL is the part after a colon or space inside the tag, so
							// "<url_noconfirmation:abc>" yields "abc"; both tags are then removed
							// from the visible text.
							Pattern compat = Pattern.compile("<url_noconfirmation[: ]([^>]+)>");
						    Matcher matcher = compat.matcher(strings[i]);
						    if(matcher.find()) {
						    	replacementURL = matcher.group(1);
						    }
							
							strings[i] = strings[i].replaceAll("</url_noconfirmation>", "");
							strings[i] = strings[i].replaceAll("<url_noconfirmation[: ]([^>]+)>", "");
							spanText.append(strings[i]);
							spanText.setSpan(new UnderlineSpan(), spanText.length()-strings[i].length(), spanText.length(), 0);
							spanText.setSpan(new LinkSpan(replacementURL), spanText.length()-strings[i].length(), spanText.length(), 0); 
							doUnderline = true;
						} else if(strings[i].contains("<link>") && linkSearch != null) {
							// Without linkSearch this branch is skipped, and the link text falls
							// to the plain branch, where its tags become spaces.
							strings[i] = strings[i].replaceAll("</?link>", "");
							spanText.append(strings[i]);
							spanText.setSpan(new UnderlineSpan(), spanText.length()-strings[i].length(), spanText.length(), 0);
							spanText.setSpan(new StoreLinkSpan(linkSearch), spanText.length()-strings[i].length(), spanText.length(), 0); 
							doUnderline = true;
						} else if(strings[i].contains("<br>")) {
							strings[i] = strings[i].replaceAll("<br>", "\n");
							spanText.append(strings[i]);
						} else {
							
							// the text right after a large title starts without leading whitespace
							if(largeTitle) {
								strings[i] = strings[i].trim();
								largeTitle = false;
							}
							
							strings[i] = strings[i].replaceAll("</?[^>]+>", " ");
							spanText.append(strings[i]);
						}
					}
					
					// The link movement method is set only when a clickable span was added, so
					// views without links keep their default handling.
					if(textView != null)
					{
						if(doUnderline) {
							textView.setMovementMethod(LinkMovementMethod.getInstance());
							textView.setLinksClickable(true);
						}
						
						textView.setText(spanText);
					}
				}
			}
			
			// Just a text view
			else {
				spanText.append(text);
			}
		}
		
		return spanText;
	}
	
	/**
	 * Ignores row and returns an empty builder through the null-view path.
	 */
	public static SpannableStringBuilder emptySpannedText(TextView row) {
		return buildSpannedText((TextView)null, (String)null, (String)null);
	}

	// Fills an item description popup. Also used by schmiedview and avatarview
	private void fillItemDetails(ViewGroup root,
			String[] data, int[] types, String src, boolean canUse, int index, boolean extBackpack, String[] parentData, int copycatIndex) {
		// Fills an item popup from the string array. [0] is the name, [1] epic text, [2] and
		// [4..6] attribute lines, [3] a slot number or "-1", [7] a price split by 100 into gold
		// and silver, [8] mushrooms, [9] the class requirement, [10] the category, [11] an
		// enchantment, [12] a subcategory, and [13] and [14] upgrade data. types[0] is the kind
		// that drives comparison, prices and buttons. Tags on root serve the click handlers.
		int itemKind = types[0];
		
		root.setTag(R.id.item_index, Integer.valueOf(index));
		root.setTag(R.id.item_extBackpack, Boolean.valueOf(extBackpack));
		root.setTag(R.id.copycat_index, Integer.valueOf(copycatIndex));
		
		applyItemPopupLabels(root, "itemdesc_popup");
		
		// Category and subcategory default to 0 when the array is too short or the field is empty.
		int cat = (data.length > 10 && !data[10].isEmpty()) ? Integer.parseInt(data[10]) : 0;
		int subCat = data.length >= 13 && !data[12].isEmpty() ? Integer.parseInt(data[12]) : 0;
		
		// Name text
		((TextView)((ViewGroup)root.getChildAt(0)).getChildAt(0)).setText(data[0]);
		
		// Icon
		ImageView imageIcon = (ImageView)root.findViewById(R.id.image);

		if(!src.equals("")) {
			ImageLoadTask imageLoadTask = new ImageLoadTask();

			imageLoadTask.setImageView(imageIcon);
			imageLoadTask.execute(new String[]{src});

			imageIcon.setVisibility(View.VISIBLE);
		}
		else {
			imageIcon.setVisibility(View.GONE);
		}
		
		// Epic
		int value = -1;
		
		// The epic line is hidden only when [3] is "-1" and [1] parses as a number of 0 or more.
		// [1] = "5" hides it, while "Epic" stays visible because the parse fails and value stays
		// -1. With any other [3], a non-empty [1] is always shown.
		if(data[3].equals("-1")) {
			 try {
				value = Integer.parseInt(data[1]);
			 } catch (Exception ex) {}
		} 
		
		if(!data[1].equals("") && value < 0) {
			root.findViewById(R.id.item_epic).setVisibility(View.VISIBLE);
			((TextView)root.findViewById(R.id.item_epic)).setText(data[1]);
		}
		else {
			root.findViewById(R.id.item_epic).setVisibility(View.GONE);
		}
		
		// Enchantment
		if(data.length >= 12 && !data[11].equals("") && !data[11].equals("0")) {
			root.findViewById(R.id.item_enchantment).setVisibility(View.VISIBLE);
			((TextView)root.findViewById(R.id.item_enchantment)).setText(data[11]);
		}
		else {
			root.findViewById(R.id.item_enchantment).setVisibility(View.GONE);
		}
		
		// Attributes and upgrades
		String upgrades = data[2];
		
		// Kind 3 items with [3] "-1" drop [2]. Lines [4], [5] and [6] are then prepended in turn,
		// so the text reads [6], [5], [4], [2].
		if(itemKind == 3 && data[3].equals("-1")) {
			upgrades = "";
		}
		
		if(!data[4].equals("")) {
			upgrades = data[4]+"\n"+upgrades;
		}
		if(!data[5].equals("")) {
			upgrades = data[5]+"\n"+upgrades;
		}
		if(!data[6].equals("")) {
			upgrades = data[6]+"\n"+upgrades;
		}
		
		((TextView)root.findViewById(R.id.item_attribs)).setText(upgrades);
		buildSpannedText((TextView)root.findViewById(R.id.item_attribs), null, null);
		
		// Comparison with the compared item

		ViewGroup comparisonTable = (ViewGroup)root.findViewById(R.id.item_attribs_comparison);
		comparisonTable.removeAllViews();
		
		// The comparison table appears only for kinds 0, 1 and 2 with a non-empty compared item.
		// It shows the [4] line for category 1, the [5] line with a percent suffix for category 2,
		// and the [6] line below category 11. Then, except for category 12, one row follows for
		// each attribute 0 to 4 whose computed cost differs.
		if((itemKind != 2 && itemKind != 1 && itemKind != 0) || parentData == null || parentData[0].equals("Leer.")) {
			comparisonTable.setVisibility(View.GONE);
		}
		else {
			int bonusAttributesA = GameState.countValid(data);
			int bonusAttributesB = GameState.countValid(parentData);
			
			if(!data[4].equals("") && cat == 1) {
				addCompareRow(GameState.formatDiff(data, parentData, bonusAttributesA, bonusAttributesB), comparisonTable, -1);
			}
			if(!data[5].equals("") && cat == 2) {
				addCompareRow(GameState.formatDiffWithSuffix(data, parentData, bonusAttributesA, bonusAttributesB, "%"), comparisonTable, -1);
			}
			if(!data[6].equals("") && cat < 11) {
				addCompareRow(GameState.formatDiff(data, parentData, bonusAttributesA, bonusAttributesB), comparisonTable, -1);
			}

			if(cat != 12) {
				long[] costA = GameState.computeCosts(data);
				long[] costB = GameState.computeCosts(parentData);
				
				for(int i=0;i<5;i+=1) {
					if(costA[i] != costB[i]) {
						addCompareRow(GameState.formatAttributeDiff(data, parentData, costA[i], costB[i]), comparisonTable, i);
					}
				}
			}
			comparisonTable.setVisibility(View.VISIBLE);
		}

		// For kind 7, an item whose category differs from the event code gets its price set to "0"
		// in the caller's array, which hides its gold line below.
		if(itemKind == 7 && !data[10].equals(sfApplication.gameState.eventHandler.code)) {
			data[7] = "0";
		}
		
		// Price and upgrade costs
		ViewGroup moneyContainer = (ViewGroup)root.findViewById(R.id.goldinfos);
		// runs is the upgrade count from [14]; a value that is not a number counts as 0.
		int runs = 0;
		try {
			runs = data.length >= 15 ? Integer.parseInt(data[14]) : 0;
		}
		catch(NumberFormatException nfe) {}
		
		if(itemKind != 3 && (!data[7].equals("0") || !data[8].equals("0"))) {
			moneyContainer.setVisibility(View.VISIBLE);
			
			// Gold / silver
			if(!data[7].equals("") && !data[7].equals("0")) {
				moneyContainer.getChildAt(0).setVisibility(View.VISIBLE);
				moneyContainer.getChildAt(1).setVisibility(View.VISIBLE);
				// Kind 7 shows double the price: 12345 normally shows 123 and 45, but as kind 7 it
				// shows 246 and 90.
				if(itemKind == 7) {
					((TextView)moneyContainer.getChildAt(0)).setText(sfApplication.grouped.format(Integer.parseInt(data[7])*2/100));
					((TextView)moneyContainer.getChildAt(1)).setText(sfApplication.decimal2.format(Integer.parseInt(data[7])*2%100));
				}
				else {
					((TextView)moneyContainer.getChildAt(0)).setText(sfApplication.grouped.format(Integer.parseInt(data[7])/100));
					((TextView)moneyContainer.getChildAt(1)).setText(sfApplication.decimal2.format(Integer.parseInt(data[7])%100));
				}
			}
			else {
				moneyContainer.getChildAt(0).setVisibility(View.GONE);
				moneyContainer.getChildAt(1).setVisibility(View.GONE);
			}
			
			// Mushroom
			if(!data[8].equals("") && !data[8].equals("0")) {
				moneyContainer.getChildAt(2).setVisibility(View.VISIBLE);
				((TextView)moneyContainer.getChildAt(2)).setText(sfApplication.grouped.format(Integer.parseInt(data[8])));
			}
			else {
				moneyContainer.getChildAt(2).setVisibility(View.GONE);
			}
			
			// Sums the cost of every upgrade done so far by stepping back through the counts. Each
			// pass lowers [14] by one and divides field 7 of the slash-separated [13] by 1.04,
			// truncated, then prices that step with schmiedView.buildCostTable. With runs 2 and
			// field 1000, the steps are priced at count 1 with 961 and at count 0 with 924. [13]
			// and [14] are restored afterwards because the cost table reads the same array.
			// Category 14 is excluded.
			if(runs > 0 && !data[10].equals("14") && data.length >= 14) {
				// sum up the costs of all upgrades done so far
				String[] upgradeParts = data[13].split("/");
				String copy = upgradeParts[7];
				int ups = Integer.parseInt(upgradeParts[7]);
				int gold = 0;
				int mush = 0;
				
				int i = runs;
				while(i > 0) {
					i--;
					data[14] = Integer.toString(i);
					ups = (int)(ups/1.04);
					upgradeParts[7] = Integer.toString(ups);
					data[13] = TextUtils.join("/", upgradeParts);
					HashMap costs = schmiedView.buildCostTable(data);

					gold = (int)(gold + ((long[])costs.get("upgradeitem"))[0]);
					mush = (int)(mush + ((long[])costs.get("upgradeitem"))[1]);
				}
				
				data[14] = Integer.toString(runs);
				upgradeParts[7] = copy;
				data[13] = TextUtils.join("/", upgradeParts);
				
				if(gold > 0) {
					((TextView)moneyContainer.getChildAt(3)).setText(sfApplication.grouped.format(gold));
					moneyContainer.getChildAt(3).setVisibility(View.VISIBLE);
				}
				else {
					moneyContainer.getChildAt(3).setVisibility(View.GONE);
				}
				
				if(mush > 0) {
					((TextView)moneyContainer.getChildAt(4)).setText(sfApplication.grouped.format(mush));
					moneyContainer.getChildAt(4).setVisibility(View.VISIBLE);
				}
				else {
					moneyContainer.getChildAt(4).setVisibility(View.GONE);
				}
			}
			else {
				moneyContainer.getChildAt(3).setVisibility(View.GONE);
				moneyContainer.getChildAt(4).setVisibility(View.GONE);
			}
		}
		else {
			moneyContainer.setVisibility(View.GONE);
		}
		
		// Buttons
		Button drinkButton = (Button)root.findViewById(R.id.button_drink);
		Button undrinkButton = (Button)root.findViewById(R.id.button_undrink);
		Button useButton = (Button)root.findViewById(R.id.button_use);
		Button buyButton = (Button)root.findViewById(R.id.button_buy);
		Button divinationButton = (Button)root.findViewById(R.id.button_pets_use);
		Button equipButton = (Button)root.findViewById(R.id.button_equip); 
		Button equipEnchantButton = (Button)root.findViewById(R.id.button_enchant);
		Button insKloButton = (Button)root.findViewById(R.id.button_insKlo);
		Button sendToSchmied = (Button)root.findViewById(R.id.button_blacksmith_select);
		Button derHexeSpenden = (Button)root.findViewById(R.id.button_zurHexe);
		
		// Every button starts hidden, so only the ones chosen for this kind appear.
		drinkButton.setVisibility(View.GONE);
		undrinkButton.setVisibility(View.GONE);
		useButton.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
		divinationButton.setVisibility(View.GONE);
		equipButton.setVisibility(View.GONE);
		equipEnchantButton.setVisibility(View.GONE);
		insKloButton.setVisibility(View.GONE);
		sendToSchmied.setVisibility(View.GONE);
		derHexeSpenden.setVisibility(View.GONE);
		root.findViewById(R.id.item_class).setVisibility(View.GONE);
		
		int salePrice = data[7].isEmpty() ? 0 : Integer.parseInt(data[7]);
		
		// For kinds 1, 2 and 6, category 16 gets give away plus the pets button. Category 12 gets
		// use (subcategory 17 and up) or drink, and other categories above 10 get use, which opens
		// through GenericOpenListener for category 15. Items above index 9 then get sell, give
		// away or buy plus a wear check, while equipped items get take off.
		switch(itemKind) {
			case 1:
			case 2:
			case 6: {
				Log.d("SF", "Itemtype: " + cat);
				if(cat == 16) {
					buyButton.setText(getString("give away", false, false));
					buyButton.setVisibility(View.VISIBLE);
					divinationButton.setText(getString("navigation button pets", false, false));
					divinationButton.setVisibility(View.VISIBLE);
				}
				else if(cat == 12) {
			    	if(subCat >= 17) {
						useButton.setText(getString("use", false, false));
				    	useButton.setVisibility(View.VISIBLE);
					}
			    	else {
				    	drinkButton.setText(getString("drink", false, false));
				    	drinkButton.setVisibility(View.VISIBLE);
			    	}
				}
				else if(cat > 10) {
					Log.d("SF", "BLAAAAAA");
					useButton.setText(getString("use", false, false));
					useButton.setVisibility(View.VISIBLE);
					if(cat == 15)
					{
						useButton.setOnClickListener(new GenericOpenListener(this));
					}
				}
				if(index > 9) {
					if(canUse) {
						if(salePrice > 0) {
							buyButton.setText(getString("sell", false, false));
							buyButton.setVisibility(View.VISIBLE);
						}
						else {
							buyButton.setText(getString("give away", false, false));
							buyButton.setVisibility(View.VISIBLE);
						}
					}
					else if((data[7].isEmpty() || sfApplication.gameState.expireAt >= Integer.parseInt(data[7])) && (data[8].isEmpty() || sfApplication.gameState.gemAmount >= Integer.parseInt(data[8]))) {
						// Buy appears only when each price is empty or covered, comparing [7] with
						// gameState.expireAt and [8] with gameState.gemAmount.
						buyButton.setText(getString("buy", false, false));
						buyButton.setVisibility(View.VISIBLE);
					}
					updateWearButton(root, data, canUse, itemKind == 6 ? defaultSlot : -1, equipButton);
				} else {
					equipButton.setText(getString("take off", false, false));
					equipButton.setVisibility(View.VISIBLE);
				}
				if(itemKind == 6) {
					equipButton.setOnClickListener(new GenericViewHandlerListener(this));
				}
				// When both prices are "0", item_komisch shows TXT 9785.
				if(!data[7].isEmpty() && Integer.parseInt(data[7]) == 0 && !data[8].isEmpty() && Integer.parseInt(data[8]) == 0) {
					((TextView)root.findViewById(R.id.item_komisch)).setText(getTxt(9785));
					root.findViewById(R.id.item_komisch).setVisibility(View.VISIBLE);
				}
				else {
					root.findViewById(R.id.item_komisch).setVisibility(View.GONE);
				}
				break;
			}
			// Kind 4 shows undrink only when [3] is "-1".
			case 4:
				if(data[3].equals("-1")) {
					undrinkButton.setVisibility(View.VISIBLE);
				}
				else {
					undrinkButton.setVisibility(View.GONE);
				}
				break;
			case 5:
				if(index > 9 && salePrice > 0) {
					insKloButton.setVisibility(View.VISIBLE);
				}
				break;
			case 7:
				if(!sfApplication.gameState.eventHandler.isActive() && cat == Integer.parseInt(sfApplication.gameState.eventHandler.code)) {
					derHexeSpenden.setVisibility(View.VISIBLE);
					derHexeSpenden.setText(getString("give to witch", false, false));
				}
				break;
			case 8:
				if(!data[7].equals("") && !data[7].equals("0")) {
					equipEnchantButton.setVisibility(View.VISIBLE);
				}
				else {
					equipEnchantButton.setVisibility(View.GONE);
				}
				break;
			case 9:
				// Kind 9 offers hatch for category 16 unless the subcategory is 30 to 39. 31 / 10
				// is 3 in integer division, so it is hidden there, while 25 shows it.
				if(cat == 16 && Math.floor(subCat / 10) != 3.0) {
					divinationButton.setText(getString("hatch", false, false));
					divinationButton.setVisibility(View.VISIBLE);
				}
				break;
			// Kind 10 offers sending to the smith for categories up to 10, and the wear check uses
			// the copycat index as the character slot. A non-negative copycat index routes the
			// equip click through GenericIndexClickListener.
			case 10:
				if(cat <= 10) {
					sendToSchmied.setVisibility(View.VISIBLE);
				}
				if(index > 9) {
					updateWearButton(root, data, canUse, copycatIndex, equipButton);
				} else {
					equipButton.setText(getString("take off", false, false));
					equipButton.setVisibility(View.VISIBLE);
				}
				if(copycatIndex >= 0) {
					equipButton.setOnClickListener(new GenericIndexClickListener(this, copycatIndex));
				}
				break;
			default:
				break;
		}
		// Category 11 keeps its use button only for subcategories 28 to 42.
		if(cat == 11 && (subCat < 28 || subCat > 42)) useButton.setVisibility(View.GONE);
	}

	
	/**
	 * Inflates one row into the comparison table. An index of 0 to 4 labels the row "attribute
	 * index+1", and -1 keeps the inflated label. The value goes through buildSpannedText so its
	 * markup shows as spans.
	 */
	private void addCompareRow(String itemText, ViewGroup comparisonTable, int index) {
		ViewGroup itemPref = (ViewGroup)getLayoutInflater().inflate(R.layout.snippet_compare_item_tablerow, comparisonTable, false);
		ViewGroup row = (ViewGroup)itemPref.findViewById(R.id.compare_row);
		
		if(index >= 0) {
			((TextView)row.getChildAt(0)).setText(getString("attribute "+(index+1), false, false)+": ");
		}
		((TextView)row.getChildAt(1)).setText(itemText);
		
		buildSpannedText(((TextView)row.getChildAt(1)), null, null);
		
		comparisonTable.addView(itemPref);
	}

	/**
	 * Acts only for items with a slot in [3] and the flag set. [9] splits at "###" into the
	 * required class and an optional hint, and no class means wear. With a character slot
	 * (defaultSlot 0 or more), canWear checks portals[defaultSlot] and shows the class hint on
	 * failure; without one it checks the own class categoryCodes[0]. When getClassHintMode()
	 * exceeds 3, the hint key ends in " weapon" ([10] "1") or " armor".
	 */
	private void updateWearButton(ViewGroup itemView, String[] data, boolean extBackpack, int defaultSlot, Button wearButton) {
		String[] classNames = data[9].split("###");
		
		if(!data[3].isEmpty() && Integer.parseInt(data[3]) != -1 && extBackpack) {
			if(classNames[0].isEmpty()) {
				wearButton.setText(getString("wear", false, false));
				wearButton.setVisibility(View.VISIBLE);
			}
			else if(defaultSlot >= 0) {
				if(sfApplication.gameState.canWear(sfApplication.gameState.portals[defaultSlot].levelText,
							classNames[0],
								data[10])) {
					wearButton.setText(getString("wear", false, false));
					wearButton.setVisibility(View.VISIBLE);
				}
				else {
					itemView.findViewById(R.id.item_class).setVisibility(View.VISIBLE);
					((TextView)itemView.findViewById(R.id.item_class)).setText(getString("attribute line class hint "+classNames[0]+ (sfApplication.gameState.getClassHintMode() > 3 ? data[10].equals("1") ? " weapon" : " armor" : ""), false, false));
				}
			} else if(gameState.canWear(gameState.categoryCodes[0], classNames[0], data[10])) {
				// in item-view of character screen
				wearButton.setText(getString("wear", false, false));
				wearButton.setVisibility(View.VISIBLE);
			}
			// When the chosen character cannot wear the item, a second hint part replaces the
			// class hint text.
			if(classNames.length > 1 && defaultSlot >= 0 && !gameState.canWear(gameState.portals[defaultSlot].levelText, classNames[0], data[10])) {
				itemView.findViewById(R.id.item_class).setVisibility(View.VISIBLE);
				((TextView)itemView.findViewById(R.id.item_class)).setText(classNames[1]);
			}
		}
	}
}

/*
 * Main navigation screen of the game, driven by the shared static sfApplication.gameState.
 * onCreate checks for a live session and otherwise sends the user to login and closes; with a
 * session it loads the layout, sets the button labels and starts a ServerTask. Most button
 * handlers show dialog 0 and start a ServerTask with a numeric request code, and the arena,
 * dungeon, work and tavern handlers may first reroute to the work or tavern screen depending on
 * game-state flags. onGameEvent maps event names to screen intents or to a refresh of the blinking
 * buttons, which onResume also recomputes and onPause stops; onDestroy blanks the session id in
 * the game state and in sfLoginActivity.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppRaterLauncher;
import unnamed.GameState;
import unnamed.ServerTask;

public class sfAppActivity extends genericView {
	private sfApplication app;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity; it
	 * is used only to post the rater launcher 1000 ms after creation.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * (re)calculate navigation animations based on game flags
	 */
	private void updateNavigationAnimations() {
		int i;
		
		// mailNotice is compared as text, so any value other than exactly "0" starts the inbox
		// blink, including "00" or an empty string.
		if (!sfApplication.gameState.mailNotice.equals("0")) {
			findViewById(R.id.goto_screen_post).startAnimation(app.flashAnim);
		} else {
			findViewById(R.id.goto_screen_post).clearAnimation();
		}
		
		// Work blinks only when the work is over but not yet collected (working, no longer running).
		if ((!sfApplication.gameState.doFortressAction()) && (sfApplication.gameState.isWorking())) {
			findViewById(R.id.goto_stadtwache).startAnimation(app.flashAnim);
		} else {
			findViewById(R.id.goto_stadtwache).clearAnimation();
		}
		// The tavern blinks when a quest has ended but is still uncollected, or whenever the daily
		// quest is complete, whatever the quest state.
		if (((!sfApplication.gameState.doUnderworldAction()) && (sfApplication.gameState.isQuesting())) || (sfApplication.gameState.isDailyQuestComplete())) {
			findViewById(R.id.goto_screen_taverne).startAnimation(app.flashAnim);
		} else {
			findViewById(R.id.goto_screen_taverne).clearAnimation();
		}
		// The guild button blinks while isLocked is true and is calm otherwise.
		boolean canJoinGuild = !sfApplication.gameState.isLocked;
		if (canJoinGuild) {
			findViewById(R.id.goto_screen_gilde).clearAnimation();
		} else {
			findViewById(R.id.goto_screen_gilde).startAnimation(app.flashAnim);
		}
		// bottomLeftVisible is set in onCreate from client config entry "56". When it is false,
		// both the dealer button and the bottom-left area are hidden and their animation is left
		// as it was.
		if (!sfApplication.bottomLeftVisible) {
			findViewById(R.id.goto_pilzdealer).setVisibility(View.INVISIBLE);
			findViewById(R.id.mainmenu_bottomleft).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.goto_pilzdealer).setVisibility(View.VISIBLE);
			findViewById(R.id.mainmenu_bottomleft).setVisibility(View.VISIBLE);
			i = 0;
			// Any parse failure counts as zero, including null, which Integer.parseInt rejects
			// with an exception. For example "12" blinks the dealer, while "abc" or "-3" clears
			// it.
			try {i = Integer.parseInt(sfApplication.gameState.coinsSpecial);} catch (Exception e) {i = 0;}
			if (i>0){
				findViewById(R.id.goto_pilzdealer).startAnimation(app.flashAnim);
			} else {
				findViewById(R.id.goto_pilzdealer).clearAnimation();
			}
		}
		
		// The availability update runs just before canBuild is read for the fort blink.
		sfApplication.gameState.updateBuildingAvailability();
		if (sfApplication.gameState.canBuild) {
			findViewById(R.id.goto_fort).startAnimation(app.flashAnim);
		} else {
			findViewById(R.id.goto_fort).clearAnimation();
		}
	}
	
	
	/**
	 * show tavern screen
	 */
	private void showTavern(){
		// Request code 200 is sent after dialog 0 is shown, the same pattern as most goto_
		// handlers.
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{200});
	}
	
	/**
	 * Each button text is looked up by a descriptive key. This is called from onCreate and again
	 * after a redraw in onNewIntent, because setContentView replaces every view and drops the
	 * earlier texts.
	 */
	@Override
	protected final void initLabels() {
		((TextView) findViewById(R.id.goto_screen_arena)).setText(getStringTrimmed("navigation button arena"));
		((TextView) findViewById(R.id.goto_screen_waffenladen)).setText(getStringTrimmed("navigation button weapon shop"));
		((TextView) findViewById(R.id.goto_screen_zauberladen)).setText(getStringTrimmed("navigation button magic shop"));
		((TextView) findViewById(R.id.goto_screen_stall)).setText(getStringTrimmed("navigation button stable"));
		((TextView) findViewById(R.id.goto_pets)).setText(getStringTrimmed("navigation button pets"));
		((TextView) findViewById(R.id.goto_pilzdealer)).setText(getStringTrimmed("navigation button dealer"));
		((TextView) findViewById(R.id.goto_screen_taverne)).setText(getStringTrimmed("navigation button tavern"));
		((TextView) findViewById(R.id.goto_stadtwache)).setText(getStringTrimmed("navigation button work"));
		((TextView) findViewById(R.id.goto_options)).setText(getStringTrimmed("navigation button options"));
		((TextView) findViewById(R.id.goto_screen_charakter)).setText(getStringTrimmed("navigation button character"));
		((TextView) findViewById(R.id.goto_screen_post)).setText(getStringTrimmed("navigation button inbox"));
		((TextView) findViewById(R.id.goto_screen_gilde)).setText(getStringTrimmed("navigation button guild"));
		((TextView) findViewById(R.id.goto_screen_ehrenhalle)).setText(getStringTrimmed("navigation button hall of fame"));
		((TextView) findViewById(R.id.goto_screen_dungeons)).setText(getStringTrimmed("navigation button dungeons"));
		((TextView) findViewById(R.id.goto_fort)).setText(getStringTrimmed("navigation button fort"));
		((TextView) findViewById(R.id.logout)).setText(getStringTrimmed("navigation button logout"));
	}
	
	/**
	 * navigate to various screens based on parameter
	 * 
	 * @param target  name of target screen
	 */
	@Override
	public final void onGameEvent(final String target) {
		// The base class handles the event first. Targets not matched below do nothing further
		// here, and "logout" finishes the activity, which leads to onDestroy blanking the session.
		super.onGameEvent(target);
		if (target.equals("screen_work")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.WORK"));
		} else if (target.equals("screen_stall")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.STALL"));
		} else if (target.equals("screen_mail")) {
			// Only the mail and hall-of-fame intents carry an "action" extra ("init" and
			// "reload"), and the other-character view reuses the CHARACTER intent with
			// "showOtherChar".
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIL").putExtra("action", "init"));
		} else if (target.equals("screen_guild")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.GUILD"));
		} else if (target.equals("screen_ehrenhalle")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.EHRENHALLE").putExtra("action", "reload"));
		} else if (target.equals("screen_character")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.CHARACTER"));
		} else if (target.equals("screen_other_character")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.CHARACTER").putExtra("action", "showOtherChar"));
		} else if (target.equals("screen_fight")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.FIGHT"));
		} else if (target.equals("screen_dungeons")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.DUNGEONS"));
		} else if (target.equals("screen_weaponshop")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.WEAPONSHOP"));
		} else if (target.equals("screen_magicshop")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAGICSHOP"));
		} else if (target.equals("screen_pilzdealer")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.PILZDEALER"));
		} else if (target.equals("screen_tower")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.DUNGEONS_TOWER"));
		} else if (target.equals("screen_fort")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.FORT"));
		} else if (target.equals("screen_pets")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.PETS"));
		} else if (target.equals("screen_home_updateblink")) {
			updateNavigationAnimations();
		} else if (target.equals("advent_calendar_opened")) {
			showCalendarReward();
		} else if (target.equals("logout")) {
			finish();
		}
	}
	
	
	
	public void goto_arena(final View target) {
		// Unless auto battle is on, running or finished work takes precedence, then a quest, before
		// the arena request is sent.
		if ((!sfApplication.gameState.isAutoBattle) && ((sfApplication.gameState.doFortressAction()) || (sfApplication.gameState.isWorking()))) {
			goto_stadtwache(null);
		} else {
			if ((!sfApplication.gameState.isAutoBattle) && ((sfApplication.gameState.doUnderworldAction()) || (sfApplication.gameState.isQuesting()))) {
				goto_taverne(null);
			} else {
				showDialog(0);
				// The request code depends on the server version. For example, version 777 sends
				// 1014, while 776 or lower sends 150.
				if (sfApplication.gameState.serverVersion > 776) {
					new ServerTask(this).execute(new Integer[]{1014});
				} else {
					new ServerTask(this).execute(new Integer[]{150});
				}
			}
		}
	}
	public void goto_charakter(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{160});
	}

	/**
	 * Applies the same work-then-quest precedence as goto_arena before sending request 300.
	 */
	public void goto_dungeons(final View target) {
		if ((!sfApplication.gameState.isAutoBattle) && ((sfApplication.gameState.doFortressAction()) || (sfApplication.gameState.isWorking()))) {
			goto_stadtwache(null);
		} else {
			if ((!sfApplication.gameState.isAutoBattle) && ((sfApplication.gameState.doUnderworldAction()) || (sfApplication.gameState.isQuesting()))) {
				goto_taverne(null);
			} else {
				showDialog(0);
				new ServerTask(this).execute(new Integer[]{300});
			}
		}	
	}
	/**
	 * Goes through onGameEvent, so the hall of fame opens with the "reload" extra and no server
	 * request is sent from here.
	 */
	public void goto_ehrenhalle(final View target) {
		onGameEvent("screen_ehrenhalle");
	}

	public void goto_fort(final View target) {
		// Below the mid tier, only a toast built from getErrorText is shown and no request is
		// sent.
		if (!sfApplication.gameState.isMidTier()) {
			Toast.makeText(this, getErrorText("you_need_level_25", "fort"), Toast.LENGTH_LONG).show();
		} else {
			showDialog(0);
			new ServerTask(this).execute(new Integer[]{1004});
		}
	}
	
	public void goto_fortunewheel(final View target) {
		// Shows dialog 0 but starts the fortune wheel activity directly rather than through a
		// ServerTask.
		showDialog(0);
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.FORTUNEWHEEL"));
	}
	public void goto_gilde(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{120});
		
	}
	public void goto_pets(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{1100});
			
	}
	public void goto_pilzdealer(final View target) {
		// Unlike the other server-backed handlers, this one does not show dialog 0 before sending
		// request 700.
		new ServerTask(this).execute(new Integer[]{700});
	}

	public void goto_post(final View target) {
		showDialog(0);
		// The inbox request passes two integers, 110 and 1, to the task.
		new ServerTask(this).execute(new Integer[]{110, 1});
		
	}
	public void goto_stadtwache(final View target) {
		// This handler checks quest flags first, while goto_taverne checks work flags first.
		if ((sfApplication.gameState.doUnderworldAction()) || (sfApplication.gameState.isQuesting())) {
			goto_taverne(null);
		} else {
			showDialog(0);
			new ServerTask(this).execute(new Integer[]{103});
		}
	}

	public void goto_stall(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{146});
		
	}
	public void goto_taverne(final View target) {
		// prioritize work
		if ((sfApplication.gameState.doFortressAction()) || (sfApplication.gameState.isWorking())) {
			goto_stadtwache(null);
		} else {
			showTavern();
		}
	}
	
	public void goto_waffenladen(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{400});
	}
	
	public void goto_zauberladen(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{500});
	}
	
	
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (sfApplication)getApplication();
        
        // With no game state, an empty session id or an empty notice, the user is sent to login
        // with FLAG_ACTIVITY_CLEAR_TOP and the activity finishes. In that case no layout is set
        // and the rest of setup is skipped.
        if ((sfApplication.gameState == null) || (sfApplication.gameState.sessionId.equals("")) || sfApplication.gameState.notice.equals("")) {
        	// log out
        	startActivity(new Intent("com.ralletro.shakesfidgetclassic.LOGIN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        	finish();
        } else {
        	setContentView(R.layout.main);
	        
	        // get client config
	        String tmpval = GameState.clientConfig.get("56");
	        // bottomLeftVisible is only ever set to true here, so once set it stays set for later
	        // screens in this class.
	        if ((tmpval != null) && (!tmpval.equals(""))){
	        	sfApplication.bottomLeftVisible = true;
	        }
	        
	        initLabels();
	        
	        // Request 600 is sent on every successful creation, after the labels are in place.
	        new ServerTask(this).execute(new Integer[]{600});
	        
	        try {
				// If notice parses to 0 or less and config entry "54" is exactly "1", custom
				// dialog 120 is shown; otherwise the rater is posted for 1000 ms later. For
				// example, notice "0" with "54" set to "1" shows the dialog, while notice "3"
				// schedules the rater. A non-numeric notice skips both.
				if ((Integer.parseInt(sfApplication.gameState.notice) <= 0) && (GameState.clientConfig.get("54") != null) && (GameState.clientConfig.get("54").equals("1"))) {
					showCustomDialog(120);
				} else {
					handler.postDelayed(new AppRaterLauncher(this), 1000);
				}
			} catch (NumberFormatException e) {
				// notice is not numeric
			}
			
			// The free-action check runs whether or not the notice parsed.
			if (sfApplication.gameState.hasFreeAction()) {
				sendAction1250();
			}
        }
    }
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The game state may already be null, hence the guard, but the login activity's session is
		// blanked every time.
		if (sfApplication.gameState != null) {
			sfApplication.gameState.sessionId = "";
		}
		sfLoginActivity.setSession("");
	}
	
	
	@Override
	protected void onNewIntent(final Intent intent) {
		Bundle b = intent.getExtras();
		// Logs the "action" extra, which may be null, for every new intent that has extras.
		if (b != null) {Log.i("SF", "sfApp onNewIntent action=" + b.getString("action"));}
		// redo UI when explicitly requested using the key
		if ((b != null) && (b.getString("action") != null) && b.getString("action").equals("redraw")) {
			// Rebuilding the layout drops any running blinks, and onResume, which follows
			// onNewIntent, restarts them.
			setContentView(R.layout.main);
			initLabels();
		}
		// An external pets request is routed through onGameEvent so it opens the same screen as an
		// in-app event.
		if ((b != null) && (b.getString("action") != null) && b.getString("action").equals("screen_pets_from_external")) {
			onGameEvent("screen_pets");
		}
	}

	
		
	
	@Override
    public void onPause() {
    	super.onPause();
    	// All six buttons that updateNavigationAnimations may animate are stopped while the screen
    	// is hidden; onResume recomputes them.
    	findViewById(R.id.goto_screen_post).clearAnimation();
		findViewById(R.id.goto_screen_taverne).clearAnimation();
		findViewById(R.id.goto_stadtwache).clearAnimation();
		findViewById(R.id.goto_screen_gilde).clearAnimation();
		findViewById(R.id.goto_pilzdealer).clearAnimation();
		findViewById(R.id.goto_fort).clearAnimation();
    }
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
	    // Expects the menu built by the base class to contain the reload item, and hides and
	    // disables it on this screen.
	    MenuItem menuItem = menu.findItem(R.id.reload);
	    menuItem.setVisible(false).setEnabled(false);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// start pending actions
		if (!sfApplication.pendingScreen.equals("")) {
			if (sfApplication.pendingScreen.equals("screen_taverne")) {
				showTavern();
			}
			sfApplication.pendingScreen = "";
		}
		
		// The blinks are recomputed on each resume, so they reflect state changes made on other
		// screens.
		updateNavigationAnimations();
	}
}

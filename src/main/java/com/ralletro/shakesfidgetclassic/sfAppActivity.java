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

/**
 * Main menu screen: sends server requests or opens activities for each building and sets which
 * buttons blink.
 */
public class sfAppActivity extends genericView {
	private sfApplication app;
	/**
	 * Created with the activity, so delayed posts run on the thread that built it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * (re)calculate navigation animations based on game flags
	 */
	private void updateNavigationAnimations() {
		int i;
		
		// This is an exact string match, so only "0" stops the blink; "" or "00" still blink.
		if (!sfApplication.game.gemText.equals("0")) {
			findViewById(R.id.goto_screen_post).startAnimation(app.blinkAnimation);
		} else {
			findViewById(R.id.goto_screen_post).clearAnimation();
		}
		
		// Work blinks only when the general fortress check is false but the "all" check is true.
		if ((!sfApplication.game.doFortressAction()) && (sfApplication.game.doFortressActionAll())) {
			findViewById(R.id.goto_stadtwache).startAnimation(app.blinkAnimation);
		} else {
			findViewById(R.id.goto_stadtwache).clearAnimation();
		}
		if (((!sfApplication.game.doUnderworldAction()) && (sfApplication.game.doUnderworldActionAll())) || (sfApplication.game.isDailyQuestComplete())) {
			findViewById(R.id.goto_screen_taverne).startAnimation(app.blinkAnimation);
		} else {
			findViewById(R.id.goto_screen_taverne).clearAnimation();
		}
		boolean canJoinGuild = !sfApplication.game.isLocked;
		if (canJoinGuild) {
			findViewById(R.id.goto_screen_gilde).clearAnimation();
		} else {
			findViewById(R.id.goto_screen_gilde).clearAnimation();
		}
		if (!sfApplication.bottomLeftVisible) {
			findViewById(R.id.goto_pilzdealer).setVisibility(View.INVISIBLE);
			findViewById(R.id.mainmenu_bottomleft).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.goto_pilzdealer).setVisibility(View.VISIBLE);
			findViewById(R.id.mainmenu_bottomleft).setVisibility(View.VISIBLE);
			i = 0;
			// A missing or non-numeric coinsSpecial counts as 0, so the dealer button does not
			// blink.
			try {i = Integer.parseInt(sfApplication.game.coinsSpecial);} catch (Exception e) {i = 0;}
			if (i>0){
				findViewById(R.id.goto_pilzdealer).startAnimation(app.blinkAnimation);
			} else {
				findViewById(R.id.goto_pilzdealer).clearAnimation();
			}
		}
		
		// Availability is refreshed first so canBuild is not read stale.
		sfApplication.game.updateBuildingAvailability();
		if (sfApplication.game.canBuild) {
			findViewById(R.id.goto_fort).startAnimation(app.blinkAnimation);
		} else {
			findViewById(R.id.goto_fort).clearAnimation();
		}
	}
	
	
	/**
	 * show tavern screen
	 */
	private void showTavern(){
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{200});
	}
	
	@Override
	protected final void setNavigationLabels() {
		((TextView) findViewById(R.id.goto_screen_arena)).setText(getLabel("navigation button arena"));
		((TextView) findViewById(R.id.goto_screen_waffenladen)).setText(getLabel("navigation button weapon shop"));
		((TextView) findViewById(R.id.goto_screen_zauberladen)).setText(getLabel("navigation button magic shop"));
		((TextView) findViewById(R.id.goto_screen_stall)).setText(getLabel("navigation button stable"));
		((TextView) findViewById(R.id.goto_pets)).setText(getLabel("navigation button pets"));
		((TextView) findViewById(R.id.goto_pilzdealer)).setText(getLabel("navigation button dealer"));
		((TextView) findViewById(R.id.goto_screen_taverne)).setText(getLabel("navigation button tavern"));
		((TextView) findViewById(R.id.goto_stadtwache)).setText(getLabel("navigation button work"));
		((TextView) findViewById(R.id.goto_options)).setText(getLabel("navigation button options"));
		((TextView) findViewById(R.id.goto_screen_charakter)).setText(getLabel("navigation button character"));
		((TextView) findViewById(R.id.goto_screen_post)).setText(getLabel("navigation button inbox"));
		((TextView) findViewById(R.id.goto_screen_gilde)).setText(getLabel("navigation button guild"));
		((TextView) findViewById(R.id.goto_screen_ehrenhalle)).setText(getLabel("navigation button hall of fame"));
		((TextView) findViewById(R.id.goto_screen_dungeons)).setText(getLabel("navigation button dungeons"));
		((TextView) findViewById(R.id.goto_fort)).setText(getLabel("navigation button fort"));
		((TextView) findViewById(R.id.logout)).setText(getLabel("navigation button logout"));
	}
	
	/**
	 * navigate to various screens based on parameter
	 * 
	 * @param target  name of target screen
	 */
	@Override
	public final void navigateToScreen(final String target) {
		// The base class sees every target first; targets not listed here get only the base
		// handling.
		super.navigateToScreen(target);
		if (target.equals("screen_work")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.WORK"));
		} else if (target.equals("screen_stall")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.STALL"));
		} else if (target.equals("screen_mail")) {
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
			openAdventCalendar();
		} else if (target.equals("logout")) {
			finish();
		}
	}
	
	
	
	public void goto_arena(final View target) {
		// Unless auto battle is on, a pending fortress action takes precedence, then a pending
		// underworld action, before the arena request is sent.
		if ((!sfApplication.game.isAutoBattle) && ((sfApplication.game.doFortressAction()) || (sfApplication.game.doFortressActionAll()))) {
			goto_stadtwache(null);
		} else {
			if ((!sfApplication.game.isAutoBattle) && ((sfApplication.game.doUnderworldAction()) || (sfApplication.game.doUnderworldActionAll()))) {
				goto_taverne(null);
			} else {
				showDialog(0);
				// The comparison is strict: version 776 itself still gets request 150.
				if (sfApplication.game.serverVersion > 776) {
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

	public void goto_dungeons(final View target) {
		if ((!sfApplication.game.isAutoBattle) && ((sfApplication.game.doFortressAction()) || (sfApplication.game.doFortressActionAll()))) {
			goto_stadtwache(null);
		} else {
			if ((!sfApplication.game.isAutoBattle) && ((sfApplication.game.doUnderworldAction()) || (sfApplication.game.doUnderworldActionAll()))) {
				goto_taverne(null);
			} else {
				showDialog(0);
				new ServerTask(this).execute(new Integer[]{300});
			}
		}	
	}
	public void goto_ehrenhalle(final View target) {
		navigateToScreen("screen_ehrenhalle");
	}

	public void goto_fort(final View target) {
		// The fort opens only for mid-tier players; others get a toast and no request is sent.
		if (!sfApplication.game.isMidTier()) {
			Toast.makeText(this, getFormattedText("you_need_level_25", "fort"), Toast.LENGTH_LONG).show();
		} else {
			showDialog(0);
			new ServerTask(this).execute(new Integer[]{1004});
		}
	}
	
	public void goto_fortunewheel(final View target) {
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
		new ServerTask(this).execute(new Integer[]{700});
	}

	public void goto_post(final View target) {
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{110, 1});
		
	}
	public void goto_stadtwache(final View target) {
		if ((sfApplication.game.doUnderworldAction()) || (sfApplication.game.doUnderworldActionAll())) {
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
		// prioritize fortress
		if ((sfApplication.game.doFortressAction()) || (sfApplication.game.doFortressActionAll())) {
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
        
        // game is checked for null first so the string checks never run on a missing game; a blank
        // session token or notice sends the user back to login, and finish() keeps this screen off
        // the back stack.
        if ((sfApplication.game == null) || (sfApplication.game.sessionToken.equals("")) || sfApplication.game.notice.equals("")) {
        	// log out
        	startActivity(new Intent("com.ralletro.shakesfidgetclassic.LOGIN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        	finish();
        } else {
        	setContentView(R.layout.main);
	        
	        // get client config
	        String tmpval = (String) GameState.clientConfig.get("56");
	        // Any non-empty value for "56" turns the bottom-left items on; nothing here turns them
	        // off again, and the flag is shared app-wide.
	        if ((tmpval != null) && (!tmpval.equals(""))){
	        	sfApplication.bottomLeftVisible = true;
	        }
	        
	        setNavigationLabels();
	        
	        new ServerTask(this).execute(new Integer[]{600});
	        
	        try {
				// notice must parse as an integer; if it does not, neither the rate prompt nor the
				// delayed launcher runs. The prompt needs notice <= 0 and config "54" equal to
				// "1"; otherwise the launcher runs 1000 ms later.
				if ((Integer.parseInt(sfApplication.game.notice) <= 0) && (GameState.clientConfig.get("54") != null) && (GameState.clientConfig.get("54").equals("1"))) {
					showRatePrompt();
				} else {
					handler.postDelayed(new AppRaterLauncher(this), 1000);
				}
			} catch (NumberFormatException e) {
				// notice is not numeric
			}
			
			if (ratingState.shouldRate()) {
				showAdventPrompt();
			}
        }
    }
	
	
	
	
	
	@Override
	public void onDestroy() {
		// The session is wiped on destroy, so a later recreation of this screen fails the onCreate
		// check and returns to login.
		super.onDestroy();
		if (sfApplication.game != null) {
			sfApplication.game.sessionToken = "";
		}
		sfLoginActivity.setSession("");
	}
	
	
	@Override
	protected void onNewIntent(final Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {Log.i("SF", "sfApp onNewIntent action=" + b.getString("action"));}
		// redo UI when explicitly requested using the key
		if ((b != null) && (b.getString("action") != null) && b.getString("action").equals("redraw")) {
			setContentView(R.layout.main);
			setNavigationLabels();
		}
		if ((b != null) && (b.getString("action") != null) && b.getString("action").equals("screen_pets_from_external")) {
			navigateToScreen("screen_pets");
		}
	}

	
		
	
	@Override
    public void onPause() {
    	super.onPause();
    	// Blinking stops while the screen is hidden; onResume restarts it through
    	// updateNavigationAnimations.
    	findViewById(R.id.goto_screen_post).clearAnimation();
		findViewById(R.id.goto_screen_taverne).clearAnimation();
		findViewById(R.id.goto_stadtwache).clearAnimation();
		findViewById(R.id.goto_screen_gilde).clearAnimation();
		findViewById(R.id.goto_pilzdealer).clearAnimation();
		findViewById(R.id.goto_fort).clearAnimation();
    }
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
	    MenuItem menuItem = menu.findItem(R.id.reload);
	    // The menu must contain the reload item, because findItem returns null otherwise; it is
	    // hidden and disabled on this screen.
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
		
		// Runs on every resume so the blink state matches the current game flags.
		updateNavigationAnimations();
	}
}

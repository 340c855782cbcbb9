/*
 * Shows the tower screen: a ViewPager fed by a TowerPagerAdapter, a row of indicator images, and a
 * countdown that runs while the game state's dungeon timer end lies in the future. onCreate builds
 * the pager and reads the mode extra, onNewIntent updates the static action and mode, and onResume
 * passes the stored action to onGameEvent. On "init" that method starts the countdown, and on
 * "reload" it pops the detail fragment and asks the server again; after every event it refreshes
 * the adapter if needsReload is set. The countdown's text view and button arrive separately
 * through onViewStateChanged and are dropped on "paused", so the timer is rebound whenever one of
 * them appears.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.DungeonActionListener;
import unnamed.DungeonDetailFragment;
import unnamed.TowerPageChangeListener;
import unnamed.TowerPagerAdapter;
import unnamed.CountdownTextTimer;
import unnamed.ServerTask;

public class dungeonsTowerView extends genericView implements DungeonActionListener{

	/**
	 * Written only through the static setSelectedCategory; showItemsScreen turns it into the "cat"
	 * extra.
	 */
	private int selectedCategory = 0;
	private TowerPagerAdapter pagerAdapter;
	private ViewGroup pagerIndicator;
	/**
	 * Fetched once in onCreate from getTxt(210) and passed to every startCountdown call.
	 */
	private String timerLabel;
	private CountdownTextTimer countdownTimer;
	private TextView countdownView;
	private Button actionButton;
    /**
     * These three fields are static, so they outlive this instance. onCreate resets action, but
     * mode keeps its last value unless the intent supplies one.
     */
    private static String action = "init";
    private static String mode = "normal";
    private static boolean needsReload = false;
	
    /**
     * Returns the given activity's adapter, which is null until that activity's onCreate has run.
     */
    public static TowerPagerAdapter getPagerAdapter(dungeonsTowerView dtv) {
		return dtv.pagerAdapter;
	}

	public static ViewGroup getPagerIndicator(dungeonsTowerView dtv) {
		return dtv.pagerIndicator;
	}
    
    public static int getSelectedCategory(dungeonsTowerView dungeonsTowerView) {
    	return dungeonsTowerView.selectedCategory;
    }
    
    /**
     * Stores i and returns the stored value, so a caller can assign and read in one expression.
     */
    public static int setSelectedCategory(dungeonsTowerView dungeonsTowerView,int i) {
    	dungeonsTowerView.selectedCategory = i;
    	return dungeonsTowerView.selectedCategory;
    }
    
    public static String getMode() {
    	return mode;
    }
    
	@Override
	public final void onStateChanged(String viewId) {
		// Only "paused" matters: both view references are dropped, and onViewStateChanged sets
		// them again as the views are inflated anew.
		if (viewId.equals("paused")) {
			this.countdownView = null;
			this.actionButton = null;
		}
	}
	
	@Override
	public final void onViewStateChanged(String viewId, View inflatedView) {
		if (viewId.equals("button")) {
			this.actionButton = (Button) inflatedView;
		} else if (viewId.equals("countdown")) {
			this.countdownView = (TextView) inflatedView;
		}
		// Each newly inflated view rebinds a running timer with both current references; one of
		// them may still be null if only one view has arrived.
		if (this.countdownTimer != null) {
			this.countdownTimer.startCountdown(this.countdownView, this.actionButton, this.timerLabel);
		}
	}
	
	@Override
	public final void onGameEvent(String viewId) {
		super.onGameEvent(viewId);

    	if (viewId.equals("init")) {
			// The previous timer is cancelled first so repeated "init" events do not leave an
			// older timer running.
			if (this.countdownTimer != null) this.countdownTimer.cancel();
    		// The countdown starts and fightCostsMushroom is set only in normal mode and only
    		// while dungeonTimerEnd is still in the future.
    		if (mode.equals("normal") && sfApplication.isInFuture(gameState.dungeonTimerEnd)) {
    			fightCostsMushroom = true;
				this.countdownTimer = new CountdownTextTimer(gameState.dungeonTimerEnd, 1000);
				this.countdownTimer.startCountdown(this.countdownView, this.actionButton, this.timerLabel);
				this.countdownTimer.start();
    		}
    	} else if (viewId.equals("redraw_current_begleiter") || viewId.equals("rebuildInventoryDependencies")) {
    		// These events only mark the adapter stale; the refresh itself happens in the shared
    		// block at the end of this method.
    		needsReload = true;
    	} else if (viewId.equals("reload")) {
            // The detail entry that enterTower pushed under "detail" is popped, together with
            // everything above it, before the reload starts.
            this.getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    		reload();
    	}
		// Runs after every event, so a flag set by reload() or by an earlier event is consumed by
		// the next onGameEvent call, whatever its id.
		if (needsReload) {
    		this.pagerAdapter.notifyDataSetChanged();
    		needsReload = false;
    	}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.screen_dungeons_tower);
		
		// action is static and may still hold a value from an earlier instance, so it is reset
		// before onResume replays it.
		action = "init";

		Bundle extras = getIntent().getExtras(); 
    	if (extras != null) { if (extras.getString("mode") != null) mode = extras.getString("mode"); }
    	
    	findViewById(R.id.details_container);
    	
    	this.timerLabel = getTxt(210);
    	this.pagerAdapter = new TowerPagerAdapter(this.getSupportFragmentManager());
    	
    	this.pagerIndicator = (ViewGroup) this.findViewById(R.id.pagerIndicator);
    	((ImageView) this.pagerIndicator.getChildAt(0)).setImageLevel(1);
    	// Outside normal mode the fourth indicator child is hidden; the first child was just given
    	// image level 1.
    	if (!mode.equals("normal")) this.pagerIndicator.getChildAt(3).setVisibility(View.GONE);
    	
        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(this.pagerAdapter);
        mPager.setPageMargin(80);
        mPager.setOnPageChangeListener(new TowerPageChangeListener(this));
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle extras = intent.getExtras(); 
    	if (extras != null) { 
    		// Only extras that are present overwrite the static action and mode; the next onResume
    		// replays action through onGameEvent.
    		if (extras.getString("action") != null) action = extras.getString("action");
    		if (extras.getString("mode") != null) mode = extras.getString("mode");
    	}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling on pause stops the countdown; a later "init" event creates a fresh timer.
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The reload menu item is hidden and disabled on this screen before the parent prepares
    	// the rest of the menu.
    	menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
    public void onResume() {
        super.onResume();
        // The stored action decides what onGameEvent does on each resume; after onCreate it is
        // "init".
        onGameEvent(action);
    }

	@Override
	public void reload() {
		// The flag stays set until the next onGameEvent call, which then notifies the pager
		// adapter.
		needsReload = true;
		this.showDialog(0);
		new ServerTask(this).execute(822);
	}
	
	@Override
	public void showItemsScreen(View view) {
		// In normal mode the category is selectedCategory minus 1; for example, page 2 gives cat
		// 1. In other modes it is passed unchanged, together with the "after" target and
		// interactionMode 6.
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW").putExtra("after","com.ralletro.shakesfidgetclassic.DUNGEONS_TOWER").putExtra("interactionMode", 6).putExtra("cat", selectedCategory - (mode.equals("normal") ? 1 : 0)));
	}
	
	public void fightDungeon(View view) {
		// The fight request is sent when it costs no mushroom or at least one gem remains; the
		// dungeon index comes from the clicked view's item_index tag.
		if (!fightCostsMushroom || sfApplication.gameState.gemAmount > 0) {
			this.showDialog(0);
	        new ServerTask(this).execute(301,(Integer) view.getTag(R.id.item_index));
		} else {
			Toast.makeText(this, getTxt(525), Toast.LENGTH_LONG).show();
		}
	}
	
	public void enterTower(View view) {
		FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The detail goes on the back stack as "detail", the name onGameEvent pops on
        // "reload".
        ft.replace(R.id.details_container, DungeonDetailFragment.newInstance(13));
		ft.addToBackStack("detail");
        ft.commit();
	}
	
}

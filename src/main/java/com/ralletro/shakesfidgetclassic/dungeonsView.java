/*
 * Shows the dungeon screen, which swaps a list, grid, shadow grid or detail fragment into
 * dungeon_container and keeps a countdown toward the game state's dungeon timer end. onCreate
 * resets the static action and sets the headline, onNewIntent may replace action, and
 * onResumeFragments passes action to onGameEvent. On "init" or "screen_dungeons", onGameEvent
 * rebuilds the static grid and shadow adapters, picks the fragment and commits it. Detail
 * fragments are pushed onto the back stack under "detail", which the reload and twister events pop
 * before doing their own work. Clicks on dungeons open a detail, toggle the shadow view, start a
 * fight request or, for index 13, send the code 822 server request.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DungeonActionListener;
import unnamed.DungeonDetailFragment;
import unnamed.DungeonGridFragment;
import unnamed.DungeonShadowGridFragment;
import unnamed.DungeonListFragment;
import unnamed.DungeonStatusAdapter;
import unnamed.CountdownTextTimer;
import unnamed.ServerTask;

public class dungeonsView extends genericView implements DungeonActionListener {

    /**
     * Rebuilt on each "init" or "screen_dungeons" event and shared through the static getters
     * below.
     */
    private static DungeonStatusAdapter gridAdapter;
    private static DungeonStatusAdapter shadowAdapter;
    private static String action = "init";
    private static boolean needsReload = false;
    /**
     * Stays -999 until fightDungeon stores a tag index. onGameEvent compares it with -15.
     */
    private int selectedDungeon = -999;
    private CountdownTextTimer countdownTimer;
	private TextView countdownView;
	private Button actionButton;

    /**
     * Static entry points that forward to the private updateShadowCoin and showDungeonDetail of
     * the given activity.
     */
    public static void refreshShadowCoin(dungeonsView dView) {
    	dView.updateShadowCoin();
    }
    
    public static void openDungeonDetail(dungeonsView dView,int index) {
    	dView.showDungeonDetail(index);
    }
    
    public static DungeonStatusAdapter getShadowAdapter() {
    	return shadowAdapter;
    }
    
    public static String getAction() {
    	return action;
    }
    
    public static DungeonStatusAdapter getGridAdapter() {
    	return gridAdapter;
    }
    
    private void updateShadowCoin() {
    	View shadowCoin = findViewById(R.id.dungeons_shadow_coin);
    	// The coin is shown only when shadow dungeons are unlocked, and its image level is the
    	// current shadowMode, which clickDungeonsShadowCoin toggles.
    	if (sfApplication.gameState.shadowUnlocked) {
        	shadowCoin.setVisibility(View.VISIBLE);
        	((ImageView) shadowCoin).setImageLevel(sfApplication.gameState.shadowMode);
    	} else {
    		shadowCoin.setVisibility(View.GONE);
    	}
    }
    
    // negative indices address the shadow dungeons, starting at -1
    private void showDungeonDetail(int selectedDungeon) {
    	// Stays empty if the lookup throws the caught NumberFormatException, so the equality test
    	// below fails and nothing is opened.
    	String dungeon_img_status = "";
    	try {
    		// A negative index n reads shadowDungeons at |n| - 1, so -1 gives entry 0 and -15
    		// gives entry 14; a non-negative n reads dungeons at n.
    		dungeon_img_status = (selectedDungeon < 0) ? (String) ((HashMap) sfApplication.gameState.shadowDungeons.get(Math.abs(selectedDungeon) - 1)).get("dungeon_img_status") : (String) ((HashMap) sfApplication.gameState.dungeons.get(selectedDungeon)).get("dungeon_img_status");
    	} catch (NumberFormatException ex) {}
    	// The detail opens only when the entry's status equals this fixed string; otherwise the
    	// call does nothing.
    	if (dungeon_img_status.equals("2131100027")) {
	        FragmentManager fm = this.getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.replace(R.id.dungeon_container, DungeonDetailFragment.newInstance(selectedDungeon)); 
	        ft.addToBackStack("detail");
	        // commitAllowingStateLoss does not throw if the activity's state was already saved,
	        // but the transaction may then be lost on restore.
	        ft.commitAllowingStateLoss();
	        // The shadow coin is hidden while a detail is shown; updateShadowCoin shows it again
	        // on the next screen rebuild.
	        findViewById(R.id.dungeons_shadow_coin).setVisibility(View.GONE);
    	}
    }
    
	@Override
	protected final void initLabels() {
		((TextView) findViewById(R.id.dungeons_headline)).setText(getTxt(8254));
	}
	
	@Override
	public final void onStateChanged(String viewId) {
		// Any id other than "paused" is ignored; onViewStateChanged sets the references again
		// later.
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
		// Rebinds a running timer whenever either view is inflated, fetching the label from
		// getTxt(210) each time.
		if (this.countdownTimer != null) {
			this.countdownTimer.startCountdown(this.countdownView, this.actionButton, this.getTxt(210));
		}
	}
	
	@Override
	public final void onGameEvent(String viewId) {
		super.onGameEvent(viewId);
		
		// After a twister reload, a stored selection other than -15 turns the event into an
		// ordinary "screen_dungeons" rebuild and keeps that as the action for later resumes. With
		// -15 selected, the last branch reopens shadow detail -15 instead.
		if (viewId.equals("screen_dungeons_reloaded_twister") && this.selectedDungeon != -15) {
			viewId = "screen_dungeons";
			action = "screen_dungeons";
		}
		
    	if (viewId.equals("init") || viewId.equals("screen_dungeons")) {
    		if (this.countdownTimer != null) this.countdownTimer.cancel();
    		// Unlike the tower screen, no mode is checked: a future dungeonTimerEnd alone starts
    		// the countdown and sets fightCostsMushroom.
    		if (sfApplication.isInFuture(gameState.dungeonTimerEnd)) {
    			fightCostsMushroom = true;
				this.countdownTimer = new CountdownTextTimer(gameState.dungeonTimerEnd, 1000);
				this.countdownTimer.startCountdown(this.countdownView, this.actionButton, this.getTxt(210));
				this.countdownTimer.start();
    		}

            String[] from1 = {"dungeon_img", "dungeon_img_status", "dungeon_title", "dungeon_subtitle", "dungeon_status"};
            int[] to1 = {R.id.dungeon_img, R.id.dungeon_img_status, R.id.dungeon_title, R.id.dungeon_subtitle, R.id.dungeon_status};
            // The five keys of each shadowDungeons map are bound, in order, to the five view ids
            // in to1, so both arrays must keep the same length and order.
            shadowAdapter = new DungeonStatusAdapter(this, this, sfApplication.gameState.shadowDungeons, R.layout.listitem_dungeon_shadow, from1, to1);
            
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any open detail is popped before the new fragment replaces the container;
            // popBackStack is queued rather than run at once.
            this.getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        	// The shadow grid takes precedence when shadow is unlocked and shadowMode is 1, but
        	// the grid adapter below is still rebuilt in that case.
        	boolean shadowShown = sfApplication.gameState.shadowUnlocked && sfApplication.gameState.shadowMode == 1;
        	if (shadowShown) {
            	ft.replace(R.id.dungeon_container,DungeonShadowGridFragment.newInstance());
        	}
        	// From dungeonProgress 9 on, the grid shows dungeons from index 9 to the end, copied
        	// into a new list so the removal leaves gameState.dungeons intact. remove(4) drops the
        	// copy's fifth item, which is dungeons index 13.
        	if (sfApplication.gameState.dungeonProgress >= 9) {
	    		List<HashMap<String, Object>> data2 = new ArrayList<HashMap<String,Object>>(sfApplication.gameState.dungeons.subList(9, sfApplication.gameState.dungeons.size()));
	    		data2.remove(4);
	    		String[] from2 = {"dungeon_img", "dungeon_img_status", "dungeon_title", "dungeon_subtitle"};
	        	int[] to2 = {R.id.dungeon_img, R.id.dungeon_img_status, R.id.dungeon_title, R.id.dungeon_subtitle};
	        	gridAdapter = new DungeonStatusAdapter(this, this, data2, R.layout.listitem_dungeon_grid, from2, to2);
	        	
	            if (!shadowShown) ft.replace(R.id.dungeon_container,DungeonGridFragment.newInstance());
	    	} else {
	    		String[] from2 = {"dungeon_img", "dungeon_img_status", "dungeon_title", "dungeon_subtitle", "dungeon_status"};
	        	int[] to2 = {R.id.dungeon_img, R.id.dungeon_img_status, R.id.dungeon_title, R.id.dungeon_subtitle, R.id.dungeon_status};
	    		// Below progress 9 the list adapter uses the whole dungeons list directly and
	    		// binds an extra status column.
	    		gridAdapter = new DungeonStatusAdapter(this, this, sfApplication.gameState.dungeons, R.layout.listitem_dungeon, from2, to2);
	        	
	            if (!shadowShown) ft.replace(R.id.dungeon_container,DungeonListFragment.newInstance());
	    	}
            ft.commitAllowingStateLoss();
            // Restores the coin that showDungeonDetail may have hidden.
            updateShadowCoin();
    	} else if (viewId.equals("reload")) {
            this.getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    		reload();
    	} else if (viewId.equals("screen_dungeons_reloaded_twister")) {
            this.getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    		// -15 addresses shadowDungeons entry 14 in showDungeonDetail, provided that entry's
    		// status matches.
    		this.showDungeonDetail(-15);
    	}
    	// Both adapters are notified, so an earlier "init" or "screen_dungeons" event must already
    	// have built them.
    	if (needsReload) {
    		gridAdapter.notifyDataSetChanged();
    		shadowAdapter.notifyDataSetChanged();
    		needsReload = false;
    	}
	}
	
	public void clickDungeonsShadowCoin(View view) {
		// Toggles between 0 and 1; any value other than 0 becomes 0.
		if (sfApplication.gameState.shadowMode == 0) sfApplication.gameState.shadowMode = 1; else sfApplication.gameState.shadowMode = 0;
		updateShadowCoin();
		FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
		// The fragment is chosen here without rebuilding the adapters built in onGameEvent.
		if (sfApplication.gameState.shadowMode == 1) {
        	ft.replace(R.id.dungeon_container,DungeonShadowGridFragment.newInstance());
    	} else if (sfApplication.gameState.dungeonProgress >= 9) {
        	ft.replace(R.id.dungeon_container,DungeonGridFragment.newInstance());
    	} else {
        	ft.replace(R.id.dungeon_container,DungeonListFragment.newInstance());
    	}
		ft.commit();
	}
	
	public void fightDungeon(View view) {
		if (!fightCostsMushroom || sfApplication.gameState.gemAmount > 0) {
			// The clicked index is kept so a later "screen_dungeons_reloaded_twister" event can
			// tell whether -15 was fought.
			this.selectedDungeon = (Integer) view.getTag(R.id.item_index);
	        this.showDialog(0);
	        new ServerTask(this).execute(301,this.selectedDungeon);
		} else {
			Toast.makeText(this, getTxt(525), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// action is static, so it is reset here to keep a value left by an earlier instance from
		// replaying.
		action = "init";
		setContentView (R.layout.screen_dungeons);
		initLabels();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle extras = intent.getExtras(); 
    	// Only a present "action" extra replaces the stored one, which onResumeFragments then
    	// replays.
    	if (extras != null && extras.getString("action") != null) action = extras.getString("action");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Running from onResumeFragments lets the fragment transactions in onGameEvent happen
	 * after fragment state has been restored.
	 */
	@Override
    public void onResumeFragments() {
        super.onResumeFragments();
        onGameEvent(action);
    }

	@Override
	public void reload() {
		// The flag makes the next onGameEvent notify both adapters; the server task here uses code
		// 3001.
		needsReload = true;
		this.showDialog(0);
        new ServerTask(this).execute(3001);
	}
	
	public void showDungeonDetail(View view) {
		GridView gridView = (GridView) findViewById(R.id.gridview);
		int id = (Integer) view.getTag(R.id.item_index);
    	// Index 13 sends the server request of showDungeonTower instead of opening a detail
    	// fragment.
    	if (id == 13) {
    		this.showDungeonTower(null);
    	} else if (id == 14) {
    		// The grid's first visible position is saved in gameState before the detail replaces
    		// it; this is skipped when no gridview is on screen.
    		if (gridView != null) gameState.gridScrollPosition = gridView.getFirstVisiblePosition();
    		// Index 14 checks dungeons entry 14 directly rather than calling showDungeonDetail,
    		// and commits with a plain commit.
    		if (((String) ((HashMap) sfApplication.gameState.dungeons.get(14)).get("dungeon_img_status")).equals("2131100027")) {
    			FragmentManager fm = this.getSupportFragmentManager();
    	        FragmentTransaction ft = fm.beginTransaction();
    	        ft.replace(R.id.dungeon_container, DungeonDetailFragment.newInstance(id)); 
    	        ft.addToBackStack("detail");
    	        ft.commit();
    	        findViewById(R.id.dungeons_shadow_coin).setVisibility(View.GONE);
    		}
    	} else {
    		if (gridView != null) gameState.gridScrollPosition = gridView.getFirstVisiblePosition();
    		this.showDungeonDetail(id);
    	}
	}
	
	public void showDungeonDetailShadow(View view) {
		// Shadow tags count from 0, so tag 0 becomes -1 and tag 14 becomes -15, which
		// showDungeonDetail maps back to shadowDungeons entries 0 and 14.
		int dIndex = ((Integer) view.getTag(R.id.item_index)) + 1;
		GridView gridView = (GridView) findViewById(R.id.gridview);
		if (gridView != null) gameState.gridScrollPosition = gridView.getFirstVisiblePosition();
		this.showDungeonDetail(dIndex * -1);
	}
	
	public void showDungeonTower(View view) {
		// Shows dialog 0 and starts the same code 822 request that dungeonsTowerView.reload sends.
		this.showDialog(0);
        new ServerTask(this).execute(822);
	}
}

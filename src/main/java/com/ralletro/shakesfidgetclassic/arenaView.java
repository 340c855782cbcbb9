/*
 * Shows the arena screen and starts arena fights through ServerTask, using two layouts chosen by
 * whether sfApplication.gameState.serverVersion is above 776. The newer layout fills three
 * opponent panels from gameState.logEntries, marks their stats that beat the player's in red, and
 * asks for confirmation before a fight. The older layout shows one opponent entered by name, with
 * free or paid fight text. onResume either reloads the opponent list or calls onGameEvent("init"),
 * which rebuilds the views and starts the ArenaCountdownTimer that onPause cancels. The fight
 * methods write the chosen opponent into the shared gameState before they send the request.
 */
package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import android.content.res.ColorStateList;

import unnamed.ArenaButtonListener;
import unnamed.ArenaCountdownTimer;
import unnamed.GameState;
import unnamed.PortraitLoader;
import unnamed.ServerTask;

public class arenaView extends genericView {

	/**
	 * Replaced on every rebuild in onGameEvent. The old timer is cancelled before the new one is
	 * made, and again in onPause, so ticks from an earlier build don't run alongside the current
	 * one.
	 */
	private ArenaCountdownTimer refreshTimer;
	
	/**
	 * Points to arenaTimeToGo on newer servers and to timeToGo on older ones, and is read through
	 * getTimeToGoView. It is null until onGameEvent has built the screen once.
	 */
	private TextView timeToGoView;
	
	/**
	 * Adds the two columns of row id in grid. For example, grid[0] = {12, 5} gives 17. Rows 0 to 4
	 * are used for the five attributes shown on each panel.
	 */
	private static int attributeTotal(GameState state, int id) { return state.grid[id][0] + state.grid[id][1]; }
	
	/**
	 * Colours each stat view had before it was first marked, keyed by view id.
	 */
	private final HashMap<Integer, ColorStateList> defaultColours = new HashMap<Integer, ColorStateList>();
	
	/**
	 * Runs before the red marking on each rebuild, so a stat that was red last time goes back to
	 * its first colour when the enemy no longer beats the player.
	 */
	private void resetColours(int... ids) {
		for (int id : ids) {
			TextView v = (TextView) findViewById(id);
			// The colour is recorded only on the first call for an id. If it were taken after a
			// view had turned red, red would become its default.
			if (!defaultColours.containsKey(id)) defaultColours.put(id, v.getTextColors());
			v.setTextColor(defaultColours.get(id));
		}
	}
	
	@Override
	protected final void onResumeSetup() {
	}

	/**
	 * Only the "init" and "screen_arena" initiators rebuild the screen; every initiator is still
	 * passed to the superclass first.
	 */
	@Override
	public final void onGameEvent(String initiator) {
		super.onGameEvent(initiator);
		if( initiator.equals("init") || initiator.equals("screen_arena") ) {
			
			// Cancelling first keeps an earlier countdown from running next to the one started at
			// the end of this method.
			if( refreshTimer != null ) refreshTimer.cancel();
			
			// fight, onBackPressed, onResume and reload use the same version test, so a change to
			// the threshold must be made in all of them.
			if( sfApplication.gameState.serverVersion > 776 ) {

				findViewById(R.id.arena_one_enemy).setVisibility(View.GONE);
				// The headline is hidden in this layout, but its text is still set below.
				findViewById(R.id.label_headline).setVisibility(View.GONE);
				findViewById(R.id.arena_three_enemies).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.label_headline)).setText(getStringTrimmed("arena title"));
	
				// The countdown label is cleared here so it shows nothing until the new timer
				// updates it.
				timeToGoView = (TextView)findViewById(R.id.arenaTimeToGo);
				timeToGoView.setVisibility(View.VISIBLE);
				timeToGoView.setText("");
			
				// The newer layout needs at least three entries in logEntries; get(2) throws
				// IndexOutOfBoundsException if there are fewer.
				GameState enemyState = sfApplication.gameState.logEntries.get(0);
				// The text ends with a line break in both cases, so a guild name goes on its own
				// second line, as in "Name (42)\n[Guild]".
				if( enemyState.guildName.isEmpty() ) {
					((TextView)findViewById(R.id.arena_enemy1_name)).setText(enemyState.lookAtName+" ("+enemyState.levelData[0]+")\n");
				} else {
					((TextView)findViewById(R.id.arena_enemy1_name)).setText(enemyState.lookAtName+" ("+enemyState.levelData[0]+")\n["+enemyState.guildName+"]");
				}
	
				((ProgressBar)findViewById(R.id.arena_enemy1_lifebar)).setMax(100);
				((ProgressBar)findViewById(R.id.arena_enemy1_lifebar)).setProgress(100);
				((TextView)findViewById(R.id.arena_enemy1_lifebar_txt)).setText(""+enemyState.computeLifeBonus());
				((TextView)findViewById(R.id.arena_enemy1_strenth)).setText(""+attributeTotal(enemyState,0));
				((TextView)findViewById(R.id.arena_enemy1_dexterity)).setText(""+attributeTotal(enemyState,1));
				((TextView)findViewById(R.id.arena_enemy1_intelligence)).setText(""+attributeTotal(enemyState,2));
				((TextView)findViewById(R.id.arena_enemy1_constitution)).setText(""+attributeTotal(enemyState,3));
				((TextView)findViewById(R.id.arena_enemy1_luck)).setText(""+attributeTotal(enemyState,4));
	
				((ImageView)findViewById(R.id.arena_enemy1_img_bg)).setImageResource(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:drawable/"+sfApplication.buildUnitImageName(enemyState.categoryCodes[1],enemyState.categoryCodes[2],enemyState.categoryCodes[0]), null, null));
				// A new PortraitLoader is made for each enemy rather than reused; the background
				// resource is looked up by the name buildUnitImageName returns.
				PortraitLoader loaderEnemy = new PortraitLoader();
				loaderEnemy.loadInto(false, (ImageView)findViewById(R.id.arena_enemy1_img));
				loaderEnemy.setParts(enemyState.categoryCodes, enemyState.faceParts);
				loaderEnemy.execute(1,0);
	
				((ImageView)findViewById(R.id.arena_enemy1_class)).setImageDrawable(sfApplication.loadPunktDrawable(enemyState.categoryCodes[0]));
	
				((TextView)findViewById(R.id.arena_enemy1_strenth_txt)).setText(getStringTrimmed("attribute 1"));
				((TextView)findViewById(R.id.arena_enemy1_dexterity_txt)).setText(getStringTrimmed("attribute 2"));
				((TextView)findViewById(R.id.arena_enemy1_intelligence_txt)).setText(getStringTrimmed("attribute 3"));
				((TextView)findViewById(R.id.arena_enemy1_constitution_txt)).setText(getStringTrimmed("attribute 4"));
				((TextView)findViewById(R.id.arena_enemy1_luck_txt)).setText(getStringTrimmed("attribute 5"));
				
				// Colours must be restored before the comparisons below, because they only ever
				// set red and never set a colour back.
				resetColours(R.id.arena_enemy1_lifebar_txt, R.id.arena_enemy1_strenth, R.id.arena_enemy1_dexterity, R.id.arena_enemy1_intelligence, R.id.arena_enemy1_constitution, R.id.arena_enemy1_luck);
				// stats above the player's own are shown in red
				if( enemyState.computeLifeBonus() > sfApplication.gameState.computeLifeBonus() ) {
					((TextView)findViewById(R.id.arena_enemy1_lifebar_txt)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,0) > attributeTotal(sfApplication.gameState,0) ) {
					((TextView)findViewById(R.id.arena_enemy1_strenth)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,1) > attributeTotal(sfApplication.gameState,1) ) {
					((TextView)findViewById(R.id.arena_enemy1_dexterity)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,2) > attributeTotal(sfApplication.gameState,2) ) {
					((TextView)findViewById(R.id.arena_enemy1_intelligence)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,3) > attributeTotal(sfApplication.gameState,3) ) {
					((TextView)findViewById(R.id.arena_enemy1_constitution)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,4) > attributeTotal(sfApplication.gameState,4) ) {
					((TextView)findViewById(R.id.arena_enemy1_luck)).setTextColor(0xFFFF0000);
				}
				
				// The second entry fills the enemy2 views with the same steps and the same
				// comparisons against the player.
				enemyState = sfApplication.gameState.logEntries.get(1);
				if( enemyState.guildName.isEmpty() ) {
					((TextView)findViewById(R.id.arena_enemy2_name)).setText(enemyState.lookAtName+" ("+enemyState.levelData[0]+")\n");
				} else {
					((TextView)findViewById(R.id.arena_enemy2_name)).setText(enemyState.lookAtName+" ("+enemyState.levelData[0]+")\n["+enemyState.guildName+"]");
				}
	
				((ProgressBar)findViewById(R.id.arena_enemy2_lifebar)).setMax(100);
				((ProgressBar)findViewById(R.id.arena_enemy2_lifebar)).setProgress(100);
				((TextView)findViewById(R.id.arena_enemy2_lifebar_txt)).setText(""+enemyState.computeLifeBonus());
				((TextView)findViewById(R.id.arena_enemy2_strenth)).setText(""+attributeTotal(enemyState,0));
				((TextView)findViewById(R.id.arena_enemy2_dexterity)).setText(""+attributeTotal(enemyState,1));
				((TextView)findViewById(R.id.arena_enemy2_intelligence)).setText(""+attributeTotal(enemyState,2));
				((TextView)findViewById(R.id.arena_enemy2_constitution)).setText(""+attributeTotal(enemyState,3));
				((TextView)findViewById(R.id.arena_enemy2_luck)).setText(""+attributeTotal(enemyState,4));
	
				((ImageView)findViewById(R.id.arena_enemy2_img_bg)).setImageResource(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:drawable/"+sfApplication.buildUnitImageName(enemyState.categoryCodes[1],enemyState.categoryCodes[2],enemyState.categoryCodes[0]), null, null));
				loaderEnemy = new PortraitLoader();
				loaderEnemy.loadInto(false, (ImageView)findViewById(R.id.arena_enemy2_img));
				loaderEnemy.setParts(enemyState.categoryCodes, enemyState.faceParts);
				loaderEnemy.execute(1,0);
				
				((ImageView)findViewById(R.id.arena_enemy2_class)).setImageDrawable(sfApplication.loadPunktDrawable(enemyState.categoryCodes[0]));

				((TextView)findViewById(R.id.arena_enemy2_strenth_txt)).setText(getStringTrimmed("attribute 1"));
				((TextView)findViewById(R.id.arena_enemy2_dexterity_txt)).setText(getStringTrimmed("attribute 2"));
				((TextView)findViewById(R.id.arena_enemy2_intelligence_txt)).setText(getStringTrimmed("attribute 3"));
				((TextView)findViewById(R.id.arena_enemy2_constitution_txt)).setText(getStringTrimmed("attribute 4"));
				((TextView)findViewById(R.id.arena_enemy2_luck_txt)).setText(getStringTrimmed("attribute 5"));

				resetColours(R.id.arena_enemy2_lifebar_txt, R.id.arena_enemy2_strenth, R.id.arena_enemy2_dexterity, R.id.arena_enemy2_intelligence, R.id.arena_enemy2_constitution, R.id.arena_enemy2_luck);
				if( enemyState.computeLifeBonus() > sfApplication.gameState.computeLifeBonus() ) {
					((TextView)findViewById(R.id.arena_enemy2_lifebar_txt)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,0) > attributeTotal(sfApplication.gameState,0) ) {
					((TextView)findViewById(R.id.arena_enemy2_strenth)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,1) > attributeTotal(sfApplication.gameState,1) ) {
					((TextView)findViewById(R.id.arena_enemy2_dexterity)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,2) > attributeTotal(sfApplication.gameState,2) ) {
					((TextView)findViewById(R.id.arena_enemy2_intelligence)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,3) > attributeTotal(sfApplication.gameState,3) ) {
					((TextView)findViewById(R.id.arena_enemy2_constitution)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,4) > attributeTotal(sfApplication.gameState,4) ) {
					((TextView)findViewById(R.id.arena_enemy2_luck)).setTextColor(0xFFFF0000);
				}
				
				// The third entry fills the enemy3 views the same way.
				enemyState = sfApplication.gameState.logEntries.get(2);
				if( enemyState.guildName.isEmpty() ) {
					((TextView)findViewById(R.id.arena_enemy3_name)).setText(enemyState.lookAtName+" ("+enemyState.levelData[0]+")\n");
				} else {
					((TextView)findViewById(R.id.arena_enemy3_name)).setText(enemyState.lookAtName+" ("+enemyState.levelData[0]+")\n["+enemyState.guildName+"]");
				}
	
				((ProgressBar)findViewById(R.id.arena_enemy3_lifebar)).setMax(100);
				((ProgressBar)findViewById(R.id.arena_enemy3_lifebar)).setProgress(100);
				((TextView)findViewById(R.id.arena_enemy3_lifebar_txt)).setText(""+enemyState.computeLifeBonus());
				((TextView)findViewById(R.id.arena_enemy3_strenth)).setText(""+attributeTotal(enemyState,0));
				((TextView)findViewById(R.id.arena_enemy3_dexterity)).setText(""+attributeTotal(enemyState,1));
				((TextView)findViewById(R.id.arena_enemy3_intelligence)).setText(""+attributeTotal(enemyState,2));
				((TextView)findViewById(R.id.arena_enemy3_constitution)).setText(""+attributeTotal(enemyState,3));
				((TextView)findViewById(R.id.arena_enemy3_luck)).setText(""+attributeTotal(enemyState,4));
	
				((ImageView)findViewById(R.id.arena_enemy3_img_bg)).setImageResource(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:drawable/"+sfApplication.buildUnitImageName(enemyState.categoryCodes[1],enemyState.categoryCodes[2],enemyState.categoryCodes[0]), null, null));
				loaderEnemy = new PortraitLoader();
				loaderEnemy.loadInto(false, (ImageView)findViewById(R.id.arena_enemy3_img));
				loaderEnemy.setParts(enemyState.categoryCodes, enemyState.faceParts);
				loaderEnemy.execute(1,0);
				
				((ImageView)findViewById(R.id.arena_enemy3_class)).setImageDrawable(sfApplication.loadPunktDrawable(enemyState.categoryCodes[0]));
				
				((TextView)findViewById(R.id.arena_enemy3_strenth_txt)).setText(getStringTrimmed("attribute 1"));
				((TextView)findViewById(R.id.arena_enemy3_dexterity_txt)).setText(getStringTrimmed("attribute 2"));
				((TextView)findViewById(R.id.arena_enemy3_intelligence_txt)).setText(getStringTrimmed("attribute 3"));
				((TextView)findViewById(R.id.arena_enemy3_constitution_txt)).setText(getStringTrimmed("attribute 4"));
				((TextView)findViewById(R.id.arena_enemy3_luck_txt)).setText(getStringTrimmed("attribute 5"));

				resetColours(R.id.arena_enemy3_lifebar_txt, R.id.arena_enemy3_strenth, R.id.arena_enemy3_dexterity, R.id.arena_enemy3_intelligence, R.id.arena_enemy3_constitution, R.id.arena_enemy3_luck);
				if( enemyState.computeLifeBonus() > sfApplication.gameState.computeLifeBonus() ) {
					((TextView)findViewById(R.id.arena_enemy3_lifebar_txt)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,0) > attributeTotal(sfApplication.gameState,0) ) {
					((TextView)findViewById(R.id.arena_enemy3_strenth)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,1) > attributeTotal(sfApplication.gameState,1) ) {
					((TextView)findViewById(R.id.arena_enemy3_dexterity)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,2) > attributeTotal(sfApplication.gameState,2) ) {
					((TextView)findViewById(R.id.arena_enemy3_intelligence)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,3) > attributeTotal(sfApplication.gameState,3) ) {
					((TextView)findViewById(R.id.arena_enemy3_constitution)).setTextColor(0xFFFF0000);
				}
				if( attributeTotal(enemyState,4) > attributeTotal(sfApplication.gameState,4) ) {
					((TextView)findViewById(R.id.arena_enemy3_luck)).setTextColor(0xFFFF0000);
				}
				
			} else {
				
				// Older servers use the single-opponent layout, whose opponent comes from
				// arenaEnemyName and arenaEnemyLevel.
				findViewById(R.id.label_headline).setVisibility(View.VISIBLE);
				findViewById(R.id.arena_one_enemy).setVisibility(View.VISIBLE);
				findViewById(R.id.arena_three_enemies).setVisibility(View.GONE);
				((TextView)findViewById(R.id.label_headline)).setText(getStringTrimmed("attack player arena title"));
		
				// A durationMs of zero or less selects the free text. Placeholders are filled by
				// plain replace, so with battleStart 3 the %4$s slot becomes "7" (10 minus 3).
				if (sfApplication.gameState.durationMs <= 0) {
					((TextView)findViewById(R.id.arena_intro)).setText(getStringTrimmed("attack player confirmation text free").replace("%1$s",sfApplication.gameState.arenaEnemyName).replace("%2$s", sfApplication.gameState.arenaEnemyLevel+"").replace("%4$s", (10-sfApplication.gameState.battleStart)+""));
					buildSpannedText((TextView)findViewById(R.id.arena_intro));
					((TextView)findViewById(R.id.button_fight)).setText(getStringTrimmed("fight free"));
					// A free fight goes straight to fight with no confirmation step.
					findViewById(R.id.button_fight).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) { fight(v); }
					});
				} else {
					((TextView)findViewById(R.id.button_fight)).setText(getStringTrimmed("fight paid"));
					buildSpannedText((TextView)findViewById(R.id.button_fight));
					// A paid fight hands its click to ArenaButtonListener instead of calling fight
					// directly.
					findViewById(R.id.button_fight).setOnClickListener(new ArenaButtonListener(this));
					
					// The %3$s time is startTime plus timeOffset, printed as 24-hour HH:mm:ss in
					// the device's default time zone.
					Timestamp stamp = new Timestamp(sfApplication.gameState.startTime);
					Date date = new Date(stamp.getTime()+sfApplication.gameState.timeOffset);
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
					((TextView)findViewById(R.id.arena_intro)).setText(getStringTrimmed("attack player confirmation text paid").replace("%3$s", dateFormat.format(date)).replace("%1$s",sfApplication.gameState.arenaEnemyName).replace("%2$s", sfApplication.gameState.arenaEnemyLevel+"").replace("%4$s", (10-sfApplication.gameState.battleStart)+""));
					buildSpannedText((TextView)findViewById(R.id.arena_intro));
				}
				
				// In the older layout the countdown is shown in timeToGo instead of arenaTimeToGo.
				timeToGoView = (TextView)findViewById(R.id.timeToGo);
				timeToGoView.setVisibility(View.VISIBLE);
			}
			
			// Both layouts start a timer with durationMs and a 1000 ms interval, including when
			// durationMs is zero or negative.
			refreshTimer = new ArenaCountdownTimer(this,sfApplication.gameState.durationMs, 1000);
			refreshTimer.start();
			
			((EditText)findViewById(R.id.edit_arena_gegner)).setText(sfApplication.gameState.arenaEnemyName);
			
			// Every rebuild hides the confirmation panel, so a panel left open from before is not
			// shown over fresh data.
			findViewById(R.id.arena_confirmation).setVisibility(View.GONE);
		}
	}

	/**
	 * Only the typed name is sent, and only when gemAmount is above zero; otherwise a toast is
	 * shown and no request is made.
	 */
	public final void fightForCoins() {
		if (sfApplication.gameState.gemAmount > 0) {
			sfApplication.gameState.arenaEnemyName = ((EditText) findViewById(R.id.edit_arena_gegner))
					.getText().toString().trim();
			showDialog(0);
			// Same request code as fight, with an extra argument 1 that fight does not pass.
			new ServerTask(this).execute(155,1);
		} else
			Toast.makeText(this, getStringTrimmed("error need more coins title"),
					Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Bound to views as a click handler, and called by the free-fight listener set in onGameEvent.
	 */
	public void fight(View view) {
		// Older servers take the opponent from the typed name. Newer ones clear the list, which
		// onResume loads again after the fight.
		if( sfApplication.gameState.serverVersion <= 776 ) {
			sfApplication.gameState.arenaEnemyName = ((EditText) findViewById(R.id.edit_arena_gegner)).getText().toString().trim();
		} else {
			sfApplication.gameState.logEntries.clear();
		}
		// The dialog is shown before the request starts.
		showDialog(0);
		new ServerTask(this).execute(155);
	}

	/**
	 * Only hides the panel; the opponent already written into gameState by fight_confirm stays
	 * there.
	 */
	public void fight_cancel(View view) {
		findViewById(R.id.arena_confirmation).setVisibility(View.GONE);
	}
	
	/**
	 * Called with the clicked opponent panel. It copies that opponent into gameState and fills and
	 * shows the confirmation panel, but does not send the fight request.
	 */
	public void fight_confirm(View view) {
		// The list is emptied by fight, so a panel clicked before the reload finishes gets this
		// toast instead of an IndexOutOfBoundsException.
		if( sfApplication.gameState.logEntries.isEmpty() ) {
			Toast.makeText(this, getStringTrimmed("invalid opponent list"), Toast.LENGTH_LONG).show();
			return;
		}
		String text;
   		// Any other view id falls to default, which leaves the previous arenaEnemyName and
   		// arenaEnemyLevel in place.
   		switch (view.getId()) {
	        case R.id.arena_enemy1:
	        	sfApplication.gameState.arenaEnemyName = sfApplication.gameState.logEntries.get(0).lookAtName;
	        	sfApplication.gameState.arenaEnemyLevel = (int) sfApplication.gameState.logEntries.get(0).levelData[0];
	        	break;
	        case R.id.arena_enemy2:
	        	sfApplication.gameState.arenaEnemyName = sfApplication.gameState.logEntries.get(1).lookAtName;
	        	sfApplication.gameState.arenaEnemyLevel = (int) sfApplication.gameState.logEntries.get(1).levelData[0];
	        	break;
	        case R.id.arena_enemy3:
	        	sfApplication.gameState.arenaEnemyName = sfApplication.gameState.logEntries.get(2).lookAtName;
	        	sfApplication.gameState.arenaEnemyLevel = (int) sfApplication.gameState.logEntries.get(2).levelData[0];
	        	break;
	        default:
	        	break;
   		};
   		
		// The same free-or-paid choice on durationMs as in onGameEvent, so the panel and the older
		// layout show matching text.
		if (sfApplication.gameState.durationMs > 0) {
			Timestamp stamp = new Timestamp(sfApplication.gameState.startTime);
			Date date = new Date(stamp.getTime()+sfApplication.gameState.timeOffset);
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			// The placeholders are the same four as in onGameEvent, filled with the opponent just
			// picked.
			text = getStringTrimmed("attack player confirmation text paid").replace("%3$s", dateFormat.format(date)).replace("%1$s",sfApplication.gameState.arenaEnemyName).replace("%2$s", sfApplication.gameState.arenaEnemyLevel+"").replace("%4$s", (10-sfApplication.gameState.battleStart)+"");
			((TextView)findViewById(R.id.button_fight_ok)).setText(getStringTrimmed("fight paid"));
		} else {
			((TextView)findViewById(R.id.button_fight_ok)).setText(getStringTrimmed("fight free"));
			text = getStringTrimmed("attack player confirmation text free").replace("%1$s",sfApplication.gameState.arenaEnemyName).replace("%2$s", sfApplication.gameState.arenaEnemyLevel+"").replace("%4$s", (10-sfApplication.gameState.battleStart)+"");
		}
		
		((TextView)findViewById(R.id.arena_confirmation_title)).setText(getStringTrimmed("attack player arena title"));
		((TextView)findViewById(R.id.button_fight_cancel)).setText(getStringTrimmed("cancel"));
		((TextView)findViewById(R.id.arena_confirmation_text)).setText(text);
		// buildSpannedText runs after setText, since it works on the text the view already holds.
		buildSpannedText((TextView)findViewById(R.id.arena_confirmation_text));
		buildSpannedText((TextView)findViewById(R.id.button_fight_ok));
		// The panel is shown only after all of its text is set.
		findViewById(R.id.arena_confirmation).setVisibility(View.VISIBLE);
	}
	
	/**
	 * On newer servers, Back first closes an open confirmation panel; a second press leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if( sfApplication.gameState.serverVersion > 776 && findViewById(R.id.arena_confirmation).getVisibility() == View.VISIBLE ) {
			findViewById(R.id.arena_confirmation).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sets the layout and arena coin display once. The screen contents are filled later, from
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_arena);
		updateArenaCoin("ARENA");
	}
	
	/**
	 * Stops the countdown while the screen is not in front; onResume builds a new one.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if( refreshTimer != null ) refreshTimer.cancel();
	}
	
	@Override
	public void onResume() {
		// The superclass is resumed first, then the screen is either reloaded or rebuilt.
		super.onResume();
		// Every resume rebuilds the screen and restarts the countdown that onPause cancelled. After a
		// fight on newer servers the list is empty and is loaded again, as on opening.
		if( sfApplication.gameState.serverVersion > 776 && sfApplication.gameState.logEntries.isEmpty() ) reload();
		else this.onGameEvent("init");
	}
	
	/**
	 * A static accessor that returns the label chosen in the last rebuild, or null if none has
	 * happened yet.
	 */
	public static TextView getTimeToGoView(arenaView view) {
		return view.timeToGoView;
	}
	
	
	/**
	 * Shows dialog 0 and asks the server for arena data, using request 1014 on servers above 776
	 * and 150 on older ones.
	 */
	@Override
	public void reload() {
		this.showDialog(0);
		if( sfApplication.gameState.serverVersion > 776 ) {
			new ServerTask(this).execute(1014);
		} else {
			new ServerTask(this).execute(150);
		}
	}

}

/*
 * Drives the fortress screen, or the underworld side when isFortress is false, using one set of
 * views and key names built from keyPrefix. It draws twelve building slots with levels, upgrade
 * icons, progress bars and animated tool icons. It opens the building, unit, knights-hall,
 * blacksmith and attack panels, and sends the player's choices to the server through ServerTask
 * with numeric request codes. onCreate and onGameEvent both point intValues, stringValues and
 * buildingLevels at the current side's maps in the shared game state; onGameEvent then redraws the
 * resource bar, the buttons and every slot, and reposts refreshTask. Production since the last
 * server update is estimated locally by getAmount from the hourly rates and the stored time
 * offset, and static accessors taking the activity as a parameter expose its private views and
 * methods to code outside the class.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.ColorUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.FortBuildClickListener;
import unnamed.FortBuildSeekBarListener;
import unnamed.FortBuildingActionListener;
import unnamed.FortBuildingTouchListener;
import unnamed.FortBuildingsLayoutRunnable;
import unnamed.FortButtonClickListener;
import unnamed.FortDialogCancelListener;
import unnamed.FortDialogDismissListener;
import unnamed.FortDialogTaskClickListener;
import unnamed.FortProgressTaskClickListener;
import unnamed.FortStatusUpdater;
import unnamed.FortStatusbarRunnable;
import unnamed.FortStopConfirmListener;
import unnamed.FortToggleClickListener;
import unnamed.FortUpdateClickListener;
import unnamed.BuildFinishedListener;
import unnamed.ImageLoadTask;
import unnamed.ServerTask;
import unnamed.GameState;

public class fortView extends genericView {

	protected String imagePrefix = "fort"; // image download folder
  /**
   * Building index of the last click that collected resources in clickedBuilding. It is reset to
   * -1 when the same building or a blocked one is clicked again, and that click then opens the
   * building dialog.
   */
  protected int selectedBuilding;
  /**
   * Captured once when the activity is constructed. The static helpers getAmount, getTimeUntilFull
   * and getUnitQueueEnd read sfApplication.gameState directly instead of this field.
   */
  public final GameState gameData = sfApplication.gameState;
  /**
   * Either "fortress" or "underworld", chosen from isFortress in onCreate and onGameEvent. Some
   * lookups, such as "units", "gemstoneSlot" and "actionResult", use no prefix at all.
   */
  public String keyPrefix = "fortress";
  /**
   * Number of slots updateAllSlots fills. It must not exceed the length of buildingOrder or the
   * number of children of mainContainer.
   */
  public int buildingCount = 12;
  public int[][] defaultCosts = new int[][] {
  		{ 258,	0 },		{ 309,	308 },		{ 158,	465 },		{ 33,	414 },		{ 527,	0 },
  		{ 0,	0 },		{ 433,	369 },		{ 69,	234 },		{ 725,	0 },		{ 138,	0 },
  		{ 588,	274 },		{ 489,	253 }
	};
  public int[][] defaultTimes = new int[][] {
  		{ 409,	369 },		{ 232,	196 },		{ 234,	214 },		{ 229,	177 },		{ 233,	206 },
  		{ 276,	294 },		{ 213,	250 },		{ 292,	207 },		{ 236,	343 },		{ 282,	209 },
  		{ 286,	236 },		{ 511,	447 }
	};
  //building index shown in each slot of the overview
  public Integer buildingOrder[] = new Integer[] { 10, 5, 6, 1, 9, 8, 2, 11, 4, 3, 7, 12 };
  /**
   * Replaced in onCreate and on every onGameEvent with the maps for the current side. All keys
   * are built from keyPrefix.
   */
  public HashMap<String, int[]> intValues = gameData.fortressData;
  /**
   * String data for the current side. "buildinprogress" holds the busy building index at [0] (0
   * when idle) and its end time in server seconds at [1]. "perhour" holds hourly rates in its
   * first three entries and the start time of those rates at [3].
   */
  public HashMap<String, String[]> stringValues = gameData.actionResults;
  /**
   * Store capacities, each taken from index 1 of the matching "...instore" entry in onGameEvent.
   * Only the three fields of the current side are refreshed; the other three keep whatever value
   * they had.
   */
  private int goldInStore;
  private int soulsInStore;
  private int woodInStore;
  private int stoneInStore;
  private int expInStore;
  private int glassesInStore;
  /**
   * When false, the underworld maps, unlock rules, price table and slot contents are used
   * throughout.
   */
  public boolean isFortress = true;
  /**
   * Stays -1 when nothing is pending. Index 13 marks gem harvesting, which has no slot in
   * buildingOrder and so never gets an overlay reload.
   */
  public int pendingBuilding; //building whose overlay is reloaded once the server confirms the build
  /**
   * Passed to showUnitImprovements and reset to -1 after an upgraded-unit event.
   */
  protected int pendingUnitUpgrade = -1;
  /**
   * One seek bar is shared by the attack panel and the unit-creation panel. seekListener is
   * attached to it once and reconfigured by each panel before use.
   */
  private SeekBar workSeekBar;
  
  /**
   * Indexed by building index minus one. The entries are numeric strings that are parsed where
   * they are used, and "0" means not built.
   */
  public String[] buildingLevels; //building levels taken from 'stringValues'
  private final Handler handler = new Handler();
  /**
   * Slot views written by updateBuildingSlot and read through the static getters. On the
   * underworld side the wood, stone and exp fields hold the gold, souls and hourglass views
   * instead. Each pair is set to null once its store is full.
   */
  private TextView woodText;
  private TextView stoneText;
  private TextView expText;
  /**
   * The gem pair belongs to the gem mine slot while a harvest runs. The build pair belongs to the
   * last slot drawn with a running build.
   */
  private TextView gemTimeText;
  private TextView buildTimeText;
  private ProgressBar woodProgress;
  private ProgressBar stoneProgress;
  private ProgressBar expProgress;
  private ProgressBar gemProgress;
  private ProgressBar buildProgress;
  /**
   * Maps a building index to the tool icon view of that slot. startAnimations, onPause and
   * onWindowFocusChanged walk its values, and slots that stop producing or building are removed
   * from it again.
   */
  private SparseArray animatedViews;
  /**
   * Holds one queue progress bar per unit type while that type's queue is non-empty, and null
   * otherwise. It is filled by updateUnitButtons.
   */
  private ProgressBar unitProgressBars[] = new ProgressBar[3];
	/**
	 * Removed on pause and before each repost in onGameEvent, so no two are pending.
	 */
	private final Runnable refreshTask = new FortStatusUpdater(this);
	/**
	 * A single animation instance, started on every view in animatedViews.
	 */
	private Animation toolsAnimation;
  /**
   * Holds every overlay load started by loadOverlay so that onDestroy can cancel them. It is null
   * after onDestroy.
   */
  private ArrayList imageTasks;
  private LayoutInflater inflater;
  /**
   * At most one sound is kept here. releasePlayer frees the previous sound before a new one is
   * created.
   */
  private MediaPlayer mediaPlayer;
  /**
   * Created by the first attack or unit panel and reused after that. createUnits reads its
   * buildingIndex.
   */
  private FortBuildSeekBarListener seekListener;
  /**
   * Built once in onCreate and set as the listener of the attack button each time the attack panel
   * opens.
   */
  private View.OnClickListener attackClickListener;
 
  
  ///////////////////////////
  // colours of the unit bar, one per tier
  private static final int tierColors[] = new int[] {0xFF00FF00, 0xFFAAFF00, 0xFFFFFF00, 0xFFFF4400, 0xFFFF0000};
  
  // determine color for unit progress bar depending on units' tier
  private int[] unitBarColors() {
  	// Returns one colour per unit count, from 0 up to our own first unit count minus 1. The hue of
  	// each colour comes from the rank tier of that count, and its strength from the excess tier,
  	// blended over an opaque base. Without an opponent rank the result is a single 0 entry.
  	int[] colors;
  	int count, idx, tier = computeTier(0, -1);
  	if(tier == -1) {
  		colors = new int[] { 0 };
  	} else {
  		// This is the same count that showAttackPrepared uses as the seek-bar maximum. A count of
  		// zero yields an empty array.
  		count = intValues.get(keyPrefix + "unitsCount")[0];
  		colors = new int[count];
  		for(int i = 0; i < count; i++) {
  			// the first unit is drawn fully transparent
  			idx = computeTier(i, -1);
  			// Alpha falls linearly with the excess tier. Excess 0 gives 255, which is the full
  			// tier colour. Excess 2 gives round(127.5) = 128. Excess 4 gives 0, so only the base
  			// shows.
  			int alpha = (i == 0 ? 0 : Math.round((4 - computeTier(i, 2)) / 4f * 255));
  			// compositeColors lays the partly transparent tier colour over the opaque base
  			// 0xFF880000, so every entry ends up opaque.
  			colors[i] = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(tierColors[idx], alpha), 0xFF880000);
  			}
  		}
  	return colors;
  	}
  
  /* 
   * tier of a unit count compared with the opponent's rank
   * mode  : -1 / 0 rank tier
   * 				1 resource tier
   * 				other: excess over the rank
   */
  private int computeTier(int unit, int mode) {
  	// Rates a unit count against the opponent's best rank. It needs sfApplication.altGameState,
  	// which onDestroy sets to null. For rank 10: units 0 to 7 give tier 4, 8 or 9 give tier 3, 10
  	// or 11 give tier 2, 12 to 14 give tier 1, and 15 or more give tier 0. A rank of zero or below
  	// returns -1 in every mode.
  	GameState other = sfApplication.altGameState;
  	int rank = other.bestRank;
  	if(rank <= 0) return -1;
  	int[] them = other.fortressData.get("units");
  	int excess, tier;
  	// For rank 1 and unit 1, our second "units" entry is compared with the opponent's first.
  	// Having more gives tier 0; otherwise the result is tier 4.
  	if( rank == 1 && unit == 1 ) {
  		excess = 0;
  		if( intValues.get("units")[1] > them[0]) tier = 0;
  		else tier = 4;
  	}
  	else if( unit < rank ) {
  		excess = 0;
  		if(unit < rank * 0.8f ) tier = 4;
  		else tier = 3;
  	}
  	else if(unit >= rank * 1.5f) {
  		// Only this branch yields a positive excess. For rank 10 and 20 units, round(20 - 16) = 4.
  		// For 15 units the result is -1, which mode 2 clamps to 0.
  		excess = Math.round(unit - (rank * 1.6f));
  		tier = 0;
  	}
  	else if( unit >= (rank * 1.2f) ) {
  		excess = 0;
  		tier = 1;
  	}
  	else {
  		excess = 0;
  		tier = 2;
  	}
  		
  	// costs is our own wood capacity plus twice the stone capacity, divided by 300 using integer
  	// division. res is the opponent's wood plus twice their stone, minus what unit units cost
  	// according to researchCosts[0].
  	int costs = (intValues.get(keyPrefix + "wood")[1] + 2 * intValues.get(keyPrefix + "stone")[1]) / 300;
  	int res = (other.fortressData.get(keyPrefix + "wood")[0] + 
  			2 * other.fortressData.get(keyPrefix + "stone")[0]);
  	res -= unit * ( gameData.researchCosts[0][2] /* woodcost */ + 2 * gameData.researchCosts[0][3] /* stonecost */ );
  	 
  	int wealth;
	// wealth counts how many thresholds res falls under. With costs 100: res 450 gives 0, 300
	// gives 1, 150 gives 2, 50 gives 3, and -10 gives 4.
	if(res > costs * 4 ) wealth = 0;
	else wealth = 1;
	if(res < costs * 2 ) wealth++;
	if(res < costs) wealth++;
	if(res <= 0) wealth++;
  	// Modes -1 and 0 both return the rank tier, mode 1 returns the wealth, and any other mode
  	// returns the excess. Each result is clamped to the range 0 to 4.
  	switch(mode) {
  		case -1: 
  		case 0:
  			return sfApplication.clamp(tier,  0, 4);
  		case 1:
  			return sfApplication.clamp(wealth, 0, 4); 
  		default:
  			return sfApplication.clamp(excess,  0, 4); 
  		}	
  	}
  
	/**
	 * Hit test on the image as it is drawn. It enables the drawing cache and copies that cache
	 * into a bitmap. Coordinates outside the bitmap, and pixels with an alpha below 50 out of 255,
	 * count as transparent.
	 */
	public static boolean isTransparentPixel(fortView v, ImageView image, int x, int y) {
		image.setDrawingCacheEnabled(true);
		Bitmap hotspots = Bitmap.createBitmap(image.getDrawingCache());
		if (x < 0 || y < 0 || x >= hotspots.getWidth() || y >= hotspots.getHeight()) {
			return true;
      			}
		int pixel = hotspots.getPixel(x, y);
		if(Color.alpha(pixel) < 50) return true;
		return false;
		}
	
	public final void handleAction(final int buildingIndex, final String buildingAction, final int cost) {
  	// Maps an action string to a confirmation dialog, a toast or a ServerTask request. idx is 0
  	// for the fortress and 1 otherwise, and it is sent as the last parameter of the building
  	// requests.
  	final int idx = (isFortress ? 0 : 1);
  	// Cancelling needs confirmation, so the index is kept in pendingBuilding and dialog 108 is
  	// shown instead of sending a request.
  	if (buildingAction.equals(keyPrefix + "buildstop")) { // cancel build in progress (confirmation required)
  		this.pendingBuilding = buildingIndex;
  		showCustomDialog(108, new String[0]);
  		}
  	else if (buildingAction.equals(keyPrefix + "buildstop_confirmed")) { // build was canceled (confirmed)
  		// pendingBuilding is cleared because a cancelled build leaves no new overlay to load.
  		// showDialog(0) is shown before every request in this method.
  		this.pendingBuilding = -1;
  		showDialog(0);
  		new ServerTask(this).execute(new Integer[]{1007, Integer.valueOf(buildingIndex), Integer.valueOf(cost), idx});
  		}
  	else if (buildingAction.equals(keyPrefix + "buildstart")) { // start building
  		// pendingBuilding tells onGameEvent which slot's overlay to reload once the built event
  		// arrives.
  		this.pendingBuilding = buildingIndex;
  		showDialog(0);
  		new ServerTask(this).execute(new Integer[]{1006, Integer.valueOf(buildingIndex), Integer.valueOf(cost), idx});
  		}
  	else if (buildingAction.equals("goto_harvesting")) { // show the harvesting window
  		showBuildingDialog(13);
  		}
  	else if (buildingAction.equals(keyPrefix + "gemstonestart")) { // start gem harvesting
  		// Harvesting is refused while a harvest runs or a gem index is still set, whatever cost
  		// was passed.
  		if(isHarvestingGems() || intValues.get(keyPrefix + "gemstoneindex")[0] != 0) {
  			Toast.makeText(this, getString("fort_building_hindrance_harvesting_gems", false), Toast.LENGTH_LONG).show();
  			}
  		else {
  			this.pendingBuilding = -1;
  			showDialog(0);
  			new ServerTask(this).execute(new Integer[]{1015});
	  		}
  		}
  	else if (buildingAction.equals(keyPrefix + "gemstonefinished")) { // paid gem finish
  		this.pendingBuilding = -1;
  		showDialog(0);
  		// A paid gem finish sends only the cost; no building index or side goes with it.
  		new ServerTask(this).execute(new Integer[]{1017, Integer.valueOf(cost)});
  		}
  	else if (buildingAction.equals(keyPrefix + "gemstonestop")) { // cancel harvesting (confirmation required)
  		this.pendingBuilding = -1;
  		showCustomDialog(109, new String[0]);
  		}
  	else if (buildingAction.equals(keyPrefix + "gemstonestop_confirmed")) { // harvesting was canceled (confirmed)
  		this.pendingBuilding = -1;
  		showDialog(0);
  		new ServerTask(this).execute(new Integer[]{1016} );
  		}
  	else if (buildingAction.equals(keyPrefix + "buildfinished")) { // paid finish button was clicked
  		// This sends the same request and parameters as startBuilding.
  		this.pendingBuilding = buildingIndex;
  		showDialog(0);
  		new ServerTask(this).execute(new Integer[]{1008, Integer.valueOf(buildingIndex), Integer.valueOf(cost), idx});
  		} 
  	}

	@Override
	protected final void showCustomDialog(int dialog, String...args) {
		// Only dialogs 108 (cancel a build) and 109 (cancel a harvest) are built here. Any other
		// number goes to the superclass with an empty argument list.
		if(dialog != 108 && dialog != 109) {
			super.showCustomDialog(dialog, new String[0]);
			return;
			}
		final Dialog d = new Dialog(this, R.style.sfThemeDialogTransparent);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_huebsch);
		d.setCancelable(true);
		// Each text has " %%" replaced by "%", which turns the doubled sign and the space before
		// it into a single percent sign.
		if(dialog == 109) {
			((TextView)d.findViewById(R.id.dialog_title)).setText(getStringTrimmed("harvest_gems_cancel_confirmation_title"));
			((TextView)d.findViewById(R.id.dialog_text)).setText(getString("harvest_gems_cancel_confirmation_text", true).replace(" %%", "%"));
			}
		else {
			((TextView)d.findViewById(R.id.dialog_title)).setText(getStringTrimmed("build_cancel_confirmation_title"));
			((TextView)d.findViewById(R.id.dialog_text)).setText(getString("build_cancel_confirmation_text", true).replace(" %%", "%"));
			}
		((Button)d.findViewById(R.id.dialog_button_ok)).setText(getStringTrimmed("button_confirm"));
		// The confirm listener receives the dialog number as well as the dialog. Cancel and the
		// close button each get their own listener.
		d.findViewById(R.id.dialog_button_ok).setOnClickListener( new FortStopConfirmListener(this, d, dialog) );
	  ((Button)d.findViewById(R.id.dialog_button_cancel)).setText(getTxt(71));
	  d.findViewById(R.id.dialog_button_cancel).setOnClickListener( new FortDialogCancelListener(this, dialog, d) );
	  d.findViewById(R.id.dialog_button_x).setOnClickListener( new FortDialogDismissListener(this, d) );
	  d.show();
		}
	
	protected static long getUnitQueueEnd(int unitIndex) {
		// Returns the end of unit queue unitIndex in seconds: the start time, plus the per-unit
		// duration (finish minus start) times the queued count, plus the time offset in seconds.
		// For example, start 1000, finish 1060 and 3 queued give 1180 plus the offset. It returns
		// 0 without a fortress price table or with an empty queue.
		long val;
		if("fortress" == "fortress" && sfApplication.gameState.buildingLevels2 != null && sfApplication.gameState.buildingLevels2.length > 0) {
		  if(sfApplication.gameState.fortressData.get("fortress" + "unitsQueue")[unitIndex] > 0) {
		  	int offset = Integer.valueOf(sfApplication.gameState.fortressData.get("fortress" + "unitsQueueStarttime")[unitIndex]);
		  	int duration = Integer.valueOf(sfApplication.gameState.fortressData.get("fortress" + "unitsQueueFinishtime")[unitIndex]) -
		  			Integer.valueOf(sfApplication.gameState.fortressData.get("fortress" + "unitsQueueStarttime")[unitIndex]);
		  	int amount = Integer.valueOf(sfApplication.gameState.fortressData.get("fortress" + "unitsQueue")[unitIndex]);
		  	val = offset + (duration * amount) + (sfApplication.gameState.timeOffset / 1000);
		  	}
		  else val = 0;
			} else val = 0;
		return val;
		}
	
  protected static long getTimeUntilFull(String resource, int i) {
  	// Gold, souls and hourglasses are read from the underworld maps; every other resource is read
  	// from the fortress maps.
  	boolean isUnderworld = (resource.equals("souls") || resource.equals("gold") || resource.equals("hourglasses"));
  	HashMap intValuesReal = isUnderworld ? sfApplication.gameState.underworldData :  sfApplication.gameState.fortressData;
  	HashMap stringValuesReal = isUnderworld ? sfApplication.gameState.underworldStrings : sfApplication.gameState.actionResults;
  	String uPrefix = isUnderworld ?  "underworld" : "fortress";
  	// The multiplier turns hours into seconds. For hourglasses it becomes 86400, and the key is
  	// spelled "glases".
  	float multiplier = 3600f;
  	if(resource.equals("hourglasses")) {
  		resource = "glases";
  		multiplier *= 24f;
  		}
  	long cache;
		// Returns 0 when there is no fortress price table, or for an underworld resource when the
		// player has no underworld.
		if(isUnderworld != true && sfApplication.gameState.buildingLevels2 != null && sfApplication.gameState.buildingLevels2.length > 0 || 
				isUnderworld && sfApplication.gameState.hasUnderworld() ) {
			int max, now;
			now = ((int[])intValuesReal.get(uPrefix + resource + "instore"))[0];
			max = ((int[])intValuesReal.get(uPrefix + resource + "instore"))[1];
  		long hourlyStart = Long.valueOf(((String[])stringValuesReal.get(uPrefix + "perhour"))[3]);
  		// The fill time is the free space divided by the rate at index i. For example, max 1000,
  		// now 400 and rate 200 give 3.0 hours, so 10800 seconds are added to the rate start time
  		// plus the offset.
  		float hourlyRate = (float)(max - now) / Integer.valueOf(((String[])stringValuesReal.get(uPrefix + "perhour"))[i]);
  		long offset = hourlyStart + (sfApplication.gameState.timeOffset / 1000);
  		cache = Math.round(hourlyRate * multiplier) + offset;
			}
		else cache = 0;
		return cache;
  	}

  /**
   * Static wrapper giving outside code access to the private computeTier.
   */
  public static int getUnitTier(fortView v, int unit) {
  	return v.computeTier(unit, -1);
  	}
  
  public static int computeTierFor(fortView v, int unit, int mode) {
  	return v.computeTier(unit, mode);
  	}
  
  /**
   * Gives the rounded-down estimate; see the three-argument form.
   */
  public static float getAmount(String resource, int i) {
  	return getAmount(resource, i, false);
  	}
  
  // amount of a resource in store including what was produced since the last server update
  public static float getAmount(String resource, int i, boolean exact) {
  	// The side is chosen from the resource name alone, so the result does not depend on which
  	// screen is open.
  	boolean isUnderworld = (resource.equals("souls") || resource.equals("gold") || resource.equals("hourglasses"));
  	HashMap intValuesReal = isUnderworld ? sfApplication.gameState.underworldData :  sfApplication.gameState.fortressData;
  	HashMap stringValuesReal = isUnderworld ? sfApplication.gameState.underworldStrings : sfApplication.gameState.actionResults;
  	String uPrefix = isUnderworld ?  "underworld" : "fortress";
  	float cache;
  	// Returns 0 until data for that side has arrived.
  	if(intValuesReal.isEmpty() || stringValuesReal.isEmpty()) {
  		cache = 0f;
  		}
  	else if(resource.equals("hourglasses")) {
  		// Hourglasses are not projected forward; the stored amount is returned as it is.
  		cache = ((int[])intValuesReal.get("underworldglasesinstore"))[0];
  		}
  	else  {
  		int max;
  		float now;
			now = ((int[])intValuesReal.get(uPrefix + resource + "instore"))[0];
			max = ((int[])intValuesReal.get(uPrefix + resource + "instore"))[1];
  		// The rate start time gets 3 seconds added. Elapsed hours are server now (local millis
  		// minus timeOffset, in seconds) minus that start, divided by 3600. The elapsed time is
  		// never negative.
  		long hourlyStart = Long.parseLong(((String[])stringValuesReal.get(uPrefix + "perhour"))[3]) + 3;
  		float hourlyRate = ((System.currentTimeMillis() - sfApplication.gameState.timeOffset) / 1000 - hourlyStart) / 3600f;
  		if(hourlyRate < 0) hourlyRate = 0;
  		try {
  			// The extra output is the rate times the elapsed hours: a rate of 120 over 30 minutes
  			// gives 60. A goldBonus of 2500 multiplies gold by 1.25. A rate that does not parse
  			// leaves the stored amount unchanged.
  			float extra = Integer.parseInt(((String[])stringValuesReal.get(uPrefix + "perhour"))[i]) * hourlyRate;
  			if(resource.equals("gold") && sfApplication.gameState.goldBonus > 0) extra = extra * (1f + sfApplication.gameState.goldBonus / 10000f);
  			if(exact) now = extra + now; else now = (float)(Math.floor(extra) + now);
  			}
  		catch(NumberFormatException e) { }
  		// The result never exceeds the store capacity at index 1.
  		if(now > max) now = max;
  		cache = now;
  		}
  	return cache;
  	}
  
	/**
	 * From here on, static accessors take the activity as a parameter and expose its private
	 * fields and methods to code outside the class.
	 */
	public static Handler getHandler(fortView v) {
		return v.handler;
		}
	
	public static SeekBar getWorkSeekBar(fortView v) {
		return v.workSeekBar;
		}
	
	public static LayoutInflater getInflater(fortView v) {
		return v.inflater;
		}
	
	public static SparseArray getAnimatedViews(fortView v) {
		return v.animatedViews;
		}
	
	public static ProgressBar[] getUnitProgressBars(fortView v) {
		return v.unitProgressBars;
		}
	
	/**
	 * Sends a finish request for the building; see startBuilding.
	 */
	public static void startBuildingFor(fortView v, int buildingIndex, int cost) {
		v.startBuilding(buildingIndex, cost);
		}
	
	public static void updateSlotFor(fortView v, int buildingIndex, ViewGroup slotGroup) {
		v.updateBuildingSlot(buildingIndex, slotGroup);
		}
	
	/**
	 * Installs a FortBuildingTouchListener bound to this activity on the given view.
	 */
	public static void setBuildingTouchListener(fortView v, View view) {
		view.setOnTouchListener(new FortBuildingTouchListener(v));
		}
	
	public static void loadOverlayFor(fortView v, ImageView image, int buildingIndex, int level) {
		v.loadOverlay(image, buildingIndex, level);
		}
	
	public static void startAttackFor(fortView v, boolean free) {
		v.startAttack(free);
		}
	
	public static void startAnimationsFor(fortView v) {
		v.startAnimations();
		}
	
	public static void showKnightsHallFor(fortView v) {
		v.showKnightsHall();
		}
	
	// sends the unit creation for the amount chosen on the seek bar
	public static void createUnits(fortView v) {
		// Needs both the listener and the bar. The listener's buildingIndex is sent increased by
		// one, together with the bar value, as request 1010. Nothing is sent for a negative index
		// or an amount of 0.
		if(v.seekListener != null && v.workSeekBar != null) {
			int unit = v.seekListener.buildingIndex;
			int amount = v.workSeekBar.getProgress();
			if(unit >= 0 && amount > 0) {
				v.showDialog(0);
				ServerTask task = new ServerTask(v);
				Integer[] params = new Integer[3];
				params[0] = 1010;
				unit++;
				params[1] = unit;
				params[2] = amount;
				task.execute(params);
				}
			}
		}
	
	public static TextView getBuildText(fortView v) {
		return v.buildTimeText;
		}
	
	public static ProgressBar getBuildProgress(fortView v) {
		return v.buildProgress;
		}
	
	/**
	 * Each clear method sets its field to null and returns that null.
	 */
	public static ProgressBar clearBuildProgress(fortView v, ProgressBar p) {
		return v.buildProgress = null;
		}
	
	public static TextView clearBuildText(fortView v, TextView p) {
		return v.buildTimeText = null;
		}
	
	public static TextView getWoodText(fortView v) {
		return v.woodText;
		}
	
	public static int getWoodInStore(fortView v) {
		return v.woodInStore;
		}
	
	public static ProgressBar getWoodProgress(fortView v) {
		return v.woodProgress;
		}
	
	public static TextView clearWoodText(fortView v, TextView p) {
		return v.woodText = null;
		}
	
	public static TextView getStoneText(fortView v) {
		return v.stoneText;
		}
	
	public static int getStoneInStore(fortView v) {
		return v.stoneInStore;
		}
	
	public static ProgressBar getStoneProgress(fortView v) {
		return v.stoneProgress;
		}
	
	public static TextView clearStoneText(fortView v, TextView p) {
		return v.stoneText = null;
		}
	
	public static TextView getExpText(fortView v) {
		return v.expText;
		}
	
	public static int getExpInStore(fortView v) {
		return v.expInStore;
		}
	
	public static ProgressBar getExpProgress(fortView v) {
		return v.expProgress;
		}
	
	public static TextView clearExpText(fortView v, TextView p) {
		return v.expText = null;
		}
	
	public static int getSoulsInStore(fortView v) {
		return v.soulsInStore;
		}
	
	public static int getGlassesInStore(fortView v) {
		return v.glassesInStore;
		}
	
	public static TextView getGemText(fortView v) {
		return v.gemTimeText;
		}
	
	public static ProgressBar getGemProgress(fortView v) {
		return v.gemProgress;
		}
	
	public static TextView clearGemText(fortView v, TextView p) {
		return v.gemTimeText = null;
		}
	
	public static ProgressBar clearGemProgress(fortView v, ProgressBar p) {
		return v.gemProgress = null;
		}
	
	/**
	 * Child i of mainContainer is the slot of buildingOrder[i]: child 0 shows building 10 and
	 * child 3 shows building 1. The container needs at least buildingCount children.
	 */
	private void updateAllSlots() {
		ViewGroup mainContainer = (ViewGroup)findViewById(R.id.mainContainer);
		for(int i = 0; i < buildingCount; i++) {
			updateBuildingSlot(buildingOrder[i], (ViewGroup)mainContainer.getChildAt(i));
			}
		}
	
	private void loadOverlay(ImageView image, int buildingIndex, int level) {
		// The level is stored as a tag on the image. The task is registered in imageTasks so that
		// onDestroy can cancel it, which means imageTasks must still exist when this runs.
		image.setTag(R.id.item_index, Integer.valueOf(level));
		ImageLoadTask task = new ImageLoadTask();
		imageTasks.add(task);
		task.setImageView(image);
		// A level 0 slot gets an overlay only while it is the building under construction.
		// Building 3 gives the path fort/03/ovl_fort_03_XX.png. XX is the two-digit result of
		// sfApplication.minOf applied to the level and to 20 on the fortress, or 15 for the other
		// prefix.
		if(level > 0 || intValues.get(keyPrefix + "buildindex")[0] == buildingIndex) {
			task.execute(imagePrefix + "/" + String.format("%02d", buildingIndex) + "/ovl_" + imagePrefix + "_"
					+ String.format("%02d", buildingIndex) + "_"
					+ String.format("%02d", sfApplication.minOf(level, keyPrefix.equals("fortress") ? 20 : 15)) + ".png");
			}
		}
	
	private void updateBuildingSlot(final int buildingIndex, final ViewGroup slotGroup) {

		// Redraws one slot: its upgrade icon, tool icon, progress bar and time text. u is the
		// zero-based row in buildingLevels and in the price tables, and buildingLevels[0] is the
		// fortress level that the unlock rules compare against.
		int u = buildingIndex - 1;
		int slotLevel = Integer.valueOf(buildingLevels[u]);
		int fortressLevel = Integer.valueOf(buildingLevels[0]);
  	final ImageView gear = (ImageView)slotGroup.findViewById(R.id.bld_working);
  	
  	//see if this building is active for us
		boolean enabled;
		// Fortress buildings unlock by fortress level: building 5 (u 4) needs level 3, and
		// building 9 (u 8) needs level 7. Building 11 (u 10) instead needs buildings 7, 8, 9 and
		// 12 to be built.
		if(isFortress) {
			enabled = ((u == 0 && fortressLevel >= 0) 
					|| (u == 1 && fortressLevel > 0) 
					|| (u == 2 && fortressLevel > 0) 
					|| (u == 3 && fortressLevel > 0) 
					|| (u == 4 && fortressLevel >= 3) 
					|| (u == 5 && fortressLevel >= 6) 
					|| (u == 6 && fortressLevel >= 5) 
					|| (u == 7 && fortressLevel >= 4) 
					|| (u == 8 && fortressLevel >= 7) 
					|| (u == 9 && fortressLevel >= 2) 
					|| (u == 10 && (!buildingLevels[6].equals("0") && !buildingLevels[7].equals("0") && !buildingLevels[8].equals("0") && !buildingLevels[11].equals("0"))) 
					|| (u == 11 && fortressLevel >= 4));
			}
		else {
			// On the other side, u 10 and u 11 are never enabled. For example, u 6 and u 7 need
			// level 3, and u 8 and u 9 need level 5.
			enabled = ((u == 0 && fortressLevel >= 0) 
					|| (u == 1 && fortressLevel >= 2) 
					|| (u == 3 || u == 4) && fortressLevel > 0 
					|| (u == 5 && fortressLevel >= 2) 
					|| (u == 6 || u == 7) && fortressLevel >= 3 
					|| (u == 2 && fortressLevel >= 4) 
					|| (u == 8 || u == 9) && fortressLevel >= 5);
			}
		
		// no upgrades of the gem mine while gems are harvested
		if(isFortress && u == 4 && intValues.get(keyPrefix + "gemstoneindex")[0] != 0) {
			enabled = false;
			}
		
		// Columns of a price row: 0 is the build time in seconds, and 1 is gold, compared with
		// gameData.expireAt. On the fortress, columns 2 and 3 are wood and stone; on the other
		// side, column 2 is souls.
		int[][] prices;
		if(isFortress) prices = gameData.buildingLevels2;
		else prices = gameData.troopCounts;
		
		// a building without any price has no higher level
		boolean costsRemaining = (prices[u][1] > 0 || prices[u][2] > 0 || (isFortress ? prices[u][3] > 0 : false));
		
		// worker is free, the fortress level allows it and the next level is affordable
		boolean alterable =
				!(!isFortress && isBuildingActive(-1))
				&& !(isFortress && isBuildingBlocked(-1))
				&& !(slotLevel >= fortressLevel && u != 0)
				&& prices[u][1] <= gameData.expireAt && // gold
				(isFortress ? 
						(prices[u][2] <= intValues.get(keyPrefix + "wood")[0] && prices[u][3] <= intValues.get(keyPrefix + "stone")[0]) : 
						prices[u][2] <= intValues.get(keyPrefix + "souls")[0]);
  	// The upgrade icon needs three things: a price must remain, the building must be unlocked, and
  	// the slot must be alterable. Alterable means the worker is idle, the slot is below the
  	// fortress level (u 0 is exempt) and every price is covered. For example, fortress level 5
  	// with slot level 5 hides the icon.
  	if(costsRemaining && enabled && alterable) {
			// Slot u 9 on the fortress gets a 30 dp left padding on its icon.
			if(isFortress && u == 9) slotGroup.findViewById(R.id.bld_upgrade).setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, sfApplication.resources.getDisplayMetrics()), 0, 0, 0);
			slotGroup.findViewById(R.id.bld_upgrade).setVisibility(View.VISIBLE);
			}
		else {
			slotGroup.findViewById(R.id.bld_upgrade).setVisibility(View.GONE);
			}
		
  	
		// gem harvesting in progress
  	if(isFortress && u == 4 && intValues.get(keyPrefix + "gemstoneindex")[0] != 0) {
    	// While a harvest runs, the gear and the gem views are taken from this slot and published
    	// through getGemText and getGemProgress.
    	gear.setImageResource(R.drawable.fort_tools_2);
    	gear.setVisibility(View.VISIBLE);
    	animatedViews.put(buildingIndex, gear);
    	
    	gemTimeText = (TextView)slotGroup.findViewById(R.id.progressBarText);
    	gemProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
			long finished = intValues.get(keyPrefix + "gemstonefinishtime")[0];
			int buildTime = (int) (finished - intValues.get(keyPrefix + "gemstonestarttime")[0]);
			// Remaining seconds are the finish time in server seconds, converted to local millis
			// by adding timeOffset, minus now, divided by 1000 after the cast. A 600-second
			// harvest with 200 seconds left shows progress 400 of 600. At or past the end the text
			// keeps its last value.
			int buildNow = (int) (finished * 1000 + gameData.timeOffset - System.currentTimeMillis()) / 1000;
			gemProgress.setVisibility(View.VISIBLE);
    	gemProgress.setMax(buildTime);
    	gemProgress.setProgress(buildTime - buildNow);
    	if(buildNow > 0) gemTimeText.setText(DateUtils.formatElapsedTime(buildNow));
      gemTimeText.setVisibility(View.VISIBLE);
  		}
  	else if( (isFortress && isBuildingBlocked(buildingIndex)) 
					|| (!isFortress && isBuildingActive(buildingIndex)) 
					|| (isFortress && buildingIndex == 5 && isBuildingBlocked(13)) ) {
  		// tools_3 marks the slot's own build; tools_2 marks slot 5 in the harvesting state.
  		if( (isFortress && isBuildingBlocked(buildingIndex)) || (!isFortress && isBuildingActive(buildingIndex)) ) {
  			gear.setImageResource(R.drawable.fort_tools_3);
  			} else {
    			gear.setImageResource(R.drawable.fort_tools_2);
  			}
    	gear.setVisibility(View.VISIBLE);
  		animatedViews.put(buildingIndex, gear);
    	
    	buildTimeText = (TextView)slotGroup.findViewById(R.id.progressBarText);
    	buildProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
			// The time formula is the same as above, but the maximum is finish minus start of the
			// running build.
			long started = intValues.get(keyPrefix + "buildstarttime")[0];
			long finished = intValues.get(keyPrefix + "buildfinishtime")[0];
			int buildTime = (int) (finished - started);
			int buildNow = (int) (finished * 1000 + gameData.timeOffset - System.currentTimeMillis()) / 1000;
			buildProgress.setVisibility(View.VISIBLE);
			buildProgress.setMax(buildTime);
			buildProgress.setProgress(buildTime - buildNow);
    	if(buildNow > 0) buildTimeText.setText(DateUtils.formatElapsedTime(buildNow));
      buildTimeText.setVisibility(View.VISIBLE);
      
      // For u 9 on the fortress, when buildingLevels[5] is above 13, the bar, the text and the
      // gear move from centred to the right edge. The gear sits 1.33 times the 30 dp margin from
      // that edge.
      if(isFortress && u == 9 && Integer.parseInt(buildingLevels[5]) > 13) {
      	int d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, sfApplication.resources.getDisplayMetrics());
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)buildProgress.getLayoutParams();
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
    		params.rightMargin = d;
    		buildProgress.setLayoutParams(params); 
    		params = (RelativeLayout.LayoutParams)buildTimeText.getLayoutParams();
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
    		params.rightMargin = d;
    		buildTimeText.setLayoutParams(params); 
    		buildTimeText.setPadding(0, 0, d / 3, 0);
    		params = (RelativeLayout.LayoutParams)gear.getLayoutParams();
    		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
    		params.rightMargin = (int) Math.round( d * 1.33);
    		gear.setLayoutParams(params); 
      	}
  		} else {
  		// Idle slot: the progress views and the gear are hidden and any running tool animation is
  		// stopped. A missing entry gives null, and the resulting exception is ignored.
  		slotGroup.findViewById(R.id.progressBar).setVisibility(View.GONE);
  		slotGroup.findViewById(R.id.progressBarText).setVisibility(View.GONE);
    	gear.setVisibility(View.GONE);
  		try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
  		animatedViews.remove(buildingIndex);
  		if(isFortress) {
				// Fortress producers: building 3 is wood (rate index 0), building 4 is stone (rate
				// index 1), and building 6 is exp (rate index 2). Each is shown only once built.
				switch(buildingIndex) {
					case 3:
						if(slotLevel > 0) {
							woodText = (TextView)slotGroup.findViewById(R.id.progressBarText);
							woodProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
					  	gear.setImageResource(R.drawable.fort_tools_1);
					  	gear.setVisibility(View.VISIBLE);
							int current = (int)getAmount("wood", 0, false);
							int max = intValues.get(keyPrefix + "woodinstore")[1];
							woodProgress.setVisibility(View.VISIBLE);
							woodProgress.setMax(max);
							woodProgress.setProgress(current);
					  	woodText.setText(sfApplication.grouped.format(current) + "/" + sfApplication.grouped.format(max));
					  	woodText.setVisibility(View.VISIBLE);
							// The gear stays animated only while the store is below capacity. A
							// full store drops the view references and the animation.
							if(current < max) animatedViews.put(buildingIndex, gear);
							else {
								woodText = null; woodProgress = null;
								try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
								animatedViews.remove(buildingIndex); 
								}
							}
						break;
					case 4:
						if(slotLevel > 0) {
							stoneText = (TextView)slotGroup.findViewById(R.id.progressBarText);
							stoneProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
					  	gear.setImageResource(R.drawable.fort_tools_2);
					  	gear.setVisibility(View.VISIBLE);
							int current = (int)getAmount("stone", 1, false);
							int max = intValues.get(keyPrefix + "stoneinstore")[1];
							stoneProgress.setVisibility(View.VISIBLE);
							stoneProgress.setMax(max);
							stoneProgress.setProgress(current);
					  	stoneText.setText(sfApplication.grouped.format(current) + "/" + sfApplication.grouped.format(max));
					  	stoneText.setVisibility(View.VISIBLE);
							if(current < max) animatedViews.put(buildingIndex, gear);
							else {
								stoneText = null; stoneProgress = null;
								try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
								animatedViews.remove(buildingIndex); 
								}
							}
						break;
					case 6:
						if(slotLevel > 0) {
							expText = (TextView)slotGroup.findViewById(R.id.progressBarText);
							expProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
					  	gear.setImageResource(R.drawable.fort_tools_4);
					  	gear.setVisibility(View.VISIBLE);
							int current = (int)getAmount("exp", 2, false);
							int max = intValues.get(keyPrefix + "expinstore")[1];
							expProgress.setVisibility(View.VISIBLE);
							expProgress.setMax(max);
							expProgress.setProgress(current);
					  	expText.setText(sfApplication.grouped.format(current) + "/" + sfApplication.grouped.format(max));
					  	expText.setVisibility(View.VISIBLE);
							if(current < max) animatedViews.put(buildingIndex, gear);
							else {
								expText = null; expProgress = null;
								try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
								animatedViews.remove(buildingIndex); 
								}
							}
						break;
					default: 
						break;
					}
				}
  		else {
				// Underworld producers: slot 3 shows gold, slot 4 souls and slot 9 hourglasses,
				// reusing the wood, stone and exp view fields.
				switch(buildingIndex) {
					case 3:
						if(slotLevel > 0) {
							woodText = (TextView)slotGroup.findViewById(R.id.progressBarText);
							woodProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
					  	gear.setImageResource(R.drawable.fort_tools_2);
					  	gear.setVisibility(View.VISIBLE);
							int current = (int)getAmount("gold", 1, false);
							// The gold capacity includes the gold bonus. Both numbers are shown
							// divided by 100, while the bar uses the raw values.
							int max = getGoldCapacity();
							woodProgress.setVisibility(View.VISIBLE);
							woodProgress.setMax(max);
							woodProgress.setProgress(current);
					  	woodText.setText(sfApplication.grouped.format(current / 100) + "/" + sfApplication.grouped.format(max / 100));
					  	woodText.setVisibility(View.VISIBLE);
							if(current < max) animatedViews.put(buildingIndex, gear);
							else {
								woodText = null; woodProgress = null;
								try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
								animatedViews.remove(buildingIndex); 
								}
							}
						break;
					case 4:
						if(slotLevel > 0) {
							stoneText = (TextView)slotGroup.findViewById(R.id.progressBarText);
							stoneProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
					  	gear.setImageResource(R.drawable.fort_tools_5);
					  	gear.setVisibility(View.VISIBLE);
							int current = (int)getAmount("souls", 0, false);
							int max = intValues.get(keyPrefix + "soulsinstore")[1];
							stoneProgress.setVisibility(View.VISIBLE);
							stoneProgress.setMax(max);
							stoneProgress.setProgress(current);
					  	stoneText.setText(sfApplication.grouped.format(current) + "/" + sfApplication.grouped.format(max));
					  	stoneText.setVisibility(View.VISIBLE);
							if(current < max) animatedViews.put(buildingIndex, gear);
							else {
								stoneText = null; stoneProgress = null;
								try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
								animatedViews.remove(buildingIndex); 
								}
							}
						break;
					case 9:
						if(slotLevel > 0) {
							expText = (TextView)slotGroup.findViewById(R.id.progressBarText);
							expProgress = (ProgressBar)slotGroup.findViewById(R.id.progressBar);
					  	// The hourglass slot shows no gear, yet its view still enters
					  	// animatedViews while the store is below capacity.
					  	gear.setVisibility(View.GONE);
							int current = (int)getAmount("hourglasses", 2, true);
							int max = intValues.get(keyPrefix + "glasesinstore")[1];
							expProgress.setVisibility(View.VISIBLE);
							expProgress.setMax(max);
							expProgress.setProgress(current);
					  	expText.setText(sfApplication.grouped.format(current) + "/" + sfApplication.grouped.format(max));
					  	expText.setVisibility(View.VISIBLE);
							if(current < max) animatedViews.put(buildingIndex, gear);
							else {
								expText = null; expProgress = null;
								try { ((View)animatedViews.get(buildingIndex)).clearAnimation(); } catch(Exception e) { }
								animatedViews.remove(buildingIndex); 
								} 
							}
						break;
					default: 
						break;
					}
  			}
			} 
		} 
	
  public void showBuildingDialog(final int buildingIndex) {
  	// Fills the shared description panel for one building index, where 13 is the gem harvest.
  	// message holds a hindrance key, and later checks overwrite earlier ones, so the last
  	// applicable check wins. error is the level number inserted into the hindrance text.
  	boolean underConstruction = isBuildingBlocked(buildingIndex);
  	boolean isHarvesting = isHarvestingGems();
  	boolean isBuildingForHarvesting = isFortress && 
  			(intValues.get(keyPrefix + "gemstoneindex")[0] != 0);
  	
  	String cost = "", message = "";
  	String answer = "";
  	// busyWith is the building index the worker is on, and 0 when idle.
  	int busyWith = Integer.parseInt(stringValues.get(keyPrefix + "buildinprogress")[0]);
  	final int item = buildingIndex - 1;
  	String sLevel = this.buildingLevels[item];
  	// An empty level string counts as 0.
  	if(sLevel.isEmpty()) sLevel = "0";
  	final int level = Integer.parseInt(sLevel);
  	int error = -1;
  	String costTime;
		int[][] prices;
		if(isFortress) prices = gameData.buildingLevels2;
		else prices = gameData.troopCounts;
  	// Without a price row, cost and costTime stay empty, which later selects the no-higher-level
  	// text.
  	if(prices != null && item < prices.length) {
  		if(prices[item][1] > 0) {
  			// Gold is stored in hundredths, so 12345 is shown as 123 gold, while the comparison
  			// with expireAt uses the raw value.
  			message = prices[item][1] > gameData.expireAt ? "cost_too_high" : "";
  			cost = sfApplication.grouped.format(prices[item][1] / 100) + "<gold>";
  			}
  		if(isFortress) {
	  		if(prices[item][2] > 0) {
	  			if(!cost.equals("")) cost += ", "; 
	  			if(prices[item][2] > (intValues.get(keyPrefix + "wood"))[0]) message = "cost_too_high";
		  		cost += sfApplication.grouped.format(prices[item][2]) + "<wood>";
		  		}
	  		if(prices[item][3] > 0) {
	  			if(!cost.equals("")) cost += ", "; 
	  			if(prices[item][3] > (intValues.get(keyPrefix + "stone"))[0]) message = "cost_too_high";
		  		cost += sfApplication.grouped.format(prices[item][3]) + "<stone>";
		  		}
  			}
  		else {
	  		if(prices[item][2] > 0) {
	  			if(!cost.equals("")) cost += ", "; 
	  			if(prices[item][2] > (intValues.get(keyPrefix + "souls"))[0]) message = "cost_too_high";
		  		cost += sfApplication.grouped.format(prices[item][2]) + "<souls>";
		  		}
	  		}
  		
  		// build time human readable 
  		long buildTime = prices[item][0]; // in seconds
  		long days = 0;
  		// Times over one day have whole days split off: 90000 s gives 1 day plus
  		// formatElapsedTime(3600), which is 1:00:00. Exactly 86400 s stays in hours as 24:00:00.
  		if(buildTime > 24 * 3600) {
  			days = buildTime / (3600 * 24);
  			buildTime -= days * 3600 * 24;
  			}
  		costTime = ((days > 0 ? getStringTrimmed("days_" + (days > 1 ? "plural" : "singular")).replace("%1$s", "" + days) + ", " : "") + DateUtils.formatElapsedTime(buildTime)); 
  		
  		int fortBuildingLevel = 0; 
  		try {
  			fortBuildingLevel = Integer.parseInt(buildingLevels[0]);
  			} catch(NumberFormatException e) { }
			// For an unbuilt building, the required fortress level goes into error. Buildings 1
			// and 13 need none, and 2, 3 and 4 need level 1 through the default branch. Building
			// 11 checks buildings 7, 8, 9 and 12 instead of a level.
			if(sLevel.equals("0")) { // can build this item?
				switch(buildingIndex) {
					case 1:
					case 13:
						break;
					case 5: 
						if(fortBuildingLevel < 3) {
							error = 3;
							message = "fort_level_too_low";
							}
						break; 
					case 6: 
						if(fortBuildingLevel < 6) {
							error = 6;
							message = "fort_level_too_low";
							}
						break; 
					case 7:
						if(fortBuildingLevel < 5) {
							error = 5;
							message = "fort_level_too_low";
							}
						break; 
					case 8: 
					case 12:
						if(fortBuildingLevel < 4) {
							error = 4;
							message = "fort_level_too_low";
							}
						break; 
					case 9: 
						if(fortBuildingLevel < 7) {
							error = 7;
							message = "fort_level_too_low";
							}
						break; 
					case 10:
						if(fortBuildingLevel < 2) {
							error = 2;
							message = "fort_level_too_low";
							}
						break; 
					case 11:
						try {
							if(Integer.parseInt(buildingLevels[6]) <= 0 || Integer.parseInt(buildingLevels[7]) <= 0 || Integer.parseInt(buildingLevels[8]) <= 0 || Integer.parseInt(buildingLevels[11]) <= 0) {
								message = "blacksmith_requirements";
								}
							}
						catch(NumberFormatException e) { 
							message = "blacksmith_requirements";
							}
						break;
					default: 
						if(fortBuildingLevel <= 0) {
							error = 1;
							message = "fort_level_too_low";
							}
						break; 
					}
				} 
			else {
				if(item == 4 && (Integer.parseInt(buildingLevels[4]) >= 20)) {
					// the gem mine beyond level 20 needs every other building maxed out
					if(!(hasNoCost(5) && hasNoCost(6) && hasNoCost(7) && hasNoCost(11) && hasNoCost(0) && hasNoCost(1) && 
							hasNoCost(8) && hasNoCost(3) && hasNoCost(10) && hasNoCost(9) && hasNoCost(2) && (Integer.parseInt(buildingLevels[4]) >= 20))) {
						message = "not_all_maxed_out";
						}
					}
				else if(item != 0 && item != 12 && (fortBuildingLevel < Math.min(20, level + 1))) {
					// Any other built building, except the fortress (item 0) and item 12, needs
					// the fortress one level above it, capped at 20. For example, a level 7
					// building with the fortress at 7 reports level 8.
					message = "fort_level_too_low";
					error = level + 1;
					}
				}
  		}
  	else {
  		costTime = "";
  		error = -1;
  		message = "";
  		}
			
	  	// These checks run after the price checks and replace their message. They cover harvesting
	  	// without canHarvest, a busy worker on another building, and a running unit queue in the
	  	// building that makes that unit: items 6, 7 and 8 use queue slots 2, 0 and 1.
	  	if(isHarvesting && !canHarvest()) message = "harvesting_gems";
	  	else if(isBuildingForHarvesting && item == 4 && !canHarvest()) message = "harvesting_gems";
	  	else if(busyWith != 0 && item != 12 && !underConstruction) message = "worker_is_busy";
	  	else if(item == 6 && intValues.get(keyPrefix + "unitsQueue")[2] > 0
	  			|| item == 7 && intValues.get(keyPrefix + "unitsQueue")[0] > 0
	  			|| item == 8 && intValues.get(keyPrefix + "unitsQueue")[1] > 0) message = "creating unit";
	  	
	  	// The title shows the level only for built buildings other than item 12.
	  	if(!sLevel.equals("0") && item != 12) ((TextView)findViewById(R.id.fort_bld_name)).setText(
	  			getStringTrimmed("fort_building_title")
	  			.replace("%1$s", getStringTrimmed("fort_building_name_" + String.format("%02d", buildingIndex)))
	  			.replace("%2$s", sLevel));
	  	else ((TextView)findViewById(R.id.fort_bld_name)).setText(getStringTrimmed("fort_building_name_" + String.format("%02d", buildingIndex)));
	  		
	  	String tochange;
			// The text template is chosen in order: gem harvesting states first, then a running
			// build, then whether the building can be built or improved, judged by cost and
			// message.
			if(item == 12) 
				tochange = (message.equals("") ? getString("fort_building_dialog_text_can_harvest", true) : getString("fort_building_dialog_text_can_not_harvest", true) );
			else if(isBuildingForHarvesting && (item == 4) && underConstruction)    tochange = getString("fort_building_dialog_text_harvesting_gems_and_building", true);
    	else if(isHarvesting && (item == 4))    tochange = getString("fort_building_dialog_text_harvesting_gems", true);
    	else if(isBuildingForHarvesting && (item == 4))    tochange = getString("fort_building_dialog_text_harvesting_gems", true);
    	else if(underConstruction) tochange = getString("fort_building_dialog_text_this_building", true);
			// no cost means there is no higher level
			else tochange = (cost.equals("") ? getString("fort_building_dialog_text_no_higher_level", true) : 
					(!message.equals("") ? 
							(level == 0 ? getString("fort_building_dialog_text_can_not_build", true) : getString("fort_building_dialog_text_can_not_improve", true)) : 
							(level == 0 ? getString("fort_building_dialog_text_can_build", true) : getString("fort_building_dialog_text_can_improve", true))
							)); 
			int[] units = intValues.get("units");
			// nextText describes the next level and is empty when no price remains; it fills %12$s
			// of the capabilities text.
			String nextText = (cost.equals("") ? "" : 
					getString("fort_capabilities_next_" + String.format("%02d", buildingIndex), true)
					.replace("%1$s", "" + (level + 1))
					.replace("%2$s", "" + ((level + 1) * 5))
					.replace("%3$s", "" + intValues.get(keyPrefix + "wood")[2])
					.replace("%4$s", "" + intValues.get(keyPrefix + "stone")[2])
					.replace("%5$s", "0")
					.replace("%6$s", gameData.hourlyProduction[0])
					.replace("%7$s", gameData.hourlyProduction[1]));
			String unitCount = (units != null && units.length > 0 ? "" + units[0] : "0");
			// The capabilities text is filled with levels times 5, 2 and 3, store capacities,
			// hourly rates, the unit count and fixed words. String.replace leaves a template
			// unchanged where a placeholder is absent.
			String capabilities = getString("fort_capabilities_" + String.format("%02d", buildingIndex), true)
					.replace("%1$s", sLevel)
					.replace("%2$s", "" + (level * 5))
					.replace("%3$s", "" + intValues.get(keyPrefix + "wood")[1])
					.replace("%4$s", "" + intValues.get(keyPrefix + "stone")[1])
					.replace("%5$s", stringValues.get(keyPrefix + "perhour")[0])
					.replace("%6$s", stringValues.get(keyPrefix + "perhour")[1])
					.replace("%7$s", stringValues.get(keyPrefix + "perhour")[2])
					.replace("%8$s", "" + (gameData.levelData[0] + 5))
					.replace("%9$s", "gemstone")
					.replace("%10$s", "blacksmith")
					.replace("%11$s", "wall")
					.replace("%12$s", nextText)
					.replace("%13$s", "" + level * 2)
					.replace("%14$s", "" + level * 3)
					.replace("%15$s", unitCount);
			// %1$s = building name %2$s = description %3$s = cost %4$s = time %5$s error message %6$s finish time
  		answer = tochange
    		  	.replace("%1$s", getStringTrimmed("fort_building_name_" + String.format("%02d", buildingIndex)))
    		  	.replace("%2$s", getString("fort_building_description_" + String.format("%02d", buildingIndex), true))
    		  	.replace("%3$s", "" + cost)
    		  	.replace("%4$s", "" + costTime)
    		  	.replace("%7$s", "" + capabilities)
    		 	.replace("%8$s", GameState.formatDateTime(intValues.get(keyPrefix + "buildfinishtime")[0] * 1000L + gameData.timeOffset ));
    	
			// %6$s is the harvest finish for the gem mine while a gem index is set, and the build
			// finish otherwise. Server seconds times 1000 plus timeOffset give local time.
			if(isBuildingForHarvesting && item == 4) {
		  	final String harvestTime = GameState.formatDateTime(intValues.get(keyPrefix + "gemstonefinishtime")[0] * 1000L + gameData.timeOffset );
		  	answer = answer.replace("%6$s",  harvestTime);
		  	}
			else {
		  	answer = answer.replace("%6$s", GameState.formatDateTime(intValues.get(keyPrefix + "buildfinishtime")[0] * 1000L + gameData.timeOffset ));
		  	}
			
	  	if(!message.equals("")) answer = answer.replace("%5$s", getString("fort_building_hindrance_" + message, true).replace("%1$s", "" + error));
	  	((TextView)findViewById(R.id.fort_bld_desc)).setText(answer);
	  	buildSpannedText((TextView)findViewById(R.id.fort_bld_desc));
	  	
			String buttonOneAction = "", buttonOneLabel = "";
  		// Button 1 offers cancel while under construction. When a price remains and nothing
  		// blocks, it offers build, improve or start harvesting. Otherwise, items 10 and 0 get a
  		// shortcut when built and not the busy building. The action strings always carry the
  		// "fortress" prefix.
  		if(underConstruction) {
				buttonOneAction = "fortressbuildstop";
				buttonOneLabel = getStringTrimmed("cancel_build");
				}
  		else if(!cost.equals("") && message.equals("")) {
				if(item == 12) {
  				buttonOneAction = "fortressbuildstart"; 
					buttonOneLabel = getStringTrimmed("start_harvesting").replace("%1$s", "");
					}
				else if(level == 0) { 
  				buttonOneAction = "fortressbuildstart";
					buttonOneLabel = getStringTrimmed("build").replace("%1$s", "");
					}
				else { 
  				buttonOneAction = "fortressbuildstart";
					buttonOneLabel = getStringTrimmed("improve").replace("%1$s", "");
					}
				}
  		else if(item == 10 && level > 0 && busyWith != buildingIndex) { 
				buttonOneAction = "goto_unit_improvement";
				buttonOneLabel = getStringTrimmed("goto_unit_improvement");
				}
  		else if(item == 0 && level > 0 && busyWith != buildingIndex) { 
				buttonOneAction = "goto_knights";
				buttonOneLabel = getStringTrimmed("goto_knights");
				}
  		// Item 12 (index 13) uses the gem start action instead of a build start.
  		if(buttonOneAction.equals("fortressbuildstart") && item == 12) {
  			buttonOneAction = "fortressgemstonestart";
  			}
  		
  		final Button button_1 = (Button)findViewById(R.id.fort_bld_button_1);
  		if(buttonOneAction.equals("")) button_1.setVisibility(View.GONE);
  		else {
  			button_1.setText(buttonOneLabel);
  			buildSpannedText(button_1);
  			button_1.setVisibility(View.VISIBLE);
  			button_1.setOnClickListener( new FortBuildingActionListener(this, level, isBuildingForHarvesting, busyWith, cost, message, underConstruction, isHarvesting, buttonOneAction) );
  			button_1.setTag(R.id.item_index, item);
  			}

  		final Button button_3 = (Button)findViewById(R.id.fort_bld_button_3);
  		String buttonThreeLabel = "", buttonThreeAction = "";
  		// Button 3 appears only on the gem mine. It offers cancel while a harvest runs or a gem
  		// index is set. Otherwise it opens the harvest dialog, provided the mine is built and
  		// either the worker is not on building 5 or canHarvest is true.
  		if(item == 4) {
				if(isHarvesting || isBuildingForHarvesting) {
					buttonThreeAction = "fortressgemstonestop";
					buttonThreeLabel = getStringTrimmed("cancel_harvesting");
					}
				else if(level > 0 && (busyWith == 0 || busyWith != 5 || canHarvest())) {
					buttonThreeAction = "goto_harvesting";
					buttonThreeLabel = getStringTrimmed("goto_harvesting");
					}
  			}
  		if(buttonThreeAction.equals("")) button_3.setVisibility(View.GONE);
  		else {
  			button_3.setText(buttonThreeLabel);
  			buildSpannedText(button_3);
  			button_3.setVisibility(View.VISIBLE);
  			button_3.setOnClickListener( new FortButtonClickListener(this, buttonThreeAction) );
  			button_3.setTag(R.id.item_index, item);
  			}
  		
  		final Button button_2 = (Button)findViewById(R.id.fort_bld_button_2);
  		String buttonTwoAction = "";
  		// Button 2 appears while under construction, as a paid finish, or for an improvable item
  		// 10 or item 0. Its label shows getBuildTimeLeft, which counts in 600-second steps rounded
  		// up.
  		if(!underConstruction && (item != 10 || level <= 0 || cost.equals("") || !message.equals(""))
  				&& (item != 0 || level <= 0 || cost.equals("") || !message.equals(""))) {
  			button_2.setVisibility(View.GONE);
  			}
  		else {
  			if(underConstruction) buttonTwoAction = "finish build paid";
  			else if(item == 10) buttonTwoAction = "goto unit improvement";
  			else if(item == 0) buttonTwoAction = "goto knights";
  			button_2.setText(getStringTrimmed(buttonTwoAction).replace("%1$s", "" + getBuildTimeLeft(item)));
  			buildSpannedText(button_2);
  			button_2.setVisibility(View.VISIBLE);
  			button_2.setTag(R.id.item_index, item);
  			button_2.setOnClickListener( new FortBuildClickListener(this, underConstruction) );
  			}
  		
   		final Button button_4 = (Button)findViewById(R.id.fort_bld_button_4);
  		// Button 4 appears only on the gem mine during a harvest; getBuildTimeLeft(12) reads the
  		// harvest finish.
  		if(!isHarvesting && !isBuildingForHarvesting || (item != 4)) button_4.setVisibility(View.GONE);
  		else {
  			button_4.setText(getStringTrimmed("finish harvesting paid").replace("%1$s", "" + getBuildTimeLeft(12)));
  			buildSpannedText(button_4);
    		button_4.setTag(R.id.item_index, item);
    		button_4.setVisibility(View.VISIBLE);
    		button_4.setOnClickListener(new BuildFinishedListener(this, isHarvesting, isBuildingForHarvesting));
    		}
  		
      // The gem image, the second text, the work bar and the attack images used by other panels
      // are hidden before this panel is shown.
      findViewById(R.id.gemImage).setVisibility(View.GONE);
      findViewById(R.id.fort_bld_desc2).setVisibility(View.GONE);
      findViewById(R.id.fort_bld_button_txt).setVisibility(View.GONE);
      findViewById(R.id.workHoursBar).setVisibility(View.GONE);
      findViewById(R.id.fort_bld_attackimages).setVisibility(View.GONE);
      findViewById(R.id.fort_desc).setVisibility(View.VISIBLE);
  	}
  
    @Override
		public void onPause() {
  	// Stops the periodic refresh, all tool animations and sound output. onResume calls
  	// onGameEvent("init"), which restarts the animations and reposts the refresh.
  	super.onPause();
  	
  	// handlers
  	handler.removeCallbacks(refreshTask);
  	
  	// animations
    if(animatedViews != null) {
    	int length = animatedViews.size();
    	View tempView;
    	for(int i = 0; i < length; i++) {
    		tempView = (View)animatedViews.valueAt(i);
    		if(tempView != null) tempView.clearAnimation();
    		tempView = null;
    		}
    	}
  	
  	// pause media player output
  	if(mediaPlayer != null) mediaPlayer.pause();
  	}

  @Override
  public void onDestroy() {
      // Cancels pending overlay loads, detaches the seek listener and frees the player.
      // altGameState is cleared, so computeTier and showAttackPrepared must not run after this.
      super.onDestroy();
      
      // cancel pending image loads
      if(imageTasks != null) {
    	  ImageLoadTask t;
    	  for(Iterator it = imageTasks.iterator(); it.hasNext(); ) {
    	  	t = (ImageLoadTask)it.next();
    	  	if(t != null) t.cancel(true);
    	  	}
    	  }
      imageTasks = null;

      if(workSeekBar != null) workSeekBar.setOnSeekBarChangeListener(null);
      seekListener = null;
     
      // audio
      if(mediaPlayer != null) {
      	mediaPlayer.stop();
      	try {
      	  mediaPlayer.release();
      		} catch(Exception e) { }
      	}
      
      sfApplication.altGameState = null;
      }
  
  @Override 
  public void onCreate(Bundle savedInstanceState) {
  	// Only the fortress layout is set here. The status bar runnable is posted once, after 2
  	// seconds. The building layout runnable is posted to mainContainer, so it runs from the
  	// message queue after onCreate returns.
  	super.onCreate(savedInstanceState);
  	
  	if(isFortress) setContentView(R.layout.screen_fort);
  	
  	workSeekBar = (SeekBar)findViewById(R.id.workHoursBar);
  	attackClickListener = new FortProgressTaskClickListener(this);
    handler.postDelayed(new FortStatusbarRunnable(this), 2000);
    
    // prepare animations
    toolsAnimation = AnimationUtils.loadAnimation(this, R.anim.tools);
    
    // animatedViews and imageTasks must exist before any slot is drawn or any overlay is loaded.
    animatedViews = new SparseArray(5);
    imageTasks = new ArrayList(); 
    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    if(isFortress) {
    	keyPrefix = "fortress";
    	intValues = gameData.fortressData;
  			stringValues = gameData.actionResults;
  			buildingLevels = stringValues.get(keyPrefix + "buildinglevel");
    	}
    else {
    	keyPrefix = "underworld";
    	intValues = gameData.underworldData;
			stringValues = gameData.underworldStrings;
    	buildingLevels = gameData.underworldStrings.get("underworldbuildinglevel");
    	}
    
    final RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainContainer);
    layout.post(new FortBuildingsLayoutRunnable(this, layout));
  	}  

  @Override
  public void onResume() {
    super.onResume();
    // Cancels the notifications tagged fort0 to fort7 with id 3 before a full refresh.
    for(int i = 0; i < 8; i++) {
    	notificationManager.cancel("fort" + i, 3);
    	}
  	onGameEvent("init");
  	}
  
	@Override
	public void onGameEvent(String screen) {
    // Called with a screen name after server data changes. It reselects the side's maps, finishes
    // an expired build, copies the store capacities and redraws the bars and buttons. It then acts
    // on the screen name and reposts refreshTask.
    super.onGameEvent(screen);
    
    if(isFortress) {
    	if(gameData.hasUnderworld()) findViewById(R.id.fort_goto_underworld).setVisibility(View.VISIBLE);
    	else findViewById(R.id.fort_goto_underworld).setVisibility(View.GONE);
    	}
    
    if(isFortress) {
    	keyPrefix = "fortress";
    	intValues = gameData.fortressData;
  			stringValues = gameData.actionResults;
  			buildingLevels = gameData.actionResults.get(keyPrefix + "buildinglevel");
    	}
    else {
    	keyPrefix = "underworld";
    	intValues = gameData.underworldData;
			stringValues = gameData.underworldStrings;
    	buildingLevels = gameData.underworldStrings.get("underworldbuildinglevel");
    	}
    
    
    // a build whose finish time has passed is finished right away
    if( (!isFortress && isBuildingActive(-1)) || (isFortress && isBuildingBlocked(-1)) ) {
    	// Skipped for the nothing-built screens. Otherwise a build whose end time is no longer in
    	// the future is sent as a finish with cost 0.
    	if(!screen.equals("screen_fort_nothing_built") && !screen.equals("screen_underworld_nothing_built")) {
    		if( !sfApplication.isInFuture( Long.parseLong(stringValues.get(keyPrefix + "buildinprogress")[1]) ) ) {
    			this.startBuilding(Integer.valueOf(stringValues.get(keyPrefix + "buildinprogress")[0]), 0);
    			}
    		}
    	}
    	
    if(isFortress) {
    	// Only index 1, the capacity, is kept.
    	woodInStore = intValues.get(keyPrefix + "woodinstore")[1];
    	stoneInStore = intValues.get(keyPrefix + "stoneinstore")[1];
    	expInStore = intValues.get(keyPrefix + "expinstore")[1];
    	}
    else {
    	soulsInStore = intValues.get(keyPrefix + "soulsinstore")[1];
    	goldInStore = intValues.get(keyPrefix + "goldinstore")[1];
    	glassesInStore = intValues.get(keyPrefix + "glasesinstore")[1];
    	}
    updateResourceBar();
    updateButtons();
    updateUnitButtons();
    
    // The refresh is removed before the branches so that exactly one is queued when this call
    // ends.
    handler.removeCallbacks(refreshTask);
     
    // A plain screen load only restarts the animations; the refresh follows 3 seconds later,
    // below.
    if(screen.equals("init") || screen.equals("screen_fort") || screen.equals("screen_underworld")) {
    	startAnimations();
    	}
		else if(screen.startsWith("screen_fort_gathered") || screen.startsWith("screen_underworld_gathered") || screen.equals("underworld_loaded_timemachine")) {
			// Gather events release the previous sound and play the matching one unless sounds are
			// muted, and a failed create is ignored. Slots are redrawn for every gather event
			// except the time machine one.
			if(!sfApplication.soundsMuted) {
				releasePlayer();
				try {
					if(screen.equals("screen_fort_gathered_1")) {
						mediaPlayer = MediaPlayer.create(this, R.raw.harvest_wood);
						mediaPlayer.start();
						}
					else if(screen.equals("screen_fort_gathered_2")) {
						mediaPlayer = MediaPlayer.create(this, R.raw.harvest_stone);
						mediaPlayer.start();
						}
					else if(screen.equals("screen_fort_gathered_3")) {
						mediaPlayer = MediaPlayer.create(this, R.raw.harvest_exp);
						mediaPlayer.start();
						}
					else if(screen.equals("screen_underworld_gathered_1")) {
						mediaPlayer = MediaPlayer.create(this, R.raw.harvest_gold);
						mediaPlayer.start();
						}
					else if(screen.equals("screen_underworld_gathered_2")) {
						mediaPlayer = MediaPlayer.create(this, R.raw.harvest_souls);
						mediaPlayer.start();
						}
					else if(screen.equals("underworld_loaded_timemachine")) {
						mediaPlayer = MediaPlayer.create(this, R.raw.drink);
						mediaPlayer.start();
						}
					} 
				catch(Exception e) { }
				}
    	if(!screen.equals("underworld_loaded_timemachine")) {
    		updateAllSlots();
    		}
			} 
    else if(screen.equals("screen_fort_building") || screen.equals("screen_underworld_building")) {
    	updateAllSlots();
    	startAnimations();
    	} 
    else if(screen.equals("screen_fort_upgradeknights")) {
    	hideDesc();
    	updateAllSlots();
    	} 
    else if(screen.equals("screen_fort_built") || screen.equals("screen_fort_gemmed")
    		|| screen.equals("screen_underworld_built")) {
  // After a build event, the overlay of pendingBuilding is reloaded from its new level. Index 13
  // on the fortress is skipped, because buildingOrder has no 13 and indexOf would return -1.
  if(pendingBuilding >= 0) {
  	if(!isFortress || (pendingBuilding != 13)) {
  		int index = Arrays.asList(buildingOrder).indexOf(pendingBuilding);
			ViewGroup mainContainer = (ViewGroup)findViewById(R.id.mainContainer);
			View slotGroup = mainContainer.getChildAt(index);
			ImageView overlay = (ImageView)slotGroup.findViewById(R.id.bld_image);
			int slotLevel = Integer.valueOf(buildingLevels[pendingBuilding - 1]);
			loadOverlay(overlay, pendingBuilding, slotLevel);
  		}
  	pendingBuilding = -1;
    }
    
  // show gem
  releasePlayer();
  if(screen.equals("screen_fort_gemmed")) {
  	// gemstoneSlot holds the found gem at [0]. Indexes 15 and above read the extra tables, so 17
  	// reads entry 2 of extraGemImagePaths and extraGemTexts.
  	int gemIndex[] = intValues.get("gemstoneSlot");
  	if(gemIndex != null) {
  		final ImageView gemImage = (ImageView)findViewById(R.id.gemImage);
  		gemImage.setVisibility(View.VISIBLE);
  		
  		String[] attacks = gameData.gemImagePaths;
  		String[][] attackTexts = gameData.gemTexts;
  		int item = gemIndex[0];
  		if(item >= 15) {
    		attacks = gameData.extraGemImagePaths;
    		attackTexts = gameData.extraGemTexts;
  			item -= 15;
  			}
  		
  		ImageLoadTask task = new ImageLoadTask();
    	task.setImageView((ImageView)findViewById(R.id.gemImage));
    	task.slotIndex = gemIndex[0];
    	task.displayMode = 2;
    	task.execute(attacks[item]);
    	
    	((TextView)findViewById(R.id.fort_bld_name)).setText(attackTexts[item][0]);
    	// Text column 2 is preferred over column 1; column 0 is the title.
    	if(!attackTexts[item][2].equals("")) ((TextView)findViewById(R.id.fort_bld_desc)).setText(attackTexts[item][2]);
    	else if(!attackTexts[item][1].equals("")) ((TextView)findViewById(R.id.fort_bld_desc)).setText(attackTexts[item][1]);
    	
  		findViewById(R.id.fort_bld_button_4).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_3).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_2).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_1).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_txt).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_attackimages).setVisibility(View.GONE);
  		findViewById(R.id.fort_desc).setVisibility(View.VISIBLE);
  		}
  	// The key is removed so that the gem is shown only once.
  	intValues.remove("gemstoneSlot");
  	
  	if(!sfApplication.soundsMuted) {
  		this.mediaPlayer = MediaPlayer.create(this, R.raw.harvest_gem_found);
  		this.mediaPlayer.start(); 
  		}

  	}
  else if(!sfApplication.soundsMuted) {
		// Build events without a gem play the finish sound instead.
		this.mediaPlayer = MediaPlayer.create(this, R.raw.building_finish);
		this.mediaPlayer.start(); 
  	}
    
    updateAllSlots();
    startAnimations();
			}
    else if(screen.equals("screen_fort_upgradedunit") || screen.equals("screen_underworld_upgradedunit")) {
    	showUnitImprovements(pendingUnitUpgrade);
    	pendingUnitUpgrade = -1;
    	updateAllSlots();
			} 
    else if(screen.equals("screen_fort_attackprepared")) {
    	showAttackPrepared();
    	} 
    else if(screen.equals("screen_fort_builtunit")) {
    	hideDesc();
    	updateAllSlots();
    	}
    // Non-plain events refresh at once; plain screen loads refresh after 3 seconds.
    if(!screen.equals("init") && !screen.equals("screen_fort") && !screen.equals("screen_underworld")) {
    	handler.post(refreshTask);
    	}
    else handler.postDelayed(refreshTask, 3000); // delayed on a plain screen load
    	
    // A server message stored under "actionResult" is shown once and then removed.
    if(this.stringValues.get("actionResult") != null) {
      Toast.makeText(this, this.stringValues.get("actionResult")[0], Toast.LENGTH_SHORT).show();
      this.stringValues.remove("actionResult");
    }
    
  }
	
	/**
	 * Builds one line: mushrooms, gold (gameData.expireAt divided by 100), and current/capacity
	 * wood and stone for the current side. The angle-bracket names are markers processed by
	 * buildSpannedText.
	 */
	protected void updateResourceBar() {
			((TextView)findViewById(R.id.fort_resources)).setText(
					sfApplication.grouped.format(gameData.gemAmount) + "<mushroom> " + 
					sfApplication.grouped.format(gameData.expireAt / 100) + "<gold> " + 
					sfApplication.grouped.format(intValues.get(keyPrefix + "wood")[0]) + "/" + 
					sfApplication.grouped.format(intValues.get(keyPrefix + "wood")[1]) + "<wood> " + 
					sfApplication.grouped.format(intValues.get(keyPrefix + "stone")[0]) + "/" + 
					sfApplication.grouped.format(intValues.get(keyPrefix + "stone")[1]) + "<stone>");
			buildSpannedText((TextView)findViewById(R.id.fort_resources));
		}

	/**
	 * isBuildingBlocked and isBuildingActive call each other in one direction only for each side.
	 * On the fortress both end in isFortressUpgradeRunning; otherwise both end in isEnabledAt, so
	 * neither recurses.
	 */
	private boolean isBuildingBlocked(int index) {
		return (!isFortress ? isBuildingActive(index) : gameData.isFortressUpgradeRunning(index));
		}
	
	protected final boolean isBuildingActive(int index) {
		return (isFortress ? isBuildingBlocked(index) : gameData.isEnabledAt(index));
		}
	
	/**
	 * The gem mine button stays hidden until building 5 exists, and is greyed and disabled while
	 * building 5 is the busy building. The blacksmith button follows the same pattern for building
	 * 11, always read from the fortress levels.
	 */
	protected void updateButtons() {
    // gem mine button
    ImageView button = (ImageView)findViewById(R.id.fort_gems_btn);
    if(buildingLevels[4].equals("0"))  button.setVisibility(View.GONE);
    else {
    	if( stringValues.get(keyPrefix + "buildinprogress")[0].equals("5")) {
      	button.setImageResource(R.drawable.btn_fort_gems_grey);
      	button.setVisibility(View.VISIBLE);
      	button.setEnabled(false);
      	}
    	else {
      	button.setVisibility(View.VISIBLE);
      	button.setImageResource(R.drawable.btn_fort_gems);
      	button.setEnabled(true);
      	}
    	}
    
    // blacksmith button
    button = (ImageView)findViewById(R.id.fort_blacksmith_btn);
    if( gameData.actionResults.get("fortressbuildinglevel")[10].equals("0"))  button.setVisibility(View.GONE);
    else if(isBuildingBlocked(11)) {
    	button.setVisibility(View.VISIBLE);
    	button.setImageResource(R.drawable.btn_fort_blacksmith_grey);
    	button.setEnabled(false);
    	}
    else {
    	button.setVisibility(View.VISIBLE);
    	button.setEnabled(true);
    	button.setImageResource(R.drawable.btn_fort_blacksmith);
    	}
	}
	
	/**
	 * True only while building index 13 is in progress and its end time is still in the future.
	 */
	protected boolean isHarvestingGems() {
		return ( ( stringValues.get(keyPrefix + "buildinprogress")[0].equals("13") ) && 
				sfApplication.isInFuture( Long.parseLong(stringValues.get(keyPrefix + "buildinprogress")[1])) );
		}
	
	private void releasePlayer() {
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void startBuilding(final int buildingIndex, final int cost) {
  	// Sends the same request as a paid finish. onGameEvent calls it with cost 0 once the end has
  	// passed.
  	this.pendingBuilding = buildingIndex;
  	showDialog(0);
  	final ServerTask task = new ServerTask(this);
  	final int idx = (this.isFortress ? 0 : 1);
  	task.execute(new Integer[]{1008, buildingIndex, cost, idx});
  	}
	
	public void hideDesc(View v) {
  	hideDesc();
  	}

  public void hideDesc() {
  	final View v = findViewById(R.id.fort_desc);
  	v.setVisibility(View.GONE);
  	}
  
  public void hideImprove(View v) {
  	hideImprove();
  	}

  private void hideImprove() {
  	final View v = findViewById(R.id.fort_improve);
  	v.setVisibility(View.GONE);
  	}
  
  public void clickGems(View v) {
  	// Opens the gem mine (5) while a harvest runs or a gem index is set, and otherwise the harvest
  	// dialog (13). Each click handler here also toggles the status bar.
  	showBuildingDialog(isHarvestingGems() || intValues.get(keyPrefix + "gemstoneindex")[0] != 0 ? 5 : 13);
  	handleFortStatusbar(findViewById(R.id.fort_statusbar));
  	}
  
  public void clickAttack(View v) {
  	startAttack(false);
  	handleFortStatusbar(findViewById(R.id.fort_statusbar));
  	}
  
  public void clickKnightsHall(View v) {
  	showKnightsHall();
  	handleFortStatusbar(findViewById(R.id.fort_statusbar));
  	}
  
  public void goto_underworld(View v) {
  	// Starts the underworld activity by intent action, only when the player has an underworld.
  	if(gameData.hasUnderworld()) {
  		showDialog(0);
  		startActivity(new Intent("com.ralletro.shakesfidgetclassic.UNDERWORLD"));
  		}
  	}
  
  private boolean canHarvest() {
		// Requires gem mine level 25 or more and a server version of at least 1625.
		return (Integer.parseInt(buildingLevels[4]) >= 25 && this.gameData.serverVersion >= 1625);
		}

  private void showKnightsHall() {
  	// Requires at least four cost entries: wood is [2] and stone is [3].
  	if(gameData.knightsUpgradeCost == null || gameData.knightsUpgradeCost.length < 4) return;
  	int needWood = gameData.knightsUpgradeCost[2];
  	int needStone = gameData.knightsUpgradeCost[3];
  	// A bonus exists while any wood or stone is still asked. It can be raised while the group
  	// bonus is below the fortress level; a fortress level that does not parse leaves this false.
  	boolean hasBonus = (needWood > 0 || needStone > 0 ? true : false);
  	boolean hasBetterBonus = false;
  	try {
  		hasBetterBonus = ( intValues.get(keyPrefix + "groupbonus")[0] < Integer.parseInt(buildingLevels[0]) ); 
  		} catch(NumberFormatException e) { }
  	boolean canAffordBonus = (intValues.get(keyPrefix + "wood")[0] >= needWood && 
  			intValues.get(keyPrefix + "stone")[0] >= needStone );
  	String answer = "";
		if(hasBonus) {
			if(hasBetterBonus) answer = getString("knights text can improve", true);
			else answer = getString("knights text fort level too low", true);
			}
		else answer = getString("knights text maxed out", true);
		
		// Shortfalls are wrapped in red markers: needing 500 wood while holding 300 shows
		// <red>500</red>.
		if(intValues.get(keyPrefix + "wood")[0] < needWood) answer = answer.replace("%1$s", "<red>" + needWood + "</red>");
  		else answer = answer.replace("%1$s", "" + needWood);
		
		if(intValues.get(keyPrefix + "stone")[0] < needStone) answer = answer.replace("%2$s", "<red>" + needStone + "</red>");
		else answer = answer.replace("%2$s", "" + needStone);
 
    answer = answer.replace("%3$s", "" + intValues.get(keyPrefix + "groupbonus")[0]);
    if(gameData.inGroup) {
  		answer = answer.replace("%4$s", getStringTrimmed("knights guild level").replace("%1$s", gameData.guildLevel) );
			}
		else answer = answer.replace("%4$s", getStringTrimmed("knights no guild hint") );
    // %5$s is the next bonus, the current one plus 1, so a bonus of 4 shows 5; the integer
    // addition happens before the string concatenation.
    answer = answer.replace("%5$s", intValues.get(keyPrefix + "groupbonus")[0] + 1 + "" );
  	
  	((TextView)findViewById(R.id.fort_bld_name)).setText(getStringTrimmed("knights title"));
  	((TextView)findViewById(R.id.fort_bld_desc)).setText(answer);
		buildSpannedText((TextView)findViewById(R.id.fort_bld_desc));
  	
		// implement buttons
		if(!hasBonus || !hasBetterBonus || !canAffordBonus) findViewById(R.id.fort_bld_button_2).setVisibility(View.GONE);
		else {
			((TextView)findViewById(R.id.fort_bld_button_2)).setText(getStringTrimmed("improve").replace("%1$s", ""));
			// The improve button appears only when a bonus exists, the fortress allows more, and
			// both resources suffice.
			findViewById(R.id.fort_bld_button_2).setOnClickListener(new FortDialogTaskClickListener(this));
			findViewById(R.id.fort_bld_button_2).setVisibility(View.VISIBLE);
			}
		findViewById(R.id.fort_bld_button_1).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_button_3).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_button_4).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_button_txt).setVisibility(View.GONE);
		findViewById(R.id.gemImage).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_desc2).setVisibility(View.GONE);
		findViewById(R.id.workHoursBar).setVisibility(View.GONE);
  	findViewById(R.id.fort_bld_attackimages).setVisibility(View.GONE);
		findViewById(R.id.fort_desc).setVisibility(View.VISIBLE);
  	}
  
  private void startAttack(final boolean free) {
  	// No request is sent without our own soldiers. Otherwise request 1011 carries 1 for a free
  	// attack and 0 for any other.
  	if(intValues.get(keyPrefix + "unitsCount")[0] == 0) {
  		Toast.makeText(this, getErrorText("no_soldiers", "fort"), Toast.LENGTH_SHORT).show();
  		return;
  		}
  	showDialog(0);
  	final ServerTask task = new ServerTask(this);
  	task.execute(new Integer[]{1011, free ? 1 : 0});
  	}
  
  private void showAttackPrepared() {
   	// Shows the opponent held in sfApplication.altGameState, and units is the opponent's unit
   	// array. The level sums cover the first 11 building entries of each side, skipping entries
   	// that do not parse.
   	GameState arm = sfApplication.altGameState;

    int[] units = arm.fortressData.get("units");
    int upgEnemy = 0, upgMe = 0;
  	for(int i = 0; i < 11; i++) {
  		try {
  			upgEnemy += Integer.parseInt(arm.actionResults.get("fortressbuildinglevel")[i]);
  			} catch(NumberFormatException e) { };
  		try {
  			upgMe += Integer.parseInt(buildingLevels[i]);
  			} catch(NumberFormatException e) { };
  		}

  	TextView desc = (TextView)findViewById(R.id.fort_bld_desc);
  	desc.setVisibility(View.VISIBLE);
  	
  	// first line is the title, the rest the description
  	String[] replace = getString("fort_attack_player_label", true).split("\\n", 2);
  	((TextView)findViewById(R.id.fort_bld_name)).setText(replace[0]);
		buildSpannedText((TextView)findViewById(R.id.fort_bld_name));
  	
  	// The label text must contain a line break: the part before it is the title, and the rest is
  	// the body template.
  	desc.setText(replace[1]
  			.replace("%1$s", arm.lookAtName)
  			.replace("%2$s", "" + arm.levelData[0])
  			.replace("%3$s", "" + upgEnemy)
  			.replace("%4$s", arm.actionResults.get("fortressOtherRank")[0])
  			.replace("%5$s", stringValues.get(keyPrefix + "Ranks")[2])
  			.replace("%6$s", "" + upgMe)
  			.replace("%7$s", sfApplication.grouped.format(arm.fortressData.get("fortresswood")[0]))
  			.replace("%8$s", sfApplication.grouped.format(arm.fortressData.get("fortressstone")[0]))
  			.replace("%9$s", "")
  			);
  	buildSpannedText(desc);
  	
  	final ViewGroup imageView = (ViewGroup)findViewById(R.id.fort_bld_attackimages);
  	imageView.setVisibility(View.VISIBLE);
  	String replacementText = getStringTrimmed("own_fort_attack_unit_label");
  	if(!replacementText.equals("")) replacementText = replacementText.replace("(", "\n(");
  	
  	// The three tiles are children 0, 1 and 2 of fort_bld_attackimages. Each tile gets its own
  	// ImageLoadTask that draws into the label's background.
  	TextView ourLabel = (TextView)imageView.getChildAt(0);
  	ImageLoadTask task = new ImageLoadTask();
  	task.setBackgroundTarget(ourLabel);
  	// Wall tile: opponent building 12 at level 0 uses image 0. Otherwise the image is its level
  	// plus 739, or image 0 when the level does not parse.
  	if( arm.actionResults.get("fortressbuildinglevel")[11].equals("0")) {
    	ourLabel.setText("");
    	task.execute(GameState.monsterImagePath(0));
  		} 
  	else {
    	ourLabel.setText(replacementText
    			.replace("%1$s", getStringTrimmed("fort_building_name_12"))
    			.replace("%2$s", "" + units[0])
  				);
    	try {
        task.execute(GameState.monsterImagePath(Integer.parseInt(arm.actionResults.get("fortressbuildinglevel")[11])+739));
    		} 
  	  catch(NumberFormatException e) { task.execute(GameState.monsterImagePath(0)); }
  		}
  	
  	TextView workerIcon = (TextView)imageView.getChildAt(1);
  	task = new ImageLoadTask();
  	task.setBackgroundTarget(workerIcon);
  	// The second and third tiles show only when the opponent's unit counts at [2] and [1] are
  	// non-zero. Their images step above 40 and above 120 units, so 50 units pick the middle image.
  	if( arm.fortressData.get("fortressunitsCount")[2] == 0) {
    	workerIcon.setText("");
    	task.execute(GameState.monsterImagePath( 0 ));
  		} 
  	else {
    	workerIcon.setText(replacementText
    			.replace("%1$s", getStringTrimmed("units_3" + (arm.fortressData.get("fortressunitsCount")[2] > 1 ? "_plural" : "_singular"))
    							.replace("%1$s",  arm.fortressData.get("fortressunitsCount")[2] + "") )
    			.replace("%2$s", "" + ( units[3] ))
    			);
    	// image depends on the unit count
  		task.execute(GameState.monsterImagePath( units[3] > 120 ? 732 : ( units[3] > 40 ? 731 : 730 ) ));
  		} 
  	
  	ourLabel = (TextView)imageView.getChildAt(2);
  	task = new ImageLoadTask();
  	task.setBackgroundTarget(ourLabel);
  	if( arm.fortressData.get("fortressunitsCount")[1] == 0) {
    	ourLabel.setText("");
    	task.execute(GameState.monsterImagePath( 0 ));
  		} 
  	else {
    	ourLabel.setText(replacementText
    			.replace("%1$s", getStringTrimmed("unit_name_2"))
    			.replace("%2$s", "" + ( units[2] ))
    			);
    	// image depends on the unit count
  		task.execute(GameState.monsterImagePath( units[2] > 120 ? 722 : ( units[2] > 40 ? 721 : 720 ) ));
  		} 
  	
        if (seekListener == null) {
            seekListener = new FortBuildSeekBarListener(this, (byte) 0);
            workSeekBar.setOnSeekBarChangeListener(seekListener);
        }
        seekListener.configure(1, getStringTrimmed("fort_attack_soldiers_label"), "ATTACK", unitBarColors());
        // The bar runs up to our own unit count and starts at 1. A bar already at 1 calls no
        // listener, so the hint is made here.
        workSeekBar.setMax(intValues.get(keyPrefix + "unitsCount")[0]);
        workSeekBar.setProgress(1);
        seekListener.onProgressChanged(workSeekBar, workSeekBar.getProgress(), false);
    
        // Button 1 rerolls the enemy through FortToggleClickListener; button 2 attacks with the
        // listener built in onCreate.
        Button button = (Button)findViewById(R.id.fort_bld_button_1);
        button.setVisibility(View.VISIBLE);
        button.setText(getStringTrimmed("fort reroll enemy new"));
        button.setOnClickListener(new FortToggleClickListener(this));
		buildSpannedText(button);
  	button = (Button)findViewById(R.id.fort_bld_button_2);
  	button.setVisibility(View.VISIBLE);
  	button.setText(getStringTrimmed("fort_attack_now"));
  	button.setOnClickListener(attackClickListener);
  	findViewById(R.id.fort_bld_button_3).setVisibility(View.GONE);
  	findViewById(R.id.fort_bld_button_4).setVisibility(View.GONE);
  	findViewById(R.id.gemImage).setVisibility(View.GONE);
  	findViewById(R.id.fort_bld_desc2).setVisibility(View.VISIBLE);
  	findViewById(R.id.workHoursBar).setVisibility(View.VISIBLE);
  	findViewById(R.id.fort_desc).setVisibility(View.VISIBLE);
  	findViewById(R.id.fort_bld_button_txt).setVisibility(View.VISIBLE);
  	}
  
  public void clickBlacksmith(View v) {
  	applyUnitUpgrade();
  	handleFortStatusbar(findViewById(R.id.fort_statusbar));
  	}
  
  public final void applyUnitUpgrade() {
  	showUnitImprovements(pendingUnitUpgrade);
  	}
 
  public void clickUnit1(View v) {
  	showUnitDialog(0);
  	}
  
  public void clickUnit2(View v) {
  	showUnitDialog(1);
  	}
  
  public void clickUnit3(View v) {
  	showUnitDialog(2);
  	}
  
  public final int getGoldCapacity() {
  	// Returns the gold capacity with the bonus, floored: 10000 with a goldBonus of 500 gives
  	// 10500. It uses goldInStore from the last underworld event.
  	float capacity = goldInStore;
		return (int)(Math.round(Math.floor(sfApplication.gameState.goldBonus > 0 ? capacity * (1.0f + sfApplication.gameState.goldBonus / 10000f) : capacity)));
		}
  
  public final int getBuildTimeLeft(int index) {
  	// Returns the remaining time in 600-second units, rounded up: 1300 seconds give 3, and a
  	// finished or different building gives 0. index is zero-based, and index 12 with a gem index
  	// set reads the harvest finish.
  	long buildTime = 0;
  	if(isFortress && index == 12 && intValues.get(keyPrefix + "gemstoneindex")[0] != 0) {
  		buildTime = intValues.get(keyPrefix + "gemstonefinishtime")[0] - ((System.currentTimeMillis() - gameData.timeOffset) / 1000);
			}
  	else if(intValues.get(keyPrefix + "buildindex")[0] == index + 1) { // +1!
  		buildTime = intValues.get(keyPrefix + "buildfinishtime")[0] - ((System.currentTimeMillis() - gameData.timeOffset) / 1000);
  		}
  	return buildTime > 0 ? (int)Math.ceil(buildTime / 600f) : 0;
  	}
  
  public void clickedBuilding(View v) {
  	// The slot index is the item_index tag on the parent of the clicked view.
  	Integer index = (Integer)((View)v.getParent()).getTag(R.id.item_index);
  	if(selectedBuilding == index || isBuildingBlocked(index)) {
  		selectedBuilding = -1;
  		} 
  	// a first click on a producing building collects its resources
  	else {
  		// A first click on the wood building collects what fits: 300 produced with 900 of 1000
  		// stored sends 100. Collection goes through startUnitUpgrade with the zero-based resource
  		// number. A full store shows a toast and falls through to the dialog.
  		if( index == 3 && (getAmount("wood", 0, false) > 0) ) {
  			if(intValues.get(keyPrefix + "wood")[1] > (intValues.get(keyPrefix + "wood"))[0] ) {
	  			startUnitUpgrade(0, Math.min((int)getAmount("wood", 0, false), 
	  				intValues.get(keyPrefix + "wood")[1] - intValues.get(keyPrefix + "wood")[0] ));
	      	selectedBuilding = index;
	  			return;
  				} else { 
  					Toast.makeText(this, getString("floating_text_wood_storage_full", false), Toast.LENGTH_LONG).show();
  					}
  			}
  		else if( index.equals(4) && (getAmount("stone", 1, false) > 0) ) {
  			if(intValues.get(keyPrefix + "stone")[1] > (intValues.get(keyPrefix + "stone"))[0] ) {
  				startUnitUpgrade(1, Math.min((int)getAmount("stone", 1, false), 
  	  				(intValues.get(keyPrefix + "stone")[1] - intValues.get(keyPrefix + "stone")[0])));
  	    	selectedBuilding = index;
  				return;
    				} else { 
    					Toast.makeText(this, getString("floating_text_stone_storage_full", false), Toast.LENGTH_LONG).show();
    					}
  			}
  		else if( index.equals(6) && (getAmount("exp", 2, false) > 0) ) {
  			// Exp is collected in full, with no capacity check.
  			startUnitUpgrade(2, ((int)getAmount("exp", 2, false)));
  	    selectedBuilding = index;
  			return;
  			}
  		}
  	showBuildingDialog(index);
  	}
  
  protected void updateUnitButtons() {
	  	// Draws three unit buttons, the children of fort_unit_btns. Unit type i reads units[i+1]
	  	// for its strength and reads the count, queue and time arrays at index i.
	  	final ViewGroup rForm = (ViewGroup)findViewById(R.id.fort_unit_btns);
	  	for(int i = 0; i < 3; i++) {
	    	final ViewGroup childGroup = (ViewGroup)rForm.getChildAt(i);
	  		int[] units = intValues.get("units");
	  		
	  		// building that produces this unit
	  		int unitIdx = (i == 0) ? 7 : (i == 1) ? 8 : 6;
	  		
	    	for(int j = 0; j < 3; j++) {
	    		// Background level 1 covers up to 40 units, 2 covers 41 to 120, and 3 covers more
	    		// than 120.
	    		if( (units[i+1] > 120 && j == 2) || (units[i+1] > 40 && units[i+1] <= 120 && j == 1) || 
	    				(units[i+1] <= 40 && (j == 0)) ) {
	    			childGroup.getBackground().setLevel(1 + j);
	    			}
	    		childGroup.setVisibility(View.VISIBLE);
	    		}
	    	
	    	// units per building level
	    	final int unitTimes = (i==0 ? 3 : i);
	    	
	    	// With a queue running, the bar shows 100 minus the elapsed percentage that
	    	// fractionBetween gives for the queue's start and finish, clamped to 0 to 100. %3$s is
	    	// the unit limit: 3, 1 or 2 per level of building index 7, 8 or 6, so level 4 gives 12
	    	// for the first type.
	    	if(childGroup.getVisibility() == View.VISIBLE) {
	  		   ProgressBar progress = (ProgressBar)childGroup.getChildAt(0);
	  		   
	  		   if(intValues.get(keyPrefix + "unitsQueue")[i] > 0) {
	  		     progress.setMax(100);
	  		     progress.setProgress( 100 - sfApplication.clamp(Math.round( sfApplication.fractionBetween( 
	  		  	  (long)intValues.get(keyPrefix + "unitsQueueStarttime")[i], 
	  		  	  (long)intValues.get(keyPrefix + "unitsQueueFinishtime")[i]) * 100), 0, 100));
	  			 progress.setVisibility(View.VISIBLE);
	  			 unitProgressBars[i] = progress;
	  		     }
	  		   else {
	  			 progress.setVisibility(View.GONE);
		    	   unitProgressBars[i] = null;
	  			 }
	  	  
	  		   ((TextView)childGroup.getChildAt(1)).setText(
	  				   getStringTrimmed("unit create button")
	  				   .replace("%1$s", units[i+1] + "")
	  				   .replace("%2$s", intValues.get(keyPrefix + "unitsCount")[i] + "")
	  				   .replace("%3$s", unitTimes * Integer.parseInt(buildingLevels[unitIdx]) + "")
	  				   );
			 } 
	    	}
	  	
		final Button button = (Button)findViewById(R.id.fort_button_attack);
    // The attack button needs building index 7 built. The knights hall button needs a fortress
    // level and is hidden while building 1 is in progress.
    if(!buildingLevels[7].equals("0")) button.setVisibility(View.VISIBLE);
    else button.setVisibility(View.GONE);
     
		if(Integer.parseInt(buildingLevels[0]) <= 0 || Integer.parseInt(stringValues.get(keyPrefix + "buildinprogress")[0]) == 1) {
			findViewById(R.id.fort_button_knights_hall).setVisibility(View.GONE);
			} else findViewById(R.id.fort_button_knights_hall).setVisibility(View.VISIBLE);
		
	  }
  
  public void handleFortStatusbar(View v) {
		// Toggles the overflow by the item_locked tag: 0 expands and stores 1, while 1 or no tag
		// at all collapses and stores 0. Click handlers call this after opening a panel, so each
		// click flips the bar.
		if(v.getTag(R.id.item_locked) != null && (Integer)v.getTag(R.id.item_locked) == 0) {
			ImageView scrollArrow = (ImageView)findViewById(R.id.fort_scrollpfeil);
			scrollArrow.setImageLevel(1);
			findViewById(R.id.fort_statusbar_overflow).setVisibility(View.VISIBLE);
			v.setTag(R.id.item_locked, 1);
			}
		else {
			ImageView scrollArrow = (ImageView)findViewById(R.id.fort_scrollpfeil);
			scrollArrow.setImageLevel(0);
			findViewById(R.id.fort_statusbar_overflow).setVisibility(View.GONE);
			v.setTag(R.id.item_locked, 0);
			}
		}
  
  protected void showUnitImprovements(int previousTurn) {
  	// Builds the blacksmith panel for the three unit types from gameData.buildingCosts rows:
  	// column 0 is shown, and columns 1 and 2 are compared with wood and stone. A missing row logs
  	// an error and returns before the panel is shown.
  	int wood = intValues.get(keyPrefix + "wood")[0];
  	int stone = intValues.get(keyPrefix + "stone")[0];
  	int blacksmithLevel = Integer.parseInt(buildingLevels[10]);
  	int[] units_upgrade = intValues.get(keyPrefix + "unitsUpgrade");
  	int[] units = intValues.get("units");
	  	
  		for(int i = 0; i < 3; i++) {
  			int werte[];
        	try { 
        		werte = gameData.buildingCosts[i];
  			} catch(Exception e) {
  				Log.e("SF", "no fortressUnitUpgradePrices!");
  				return;  
  				}
  			
  			boolean maxedOut = (werte[1] == 0 && werte[2] == 0);
  			// Upgrades may go up to the blacksmith level, or up to 25 once the blacksmith is at
  			// 20. Blacksmith 12 with upgrade 12 cannot; blacksmith 20 with upgrade 22 can.
  			boolean canHandle = (blacksmithLevel >= 20 && units_upgrade[i] < 25) || units_upgrade[i] < blacksmithLevel;
  			boolean costs = (werte[1] <= wood && werte[2] <= stone);
  			
  			// Button and label ids are looked up by name, for example fort_improve_unit0_button
  			// and fort_improve_unit0.
  			if(!maxedOut && canHandle && costs) findViewById(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:id/"+"fort_improve_unit"+i+"_button", null, null)).setVisibility(View.VISIBLE);
    			else findViewById(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:id/"+"fort_improve_unit"+i+"_button", null, null)).setVisibility(View.GONE);
    		
  			String ueberall = maxedOut ? getString("improve_units_label_maxed_out", true)
  					: !canHandle ? getString("improve_units_label_blacksmith_too_low", true)
  					: !costs ? getString("improve_units_label_too_expensive", true)
  					: getString("improve_units_label_can_improve", true);
  			TextView label = (TextView)findViewById(getResources().getIdentifier("com.ralletro.shakesfidgetclassic:id/"+"fort_improve_unit"+i, null, null));
  			label.setText(ueberall
  	    				.replace("%1$s", getStringTrimmed("unit_name_"+(i+1)))
  	    				.replace("%2$s", units[i+1]+"")
  	    				.replace("%3$s", sfApplication.grouped.format(werte[0]))
  	    				.replace("%4$s", sfApplication.grouped.format(werte[1]))
  	    				.replace("%5$s", sfApplication.grouped.format(werte[2]))
  	    				.replace("%6$s", "" + (blacksmithLevel + 1))
  	    				);
  			buildSpannedText(label);
   			}
    	
   	hideDesc();
   	findViewById(R.id.fort_improve).setVisibility(View.VISIBLE);
  	}
  
	private boolean hasNoCost(int i) {
		// A building counts as maxed out when it has no price row, or when gold, wood and stone
		// are all 0.
		return gameData.buildingLevels2 == null ? true : 
			(i >= gameData.buildingLevels2.length ? true : (
		  (gameData.buildingLevels2[i][1] == 0 && gameData.buildingLevels2[i][2] == 0 && gameData.buildingLevels2[i][3] == 0)
	  				));
		}

	@Override
    public void onBackPressed() {  
        // Back closes the description panel first, then the improvement panel, and only after that
        // leaves the screen.
        if(findViewById(R.id.fort_desc).getVisibility() == View.VISIBLE) {  
        	findViewById(R.id.fort_desc).setVisibility(View.GONE);
        	}
        else if(findViewById(R.id.fort_improve).getVisibility() == View.VISIBLE) {  
        	findViewById(R.id.fort_improve).setVisibility(View.GONE);
        	}
        else super.onBackPressed();
	}  
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Gaining focus restarts the tool animations; losing it clears them the same way onPause
		// does.
		if(hasFocus) startAnimations();
		else if(animatedViews != null) {
    	int length = animatedViews.size();
    	View tempView;
    	for(int i = 0; i < length; i++) {
    		tempView = (View)animatedViews.valueAt(i);
    		if(tempView != null) tempView.clearAnimation();
    		tempView = null;
    		}
    	}
		}
	
	@Override
	public void reload() {
		// Sends request 1002 after showing dialog 0.
		showDialog(0);
		new ServerTask(this).execute(new Integer[]{1002});
		}
	
	private void startAnimations() {
    // Restarts the shared animation on every tracked view unless animations are switched off;
    // clearing first makes each view start from the beginning.
    if(toolsAnimation != null && !sfApplication.animationsOff && animatedViews != null) {
    	int length = animatedViews.size();
    	View tempView;
    	for(int i = 0; i < length; i++) {
    		tempView = (View)animatedViews.valueAt(i);
    		if(tempView != null) {
    			tempView.clearAnimation();
    			tempView.startAnimation(toolsAnimation);
    			}
    		tempView = null;
    		}
    	}
		}
	
	private void showUnitDialog(final int unitIndex) {
  	// building that produces this unit
  	int unitDepartment = (unitIndex == 0) ? 7 : (unitIndex == 1) ? 8 : 6;
  	// Units per building level: 3 for type 0, 1 for type 1, and 2 for type 2.
  	int units = 2;
    if(unitIndex == 0) units = 3;
    else if(unitIndex == 1) units = 1;
    int unitCount = 0;
    // A level that does not parse counts as 0 units.
    try { unitCount = units * Integer.parseInt(buildingLevels[unitDepartment]); } catch(NumberFormatException e) { }
    // building not built yet: show the building dialog instead
    if(unitCount <= 0) showBuildingDialog(unitDepartment);
    // unit dialog
  	else {
  		findViewById(R.id.gemImage).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_1).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_txt).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_3).setVisibility(View.GONE);
  		findViewById(R.id.fort_bld_button_4).setVisibility(View.GONE);
  		
  		// toBuy is the free room: level 4 for type 0 gives 12, and with 9 owned and 2 queued, 1
  		// remains.
  		int toBuy = unitCount - intValues.get(keyPrefix + "unitsCount")[unitIndex];
  		toBuy -= intValues.get(keyPrefix + "unitsQueue")[unitIndex];
  		
  		// The upgrade hint is added only when the producing building's price row has a non-zero
  		// time in column 0.
  		boolean gridAvailable = (gameData.buildingLevels2 != null && 
  				gameData.buildingLevels2[(unitIndex == 0 ? 7 : (unitIndex == 1 ? 8 : 6))][0] != 0);
  		
			String unitName = getStringTrimmed("unit_name_" + (unitIndex + 1));
			
  		((TextView)findViewById(R.id.fort_bld_name)).setText(unitName);
			
			if(toBuy > 0) {
				final Button unitButton = (Button)findViewById(R.id.fort_bld_button_2);
				unitButton.setVisibility(View.VISIBLE);
				unitButton.setText(getStringTrimmed("create_unit"));
				unitButton.setOnClickListener(new FortUpdateClickListener(this));
				}
			else findViewById(R.id.fort_bld_button_2).setVisibility(View.GONE);
			 
  		String captionLabel = "";
  		
  		// While a queue runs, the caption starts with its count, finish time and per-unit minutes.
  		// %5$s is the end of the whole queue from getUnitQueueEnd, which already includes the
  		// offset.
  		if(intValues.get(keyPrefix + "unitsQueue")[unitIndex] > 0) {
				captionLabel = getStringTrimmed("unit_create_button_popup_creating").replace("%1$s", unitName).replace("%2$s", intValues.get("units")[unitIndex + 1] + "");
				captionLabel = (intValues.get(keyPrefix + "unitsQueue")[unitIndex] > 1 ? 
								captionLabel.replace("%3$s", getStringTrimmed("units_" + (unitIndex + 1) + "_plural").replace("%1$s", intValues.get(keyPrefix + "unitsQueue")[unitIndex] + "")) :
						 		captionLabel.replace("%3$s", getStringTrimmed("units_" + (unitIndex + 1) + "_singular").replace("%1$s", intValues.get(keyPrefix + "unitsQueue")[unitIndex] + "")) ) + " (" +
								GameState.formatDateTime( ( intValues.get(keyPrefix + "unitsQueueFinishtime"))[unitIndex] * 1000L + gameData.timeOffset ) + ")\n\n";
				captionLabel = captionLabel.replace("%4$s", GameState.formatDateTime( ( intValues.get(keyPrefix + "unitsQueueFinishtime"))[unitIndex] * 1000L + gameData.timeOffset ) + "");
				captionLabel = captionLabel.replace("%5$s", (intValues.get(keyPrefix + "unitsQueue")[unitIndex] > 0 ? GameState.formatDateTime( getUnitQueueEnd( unitIndex ) * 1000L) + "" : ""));
				captionLabel = captionLabel.replace("%6$s", Math.floor( (intValues.get(keyPrefix + "unitsQueueFinishtime")[unitIndex] - intValues.get(keyPrefix + "unitsQueueStarttime")[unitIndex]) / 60 ) + "");
  			} 
  		captionLabel += (toBuy > 0 ? getString("create_unit_dialog_text_can_create", true) : getString("create_unit_dialog_text_can_not_create", true));
			String tempText = unitCount > 1 ? getStringTrimmed("units_" + (unitIndex + 1) + "_plural") : getStringTrimmed("units_" + (unitIndex + 1) + "_singular");
			tempText = tempText.replace("%1$s", unitCount + "");
			captionLabel = captionLabel.replace("%1$s", unitName);
			captionLabel = captionLabel.replace("%2$s", intValues.get("units")[unitIndex + 1] + "");
			captionLabel = captionLabel.replace("%3$s", tempText);
			captionLabel = (gridAvailable ? captionLabel.replace("%4$s", getStringTrimmed("unit_building_upgrade_hint_" + (unitIndex + 1))) : captionLabel.replace("%4$s", ""));
			
  		((TextView)findViewById(R.id.fort_bld_desc)).setText(captionLabel);
  		buildSpannedText((TextView)findViewById(R.id.fort_bld_desc));
  		
  		if(toBuy > 0) {
        // The shared seek bar is configured for this unit type; createUnits later sends its value.
        if (seekListener == null) {
            seekListener = new FortBuildSeekBarListener(this, (byte) 0);
            workSeekBar.setOnSeekBarChangeListener(seekListener);
        }
        seekListener.configure(unitIndex, getString("create_unit_cost_label", true), "BUILD", null);
        // The bar never gets a maximum below 1 and always starts at 1. A bar already at 1 calls no
        // listener, so the price is made here.
        workSeekBar.setMax(Math.max(toBuy, 1));
        workSeekBar.setProgress(1);
        seekListener.onProgressChanged(workSeekBar, workSeekBar.getProgress(), false);
        workSeekBar.setVisibility(View.VISIBLE);
		 		findViewById(R.id.fort_bld_desc2).setVisibility(View.VISIBLE);
  			} 
  		else {
		 		findViewById(R.id.fort_bld_desc2).setVisibility(View.GONE);
				findViewById(R.id.workHoursBar).setVisibility(View.GONE);
  			}
		 		
		 	handleFortStatusbar(findViewById(R.id.fort_statusbar));
		 	findViewById(R.id.fort_bld_attackimages).setVisibility(View.GONE);
  		findViewById(R.id.fort_desc).setVisibility(View.VISIBLE);
  		}
		}
	
	protected final void startUnitUpgrade(int building, int cost) {
  	// Request 1005 with the building or resource number increased by one, the amount, and the
  	// side. clickedBuilding uses it to collect production.
  	showDialog(0);
  	final ServerTask task = new ServerTask(this);
  	final int idx = (this.isFortress ? 0 : 1);
  	task.execute(new Integer[]{1005, building+1, cost, idx});
		}
	
	public void upgradeUnit(View v) {
    // The clicked view's tag must hold a numeric string, which is sent increased by one with
    // request 1009 and the side.
    final int castle = Integer.parseInt((String)v.getTag());
    showDialog(0);
    final ServerTask task = new ServerTask(this);
    final int idx = (this.isFortress ? 0 : 1);
    task.execute(new Integer[]{1009, castle + 1, idx});
  }
}

/*
 * Drives the underworld screen by reusing the fort screen's flow with underworld data. onGameEvent
 * points the shared fields keyPrefix, intValues, stringValues and buildingLevels at the underworld
 * entries of gameData before the base class refreshes. Those fields are then read by the resource
 * bar, the attack button, the building dialog and the unit panels. Taps on buildings either hand a
 * stored amount to startUnitUpgrade or open showBuildingDialog, which works out costs, requirement
 * hints and the step for the action button. Building numbers are 1-based in the dialog, while
 * buildingLevels and the cost tables are read 0-based.
 */
package com.ralletro.shakesfidgetclassic;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ActionDialogListener;
import unnamed.BuildFinishedClickListener;
import unnamed.GameState;
import unnamed.NextStepClickListener;

public class underworldView extends fortView {

	@Override
	public final void onGameEvent(String attackResult) {
		// These assignments must come before super.onGameEvent, so that every refresh the base
		// class starts reads underworld values rather than fortress ones.
		keyPrefix = "underworld";
		intValues = gameData.underworldData;
		stringValues = gameData.underworldStrings;
		buildingLevels = gameData.underworldStrings.get("underworldbuildinglevel");

		// Show a toast with the result of the last action and remove it from the values
		if (stringValues.get("actionResult")!=null) {
			// The result is removed right after it is shown, so a later event does not show the
			// same toast again.
			Toast.makeText(this, stringValues.get("actionResult")[0], Toast.LENGTH_SHORT).show();
			stringValues.remove("actionResult");
		}

		super.onGameEvent(attackResult);
	}

	@Override
	protected final void updateResourceBar() {
		
		((TextView) findViewById(R.id.fort_resources_details)).setText
			(
					getString("underworld resources label", true, true)
					.replace("%1$s", sfApplication.grouped.format(intValues.get("underworldsouls")[0]))
					.replace("%2$s", sfApplication.grouped.format(intValues.get("underworldsouls")[1]))
					.replace("%3$s", stringValues.get("underworldenemylevel")[0])
					.replace("%4$s", stringValues.get("underworldbattlestoday")[0])
					.replace("%5$s", (gameData.serverVersion>=1223?buildingLevels[1]:"5"))
			);
		
		((TextView) findViewById(R.id.fort_resources)).setText(
				sfApplication.grouped.format(gameData.gemAmount)+"<mushroom> "+sfApplication.grouped.format((gameData.expireAt)/100L)+"<gold> "+
				sfApplication.grouped.format(intValues.get(keyPrefix+"souls")[0]) + "/" +
				sfApplication.grouped.format(intValues.get(keyPrefix+"souls")[1]) + "<souls>"
		);
		
		// The texts carry markers such as <gold> and <souls>, which are only turned into styled
		// spans here, after setText.
		buildSpannedText((TextView) findViewById(R.id.fort_resources_details));
		buildSpannedText((TextView) findViewById(R.id.fort_resources));

	}

	@Override
	protected final void updateButtons() {
		((Button) findViewById(R.id.fort_button_attack)).setText(
				getStringTrimmed("attack underworld")
		);
		// Parses the same strings that updateResourceBar shows. For example, on server version
		// 1223 with a second building at level 3, three battles today reach the limit and disable
		// the button.
		if ( Integer.parseInt(gameData.underworldStrings.get("underworldbattlestoday")[0]) >= (gameData.serverVersion>=1223?Integer.parseInt(buildingLevels[1]):5)) {
			findViewById(R.id.fort_button_attack).setEnabled(false);
			// clickAttack reads this tag, not the enabled state, to decide between showing a hint
			// and opening the attack screen.
			findViewById(R.id.fort_button_attack).setTag("disabled");
		}
		// Attacking needs the second building and at least one unit building
		else if ( !buildingLevels[1].equals("0") && !(buildingLevels[4].equals("0") && buildingLevels[7].equals("0") && buildingLevels[9].equals("0") ) ) {
			findViewById(R.id.fort_button_attack).setEnabled(true);
			findViewById(R.id.fort_button_attack).setTag("enabled");
		}
		else {
			// The button stays clickable but is tagged "disabled", so a tap shows clickAttack's
			// hint about the missing gate or units instead of starting an attack.
			findViewById(R.id.fort_button_attack).setEnabled(true);
			findViewById(R.id.fort_button_attack).setTag("disabled");
		}
	}

	@Override
	public final void showBuildingDialog(int buildingIndex) {
		// hindrance holds the key of the last failed requirement. Later checks overwrite earlier
		// ones, and a busy worker overrides them all. stoneTimberAndHourglasses holds the cost
		// text, and an empty value means there is no next level.
		String hindrance = "",
			   stoneTimberAndHourglasses = "",
			   buildTimes = "";
		boolean thisIsCurrentlyBeingBuilt = isBuildingActive(buildingIndex);
		// A nonzero value means some construction is running. It blocks every other building, but
		// not the one being built.
		int buildingLockCount = Integer.parseInt(stringValues.get(keyPrefix + "buildinprogress")[0]);
		int level = -1,
			maxAllowed = -1;

		String oldLevel = buildingLevels[buildingIndex-1];
		// An empty level string counts as level 0, which lets parseInt succeed and treats the
		// building as not yet built.
		if(oldLevel.isEmpty()) {
			oldLevel = "0";
		}
		level = Integer.parseInt(oldLevel);
		// If no cost row exists for this building, the costs, build time and level requirements
		// are all skipped. The empty cost text then makes the dialog report that no higher level
		// exists.
		if (gameData.troopCounts!=null && buildingIndex-1 < gameData.troopCounts.length) {
			// Upgrade costs per building: <time, gold, souls>
			int [] upgradeCosts = gameData.troopCounts[buildingIndex-1];
			if (upgradeCosts[1] > 0) {
				// Gold is compared in the same stored units as gameData.expireAt, before the
				// division by 100 that is only for display.
				if (upgradeCosts[1] > gameData.expireAt) {
					hindrance = "cost_too_high";
				}
				stoneTimberAndHourglasses = sfApplication.grouped.format(upgradeCosts[1]/100) + "<gold>";
			}
			if (upgradeCosts[2] > 0) {
				// Adds a separator only when a gold cost was written first, giving text such as
				// "50<gold>, 300<souls>".
				if (!"".equals(stoneTimberAndHourglasses)) stoneTimberAndHourglasses += ", ";
				if (upgradeCosts[2] > intValues.get(keyPrefix+"souls")[0]) {
					hindrance = "cost_too_high";
				}
				stoneTimberAndHourglasses += sfApplication.grouped.format(upgradeCosts[2])+"<souls>";
			}
			// string with the time needed
			long remainingBuildTime = upgradeCosts[0];
			long days = 0;
			// Whole days are split off only when the time is strictly more than 86400 seconds. For
			// example, 90000 seconds becomes 1 day plus 3600 seconds, which DateUtils renders as
			// "1:00:00". Exactly 86400 seconds stays as "24:00:00".
			if (remainingBuildTime > (24*60*60)) {
				days = remainingBuildTime / (24*60*60);
				remainingBuildTime -= days*24*60*60;
			}
			buildTimes = (
					(days>0?getStringTrimmed("days_"+(days>1?"plural":"singular")).replace("%1$s", String.valueOf(days))+", ":"")+
   				   DateUtils.formatElapsedTime(remainingBuildTime)
			);

			// Utility to show level restrictions
			int reducedLevel0 = 0;
			try {
				// If the first building's level is not a number, it stays 0, so every requirement
				// based on it counts as unmet.
				reducedLevel0 = Integer.parseInt(buildingLevels[0]);
			}
			catch (NumberFormatException e) {}
			// Check if level requirements can not be fulfilled and display a hint with the required level
			if (oldLevel.equals("0")) {
				// new building; check heart level
				switch (buildingIndex) {
					case 1: // no requirement
						maxAllowed = -1;
						break;
					case 7: // needs heart level 3 or higher
					case 8:
						if (reducedLevel0 < 3) {
							hindrance = "heart_level_too_low";
							maxAllowed = 3;
						} else maxAllowed = -1;
						break;
					case 9: // needs heart level 5 or higher
					case 10:
						if (reducedLevel0 < 5) {
							hindrance = "heart_level_too_low";
							maxAllowed = 5;
						} else maxAllowed = -1;
						break;
					case 2: // needs heart level 2 or higher
					case 6:
						if (reducedLevel0 < 2) {
							hindrance = "heart_level_too_low";
							maxAllowed = 2;
						} else maxAllowed = -1;
						break;
					case 3: // needs heart level 4 or higher
						if (reducedLevel0 < 4) {
							hindrance = "heart_level_too_low";
							maxAllowed = 4;
						} else maxAllowed = -1;
						break;
					default: // every other building needs heart level 1
						if (reducedLevel0 <= 0) {
							hindrance = "heart_level_too_low";
							maxAllowed = 1;
						} else maxAllowed = -1;
				}
			}
			else {
				// Only the third building above level 15 uses this rule. It replaces the usual
				// check against the first building's level, so maxAllowed stays -1.
				if (buildingIndex == 3 && Integer.parseInt(buildingLevels[2])>=15) {
					// beyond level 15 this building needs all other buildings at level 15 or higher
					if (	Integer.parseInt(buildingLevels[0])<15 || Integer.parseInt(buildingLevels[1])<15 || Integer.parseInt(buildingLevels[3])<15
							||Integer.parseInt(buildingLevels[4])<15 || Integer.parseInt(buildingLevels[5])<15 || Integer.parseInt(buildingLevels[6])<15
							||Integer.parseInt(buildingLevels[7])<15 || Integer.parseInt(buildingLevels[8])<15 || Integer.parseInt(buildingLevels[9])<15) {
						hindrance = "not_all_maxed_out";
					}
				}
				else {
					if (buildingIndex != 1) {
						// improving other buildings needs a heart level above the building's level
						if (reducedLevel0 <= level) {
							hindrance = "fort_level_too_low";
							maxAllowed = level + 1;
						} else maxAllowed = -1;
					}
				}
			}
		}

		if (buildingLockCount != 0 && !thisIsCurrentlyBeingBuilt) {
			hindrance = "worker_is_busy";
		}

		// Built buildings show their name and current level in the title, while unbuilt ones show
		// only the name.
		if (!oldLevel.equals("0")) {
			((TextView) findViewById(R.id.fort_bld_name)).setText(
					getStringTrimmed("fort_building_title").replace(
							"%1$s", getStringTrimmed("underworld_building_name_" + String.format("%02d", buildingIndex))).replace(
									"%2$s", oldLevel)
			);
		}
		else {
			((TextView) findViewById(R.id.fort_bld_name)).setText(
					getStringTrimmed("underworld_building_name_" + String.format("%02d", buildingIndex))
			);
		}

		String bodyText = "";
		// The body text is chosen in priority order: under construction, then no further level,
		// then blocked, then buildable. Within the last two, level 0 picks the build wording and
		// other levels pick the improve wording.
		if (thisIsCurrentlyBeingBuilt) bodyText = getString("fort_building_dialog_text_this_building", true);
		else if (stoneTimberAndHourglasses.equals("")) bodyText = getString("fort_building_dialog_text_no_higher_level", true);
		else if (!hindrance.equals("")) {
			if (level == 0) bodyText = getString("fort_building_dialog_text_can_not_build", true);
			else bodyText = getString("fort_building_dialog_text_can_not_improve", true);
		}
		else {
			if (level == 0) bodyText = getString("fort_building_dialog_text_can_build", true);
			else bodyText = getString("fort_building_dialog_text_can_improve", true);
		}

		// The next level text is only shown if there is a higher level to build
		String strNextLevel = "";
		if (!"".equals(stoneTimberAndHourglasses)) {
			// The souls value at index 2 is put into the next-level text. Index 1 feeds %1$s of
			// the capabilities text just below.
			strNextLevel  = getString("underworld_capabilities_next_"+String.format("%02d", buildingIndex), true).replace("%1$s", ""+intValues.get(keyPrefix+"souls")[2]);
		}
		// Capabilities of the building
		String extraText = (buildingIndex == 2 || buildingIndex == 6) && gameData.serverVersion>=1223 ? "_rev_1" : "";
		String capabilities = getString("underworld_capabilities_"+String.format("%02d", buildingIndex)+extraText, true);
		capabilities = capabilities.replace("%1$s", ""+intValues.get(keyPrefix+"souls")[1]).replace("%2$s", stringValues.get(keyPrefix+"perhour")[0]);
		long goldGain = Long.parseLong(stringValues.get(keyPrefix+"perhour")[1]); // the base amount gained
		int resMine = Integer.parseInt(buildingLevels[3]);
		// From level 15 up, each level of the fourth building above 15 adds one percent. For
		// example, with a base of 10000 at level 20, 10000*105/100 gives 10500, which is shown as
		// 105 gold.
		if (resMine>=15) {
			resMine -=15;
			goldGain = (long)Math.floor(goldGain * (100+resMine) / 100);
		}
		// goldGain/100 is long division, so the fraction is already dropped before Math.floor is
		// applied.
		capabilities = capabilities.replace("%3$s", sfApplication.grouped.format(Math.floor(goldGain/100)) + "<gold>");

		capabilities = capabilities.replace("%4$s", strNextLevel)
			.replace("%5$s", gameData.displayName)
			// $6 -> number and strength of goblins
			.replace("%6$s", getString("goblin number and strength "+String.format("%02d", level), true))
			// $7 -> number and strength of trolls
			.replace("%7$s", getString("troll number and strength "+String.format("%02d", level), true))
			.replace("%8$s", "")
			.replace("%9$s", stringValues.get(keyPrefix+"perhour")[2])
			.replace("%10$s", ""+5*level).replace("%11$s", "").replace("%12$s", ""+(int)Math.floor(Integer.parseInt(stringValues.get(keyPrefix+"perhour")[2]) * 0.25))
			// current level of the building (%13$s) and the enemy level (%14$s)
			.replace("%13$s", ""+level).replace("%14$s", stringValues.get("underworldenemylevel")[0]).replace("%15$s", Long.toString(gameData.extraTime));


		String description = bodyText.replace("%1$s", getStringTrimmed("underworld_building_name_"+String.format("%02d", buildingIndex))).replace(
                        "%2$s", getString("underworld_building_description_"+String.format("%02d", buildingIndex), true)).replace(
                        "%3$s", stoneTimberAndHourglasses + "").replace(
                        "%4$s", buildTimes + "").replace(
                        "%6$s", GameState.formatDateTime(1000L*intValues.get(keyPrefix+"buildfinishtime")[0] + gameData.timeOffset)).replace( // finish time arrives in seconds
                        "%7$s", capabilities + "");
		// The %5$s placeholder is filled only when a requirement fails. maxAllowed goes into the
		// hint text, and is -1 for hints that have no level.
		if (!hindrance.equals("")) {
			description = description.replace(
					"%5$s", getString("fort_building_hindrance_"+hindrance, true).replace("%1$s", maxAllowed + "")
			);
		}
		((TextView) findViewById(R.id.fort_bld_desc)).setText(description);

		buildSpannedText((TextView) findViewById(R.id.fort_bld_desc));

		String step;
		String stepLabel = "";
		// A running build offers cancelling. An affordable, unblocked next level offers building
		// or improving. Otherwise there is no step and the button is hidden.
		if (thisIsCurrentlyBeingBuilt) {
			step = "underworldbuildstop";
			stepLabel = getStringTrimmed("cancel_build");
		}
		else if (!stoneTimberAndHourglasses.equals("") && hindrance.equals("")) {
			if (level == 0) {
				step = "underworldbuildstart";
				stepLabel = getStringTrimmed("build").replace("%1$s", "");
			}
			else {
				step = "underworldbuildstart";
				stepLabel = getStringTrimmed("improve").replace("%1$s", "");
			}
		}
		else {
			step = "";
		}
		
		Button btn = (Button) findViewById(R.id.fort_bld_button_1);
		if (step.equals("")) {
			btn.setVisibility(View.GONE);
		}
		else {
			btn.setText(stepLabel);
			buildSpannedText(btn);
			btn.setVisibility(View.VISIBLE);
			
			// The listener gets the cost text, the hindrance and the build state captured here, so
			// it acts on what the dialog showed.
			btn.setOnClickListener(new NextStepClickListener(this, stoneTimberAndHourglasses, hindrance, thisIsCurrentlyBeingBuilt, step));
			// The button carries the 0-based building index, while buildingIndex is 1-based.
			btn.setTag(R.id.item_index, buildingIndex-1);
		}
		
		btn = (Button) findViewById(R.id.fort_bld_button_2);
		if (thisIsCurrentlyBeingBuilt) {
			// During construction, the second button offers to finish the build, labelled with
			// getBuildTimeLeft for this building.
			btn.setText(
					getStringTrimmed("finish paid").replace("%1$s", getBuildTimeLeft(buildingIndex-1)+"")
			);
			buildSpannedText(btn);
			btn.setVisibility(View.VISIBLE);
			btn.setTag(R.id.item_index, buildingIndex-1);
			btn.setOnClickListener(new BuildFinishedClickListener(this));
		}
		//
		// Special button for paid filling.
		//
		else if ( buildingIndex == 9 && level > 0 ) {
			btn.setText(getStringTrimmed("fill_paid").replace("%1$s", "<mushroom>"));
			buildSpannedText(btn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new ActionDialogListener(this));
		}
		else {
			btn.setVisibility(View.GONE);
		}
		
		// Hide all the ones we don't need
		findViewById(R.id.gemImage).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_desc2).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_button_txt).setVisibility(View.GONE);
		findViewById(R.id.workHoursBar).setVisibility(View.GONE);
		findViewById(R.id.fort_bld_attackimages).setVisibility(View.GONE);
		findViewById(R.id.fort_desc).setVisibility(View.VISIBLE);
	}

	@Override
	public void clickAttack(View view) {
		// The tag set in updateButtons decides the branch, so a button that is enabled but tagged
		// "disabled" still lands here.
		if (view.getTag().equals("disabled")) {
			// Tell the player why attacking is not possible
			String hint;
			// The checks run in the same order as updateButtons: missing gate first, then missing
			// unit buildings, then the daily limit. If none applies, no toast is shown.
			if (buildingLevels[1].equals("0")) {
				hint = getStringTrimmed("dungeonpull button hint no gate");
			}
			else if (buildingLevels[4].equals("0") && buildingLevels[7].equals("0") && buildingLevels[9].equals("0")) {
				hint = getStringTrimmed("dungeonpull button hint no units");
			}
			else if (Integer.parseInt(gameData.underworldStrings.get("underworldbattlestoday")[0]) >= (gameData.serverVersion>=1223?Integer.parseInt(gameData.underworldStrings.get("underworldbuildinglevel")[1]):5)) {
				hint = getStringTrimmed("dungeonpull button hint max per day").replace(
						"%1$s", "" + (gameData.serverVersion>=1223?Integer.parseInt(gameData.underworldStrings.get("underworldbuildinglevel")[1]):5)
				);
			}
			else {
				hint = "";
			}
			if (!hint.equals("")) {
				// Removes the colour markup, since the toast shows the raw string and not the
				// spans that buildSpannedText would make.
				Toast.makeText(this, hint.replaceAll("<(/)?green>|<(/)?red>|<(/)?white>|<(/)?grey>|<(/)?blue>|<(/)?yellow>", ""), Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Opens the attack screen through an implicit intent action, with "dungeon_pull" as
			// its action extra.
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.EHRENHALLE").putExtra("action", "dungeon_pull"));
		}
	}

	@Override
	public void clickUnit1(View view) {
		// Each unit button stores its 0-based unit index before showing that unit's panel and
		// refreshing the status bar.
		pendingUnitUpgrade = 0;
		showUnitImprovements(pendingUnitUpgrade);
		handleFortStatusbar(findViewById(R.id.fort_statusbar));
	}

	@Override
	public void clickUnit2(View view) {
		pendingUnitUpgrade = 1;
		showUnitImprovements(pendingUnitUpgrade);
		handleFortStatusbar(findViewById(R.id.fort_statusbar));
	}

	@Override
	public void clickUnit3(View view) {
		pendingUnitUpgrade = 2;
		showUnitImprovements(pendingUnitUpgrade);
		handleFortStatusbar(findViewById(R.id.fort_statusbar));
	}

	@Override
	public void clickedBuilding(View view) {
		// The index is read from the parent view's item_index tag. It is then used as the 1-based
		// building number for showBuildingDialog.
		Integer tag = (Integer) ((View) view.getParent()).getTag(R.id.item_index);
		// The first tap on a producing building collects. selectedBuilding remembers it, so the
		// next tap on the same building opens the dialog and resets the marker.
		if (selectedBuilding != tag.intValue() && !isBuildingActive(tag.intValue())) {
			// Collect the resources of a producing building first, if there are any
			if (tag.intValue() == 4 && getAmount("souls", 0) > 0.0F) {
				if (intValues.get(keyPrefix+"souls")[1] > intValues.get(keyPrefix+"souls")[0]) {
					startUnitUpgrade(1, Math.min((int) getAmount("souls", 0),
							intValues.get(keyPrefix+"souls")[1] - intValues.get(keyPrefix+"souls")[0]));
					selectedBuilding = tag;
					return;
				}
				Toast.makeText(this, getString("floating_text_souls_storage_full", false), Toast.LENGTH_LONG).show();
			}
			else {
				// Gold and hourglasses are passed on whole, with no storage limit. After handing
				// off, the building is remembered so that the next tap opens its dialog.
				if (tag.intValue() == 3 && getAmount("gold", 1) > 0.0F) {
					startUnitUpgrade(0, (int) getAmount("gold", 1));
					selectedBuilding = tag;
					return;
				}
				if (tag.intValue() == 9 && getAmount("hourglasses", 2) > 0.0F) {
					startUnitUpgrade(2, (int) getAmount("hourglasses", 2));
					selectedBuilding = tag;
					return;
				}
			}
		}
		else {
			// A second tap, or a tap on a building under construction, clears the marker and goes
			// straight to the dialog.
			selectedBuilding = -1;
		}
		showBuildingDialog(tag.intValue());
	}

	@Override
	protected final void updateUnitButtons() {
		ViewGroup unitButtons = (ViewGroup) findViewById(R.id.fort_unit_btns),
					currentButton;
		
		boolean unitEnabled;
		String tmp;
		int enbUnitCount; // enabled units count
        int bldT8level;

		// Goes through the first three child views of fort_unit_btns. Unit 0 needs building 5,
		// unit 1 needs building 8 and unit 2 needs building 10, each at level 1 or more.
		for (int i = 0; i < 3; i++) {
			currentButton = (ViewGroup) unitButtons.getChildAt(i);
			// Check if the required buildings have been built to use a particular unit
			if (	(i==0 && Integer.parseInt(buildingLevels[4]) <= 0)
					||	(i==1 && Integer.parseInt(buildingLevels[7]) <= 0)
					||	(i==2 && Integer.parseInt(buildingLevels[9]) <= 0) ) {
				unitEnabled = false;
				currentButton.setClickable(false);
			}
			else {
				unitEnabled = true;
				currentButton.setClickable(true);
			}
			// Background level 1 draws the button as enabled and level 0 as disabled.
			currentButton.getBackground().setLevel(unitEnabled?1:0);

            bldT8level = Integer.parseInt(buildingLevels[7]);
			
			if (unitEnabled) {
				// get the text to be displayed in the unit button
				if (i == 0) {
					// Unit 0 shows its building's level, capped at 5. For example, level 7 shows
					// "5".
					enbUnitCount = sfApplication.minOf(Integer.parseInt(buildingLevels[4]),5);
					tmp = "" + enbUnitCount;
				}
				else if(i==1 && bldT8level >= 9){
					// Unit 1 follows building 8's level: below 9 shows "1", 9 to 12 shows "2", 13
					// to 14 shows "3", and 15 or more shows "4". Unit 2 always shows "1".
					if(bldT8level < 13) tmp = "2";
					else if (bldT8level < 15) tmp = "3";
					else tmp = "4";
				}
				else {
					tmp = "1";
				}
				((TextView) currentButton.getChildAt(0)).setText(tmp);
			}
		}
	}

	@Override
	protected final void showUnitImprovements(int unit) {
		// A negative index means no unit is selected, so nothing changes.
		if (unit < 0) return;

		int souls = intValues.get(keyPrefix+"souls")[0];
		long gold = gameData.expireAt;
		
		// The loop runs exactly once, with i equal to unit.
		for (int i = unit; i < unit + 1; i++) {

			if(!(	(unit==0 && Integer.parseInt(buildingLevels[4]) <= 0)
					||	(unit==1 && Integer.parseInt(buildingLevels[7]) <= 0)
					||	(unit==2 && Integer.parseInt(buildingLevels[9]) <= 0) )) {
				// Get the costs for the next upgrade of this unit and show the amount of gold/souls required
				int [] unitUpgradePrices;
				try{
					// If the price table is missing or too short, the panel is hidden and the
					// method returns before showing anything.
					unitUpgradePrices = gameData.bonusTable[unit];
				}
				catch(Exception e){
					findViewById(R.id.fort_improve).setVisibility(View.GONE);
					Log.e("SF", "no underworldUnitUpgradePrices!");
					return;
				}

				// Both prices must be above zero and within the current stock. A zero price in
				// either slot marks the upgrade as unavailable.
				boolean canAfford = (unitUpgradePrices[1] > 0 && unitUpgradePrices[1] <= gold) && (unitUpgradePrices[2] > 0 && unitUpgradePrices[2] <= souls);
				// The improve button's tag holds the unit index as text, so its handler knows
				// which unit to upgrade.
				findViewById(R.id.fort_improve_unit0_button).setTag(""+i);
				if (canAfford) {
					findViewById(R.id.fort_improve_unit0_button).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.fort_improve_unit0_button).setVisibility(View.GONE);
				}
				((TextView)findViewById(R.id.fort_improve_unit0_name)).setText(getStringTrimmed("underworld unit name "+(i+1)));

				// The label is "can improve" when affordable. It is "maxed out" when both prices
				// are zero, and "too expensive" otherwise.
				String text = getString("underworld_improve_units_label_"+(canAfford?"can_improve":((unitUpgradePrices[1] == 0 && unitUpgradePrices[2] == 0)?"maxed_out":"too_expensive")), true);
				TextView output = (TextView) findViewById(R.id.fort_improve_unit0);
				output.setText(text
					.replace("%1$s", getStringTrimmed("underworld_unit_name_"+(i+1)))
					.replace("%2$s", gameData.portals[i].properties.get("unitupgradelevel"))
					.replace("%3$s", gameData.portals[i].properties.get("unitlevel"))
					.replace("%4$s", gameData.portals[i].properties.get("unitattribut"))
                    .replace("%5$s", (int)Math.floor(Integer.parseInt(gameData.portals[i].properties.get("unitattribut"))/2)+"")
					.replace("%6$s", sfApplication.grouped.format(unitUpgradePrices[2]))
					.replace("%7$s", sfApplication.grouped.format(unitUpgradePrices[1]/100)+"<gold>")
				);
				buildSpannedText(output);

			} else {
				findViewById(R.id.fort_improve).setVisibility(View.GONE);
				return;
			}
		}

		// The general description is hidden only after the panel has been filled without an early
		// return.
		hideDesc();
		findViewById(R.id.fort_improve).setVisibility(View.VISIBLE);
	}

	@Override
	protected final boolean isHarvestingGems() {
		// This screen never counts as harvesting gems.
		return false;
	}

	public void goto_fort(View view) {
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing fort screen and clears the screens above
		// it, instead of stacking a new one.
		startActivity(new Intent("com.ralletro.shakesfidgetclassic.FORT").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and the underworld settings are set before super.onCreate, so the base setup
		// that follows reads these values.
		setContentView(R.layout.screen_underworld);

		isFortress = false;
		imagePrefix = "underworld";
		// Ten buildings, matching the ten rows in each table below and the ten entries of
		// buildingOrder.
		buildingCount = 10;
		defaultCosts = new int[][] {
				{ 232, 191}, { 744, 424}, {  14, 241}, { 603, 155}, { 630,  18},
				{ 221, 488}, { 283,  16}, {   6,  69}, {   5, 389}, { 523, 381}
		};
		defaultTimes = new int[][] {
				{ 472, 287}, {296,276}, { 214, 138}, {391,201}, {287,139},
				{431,194}, {364,179}, {314,169}, {295, 185}, { 358, 180}
		};
		buildingOrder = new Integer[] { 1,2,3,4,5,6,7,8,9,10 };
		super.onCreate(savedInstanceState);
	}
}

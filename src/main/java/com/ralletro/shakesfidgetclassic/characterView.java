/*
 * Shows a character profile, either the player's own data or another player's, chosen by the
 * action extra read in onCreate and onNewIntent. onCreate sets up the layout and labels, and each
 * onResume points character at the matching GameState and calls onGameEvent with action.
 * onGameEvent then rebuilds the fragments, mount, portrait, ranks, description, album,
 * achievements and XP bar. Narrower event strings redraw only the attribute fragments and the
 * potion bar. The button handlers show waiting dialog 0 and start a ServerTask with a request
 * code. Several of them act only when the screen is, or is not, in showOtherChar mode.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import unnamed.CharacterAttributesFragment;
import unnamed.PortraitLoader;
import unnamed.MirrorImageLoader;
import unnamed.CharMainInfoFragment;
import unnamed.ImageLoadTask;
import unnamed.CharacterNameWatcher;
import unnamed.ItemClickListener2;
import unnamed.ItemSlotClickListener;
import unnamed.ConfirmFightListener;
import unnamed.CloseDialogListener;
import unnamed.DismissDialogListener;
import unnamed.CharacterCountdownTimer;
import unnamed.ServerTask;
import unnamed.GameState;

/**
 * All drawing goes through onGameEvent. The action field selects the mode it draws, and the
 * character field holds the GameState that mode reads.
 */
public class characterView extends genericView {
	/**
	 * Set in onCreate and again in every onResume: to sfApplication.altGameState for
	 * showOtherChar, otherwise to sfApplication.gameState. Every render step reads from it, so it
	 * must be set before onGameEvent runs.
	 */
	public GameState character;
	/**
	 * Created only in the paid-fight branch of the showOtherChar rebuild. It is cancelled at the
	 * start of every onGameEvent and in onPause, so a rebuild never leaves an older timer ticking
	 * next to a new one.
	 */
	private CharacterCountdownTimer countDownTimer;
	public  int pendingSlot = -1;
	/**
	 * Read by others through getTimeToGoView. It stays null until the paid-fight branch of
	 * onGameEvent assigns it.
	 */
	private TextView timeToGoView;
	private Resources resources;
	/**
	 * Holds the dialog built for flag 113 only weakly, so onPause can dismiss it if it still
	 * exists.
	 */
	private WeakReference dialogRef;
	
	/**
	 * Tracks which of the two XPInfo texts toggleXP last showed; false means the level text with
	 * the right arrow.
	 */
	private boolean xpToggled = false;
	/**
	 * Defaults to init and is replaced by the action extra in onCreate and onNewIntent. The value
	 * showOtherChar turns the whole screen into a read-only view of another player, and onResume
	 * passes this string to onGameEvent.
	 */
	private String action = "init";

	/**
	 * True when the viewed player's name equals the own name, ignoring case. It hides the
	 * other-character buttons and the guild invite button.
	 */
	private boolean isSelf = false;
	/**
	 * Kept so the previous watcher can be removed before a new one is attached on each rebuild;
	 * without that, watchers would accumulate on charDesc.
	 */
	private CharacterNameWatcher descWatcher;
	
	/**
	 * Refreshes the guild label, mount title, potion slots, armor line and mirror overlay from
	 * character. It is called at the end of the full rebuild and again after
	 * rebuildInventoryDependencies.
	 */
	private void updateCharacterDetails() {
		// An empty guild name shows a dash instead of a blank label.
		if(character.guildName.equals("")) {
			((TextView)findViewById(R.id.char_guild)).setText("-");
		} else {
			((TextView)findViewById(R.id.char_guild)).setText(character.guildName);
		}
		
		// Codes below 5 count as good: for example "3" gives true and "7" gives false.
		boolean isGood = true;
		try {
			// A non-numeric code leaves isGood at true. The same rule and the same mount index are
			// computed again in onGameEvent; keep both copies in step, or the title and the
			// description can name different mounts.
			isGood = (Integer.parseInt(character.categoryCodes[1]) < 5);
		}catch(NumberFormatException e) {} 
		
		// A positive bonusStats[0] selects a regular mount. Zero falls through to the promotional
		// mount, which is tested through bonusStats[2].
		if(character.bonusStats[0] > 0) {
			int mountIndex;
			// With the feature on, the stored value is the index into mounts_array. Without it,
			// evil characters are shifted by 4, so a value of 2 gives index 2 when good and 6 when
			// evil.
			if(GameState.isFeature40On()) {
				mountIndex = (int)character.bonusStats[0];
			} else {
				if(isGood) mountIndex = (int)character.bonusStats[0];
				else mountIndex = (int)character.bonusStats[0] + 4;
			}
			((TextView)findViewById(R.id.mountTitle)).setText(getTxt(194) + " " + getTxt(resources.getIntArray(R.array.mounts_array)[mountIndex]));
		} else {
			// With no regular mount, a positive bonusStats[2] shows the good or evil promotional
			// name. Otherwise the title keeps whatever text it already had.
			if (character.bonusStats[2] > 0) {
				((TextView)findViewById(R.id.mountTitle)).setText(isGood ? getStringTrimmed("mount_name_good_5"): getStringTrimmed("mount_name_evil_5"));
			}
		}
		
		refreshPotionSlots();
		
		((TextView)findViewById(R.id.ruestung)).setText(new StringBuilder
				(" ").append(sfApplication.decimal1.format(character.capacityLimits[0])).append(" = ").append(getTxt(202)).append(" ").append(sfApplication.decimal1.format(character.levelData[0])).append(": -")
				.append(sfApplication.decimal1.format(character.capacityLimits[1])).append("% (").append(getTxt(215)).append(" ").append(sfApplication.decimal1.format(character.capacityLimits[2])).append("%)")
				.append(character.categoryCodes[0].equals("5") ? " + 40%\n"+getStringTrimmed("battle mage armor hint").replace("%1$s", "40"): "") .toString());
		// The overlay is handled only for the own character; on another player's profile the view
		// stays as the layout defines it.
		if(!action.equals("showOtherChar")) {
			// The overlay is drawn when auto-battle is off and activeTab is positive. The loader
			// receives the view only through a weak reference and gets featureFlags as its input;
			// in every other case the overlay is hidden.
			if(!character.isAutoBattle && character.activeTab > 0 ) {
				MirrorImageLoader mirrorLoader = new MirrorImageLoader();
				ImageView overlay = ((ImageView)findViewById(R.id.charImgOverlay));
				mirrorLoader.imageRef = new WeakReference(overlay);
				mirrorLoader.mirrorFlags = character.featureFlags;
				mirrorLoader.execute();
			} else {
				findViewById(R.id.charImgOverlay).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Anchors the show-items button below the potion bar in portrait and below the XP bar in
	 * landscape. Called from onCreate and on each configuration change; if the layout has no such
	 * button, nothing happens.
	 */
	private void setItemsScreenLayout(boolean isPortrait) {
		View showItemsBtn = findViewById(R.id.show_items_screen);
		if(showItemsBtn!=null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) showItemsBtn.getLayoutParams();
			// addRule overwrites the BELOW anchor on the same params object, so repeated rotations
			// switch the anchor instead of adding a second one.
			if(isPortrait) lp.addRule(RelativeLayout.BELOW, R.id.active_potions);
			else lp.addRule(RelativeLayout.BELOW, R.id.XPLeftBar);
			showItemsBtn.setLayoutParams(lp);
		}
	}
	/**
	 * Fills the first three children of active_potions from effectNames, so it needs at least
	 * three ImageView children and three names.
	 */
	private void refreshPotionSlots() {
		ViewGroup effectsBar = (ViewGroup)findViewById(R.id.active_potions);
		ImageView potionSlot;
		for(int i=0; i < 3; i++) {
			// An empty name resets the slot to the empty potion image and removes its click
			// listener, so a listener set in an earlier refresh cannot fire on an empty slot.
			if (!character.effectNames[i].equals("")) {
				// Each filled slot gets its own asynchronous image load, keyed by the effect name.
				ImageLoadTask task = new ImageLoadTask();
				task.setImageView((ImageView)effectsBar.getChildAt(i));
				task.execute(character.effectNames[i]);
				
				int idx = i + 1; // slot number is 1-based
				potionSlot = (ImageView)effectsBar.getChildAt(i);
				// The tag stores the 0-based index, while ItemSlotClickListener receives the
				// 1-based number. For i = 0 the tag is 0 and the slot number is 1.
				potionSlot.setTag(R.id.item_index, i);
				// Another player's potions open ItemClickListener2 instead of the own-slot
				// listener.
				if(action.equals("showOtherChar")) {
					potionSlot.setOnClickListener(new ItemClickListener2(this));
				} else {
					potionSlot.setOnClickListener(new ItemSlotClickListener(this, idx));
				}
			} else {
				((ImageView)effectsBar.getChildAt(i)).setImageResource(R.drawable.empty_potion);
				effectsBar.getChildAt(i).setOnClickListener(null);
			}
		}		
	}

	/**
	 * Sets the fixed texts once from onCreate, after action is known. The two modes differ only in
	 * the hourglass label and the mail button.
	 */
	@Override
	protected final void initLabels() {
		
		((TextView)findViewById(R.id.char_guild)).setText(getTxt(9314));
		((TextView)findViewById(R.id.button_charDesc)).setText(getTxt(9303));
		((TextView)findViewById(R.id.button_fight)).setText(getTxt(166));
		((TextView)findViewById(R.id.button_gotoHisGuild)).setText(getTxt(183));
		((TextView)findViewById(R.id.label_ruestung)).setText(getTxt(199));

		((TextView)findViewById(R.id.label_album)).setText(getTxt(9111));	
		if(action.equals("showOtherChar")) {
			findViewById(R.id.label_hourglass).setVisibility(View.GONE);
			findViewById(R.id.button_mailChar).setVisibility(View.VISIBLE);
		} else {
			// The sandstorm text with its end time is used only while lastBuildTime is nonzero and
			// still in the future. The stored seconds are multiplied by 1000 and shifted by
			// timeOffset before formatting, so 100 becomes 100000 ms plus the offset.
			if ((sfApplication.gameState.lastBuildTime != 0) && sfApplication.isInFuture(sfApplication.gameState.lastBuildTime)) {
				((TextView)findViewById(R.id.label_hourglass)).setText(getStringTrimmed("sandstorm hourglass popup").replace("<white>", "<golden>").replace("</white>", "</golden>").
						replace("%1$s", Integer.toString(sfApplication.gameState.adventureCount)).replace("%2$s", 
								GameState.formatDateTime(sfApplication.gameState.lastBuildTime * 1000 + sfApplication.gameState.timeOffset)));
			} else {
				((TextView)findViewById(R.id.label_hourglass)).setText(getStringTrimmed("mount hourglass popup").replace("<white>", "<golden>").replace("</white>", "</golden>").
						replace("%1$s", Integer.toString(sfApplication.gameState.adventureCount)));
			}
			// The white tags are rewritten to golden before buildSpannedText is applied to the
			// label.
			buildSpannedText((TextView)findViewById(R.id.label_hourglass));
			((TextView)findViewById(R.id.label_hourglass)).setVisibility(View.VISIBLE);
			findViewById(R.id.button_mailChar).setVisibility(View.GONE);
		}
		((EditText)findViewById(R.id.charDesc)).setHint(getTxt(116));
		((TextView)findViewById(R.id.mountTitle)).setText(getTxt(196));
		((TextView)findViewById(R.id.show_items_screen)).setText(getTxt(168));
	}
	
	/**
	 * Shows dialog 0 and sends request 161. The array's first value is the request code, followed
	 * by the confirm flag and the autoselection flag.
	 */
	public final void startFight(int confirmFlag, int avoidAutoselection) {
		showDialog(0);
		
		Integer[] pp = new Integer[3];
		pp[0] = 161;
		pp[1] = confirmFlag;
		pp[2] = avoidAutoselection;
		new ServerTask(this).execute(pp);
	}
	
	@Override
	protected final void showCustomDialog(int dialogFlag, String... s) {
		// Only flag 113 is built here. Any other flag goes to the parent, and the extra strings
		// are not passed on.
		if(dialogFlag != 113) {
			super.showCustomDialog(dialogFlag);
		} else {
			final Dialog dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_huebsch);
			dialog.setCancelable(true);
			if(dialogFlag == 113) { //Dungeon pull from profile
			    // uwLevels is read first because index 1 fills %5$s; servers below version 1223
			    // get a fixed 5 instead.
			    String[] uwLevels = sfApplication.gameState.underworldStrings.get("underworldbuildinglevel");
				((TextView)dialog.findViewById(R.id.dialog_title)).setText(getStringTrimmed("dungeon pull confirmation title"));
				String msg = getString("dungeon pull confirmation text", true);
				// The placeholders are filled with plain string replace: name, level, enemy level,
				// battles today, then the building value.
				msg = msg.replace("%1$s", character.lookAtName).
						replace("%2$s", sfApplication.decimal1.format(character.levelData[0])).
						replace("%3$s", sfApplication.gameState.underworldStrings.get("underworldenemylevel")[0]).
						replace("%4$s", sfApplication.gameState.underworldStrings.get("underworldbattlestoday")[0]).
						replace("%5$s", sfApplication.gameState.serverVersion >= 1223 ? uwLevels[1] : "5");

				((TextView)dialog.findViewById(R.id.dialog_text)).setText(msg);
				((Button)dialog.findViewById(R.id.dialog_button_ok)).setText(getStringTrimmed("dungeon pull"));
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new ConfirmFightListener(this, dialog));
			}
			((Button)dialog.findViewById(R.id.dialog_button_cancel)).setText(getTxt(71));
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new CloseDialogListener(this, dialog));
			dialog.findViewById(R.id.dialog_button_x).setOnClickListener(new DismissDialogListener(this, dialog));
			
			// Stored so onPause can dismiss this dialog while it is still alive.
			dialogRef = new WeakReference(dialog);
			dialog.show();
		}
	}

	/**
	 * Dispatches on the event string. screen_fight leaves for the fight screen; init,
	 * screen_character and showOtherChar run the full rebuild; the three redraw events only
	 * replace fragments and refresh potions. Any other string does nothing beyond the parent call
	 * and the timer cancel.
	 */
	@Override
	public final void onGameEvent(String after) {
		super.onGameEvent(after);
		// Cancelled for every event, because the full rebuild may start a fresh timer.
		if(countDownTimer != null) countDownTimer.cancel();
		if(after.equals("screen_fight")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.FIGHT"));
			// The return after finish keeps the rest of the method from touching views of a
			// closing screen.
			finish();
			return;
		} else if (after.equals("rebuildInventoryDependencies")) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.attributes, CharacterAttributesFragment.newInstance(true, after.equals("showOtherChar")));
			// commitAllowingStateLoss lets the replace run even after the activity saved its
			// state; the change may then be lost on restore.
			ft.commitAllowingStateLoss();
			// Inventory dependencies refresh
			updateCharacterDetails();
		} else if(after.equals("init") || after.equals("screen_character") || after.equals("showOtherChar")) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if(after.equals("showOtherChar")) {
				// An empty class code skips the icon, and a non-numeric one is ignored by the
				// catch.
				if (!character.categoryCodes[0].equals("")) {
					try{((ImageView)findViewById(R.id.info_player_klasse)).setImageLevel(Integer.parseInt(character.categoryCodes[0]));} catch(NumberFormatException e) {}
				}
				
				// Other players get the read-only attributes fragment and no main info bar.
				ft.replace(R.id.attributes, CharacterAttributesFragment.newInstance(false, true));
				if(isSelf) {
					findViewById(R.id.otherCharacterButtons).setVisibility(View.GONE);
				} else {
					findViewById(R.id.otherCharacterButtons).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.mainInfobar).setVisibility(View.GONE);
				// The invite button is shown only for a different player whose guild name differs
				// from the own one by exact comparison.
				if(!character.guildName.equals(sfApplication.gameState.guildName) && !isSelf) {
					findViewById(R.id.button_inviteGuildMember).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.button_inviteGuildMember).setVisibility(View.GONE);
				}
				if(character.guildName.equals("")) {
					findViewById(R.id.button_gotoHisGuild).setVisibility(View.GONE);
				}
				// The dungeon pull button needs the underworld, a nonzero value at index 1, and a
				// nonzero value at index 4, 7 or 9. It is hidden once today's battles reach the
				// index 1 value: for example, 3 battles against a value of 3 hides it.
				String[] underworldlevels =  sfApplication.gameState.underworldStrings.get("underworldbuildinglevel");
				if(sfApplication.gameState.hasUnderworld() && underworldlevels.length > 0 &&!underworldlevels[1].equals("0") && (!underworldlevels[4].equals("0")||!underworldlevels[7].equals("0")||!underworldlevels[9].equals("0"))) {
					if(Integer.parseInt(sfApplication.gameState.underworldStrings.get("underworldbattlestoday")[0]) >= Integer.parseInt(underworldlevels[1])) {
						findViewById(R.id.button_fight_underworld).setVisibility(View.GONE);
					} else {
						findViewById(R.id.button_fight_underworld).setVisibility(View.VISIBLE);
						((Button)findViewById(R.id.button_fight_underworld)).setText(getStringTrimmed("dungeon pull player"));
					}
				} else {
					findViewById(R.id.button_fight_underworld).setVisibility(View.GONE);
				}
				// The fight button stays only when auto-battle is on, or when the own character is
				// neither in a fortress action nor working and also neither in an underworld
				// action nor questing.
				if((sfApplication.gameState.isAutoBattle || (!sfApplication.gameState.doFortressAction() && !sfApplication.gameState.isWorking())) && ((sfApplication.gameState.isAutoBattle || (!sfApplication.gameState.doUnderworldAction() && !sfApplication.gameState.isQuesting())))) {
					// A positive durationMs shows the paid label and starts a countdown over that
					// duration that ticks every 1000 ms; zero shows the free label.
					if (sfApplication.gameState.durationMs > 0) {
						((TextView) findViewById(R.id.button_fight)).setText(getStringTrimmed("fight paid"));
						buildSpannedText(((TextView) findViewById(R.id.button_fight)));
						timeToGoView = (TextView) findViewById(R.id.timeToGo);
						timeToGoView.setVisibility(View.VISIBLE);
						countDownTimer = new CharacterCountdownTimer(this,sfApplication.gameState.durationMs, 1000);
						countDownTimer.start();
					} else {
						((TextView) findViewById(R.id.button_fight)).setText(getStringTrimmed("fight free"));
					}
				} else {
				  findViewById(R.id.button_fight).setVisibility(View.GONE);
				}
				
			} else {
				// In the own view, editable attributes and the main info bar fragment are used,
				// and the other-player header views are hidden.
				ft.replace(R.id.attributes, CharacterAttributesFragment.newInstance(true, after.equals("showOtherChar")));
				ft.replace(R.id.mainInfobar, CharMainInfoFragment.newInstance());
				findViewById(R.id.char_guild).setVisibility(View.GONE);
				findViewById(R.id.charName).setVisibility(View.GONE);
				findViewById(R.id.info_player_klasse).setVisibility(View.GONE);
				findViewById(R.id.otherCharacterButtons).setVisibility(View.GONE);
				findViewById(R.id.button_inviteGuildMember).setVisibility(View.GONE);
			}
			// A single commit applies every replace queued above, in either mode.
			ft.commitAllowingStateLoss();
			StringBuffer desc;
			((TextView)findViewById(R.id.charName)).setText(character.lookAtName);
			// Display the mount
			boolean isGood = true;
			try {
				isGood = (Integer.parseInt(character.categoryCodes[1]) < 5);
			}catch(NumberFormatException e) {} 
			
			
			if(character.bonusStats[0] > 0) {
				int mountIndex;
				if(GameState.isFeature40On()) {
					mountIndex = (int)character.bonusStats[0];
				} else {
					if(isGood) mountIndex = (int)character.bonusStats[0];
					else mountIndex = (int)character.bonusStats[0] + 4;
				}
				((TextView)findViewById(R.id.mountTitle)).setText(getTxt(194) + " " + getTxt(resources.getIntArray(R.array.mounts_array)[mountIndex]));
				// The text ids are offset by mountIndex. Index 2 takes its name from text 4521,
				// keeping only the part before the first "|", and its description from text 2431.
				String[] spl = getTxt(mountIndex + 4520 - 1).split("\\|");
				desc = new StringBuffer();
				desc.append(spl[0].replace("%%", "%")).append("\n");
				if(!after.equals("showOtherChar")) desc.append(getTxt(195)).append(" \u202a").append(character.bonusStats[1]  < 2100000000L  ? GameState.formatDateTime(character.bonusStats[1]* 1000 + character.timeOffset): getTxt(9150)).append("\u202c\n");
				desc.append("\n").append(getTxt(mountIndex + 2430 - 1));
				((TextView)findViewById(R.id.mountDesc)).setText(desc.toString());
				((ImageView)findViewById(R.id.mountImage)).setImageLevel(mountIndex);
			} else {
				if (character.bonusStats[2] > 0) {
					((TextView)findViewById(R.id.mountTitle)).setText(isGood ? getStringTrimmed("mount_name_good_5"): getStringTrimmed("mount_name_evil_5"));
					// The promotional mount reuses the first part of text 4523 and image level 9.
					String[] spl = getTxt(4523).split("\\|");
					// bonusStats[2] is formatted with grouping into the plural text, which is
					// shown only in the own view.
					String months = getStringTrimmed("adventure_plural").replace("%1$s", sfApplication.grouped.format(character.bonusStats[2]));
					((TextView)findViewById(R.id.mountDesc)).setText(spl[0] + "\n" + (after.equals("showOtherChar") ? "\n"
							: (getStringTrimmed("promotion_mount_duration").replace("%1$s", months) + "\n\n"))+
							(isGood ? getStringTrimmed("mount_text_good_5"): getStringTrimmed("mount_text_evil_5")));
					((ImageView)findViewById(R.id.mountImage)).setImageLevel(9);
				} else {
					((TextView)findViewById(R.id.mountTitle)).setText(getTxt(194) + " " + getTxt(196));
					// With no mount of either kind, the description view is hidden and the image
					// level is set to 0.
					findViewById(R.id.mountDesc).setVisibility(View.GONE);
					((ImageView)findViewById(R.id.mountImage)).setImageLevel(0);
				}
			}
			// Runs after the mount section and sets the mount title again using the same rule.
			updateCharacterDetails();
			((ImageView)findViewById(R.id.charImage)).setImageResource(resources.getIdentifier("com.ralletro.shakesfidgetclassic:drawable/" +
					sfApplication.buildUnitImageName(character.categoryCodes[1], character.categoryCodes[2], character.categoryCodes[0]), null, null));
			// In the own view, the portrait loader gets no parts. For showOtherChar, the viewed
			// player's category codes and face parts are passed in before execute.
			PortraitLoader loader = new PortraitLoader();
			loader.loadInto(!after.equals("showOtherChar"), (ImageView)findViewById(R.id.charFaces));
			if(after.equals("showOtherChar")) {
				loader.setParts(character.categoryCodes, character.faceParts);
			}
			loader.execute(0, 0);
			
			// The frame is visible only when bit 32 of coinValue is set and coinText is exactly
			// "0"; for example, coinValue 33 has the bit and 1 does not.
			findViewById(R.id.charImgRahmen).setVisibility( (((character.coinValue & 32) != 0) && character.coinText.equals("0")) ? View.VISIBLE : View.GONE);
			
			// Code 4 is paired with text 52 and code 3 with text 56. When either code fails to
			// parse, the catch shows both raw strings without grouping.
			try {
				((TextView)findViewById(R.id.charRanks)).setText(getTxt(52) + ": " + sfApplication.grouped.format(Integer.parseInt(character.categoryCodes[4])) + ", " + getTxt(56) + ": " + sfApplication.grouped.format(Integer.parseInt(character.categoryCodes[3])));
			} catch(Exception e) {
				((TextView)findViewById(R.id.charRanks)).setText(getTxt(52) + ": " + character.categoryCodes[4] + ", " + getTxt(56) + ": " + character.categoryCodes[3]);
			}
			
			TextView descView = ((TextView)findViewById(R.id.charDesc));
			// A null or empty description becomes an empty string.
			descView.setText(character.categoryCodes[5] != null && !character.categoryCodes[5].equals("") ? character.categoryCodes[5]: "");
			// Removing the old watcher before any new one is added keeps at most one watcher
			// attached across rebuilds.
			descView.removeTextChangedListener(descWatcher);
			
			if(after.equals("showOtherChar")) {
				// A null key listener plus no focus makes the description read-only for other
				// players.
				descView.setKeyListener(null);
				descView.setFocusable(false);
			} else {
				descWatcher = new CharacterNameWatcher(this);
				descView.addTextChangedListener(descWatcher);
			}
			
			// The copycats entry appears only for the own character with a positive tower level.
			if(!after.equals("showOtherChar") &&
					character.towerLevel > 0) { 
				findViewById(R.id.goto_copycats_button).setVisibility(View.VISIBLE);
			}

			ViewGroup albumGroup = (ViewGroup)findViewById(R.id.group_album);
			// The album row is hidden unless hasMinimumGold holds. Its text shows bonusPower minus
			// 10000, the number 2160 and a percent: bonusPower 11080 gives 1080, 2160 and about
			// 50.
			if(!character.hasMinimumGold()) {
				albumGroup.setVisibility(View.GONE);
			} else {
				((TextView)albumGroup.getChildAt(1)).setText(
						getTxt(9114)
						.replace("#", " ")
						.replace("%1$s", sfApplication.decimal1.format((long)character.bonusPower - 10000L))
						.replace("%2$s", sfApplication.decimal1.format(2160))
						.replace("%3$s", "= " + sfApplication.decimal1.format((((float)character.bonusPower - 10000.0f)/2160.0f)*10000.0f/100.0f))
						.replace("%%", "%")
						);
				albumGroup.setVisibility(View.VISIBLE);
				// Another player's album row does not respond to clicks.
				if(after.equals("showOtherChar")) {
					albumGroup.setClickable(false);
				}
			}
			
			final ViewGroup achievementsGroup = (ViewGroup)findViewById(R.id.achievements);
			final ViewGroup newAchievementsGroup = (ViewGroup)findViewById(R.id.group_new_achs);
			// Achievements are hidden for other players and when hintTexts is null. The older
			// achievements group is hidden in every case here.
			if(after.equals("showOtherChar") ||
					character.hintTexts == null) {
				achievementsGroup.setVisibility(View.GONE);
				newAchievementsGroup.setVisibility(View.GONE);
			} else {
				// The new-achievements row is clickable only if there is at least one hint text.
				if(character.hintTexts.length > 0 ) {
					newAchievementsGroup.setClickable(true);
				} else {
					newAchievementsGroup.setClickable(false);
				}
				((TextView)newAchievementsGroup.getChildAt(0)).setText(
						getStringTrimmed("album_tab_stats_6")
								.replace("%4$s", character.activeCount+"")
								.replace("%5$s", character.hintTexts.length+"")
				);
				((TextView)newAchievementsGroup.getChildAt(1)).setText(" (+" + character.activeBonus + ")" );
				achievementsGroup.setVisibility(View.GONE);
				newAchievementsGroup.setVisibility(View.VISIBLE);
				// Any earlier flash is cleared first and restarted only when achievementList has
				// entries, so the pulse stops once the list is empty.
				newAchievementsGroup.clearAnimation();
				
				if(character.achievementList != null && !character.achievementList.isEmpty()) {
					newAchievementsGroup.startAnimation(((sfApplication) getApplication()).flashAnim);
				}
			}
			((TextView)findViewById(R.id.XPInfo)).setText(getTxt(55) + " " + sfApplication.decimal1.format(character.levelData[0]) + (!after.equals("showOtherChar") ? " \u2192" : "") );
			
			// The bar uses a fixed 0 to 100 scale.
			ProgressBar XPBar = (ProgressBar)findViewById(R.id.XPLeftBar);
			XPBar.setMax(100);
			// The bar is rounded to whole percent, so 250 / 1000 gives 25. Float division means a
			// zero levelData[2] yields NaN or infinity rather than an exception.
			XPBar.setProgress(java.lang.Math.round(((float)character.levelData[1] / (float)character.levelData[2]) * 100.0f));

			ViewGroup attributesRoot = (ViewGroup)findViewById(R.id.mainInfobar);
			attributesRoot.setFocusable(true);
			attributesRoot.setFocusableInTouchMode(true);
			attributesRoot.requestFocus();
		} else if (after.equals("screen_character_redraw_attribs")) {
			// Redraws both fragments and the potion bar, but not the mount, portrait or
			// description.
			ViewGroup attributesRoot = (ViewGroup)findViewById(R.id.attributes);
			attributesRoot.setFocusable(true);
			attributesRoot.setFocusableInTouchMode(true);
			attributesRoot.requestFocus();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.mainInfobar, CharMainInfoFragment.newInstance());
			ft.replace(R.id.attributes, CharacterAttributesFragment.newInstance(true, after.equals("showOtherChar")));
			ft.commitAllowingStateLoss();
			refreshPotionSlots();
		} else if(after.equals("screen_character_redraw_potions")) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Replaces only the attributes fragment, refreshes potions and hides the item
			// description.
			ft.replace(R.id.attributes, CharacterAttributesFragment.newInstance(true, after.equals("showOtherChar")));
			ft.commitAllowingStateLoss();
			refreshPotionSlots();
			findViewById(R.id.item_desc).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Static accessor for timeToGoView, which is null until a paid-fight countdown has been set
	 * up.
	 */
	public static TextView getTimeToGoView(characterView characterView) { return characterView.timeToGoView; }
	
	  /**
	   * Acts only on another player's profile. It records that player's name as the arena enemy,
	   * shows dialog 0 and sends request 155.
	   */
	  public void fightChar(View view) {
	    if(action.equals("showOtherChar")) {
	      sfApplication.gameState.arenaEnemyName = sfApplication.altGameState.lookAtName;
	      
	      showDialog(0);
	      new ServerTask(this).execute(155);
	    }
	  }	
	
	  /**
	   * Opens the dungeon pull confirmation only for another player, and only when the own account
	   * has the underworld.
	   */
	  public void fightCharUnderworldDialog(View view) {
		    if(action.equals("showOtherChar") && sfApplication.gameState.hasUnderworld()) {
		      showCustomDialog(113);
		    }	    
	  }	
	  /**
	   * Starts a search for the viewed player's guild name.
	   */
	  public void gotoHisGuild(View view) {
		 if(action.equals("showOtherChar")) {
			startSearch(sfApplication.altGameState.guildName);
		 }
	  }
	  
	  /**
	   * Own view only: shows dialog 0 and opens the achievements screen without finishing this
	   * one.
	   */
	  public void goto_achievements(View view) {
		 if(!action.equals("showOtherChar")) {
			showDialog(0);
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.ACHIEVEMENTS"));
		 }
	  }
	  
	  /**
	   * Opens mail compose addressed to the viewed player with after set to finish, then closes
	   * this screen.
	   */
	  public void mailChar(View view) {
		 if(action.equals("showOtherChar")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.MAIL").
					putExtra("action", "screen_mailwrite" ).
					putExtra("whom", sfApplication.altGameState.lookAtName).
					putExtra("after", "finish"));
			finish();
		 }
	  }
	  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-anchors the show-items button for the new orientation.
		setItemsScreenLayout(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * The order matters: layout, resources, the action extra, labels, then character. character
	 * must be set before onResume calls onGameEvent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_charakter);
		resources = getResources();
		
		setItemsScreenLayout(resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("action") != null) {
			action = bundle.getString("action");
		}
		// initLabels runs once action is read from the intent, so another player's profile gets
		// the mail button and no hourglass label.
		initLabels();
		if(action.equals("showOtherChar")) {
			character = sfApplication.altGameState; 
			// Both names are lowercased before the comparison, so "Ann" and "ann" match.
			isSelf = sfApplication.altGameState.lookAtName.toLowerCase().equals(sfApplication.gameState.lookAtName.toLowerCase());
		} else {
			character = sfApplication.gameState;
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getString("action") != null) {
			action = bundle.getString("action");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Timer, pulse animation and dialog are all stopped on pause; onResume rebuilds the screen
		// through onGameEvent.
		if(countDownTimer != null) countDownTimer.cancel();
		findViewById(R.id.group_new_achs).clearAnimation();
		if(dialogRef!=null) {
			Dialog dialog = (Dialog) dialogRef.get();
			if(dialog!=null) dialog.dismiss();
			// Clearing the reference means a later pause will not try to dismiss the same dialog
			// again.
			dialogRef.clear();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The reload menu entry is both hidden and disabled on this screen.
		menu.findItem(R.id.reload).setVisible(false).setEnabled(false);
		return super.onPrepareOptionsMenu(menu);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		if(action.equals("showOtherChar")) {
			character = sfApplication.altGameState; 
			isSelf = sfApplication.altGameState.lookAtName.toLowerCase().equals(sfApplication.gameState.lookAtName.toLowerCase());
		} else {
			character = sfApplication.gameState;
		}
		
		findViewById(R.id.charScroller).setScrollbarFadingEnabled(false);
		
		onGameEvent(action);
	}

	/**
	 * Stores the trimmed text as the description, hides the save button, and sends request 171
	 * behind dialog 0.
	 */
	public void saveCharDesc(View view) {
		character.setDescription(((EditText)findViewById(R.id.charDesc)).getText().toString().trim());
		findViewById(R.id.button_charDesc).setVisibility(View.GONE);
		showDialog(0);
		new ServerTask(this).execute(171);
	}

	@Override
	public void showItemsScreen(View view) {
		if(action.equals("showOtherChar")) {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW"). 
					putExtra("after", "com.ralletro.shakesfidgetclassic.CHARACTER").
					putExtra("interactionMode", 3));
		} else {
			startActivity(new Intent("com.ralletro.shakesfidgetclassic.ITEMSVIEW"). 
					putExtra("after", "com.ralletro.shakesfidgetclassic.CHARACTER").
					putExtra("interactionMode", 1));
		}
	}
	
	/**
	 * Own view only: switches between the level with a right arrow and current over needed XP with
	 * a left arrow, for example 250 / 1000.
	 */
	public void toggleXP(View view) {
		if(!action.equals("showOtherChar")) {
			if(xpToggled) {
				((TextView)findViewById(R.id.XPInfo)).setText(getTxt(55) + " " + sfApplication.decimal1.format(character.levelData[0]) + " \u2192");
				xpToggled=false;
			} else {
				((TextView)findViewById(R.id.XPInfo)).setText(" \u2190 " + sfApplication.grouped.format(character.levelData[1]) + " / " + sfApplication.grouped.format(character.levelData[2]) + " " + getTxt(102));
				xpToggled=true;
			}
		}
	}

}

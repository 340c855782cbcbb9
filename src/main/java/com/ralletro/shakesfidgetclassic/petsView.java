/*
 * Runs the pets screen: a grid of pets filtered by element tab, a habitat info text, per-element
 * food icons, a detail overlay for the selected pet, and confirm dialogs for feeding and pet
 * fights. onCreate sizes the grid and takes the first tab's tag as category, and onResume fires
 * the "init" event, which rebuilds the adapter, food icons and habitat text and starts a
 * ServerTask. The shared fields category and selectedPet (ids from 800 on, 20 per element) drive
 * the overlay, the dungeon fragment and the server calls made by click handlers and by the static
 * helpers the listener classes use. Fragments are pushed under the back-stack name "wurst" and
 * popped on pause, on back and on inventory rebuild.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import unnamed.CountdownTextTimer;
import unnamed.GameState;
import unnamed.ImageLoadTask;
import unnamed.PetFightInfoFragment;
import unnamed.PetCheckBoxListener;
import unnamed.PetListAdapter;
import unnamed.PetSlotClickListener;
import unnamed.PetsCancelListener;
import unnamed.PetsConfirmListener;
import unnamed.DismissListener;
import unnamed.ServerTask;
import unnamed.PetDungeonFragment;
import unnamed.PetsDialogOkListener;

public class petsView extends genericView {
	/**
	 * Pet id picked in the grid through setSelectedPet; for ids of 800 and up, the slot used for
	 * arrays and item keys is id - 800.
	 */
	private int selectedPet;
	/**
	 * Shared by the free-fight countdown in dialog 111 and the dungeon end time; each place
	 * cancels the old timer before replacing it.
	 */
	public CountdownTextTimer countdown;
	/**
	 * Grid column count: 4 by default, changed in onCreate by screen width and read by the adapter
	 * through getSpanCount.
	 */
	private int spanCount = 4;
	private RecyclerView petsRecycler;
	private TextView habitatInfo;
	/**
	 * Tag of the selected tab, looked up in GameState.elementNames and pasted into localization
	 * keys such as "pets tab " + category.
	 */
	private String category;
	private ViewGroup tabNav;
	private PetListAdapter adapter;
	/**
	 * Held weakly so onPause can dismiss an open confirm dialog without the activity keeping it
	 * alive.
	 */
	private WeakReference<Dialog> dialogRef;
	/**
	 * One listener instance shared by every pet slot, handed out through getClickListener.
	 */
	private final View.OnClickListener clickListener = new PetSlotClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameState = sfApplication.gameState;
		selectedTab = 9;
		setContentView(R.layout.screen_pets);

		findViewById(R.id.show_petfood).setVisibility(View.VISIBLE);

		habitatInfo = (TextView) findViewById(R.id.habitat_infos);

		petsRecycler = (RecyclerView) findViewById(R.id.pets_recycler_view);
		petsRecycler.setHasFixedSize(true);
		// A width of 480 px or less gives 3 columns, 2500 px or more gives 5, and anything in
		// between keeps 4.
		if (sfApplication.displayMetrics.widthPixels <= 480) {
			spanCount = 3;
		} else if (sfApplication.displayMetrics.widthPixels >= 2500) {
			spanCount = 5;
		}
		GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
		petsRecycler.setLayoutManager(layoutManager);

		tabNav = (ViewGroup) findViewById(R.id.tabnav);
		// category must be set here, before onResume's "init" event builds the adapter with it.
		category = (String) tabNav.getChildAt(0).getTag();
		tabNav.getChildAt(0).setSelected(true);

		initLabels();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (countdown != null) {
			countdown.startCountdown(null, null, "");
			countdown.cancel();
		}
		FragmentManager fm = getSupportFragmentManager();
		// POP_BACK_STACK_INCLUSIVE removes the "wurst" entry itself as well as everything above
		// it, so dungeon and fight fragments do not outlive the pause.
		fm.popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (dialogRef != null) {
			Dialog d2 = dialogRef.get();
			if (d2 != null)
				d2.dismiss();
			// Cleared so a later pause does not try to dismiss the same dialog again.
			dialogRef.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onGameEvent("init");
	}

	@Override
	protected final void showCustomDialog(int id, String... param) {
		// Ids 110 (feed confirmation) and 111 (pet fight confirmation) build this custom dialog;
		// any other id goes to the superclass, and its params are dropped.
		if (id == 110 || id == 111) {
			final Dialog dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_huebsch);
			dialog.setCancelable(true);

			if (id == 110) {
				TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
				title.setText(getStringTrimmed("subscreens_feed_pet_confirmation_title"));

				TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
				text.setText(getString("subscreens_feed_pet_confirmation_text", true));

				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new PetsDialogOkListener(this, dialog));
			} else if (id == 111) {
				TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
				title.setText(getStringTrimmed("pets_petfight_confirmation_title"));

				// param[0] is pasted into a "pets tab " key for the text, and the text stays unset
				// when fewer than two params arrive.
				if (param.length >= 2) {
					TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
					text.setText(getString("pets_petfight_confirmation_text", true).replace("%1$s", getStringTrimmed("pets tab " + param[0])));
				}

				// If nextpvpfreefight from dropTable lies in the future, a one-second countdown is
				// bound to the dialog's countdown view and OK button. Otherwise a running
				// countdown is only cancelled. Long.parseLong throws if the entry is not numeric.
				if (sfApplication.isInFuture(Long.parseLong(gameState.dropTable.get("nextpvpfreefight")))) {
					TextView dialogCountdown = (TextView) dialog.findViewById(R.id.dialog_countdown);
					if (countdown != null) {
						countdown.cancel();
					}
					countdown = new CountdownTextTimer(Long.parseLong(gameState.dropTable.get("nextpvpfreefight")), 1000L);
					countdown.startCountdown(dialogCountdown, (Button) dialog.findViewById(R.id.dialog_button_ok), getStringTrimmed("nav mushroom time hint"));
					countdown.start();
				} else {
					if (countdown != null) {
						countdown.cancel();
					}
				}

				String petIndex = param[1];

				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new PetsConfirmListener(this, dialog, petIndex));
			}

			((Button) dialog.findViewById(R.id.dialog_button_ok)).setText(getStringTrimmed("button_confirm"));
			((Button) dialog.findViewById(R.id.dialog_button_cancel)).setText(getTxt(71));

			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new PetsCancelListener(this, dialog));
			dialog.findViewById(R.id.dialog_button_x).setOnClickListener(new DismissListener(this, dialog));

			// Stored weakly so onPause can dismiss it.
			dialogRef = new WeakReference<Dialog>(dialog);
			dialog.show();
		} else
			super.showCustomDialog(id, new String[0]);
	}

	/**
	 * Labels the five tabs in the fixed order water, light, earth, shadow, fire, so tabNav needs
	 * at least five TextView children.
	 */
	@Override
	protected final void initLabels() {
		((TextView) tabNav.getChildAt(0)).setText(getStringTrimmed("pets tab water"));
		((TextView) tabNav.getChildAt(1)).setText(getStringTrimmed("pets tab light"));
		((TextView) tabNav.getChildAt(2)).setText(getStringTrimmed("pets tab earth"));
		((TextView) tabNav.getChildAt(3)).setText(getStringTrimmed("pets tab shadow"));
		((TextView) tabNav.getChildAt(4)).setText(getStringTrimmed("pets tab fire"));

		((TextView) findViewById(R.id.button_feed)).setText(getStringTrimmed("feed this"));
		((CheckBox) findViewById(R.id.checkbox_guildpet)).setText(getStringTrimmed("guild pet checkbox hint"));
	}

	/**
	 * -1 means no slot; set from the feed button's tag in petsFeedFromDetailscreen just before
	 * dialog 110 opens.
	 */
	private int pendingFeedSlot = -1;

	@Override
	public final void onGameEvent(String id) {
		// "screen_pets_detail" fills the overlay, "rebuildInventoryDependencies" closes it and
		// pops fragments, and the enemy-loaded event shows the fight info fragment. "init" and
		// rebuild then both redraw the grid and food icons.
		super.onGameEvent(id);

		if (id.equals("screen_pets_detail")) {
			if (selectedPet >= 0) {
				// For example, selectedPet 823 gives slot 23 and item key "pet23".
				int petSlot = selectedPet - 800;
				String[] bgitem = gameState.itemMap.get("pet" + petSlot);
				String petHabitat = getStringTrimmed("pets tab " + category);
				int petLevel = Integer.parseInt(gameState.petLevels[petSlot]);
				// The guild pet checkbox appears only when busy is set, description is "1" and the
				// level is at least 100.
				boolean guildPet = gameState.busy && gameState.description.equals("1") && petLevel >= 100;

				CheckBox cb = (CheckBox) findViewById(R.id.checkbox_guildpet);
				cb.setVisibility(guildPet ? View.VISIBLE : View.GONE);
				if (guildPet) {
					// Checked when grouppetid holds the 1-based slot; slot 23 matches "24".
					cb.setChecked(gameState.groupPet.get("grouppetid").equals("" + (petSlot + 1)));
					cb.setOnClickListener(new PetCheckBoxListener(this, petSlot));
				}

				// Feeds left today are petFeedPerDay minus this slot's petEquipment count. If
				// petFeedPerDay were 3 and the count 1, this would be 2. It is 0 for an unowned
				// pet (level "0") or one whose level has reached gameState.maxHp.
				int feedCountToday = !gameState.petLevels[petSlot].equals("0") && petLevel < gameState.maxHp ? GameState.petFeedPerDay - Integer.parseInt(gameState.petEquipment[petSlot]) : 0;

				// The percent comes from bgitem[1] and is negated once today's feeds reach
				// petFeedPerDay. The label below prints Math.abs of it, so the sign does not reach
				// the text.
				int listItemPercent = 0;
				int sign = 1;
				if (!bgitem[1].equals("0")) {
					listItemPercent = Integer.parseInt(bgitem[1]);
					if (Integer.parseInt(gameState.petEquipment[petSlot]) >= GameState.petFeedPerDay)
						sign = -1;
				}
				listItemPercent *= sign;
				// Each markup tag is replaced by a space, %1$s is dropped and %2$s gets the
				// percent.
				String petPortraitLabel = getStringTrimmed("pet portrait label").replaceAll("</?[^>]+>", " ").replace("%1$s", "").replace("%2$s", Math.abs(listItemPercent) + "");
				((TextView) findViewById(R.id.pet_detail_name)).setText(getStringTrimmed("monster name " + String.format("%03d", selectedPet)) + petPortraitLabel + " - " + petHabitat + " - "
						+ getStringTrimmed("class name " + bgitem[3]));
				buildSpannedText((TextView) findViewById(R.id.pet_detail_name));
				((TextView) findViewById(R.id.pet_detail_finding)).setText(buildPetDescription(selectedPet));
				buildSpannedText((TextView) findViewById(R.id.pet_detail_finding));

				String dungeonText = getStringTrimmed("pets enter dungeon").replace("%1$s", petHabitat);
				((TextView) findViewById(R.id.button_enter_dungeon)).setText(dungeonText);

				// categoryIndex is the category's position in elementNames and indexes fruitCounts,
				// the per-element food count.
				int categoryIndex = Arrays.asList(GameState.elementNames).indexOf(category);
				// Each element owns 20 slots, so (categoryIndex + 1) * 20 - 1 is that element's
				// last slot; for index 2 that is slot 59. A level other than "0" there disables
				// the dungeon button; any other enables it.
				findViewById(R.id.button_enter_dungeon).setEnabled(gameState.petLevels[(categoryIndex + 1) * 20 - 1].equals("0"));

				Button feedView = (Button) findViewById(R.id.button_feed);
				// The button is enabled only if this element has food and feeds are left today.
				// Both branches store -1 as the target slot, which petsFeedFromDetailscreen later
				// copies into pendingFeedSlot.
				if (Integer.parseInt(gameState.fruitCounts[categoryIndex]) > 0 && feedCountToday > 0) {
					feedView.setTag(R.id.item_valid_target_slot, -1);
					feedView.setEnabled(true);
				} else {
					feedView.setTag(R.id.item_valid_target_slot, -1);
					feedView.setEnabled(false);
				}
				// Fills the attribute view group from the pet's item data in bgitem.
				fillUnitStats((ViewGroup) findViewById(R.id.attribute), null, bgitem);
				// Shows the unlocked detail panel and hides the locked one, the reverse of
				// showPetDetail.
				findViewById(R.id.petDetailInfos_gesperrt).setVisibility(View.GONE);
				findViewById(R.id.petDetailInfos).setVisibility(View.VISIBLE);
				findViewById(R.id.overlay_details).setVisibility(View.VISIBLE);
			}
		} else if (id.equals("rebuildInventoryDependencies")) {
			closePetDetail(null);
			FragmentManager fm = getSupportFragmentManager();
			fm.popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (id.equals("screen_pets_pvp_enemy_loaded")) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_container_pvpinfos, PetFightInfoFragment.newInstance());
			// commitAllowingStateLoss keeps the commit from throwing when the event arrives after
			// the activity state was saved.
			ft.commitAllowingStateLoss();
		}

		if (id.equals("init") || id.equals("rebuildInventoryDependencies")) {

			updateHabitatInfo();

			// The adapter is rebuilt only on init or rebuild, with the current category; tab
			// switches just update its selectedElement.
			adapter = new PetListAdapter(this, gameState.petLevels, gameState.companionIds, gameState.petEquipment, category);
			petsRecycler.setAdapter(adapter);

			// Up to three food icons per element plus a counter once more than three are owned
			ViewGroup petFoodContainer = (ViewGroup) findViewById(R.id.show_petfood);
			// Five food containers in elementOrder sequence; a container the layout lacks is
			// skipped.
			for (int i = 0; i < 5; i++) {
				ViewGroup itemView = (ViewGroup) petFoodContainer.getChildAt(i);
				if (itemView == null)
					continue;

				// Maps display position to the elementNames index, which picks the food count and
				// the icon file; index 0 loads itm16-31-1.png.
				int index = Arrays.asList(GameState.elementNames).indexOf(GameState.elementOrder[i]);
				int fruitCount = Integer.parseInt(gameState.fruitCounts[index]);
				ImageLoadTask task = new ImageLoadTask();
				task.setImageView((ImageView) itemView.getChildAt(2));
				task.execute(new String[] { "res/gfx/itm/16-1/itm16-" + (index + 31) + "-1.png" });

				// Child 2 is always loaded and dimmed to alpha 76 when count is 0. Child 1 shows
				// from 2 items, child 0 from 3, and the counter text from 4. A count of 5 shows
				// three icons and "5".
				if (fruitCount > 1) {
					task = new ImageLoadTask();
					task.setImageView((ImageView) itemView.getChildAt(1));
					task.execute(new String[] { "res/gfx/itm/16-1/itm16-" + (index + 31) + "-1.png" });
					itemView.getChildAt(1).setVisibility(View.VISIBLE);
				} else {
					itemView.getChildAt(1).setVisibility(View.INVISIBLE);
				}

				if (fruitCount > 2) {
					task = new ImageLoadTask();
					task.setImageView((ImageView) itemView.getChildAt(0));
					task.execute(new String[] { "res/gfx/itm/16-1/itm16-" + (index + 31) + "-1.png" });
					itemView.getChildAt(0).setVisibility(View.VISIBLE);
				} else {
					itemView.getChildAt(0).setVisibility(View.INVISIBLE);
				}
				((ImageView) itemView.getChildAt(2)).setAlpha(fruitCount > 0 ? 255 : 76);
				if (fruitCount > 3) {
					((TextView) itemView.getChildAt(3)).setText(fruitCount + "");
				} else {
					((TextView) itemView.getChildAt(3)).setText("");
				}
			}

			// As in the other server calls here, showDialog(0) comes before the ServerTask is
			// started.
			showDialog(0);

			new ServerTask(this).execute(new Integer[] { 1104 });
		}
	}

	/**
	 * whichPet is the position inside an element's block of 20: 0–13 common, 14–17 rare, 18–19
	 * epic. For 835 it is 15, so rarity "rare" and requirement suffix "16". The element key comes
	 * from the current category, not from the id.
	 */
	private String buildPetDescription(int petId) {
		int whichPet = (petId - 800) % 20;
		String rarity = "common";

		if (whichPet < 14)
			rarity = "common";
		else if (whichPet < 18) {
			rarity = "rare";
		} else {
			rarity = "epic";
		}

		String petInfo = getStringTrimmed("pet info popup").replace("%1$s", "").replace("%2$s", getStringTrimmed("pet rarity " + rarity));

		return petInfo.replace("%3$s", getStringTrimmed("pet requirements " + category + " " + String.format("%02d", whichPet + 1)));
	}

	/**
	 * Builds three paragraphs joined by blank lines: food hint, attribute boost and pet counts.
	 */
	private void updateHabitatInfo() {
		String habitat = category;
		int index = Arrays.asList(GameState.elementNames).indexOf(habitat);
		String feedText = getStringTrimmed("card popup petfood").replace("<white>", "");
		// The attribute number is the habitat's position in elementOrder plus one, so the second
		// element there maps to "attribute 2".
		String petBoostText = getStringTrimmed("pets attrib boost popup").replace("%1$s", getStringTrimmed("pets tab " + habitat)).replace("%2$s", getStringTrimmed("attribute " + (Arrays.asList(GameState.elementOrder).indexOf(habitat) + 1)));
		// Fills placeholders 7 to 13. %7$s uses at least 3 even if companionIds is lower, and %9$s
		// and %11$s are the fixed 20 and 100. The "petcountColor" + habitat entry must parse as an
		// int.
		String petHabitatInfoText = getString("pet stats additional text short", true).replace("%7$s", sfApplication.pluralText("pets", Math.max(Integer.parseInt(gameState.companionIds[index]), 3)))
				.replace("%8$s", sfApplication.pluralText("pets", Integer.parseInt(gameState.dropTable.get("petcountColor" + habitat)))).replace("%9$s", sfApplication.pluralText("pets", 20))
				.replace("%10$s", (CharSequence) gameState.dropTable.get("petcount")).replace("%11$s", 100 + "").replace("%12$s", " ").replace("%13$s", " ");
		String habitatInfoText = feedText + "\n\n" + petBoostText + "\n\n" + petHabitatInfoText;
		habitatInfo.setText(habitatInfoText);
	}

	/**
	 * Tab click handler. It clears all five tabs, marks the clicked one and reuses the adapter, so
	 * "init" must already have created it.
	 */
	public void showPetsCategory(View view) {
		for (int i = 0; i < 5; i++) {
			tabNav.getChildAt(i).setSelected(false);
		}
		view.setSelected(true);
		category = (String) view.getTag();

		adapter.selectedElement = category;
		adapter.notifyDataSetChanged();
		updateHabitatInfo();
	}

	@Override
	public void go_back(View view) {
		// Back only pops the "wurst" fragments; it does not close the screen.
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack("wurst", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void closePetDetail(View view) {
		findViewById(R.id.overlay_details).setVisibility(View.GONE);
	}

	/**
	 * Works only for a pet id of 800 or more. If endTime is still in the future, it flags the
	 * fight as costing a mushroom and prepares a countdown for that time without starting it.
	 */
	public void petsEnterDungeon(View view) {
		if (selectedPet >= 800) {
			if (sfApplication.isInFuture(gameState.endTime)) {
				fightCostsMushroom = true;
				if (countdown != null)
					countdown.cancel();
				countdown = new CountdownTextTimer(gameState.endTime, 1000L);
			}

			closePetDetail(null);
			int petIndex = Arrays.asList(GameState.elementNames).indexOf(category);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The first argument is 800 + petIndex * 20 + companionIds[petIndex]; petIndex 2 with
			// 5 companions gives 845. The second is 100 + petIndex.
			ft.replace(R.id.fragment_container, PetDungeonFragment.newInstance(800 + petIndex * 20 + Integer.parseInt(gameState.companionIds[petIndex]), 100 + petIndex, Integer.parseInt(gameState.itemNames[petIndex]), selectedPet));
			ft.addToBackStack("wurst");
			ft.commit();
		}
	}

	public void fightDungeonPet(View view) {
		// Reads the flag from dungeonsView; with a mushroom cost and no gems it shows text 525
		// instead of sending the request.
		if (dungeonsView.fightCostsMushroom && sfApplication.gameState.gemAmount <= 0) {
			Toast.makeText(this, getTxt(525), Toast.LENGTH_LONG).show();
		} else {
			showDialog(0);
			// Sends the view's item_index and item_valid_target_slot tags; both must be Integers
			// or the cast fails.
			new ServerTask(this).execute(new Integer[] { 1102, (Integer) view.getTag(R.id.item_index), (Integer) view.getTag(R.id.item_valid_target_slot) });
		}

	}

	public void petsFeedFromDetailscreen(View view) {
		// Copies the feed button's slot tag before showing the feed confirmation, whose OK
		// listener continues the feed.
		pendingFeedSlot = (Integer) findViewById(R.id.button_feed).getTag(R.id.item_valid_target_slot);
		showCustomDialog(110);
	}

	@Override
	public void petsHatchOrFeed(View eggView) {
		// The inventory slot view holding the item tags sits six levels above the clicked view
		View snippet = (View) eggView.getParent().getParent().getParent().getParent().getParent().getParent();
		int item = (Integer) snippet.getTag(R.id.item_index);
		boolean extbp = (Boolean) snippet.getTag(R.id.item_extBackpack);

		// Only slots above 9 count. Extended-backpack items read queueDetails[item - 15], others
		// heroStats[item], and column 12 is the type. Types 30–39 are skipped because int division
		// by 10 gives 3; 34 does nothing, 21 runs the action.
		if (item > 9) {
			int petTypeId = extbp ? Integer.parseInt(sfApplication.gameState.queueDetails[item - 15][12]) : Integer.parseInt(sfApplication.gameState.heroStats[item][12]);
			if (Math.floor(petTypeId / 10) != 3) {
				runServerAction(item, 0, extbp, 13);
			}
		}
	}

	/**
	 * A fighter tagged with index -1 is ignored. Otherwise the slot tag becomes param[0] and the
	 * index param[1] of dialog 111.
	 */
	public void petsPvpConfirm(View fighterView) {
		int petIndex = (Integer) fighterView.getTag(R.id.item_index);
		if (petIndex != -1)
			showCustomDialog(111, new String[] { (String) fighterView.getTag(R.id.item_valid_target_slot), petIndex + "" });
	}

	/**
	 * Locked variant of the detail overlay: only name and description are filled, and the unlocked
	 * panel is hidden.
	 */
	public static void showPetDetail(petsView parent, int selectedPet) {
		((TextView) parent.findViewById(R.id.pet_detail_name_gesperrt)).setText(getStringTrimmed("monster name " + String.format("%03d", selectedPet)));
		((TextView) parent.findViewById(R.id.pet_detail_finding_gesperrt)).setText(parent.buildPetDescription(selectedPet));
		buildSpannedText((TextView) parent.findViewById(R.id.pet_detail_finding_gesperrt));

		parent.findViewById(R.id.petDetailInfos).setVisibility(View.GONE);
		parent.findViewById(R.id.petDetailInfos_gesperrt).setVisibility(View.VISIBLE);
		parent.findViewById(R.id.overlay_details).setVisibility(View.VISIBLE);
	}

	public static int setSelectedPet(petsView parent, int selectedPet) {
		// Returns the value just stored, so callers can assign and test in one step.
		return parent.selectedPet = selectedPet;
	}

	public static int getSelectedPet(petsView parent) {
		return parent.selectedPet;
	}

	public static int getSpanCount(petsView parent) {
		return parent.spanCount;
	}

	public static View.OnClickListener getClickListener(petsView parent) {
		return parent.clickListener;
	}

	/**
	 * Sums the food of all elements, not only the pet's element, and sends it with the slot only
	 * if the sum is above zero.
	 */
	public static void feedPet(petsView parent) {
		if (parent.selectedPet >= 800) {
			int feedSum = 0;
			for (int i = 0; i < parent.gameState.fruitCounts.length; i++) {
				feedSum += Integer.parseInt(parent.gameState.fruitCounts[i]);
			}
			if (feedSum > 0) {
				parent.showDialog(0);
				new ServerTask(parent).execute(new Integer[] { 1120, parent.selectedPet - 800, feedSum });
			}
		} else if (parent.pendingFeedSlot >= 0 && parent.selectedPet >= 800) {
			int petSlot = parent.selectedPet - 800;
			parent.gameState.itemMap.remove("pet" + petSlot);
			parent.runServerAction(parent.pendingFeedSlot, petSlot + 1, parent.pendingFeedSlot < 15 ? false : true, 13);
		}
	}

	/**
	 * Maps food index 0–4 to a drawable; any other value returns 0.
	 */
	public static int getFruitIcon(int fruit) {
		int icon = 0;
		switch (fruit) {
		case 0:
			icon = R.drawable.fruit_raspberry;
			break;
		case 1:
			icon = R.drawable.fruit_lemon;
			break;
		case 2:
			icon = R.drawable.fruit_apple;
			break;
		case 3:
			icon = R.drawable.fruit_strawberry;
			break;
		case 4:
			icon = R.drawable.fruit_plum;
			break;
		}
		return icon;
	}

	/**
	 * slot must be a numeric string, or Integer.parseInt throws before the request starts.
	 */
	public static void startPvpFight(petsView parent, String slot) {
		parent.showDialog(0);
		new ServerTask(parent).execute(new Integer[] { 1103, Integer.parseInt(slot) });
	}
}

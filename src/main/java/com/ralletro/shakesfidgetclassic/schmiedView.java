/*
 * Runs the blacksmith screen. The player picks an item from an inventory pager inside a sliding
 * drawer. selectForBlacksmith(View) reads that item's spec arrays from gameState and prices it
 * with buildCostTable. It then relabels five action buttons and greys out or enables each one. A
 * button click goes through clickButtonBlacksmith to showCustomDialog(112), which builds either an
 * item chooser for "look" or a confirmation dialog. onGameEvent clears the selection and refreshes
 * the three resource counters, and it runs on create, on resume and on each event the base class
 * forwards.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.ImageLoadTask;
import unnamed.ServerTask;
import unnamed.PageIndicatorListener;
import unnamed.MarginAnimation;
import unnamed.DismissAndCallListener;
import unnamed.ItemPurchaseListener;
import unnamed.ActionClickListener;
import unnamed.SocketActionListener;
import unnamed.DialogDismissListener2;
import unnamed.SkinPagerAdapter;
import unnamed.GameState;

public class schmiedView extends genericView {

	// fields
	private String afterAction = "";
	/**
	 * Indexed like GameState.actionNames. Each group holds an ImageView at child 0 and a label
	 * TextView at child 1. They are filled in onCreate and replaced by an empty array in
	 * onDestroy.
	 */
	private ViewGroup[] buttons = new ViewGroup[5];
	/**
	 * Last label text shown on each button. The confirmation dialog reuses it as its description.
	 */
	private String[] labels = new String[5];
	/**
	 * Maps an action name to {metal, arcane}. It is rebuilt for every selection, and every action
	 * key is always present.
	 */
	private HashMap<String, long[]> costs = new HashMap<String, long[]>(4);
	/**
	 * A selectedIndex of -1 means no item is selected. drawerClosedMargin is the negative top
	 * margin that hides all of the drawer but a 40dp strip.
	 */
	private int selectedIndex = -1, drawerClosedMargin;
	/**
	 * Description of the selected item, or empty when nothing is selected. The look chooser opens
	 * only when this is non-empty.
	 */
	private String selectedItem = "";

	private RelativeLayout.LayoutParams fragmentLayoutParams;
	/**
	 * Zero-saturation filter used to grey out the icon of a disabled button.
	 */
	private ColorMatrixColorFilter greyColorFilter;

	/**
	 * True for serverVersion 1096 and up. It gives addsocket and removestone a price in gemAmount
	 * as an alternative.
	 */
	private boolean extendedSmith = false;
	/**
	 * Signed gemAmount price per action. Negative values mark a paid alternative; look holds
	 * +paidAmount; zero means no alternative.
	 */
	private HashMap<String, Integer> costSigns = new HashMap<String, Integer>(
			5);
	/**
	 * Price shown on the look dialog's confirm button, also stored as look's entry in costSigns.
	 */
	private int paidAmount = 10;
	private SkinPagerAdapter pagerAdapter;
	private TextView tabTitle;
	private ViewGroup inventoryIndicator;
	/**
	 * When false, buttons[4] is hidden again after every relabel.
	 */
	private boolean extraSlotEnabled = false;
	private int pendingIndex = 0;
	/**
	 * Image loaders started by the look dialog, cancelled and emptied in onStop.
	 */
	private ArrayList loadTasks = new ArrayList();
	/**
	 * Held weakly so the reference alone does not keep a dismissed dialog alive. It lets a new
	 * dialog or onPause dismiss the current one.
	 */
	private WeakReference dialogRef;

	// methods
	static private int hashSlot(String[] items, int modulo) {
		// Weighted sum of the first four fields, taken modulo (modulo + 1), so non-negative fields
		// give 0..modulo. Example: fields 0,5,0,1 give 5*83+162 = 577, and with modulo 25 that is
		// 577 % 26 = 5.
		final int multipliers[] = { 37, 83, 1731, 162 };
		int res = 0;
		for (int i = 0; i < multipliers.length; i++) {
			res += Integer.parseInt(items[i]) * multipliers[i];
		}
		return res % (modulo + 1);
	}

	/**
	 * Prices every action from an item spec array: items[10] gates the whole table, items[13]
	 * holds slash-separated scores and items[14] is the upgrade level. All five keys start at
	 * {0,0}, so lookups never return null. A null array, or an items[10] of 0 or above 10, returns
	 * the zero table.
	 */
	protected static HashMap<String, long[]> buildCostTable(String[] items) {
		HashMap<String, long[]> map = new HashMap<String, long[]>(4);
		// {metal,arcane}
		map.put("dismantle", new long[] { 0L, 0L });
		map.put("removestone", new long[] { 0L, 0L });
		map.put("addsocket", new long[] { 0L, 0L });
		map.put("upgradeitem", new long[] { 0L, 0L });
		map.put("look", new long[] { 0L, 0L });
		if (items == null) {
			return map;
		}

		int lvl = Integer.parseInt(items[10]);
		if (lvl == 0 | lvl > 10) {
			return map;
		}

		String[] scores = items[13].split("/");
		int quality;
		// Quality tier: 3 when scores 7, 8 and 9 are all positive or scores[4] is "6"; 2 when
		// scores 7 and 8 are positive; otherwise 1.
		if (Integer.parseInt(scores[7]) > 0
				&& Integer.parseInt(scores[8]) > 0
				&& Integer.parseInt(scores[9]) > 0) {
			quality = 3;
		} else if (scores[4].equals("6")) {
			quality = 3;
		} else if (Integer.parseInt(scores[7]) > 0
				&& Integer.parseInt(scores[8]) > 0) {
			quality = 2;
		} else {
			quality = 1;
		}

		// base value for the cost calculations
		int base = Integer.parseInt(scores[7]);
		int itemid = Integer.parseInt(scores[1]);

		if (scores[4].equals("6")) {
			// Compound assignment truncates back to int: 11 becomes 13 (13.2).
			base *= 1.2;
		}
		if (lvl == 1 && itemid > 999) {
			// Integer halving, so 7 becomes 3; the doublings further down apply the same
			// condition.
			base /= 2;
		}

		if (itemid == 52 || itemid == 1052 || itemid == 2052) {
			if (scores[4].equals("5")
					&& Integer.parseInt(scores[5]) <= 0) {
				// The three item ids 52, 1052 and 2052 are divided by 5 only when scores[4] is "5"
				// and scores[5] is not positive; they skip the quality-1 cut below.
				base /= 5;
			}
		} else if (quality == 1 && base > 66) {
			// Truncating 25% cut: 100 becomes 75.
			base *= 0.75;
		}

		// Floor of base^1.2; for example 100 becomes 251.
		base = (int) Math.floor(Math.pow(base, 1.2));

		long metal = 0L, arcane = 0L;
		if (quality == 1) {
			// With non-negative scores the ranges are: quality 1 gives metal 75..100 and arcane
			// 0..1; quality 2 gives 50..80 and 5..10; quality 3 gives 25..50 and 50..100.
			metal = hashSlot(scores, 25) + 75;
			arcane = hashSlot(scores, 1);
		} else if (quality == 2) {
			metal = hashSlot(scores, 30) + 50;
			arcane = hashSlot(scores, 5) + 5;
		} else if (quality == 3) {
			metal = hashSlot(scores, 25) + 25;
			arcane = hashSlot(scores, 50) + 50;
		}
		if (lvl == 1 && itemid > 999) {
			metal *= 2;
			arcane *= 2;
		}

		// metal * base is long arithmetic and /100 already truncates, so floor changes nothing.
		// Example: metal 80 and base 251 give 20080/100 = 200.
		map.put("dismantle", new long[] {
				(long) Math.floor(metal * base / 100),
				(long) Math.floor(arcane * base / 100) });

		// When items[10] is 2, removestone and addsocket stay at {0,0}, which selectForBlacksmith
		// labels impossible and disables.
		if (lvl != 2) {
			long x0 = 0;
			long y0 = 0;
			if (quality == 1) {
				y0 = 25;
				x0 = 1;
			} else if (quality == 2) {
				y0 = 25;
				x0 = 5;
			} else if (quality == 3) {
				y0 = 25;
				x0 = 50;
			}
			// Floors are 10 metal and 5 arcane. Example, base 251 and quality 2: metal
			// 10*floor(6275/100) = 620, arcane 5*floor(1255/100) = 60.
			map.put("removestone", new long[] {
					(long) Math.max(10 * Math.floor(y0 * base / 100), 10),
					(long) Math.max(5 * Math.floor(x0 * base / 100), 5) });
		}

		// cost of adding a socket
		long x1 = 0;
		long y1 = 0;
		if (quality == 1) {
			y1 = 500;
			x1 = 25;
		} else if (quality == 2) {
			y1 = 500;
			x1 = 50;
		} else if (quality == 3) {
			y1 = 500;
			x1 = 100;
		}
		if (lvl != 2) {
			// Metal is 5*base; arcane is at least 10. Example, base 251 and quality 1: metal 1255,
			// arcane 10*62 = 620.
			map.put("addsocket", new long[] {
					(long) Math.floor(y1 * base / 100),
					(long) Math.max(10 * Math.floor(x1 * base / 100), 10) });
		}

		// Per-quality arcane factor for the upgrade cost.
		int y2 = 0;
		if (quality == 1) {
			y2 = 25;
		} else if (quality == 2) {
			y2 = 50;
		} else if (quality == 3) {
			y2 = 75;
		}

		// calculate upgrade cost
		long m2 = 0L;
		long a2 = 0L;
		int upgradeLevel = Integer.parseInt(items[14]);
		// Levels outside 0..19 leave both costs at 0, which disables the upgrade button. Example,
		// level 4 and quality 2: m2 = 350, a2 = 50*3 = 150. Level 12 and quality 1: m2 = 900, a2 =
		// 25*16 = 400.
		switch (upgradeLevel) {
		case 0:
			m2 = 150;
			a2 = 0;
			break;
		case 1:
			m2 = 200;
			a2 = 1;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			m2 = 50 * (upgradeLevel + 3);
			a2 = y2 * (upgradeLevel - 1);
			break;
		case 8:
			m2 = 600;
			a2 = 8 * y2;
			break;
		case 9:
			m2 = 750;
			a2 = 10 * y2;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			m2 = 50 * (upgradeLevel + 6);
			a2 = y2 * ((upgradeLevel - 9) * 2 + 10);
			break;
		}
		long metal2 = (long) Math.floor(m2 * base / 100);
		long arcane2 = (long) Math.floor(a2 * base / 100);
		if (lvl == 1 && itemid > 999) {
			metal2 *= 2;
			arcane2 *= 2;
		}
		map.put("upgradeitem", new long[] { metal2, arcane2 });

		return map;
	}

	/**
	 * Parses the spec into type, index and class, then rebuilds a label for each index 50..99
	 * except the current one, keeping the same type and class. Only labels the adventure state
	 * reports as owned are kept. The result may be empty.
	 */
	private static ArrayList listLookItems(String itemid) {
		ArrayList listItems = new ArrayList();
		HashMap chosen = GameState.parseItemSpec(itemid);
		int slot = (Integer) chosen.get("type"), item = (Integer) chosen
				.get("index"), itemClass = (Integer) chosen.get("class");
		for (int idx = 50; idx < 100; idx++) {
			if (idx == item) {
				continue;
			}
			itemid = GameState.buildLabel(slot, idx, 1, "" + itemClass);
			if (sfApplication.gameState.adventure.isOwned(itemid)) {
				listItems.add(itemid);
			}
		}
		return listItems;
	}

	/**
	 * Only id 112 is built here; any other id goes to the superclass with no arguments. args[0]
	 * must be an action name.
	 */
	@Override
	protected final void showCustomDialog(int id, String... args) {
		if (id != 112) {
			super.showCustomDialog(id, new String[0]);
			return;
		}

		// Dismisses the previous custom dialog first, so at most one is tracked at a time.
		if (dialogRef != null) {
			Dialog oldDialog = (Dialog) dialogRef.get();
			if (oldDialog != null) {
				oldDialog.dismiss();
			}
			dialogRef.clear();
		}

		String action = args[0];
		Dialog dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// Captured now so the listeners act on the companion that was shown, even if defaultSlot
		// changes before the click.
		final int selectedCopycat = defaultSlot;

		ArrayList chooseItems;
		String chooseTask;
		ImageView selectedImageView;
		LayoutInflater lf;
		Button confirmButton;
		// With nothing selected, "look" falls through to the confirmation branch instead.
		if (action.equals("look") && !selectedItem.equals("")) {
			dialog.setContentView(R.layout.dialog_itemscroller);
			chooseItems = listLookItems(selectedItem);
			chooseTask = action;
			((TextView) dialog.findViewById(R.id.dialog_title))
					.setText(getStringTrimmed("blacksmith_" + chooseTask + "_title"));
			confirmButton = (Button) dialog.findViewById(R.id.dialog_button_ok);
			ViewGroup viewgroup = (ViewGroup) dialog.findViewById(R.id.items);
			// With no candidates, only the title and the close button stay visible.
			if (chooseItems.isEmpty()) {
				confirmButton.setVisibility(View.GONE);
				viewgroup.setVisibility(View.GONE);
				dialog.findViewById(R.id.items_old_new).setVisibility(View.GONE);
			} else {
				confirmButton.setText(getString(
						"ok paid amount",
						false,
						true).replace("%1$s", Integer.toString(paidAmount)));
				buildSpannedText(confirmButton);
				// Starts disabled. The same button is passed to the listener attached to every
				// candidate image.
				confirmButton.setEnabled(false);
				confirmButton.setVisibility(View.VISIBLE);
				confirmButton.setOnClickListener(new DismissAndCallListener(this, dialog));
				lf = LayoutInflater.from(this);
				ItemPurchaseListener listener = new ItemPurchaseListener(this,
						dialog, confirmButton);
				viewgroup.setVisibility(View.VISIBLE);
				viewgroup.removeAllViews();
				int j = chooseItems.size();
				((GridLayout) viewgroup).setColumnCount(j);
				loadTasks = new ArrayList();
				dialog.findViewById(R.id.items_old_new).setVisibility(View.VISIBLE);
				selectedImageView = (ImageView) dialog
						.findViewById(R.id.selected_item);

				// The first loader fills the current item's image; one more loader follows per
				// candidate. Each candidate's item_identifier tag carries its label.
				ImageLoadTask loader = new ImageLoadTask();
				loader.setImageView(selectedImageView);
				loadTasks.add(loader);
				loader.execute(GameState.itemImagePath(selectedItem));
				for (int i = 0; i < j; i++) {
					lf.inflate(R.layout.snippet_backpack_item, viewgroup, true);
					ImageView imageview = (ImageView) viewgroup.getChildAt(i);
					loader = new ImageLoadTask();
					loader.setImageView(imageview);
					loadTasks.add(loader);
					loader.execute(GameState.itemImagePath((String) chooseItems
							.get(i)));
					imageview.setTag(R.id.item_identifier, chooseItems.get(i));
					imageview.setOnClickListener(listener);
				}
			}
		} else {
			dialog.setContentView(R.layout.dialog_huebsch);
			chooseTask = action;
			// On screens 480px wide or narrower, the button label's line breaks become spaces in
			// the dialog text.
			final int actionIndex = Arrays.asList(GameState.actionNames).indexOf(action);
			final String description = sfApplication.displayMetrics.widthPixels > 480 ? labels[actionIndex]
					: labels[actionIndex].replace("\n", " ");
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(getStringTrimmed(
					"blacksmith_" + chooseTask + "_confirmation_title"));
			((TextView) dialog.findViewById(R.id.dialog_text)).setText(getString(
					"blacksmith_" + action
							+ "_confirmation_text",
					true,
					true).replace("%1$s", description));
			buildSpannedText((TextView) dialog.findViewById(R.id.dialog_text));
			// The OK listener gets the action and the companion index captured above.
			dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new ActionClickListener(this,
					dialog, action,
					selectedCopycat));
			((Button) dialog.findViewById(R.id.dialog_button_ok))
					.setText(getString(action.equals("dismantle") ? "ok"
									: "ok blacksmith resources", false, true));
			buildSpannedText((Button) dialog.findViewById(R.id.dialog_button_ok));
			// Hidden by default; for addsocket and removestone it becomes the button that pays
			// with gemAmount.
			dialog.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
			if (action.equals("addsocket") || action.equals("removestone")) {
				long pricec = costs.get(action)[0], pricey = costs
						.get(action)[1];
				// pendingAction and pendingTarget are the metal and arcane counts shown by
				// onGameEvent. OK is hidden when either cost exceeds them.
				if (pricec > gameState.pendingAction || pricey > gameState.pendingTarget) {
					dialog.findViewById(R.id.dialog_button_ok).setVisibility(View.GONE);
				}
				((Button) dialog.findViewById(R.id.dialog_button_cancel))
						.setText(getString("ok paid amount", false, true).replace(
								"%1$s",
								new StringBuilder().append(
										Math.abs(this.costSigns.get(action)))
										.toString()));
				buildSpannedText((Button) dialog.findViewById(R.id.dialog_button_cancel));
				// The label shows the absolute costSigns value, for example 25 for addsocket when
				// extendedSmith is set, or 0 when it is not.
				dialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(
								new SocketActionListener(this, dialog, action,
										selectedCopycat));
				dialog.findViewById(R.id.dialog_button_cancel).setVisibility(
						View.VISIBLE);
				// Enabled only if gemAmount covers the price; a price of 0 always enables it.
				if (gameState.gemAmount < Math.abs(this.costSigns.get(action))) {
					dialog.findViewById(R.id.dialog_button_cancel)
							.setEnabled(false);
				} else {
					dialog.findViewById(R.id.dialog_button_cancel).setEnabled(
							true);
				}
			}
		}

		dialog.findViewById(R.id.dialog_button_x).setOnClickListener(
				new DialogDismissListener2(this, dialog));
		dialogRef = new WeakReference(dialog);
		dialog.show();
	}

	@Override
	public final void onGameEvent(String action) {
		super.onGameEvent(action);
		Log.d("SF", "updateAllFragments=" + action);

		// Activity.dismissDialog throws IllegalArgumentException for an id that was never shown.
		try {
			dismissDialog(0);
		} catch (final Exception e) {
			// dialog 0 may not be showing
		}

		// Each event clears the selection, so buttons never keep costs computed from older state.
		selectForBlacksmith(-1);

		// Only these two events rebuild the pager pages.
		if (action.equals("redraw_current_begleiter")
				|| action.equals("rebuildInventoryDependencies")) {
			pagerAdapter.notifyDataSetChanged();
		}

		((TextView) findViewById(R.id.smithMushrooms)).setText(sfApplication.grouped
				.format(gameState.gemAmount));
		((TextView) findViewById(R.id.smithMetal)).setText(sfApplication.grouped
				.format(gameState.pendingAction));
		((TextView) findViewById(R.id.smithArcane)).setText(sfApplication.grouped
				.format(gameState.pendingTarget));
	}

	/**
	 * Reads the item label from the view's item_identifier tag, which the look dialog sets on each
	 * candidate image, and sends request 173.
	 */
	public final void startLookTask(View parent) {
		showDialog(0);
		// Dialog 0 stays up until onGameEvent dismisses it. The third value is 1 for
		// backpack slots (index 15 and up).
		new ServerTask(this)
				.execute(new Integer[] {
						173,
						selectedIndex,
						selectedIndex < 15 ? 0 : 1,
						GameState
								.parseItemIndex((String) parent
										.getTag(R.id.item_identifier)),
						defaultSlot });
	}

	/**
	 * The button's plain tag is the action name. Nothing happens without a selection.
	 */
	public void clickButtonBlacksmith(View parent) {
		if (selectedIndex < 0) {
			return;
		}
		String action = parent.getTag().toString();
		// Indices 0 to 9 cannot be dismantled or have a stone removed here; a toast is shown
		// instead of a dialog.
		if (selectedIndex < 1 * 10
				&& (action.equals("dismantle") || action.equals("removestone"))) {
			Toast.makeText(
					this,
					getString("floating_error_drop_item_first", true, false),
					Toast.LENGTH_LONG).show();
		} else {
			showCustomDialog(112, new String[] { action });
		}
		return;
	}

	@Override
	public void go_back(View view) {
		// Back toggles the drawer instead of leaving the screen.
		toggleDrawer(null);
	}

	@Override
	public void hideMe(View view) {
		view.setVisibility(View.GONE);
		selectForBlacksmith(-1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen closes at once when the silent blacksmith check fails.
		if (!checkBlacksmithSilent()) {
			finish();
			return;
		}

		extraSlotEnabled = sfApplication.gameState.isDevBuild() && sfApplication.gameState.hasMinimumGold();

		setContentView(R.layout.screen_schmied);

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		greyColorFilter = new ColorMatrixColorFilter(matrix);

		buttons[0] = (ViewGroup) findViewById(R.id.button_0);
		buttons[1] = (ViewGroup) findViewById(R.id.button_1);
		buttons[2] = (ViewGroup) findViewById(R.id.button_2);
		buttons[3] = (ViewGroup) findViewById(R.id.button_3);
		buttons[4] = (ViewGroup) findViewById(R.id.button_4);

		fragmentLayoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) findViewById(R.id.fragment_container))
				.getLayoutParams();
		// Hides the drawer above the screen except for a 40dp strip. Example: a height of 1280px
		// at density 2 gives -1280 + 80 = -1200.
		drawerClosedMargin = -1
				* sfApplication.displayMetrics.heightPixels
				+ Math.round(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40f, getResources()
								.getDisplayMetrics()));
		fragmentLayoutParams.setMargins(0, drawerClosedMargin, 0, 0);
		fragmentLayoutParams.height = sfApplication.displayMetrics.heightPixels;
		selectedTab = 10;

		gameState = sfApplication.gameState;
		extendedSmith = sfApplication.gameState.serverVersion >= 1096;

		Bundle bundle;
		// The "after" extra names an intent action started from onDestroy.
		if ((bundle = getIntent().getExtras()) != null
				&& bundle.getString("after") != null) {
			afterAction = bundle.getString("after");
		}

		pagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(),
				gameState.towerLevel > 0);

		tabTitle = (TextView) findViewById(R.id.pagerIndicator_tabtitle);
		tabTitle.setText(gameState.lookAtName);
		inventoryIndicator = (ViewGroup) findViewById(R.id.pagerIndicator_inventory);
		((ImageView) inventoryIndicator.getChildAt(0)).setImageLevel(1);
		// The pager indicator and tab title show only when gameState reports pending items.
		if (!gameState.hasPendingItems()) {
			inventoryIndicator.setVisibility(View.GONE);
			tabTitle.setVisibility(View.GONE);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager_inventory);
		pager.setAdapter(pagerAdapter);

		pager.setPageMargin(80);
		pager.setOnPageChangeListener(new PageIndicatorListener(this));

		// Runs last because clearing the selection needs buttons and greyColorFilter from the
		// steps above.
		onGameEvent("init");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		fragmentLayoutParams = null;
		buttons = new ViewGroup[5];

		// Starts the stored intent action with CLEAR_TOP and the rebuild extra, once, then clears
		// it.
		if (!afterAction.equals("")) {
			startActivity(new Intent(afterAction).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("action",
					"rebuildInventoryDependencies"));
			afterAction = "";
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Selection and open dialog are both dropped when the screen leaves the foreground.
		selectForBlacksmith(-1);

		if (dialogRef != null) {
			Dialog oldDialog = (Dialog) dialogRef.get();
			if (oldDialog != null) {
				oldDialog.dismiss();
			}
			dialogRef.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onGameEvent("init");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels each loader and clears any bitmap it set. A drawable that is not a
		// BitmapDrawable, or is null, throws and is skipped.
		Iterator iterator = loadTasks.iterator();
		while (iterator.hasNext()) {
			ImageLoadTask loader = (ImageLoadTask) iterator.next();
			loader.cancel(true);
			BitmapDrawable drawable = null;
			try {
				if ((drawable = ((BitmapDrawable) loader.getImageView()
						.getDrawable())).getBitmap() != null) {
					loader.getImageView().setImageResource(0);
				}
			} catch (final Exception e) {
				// image view may hold no bitmap drawable
			}
		}
		loadTasks = new ArrayList();
		defaultSlot = -1;
	}

	/**
	 * Static accessors expose private fields to other classes; they only read or assign, and the
	 * setter returns the value it stored.
	 */
	public static int getPendingIndex(schmiedView view) {
		return view.pendingIndex;
	}

	public static int setPendingIndex(schmiedView view, int pendingIndex) {
		view.pendingIndex = pendingIndex;
		return pendingIndex;
	}

	public static ViewGroup getInventoryIndicator(schmiedView view) {
		return view.inventoryIndicator;
	}

	public static TextView getTabTitle(schmiedView view) {
		return view.tabTitle;
	}

	public static ArrayList getLoadTasks(schmiedView view) {
		return view.loadTasks;
	}

	public static int getSelectedIndex(schmiedView view) {
		return view.selectedIndex;
	}

	/**
	 * Only a negative id has any effect. It makes all five buttons unclickable, greys them, gives
	 * them "_no_item" labels and clears the selection and the companion index.
	 */
	public void selectForBlacksmith(int id) {
		if (id < 0) {
			for (int i = 0; i < 5; i++) {
				buttons[i].setClickable(false);
				((ImageView) buttons[i].getChildAt(0))
						.setColorFilter(greyColorFilter);
				String text = getString("blacksmith_label_"
						+ GameState.actionNames[i] + "_no_item", true,
						true);
				((TextView) buttons[i].getChildAt(1)).setText(text);
				buildSpannedText((TextView) buttons[i].getChildAt(1));
				labels[i] = text;
			}

			if (!extraSlotEnabled) {
				buttons[4].setVisibility(View.GONE);
			}

			try {
				findViewById(R.id.item_desc).setVisibility(View.GONE);
			} catch (final Exception e) {
				// layout may have no item description
			}

			selectedIndex = -1;
			selectedItem = "";
			defaultSlot = -1;
			// Buttons 0 and 3 swap places: the reset shows button 0, and a socketed item shows
			// button 3.
			buttons[0].setVisibility(View.VISIBLE);
			buttons[3].setVisibility(View.GONE);
			if (!extraSlotEnabled) {
				buttons[4].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The clicked view sits six parents below the view that carries the item_index,
	 * item_extBackpack and copycat_index tags.
	 */
	public void selectForBlacksmith(View view) {
		toggleDrawer(null);
		View view2 = (View) view.getParent().getParent().getParent()
				.getParent().getParent().getParent();
		int i = (Integer) view2.getTag(R.id.item_index);
		boolean activeBackpack = (Boolean) view2.getTag(R.id.item_extBackpack);
		defaultSlot = (Integer) view2.getTag(R.id.copycat_index);

		selectedIndex = i;
		String stats[] = null;
		String itemspecs[] = null;
		try {
			// Indices above 9, or no companion, read the player's data, and backpack indices start
			// at 15. Otherwise the companion's portal row for index i is read. A missing entry
			// throws and resets the selection.
			if ((defaultSlot < 0 || i > 9)) {
				if (activeBackpack) {
					stats = gameState.queueSpecs[i - 15];
					itemspecs = gameState.queueDetails[i - 15];
				} else {
					stats = gameState.heroStatValues[i];
					itemspecs = gameState.heroStats[i];
				}
			} else {
				stats = (gameState.portals[defaultSlot].rowTexts)[i];
				itemspecs = (gameState.portals[defaultSlot].levelTexts)[i];
			}
		} catch (final Exception e) {
			// no item at this index
			selectForBlacksmith(-1);
			return;
		}
		selectedItem = GameState.buildDescription(itemspecs);
		costs = buildCostTable(itemspecs);
		// Set by the addsocket pass; the removestone pass sees it only if addsocket comes earlier
		// in actionNames.
		boolean socket = false;
		String reason;
		for (int j = 0; j < 5; j++) {
			reason = "";
			final String act = GameState.actionNames[j];
			final long pricec = costs.get(act)[0], pricey = costs.get(act)[1];
			int lev = Integer.parseInt(itemspecs[14]);
			String paidc = pricec > 0 ? sfApplication.grouped.format(pricec) + "<metal>"
					: "", paidy = pricey > 0 ? sfApplication.grouped.format(pricey)
					+ "<arcane>" : "";
			boolean broke = false;
			// A pendingAction of -1 skips the affordability check, and dismantle is never marked
			// red.
			if (gameState.pendingAction != -1
					&& !act.equals("dismantle")) {
				if (pricec > gameState.pendingAction) {
					paidc = "<red>" + paidc + "</red>";
					broke = true;
				}
				if (pricey > gameState.pendingTarget) {
					paidy = "<red>" + paidy + "</red>";
					broke = true;
				}
			}
			// A non-zero stats[0] blocks addsocket and shows button 3 in place of button 0.
			if (act.equals("addsocket")
					&& !stats[0].equals("0")) {
				buttons[0].setVisibility(View.GONE);
				buttons[3].setVisibility(View.VISIBLE);
				reason = "has socket";
				socket = true;
			} else if (act.equals("upgradeitem")
					&& lev >= gameState.maxUpgradeLevel) {
				reason = "maxed out";
			} else if (act.equals("removestone")
					&& Integer
							.parseInt(stats[0]) <= Integer
							.parseInt("1")) {
				if (!socket) {
					buttons[3].setVisibility(View.GONE);
					reason = "no stone";
				} else {
					reason = "no stone";
				}
			} else if (act.equals("dismantle")
					&& gameState.pendingSlot <= 0) {
				reason = "max today";
			} else if (act.equals("look")
					&& !GameState.isBeginnerItem(itemspecs)) {
				reason = "impossible";
			}
			// With extendedSmith set, addsocket becomes -25 and removestone -10; every other
			// non-look action is 0, and look is +paidAmount.
			costSigns.put(act, this.extendedSmith ? (act.equals("addsocket") ? 25 : (act.equals("removestone") ? 10 : 0)) : 0);
			if (act.equals("look")) {
				costSigns.put(act, paidAmount);
			} else {
				costSigns.put(act, costSigns.get(act) * -1);
			}
			// The key suffix is the reason if there is one. Otherwise look gets " possible", zero
			// costs get " impossible", a negative costSign gets " paid", and anything else gets "
			// possible". The placeholders are metal, arcane, pendingSlot, next level, gem price
			// and the maximum level.
			String label = getString(
					"blacksmith label "
							+ act
							+ (!reason.equals("") ? " " + reason
									: act.equals("look") ? " possible"
											: ((pricec <= 0 && pricey <= 0) ? " impossible"
													: (costSigns.get(act) < 0 ? " paid"
															: " possible"))),
					true, true).replace("%1$s", paidc).replace("%2$s", paidy)
					.replace("%3$s", "" + gameState.pendingSlot)
					.replace("%4$s", "" + (lev + 1))
					.replace("%5$s", "" + Math.abs(costSigns.get(act)))
					.replace("%6$s", "" + gameState.maxUpgradeLevel);
			labels[j] = label;
			((TextView) buttons[j].getChildAt(1)).setText(label);
			buildSpannedText((TextView) buttons[j].getChildAt(1));
			// Clickable only when nothing blocks the action and it has a price, or it is look. It
			// must also be affordable, or have a gem alternative. Example: addsocket short on
			// metal stays clickable when extendedSmith is set.
			final boolean able = (reason.equals("") && (act.equals("look")
					|| pricec > 0 || pricey > 0)
					&& (!broke || (this.extendedSmith && costSigns.get(act) < 0)));
			((ImageView) buttons[j].getChildAt(0))
					.setColorFilter(able ? null : greyColorFilter);
			buttons[j].setClickable(able);

			if (!extraSlotEnabled) {
				buttons[4].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An item_locked tag of 1 means open, and a missing tag counts as closed. Opening animates the
	 * margin from drawerClosedMargin to 0, and closing does the reverse, with the arrow's image
	 * level following.
	 */
	public void toggleDrawer(View view) {
		int newPosition = 0;
		int oldPosition;
		final View drawable = findViewById(R.id.fragment_container);

		if (((drawable.getTag(R.id.item_locked) != null) ? (Integer) drawable
				.getTag(R.id.item_locked) : 0) == 1) {
			drawable.setTag(R.id.item_locked, 0);
			newPosition = drawerClosedMargin;
			((ImageView) findViewById(R.id.fort_scrollpfeil))
					.setImageLevel(0);
			oldPosition = 0;
		} else {
			drawable.setTag(R.id.item_locked, 1);
			oldPosition = drawerClosedMargin;
			((ImageView) findViewById(R.id.fort_scrollpfeil))
					.setImageLevel(1);
		}
		// The tag is flipped before the 300 ms animation starts, so a second tap reverses from the
		// fixed end positions.
		Animation anim = new MarginAnimation(this, drawable, oldPosition, newPosition);
		anim.setDuration(300);
		drawable.startAnimation(anim);
	}
}

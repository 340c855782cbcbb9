/*
 * Drives the idle game screen: onCreate binds the views and wraps each item row in an
 * IdleItemViewHolder, onResume fires an "init" event and starts refreshTask on this screen's
 * handler, and onPause stops it and dismisses any tracked dialog. Result events refresh the money
 * and rune totals, the sacrifice button and every row, while refreshButtons updates only the
 * merchant timer and row progress. Purchases, sacrifices and item starts go out as ServerTask
 * requests, and requestPending blocks a second item-start request until a result event clears it.
 * formatNumber shortens large doubles with a named suffix from suffixNames.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import unnamed.ServerTask;
import unnamed.IdleGameItemClickListener;
import unnamed.DialogDismissClickListener;
import unnamed.IdleGameConfirmClickListener;
import unnamed.DialogDismissListener;
import unnamed.IdleGameTicker;
import unnamed.IdleItemViewHolder;

/**
 * Idle game screen with money and rune totals, the sacrifice button, the merchant popup and up to
 * ten item rows; it needs gameState.timers to be loaded.
 */
public class idlegameView extends genericView
{
	private TextView moneyText;
	private TextView prestigeText;
	private Button prestigeButton;
	private Button merchantButton;
	private TextView merchantTimer;
	private ViewGroup merchantItems;
	/**
	 * Set when an item-start request is sent and cleared by any result event handled in
	 * onGameEvent; while it is set, startIdleItem sends nothing.
	 */
	private boolean requestPending;
	/**
	 * Holds the last dialog from showCustomDialog weakly, so onPause can dismiss it if it is still
	 * showing.
	 */
	private WeakReference<Dialog> dialogRef;
	
	// -1 stands for the maximum amount
	private int[] multipliers = {1, 10, 25, 100, -1};
	/**
	 * Index into multipliers; it may run one past the end between a click and updateMultiplier,
	 * which wraps it with a modulo.
	 */
	private int multiplierIndex = 0;
	
	/**
	 * Ten row holders filled in onCreate; a slot stays null when gameState.timers.amounts or the
	 * row container has no entry at its index.
	 */
	private IdleItemViewHolder[] buttons;
	// powers of ten mapped to the names of large numbers
	private static SparseArray<String> suffixNames;
	/**
	 * SparseArray keeps its keys in ascending order, which formatNumber relies on when it scans
	 * from the last key down.
	 */
	static
	{
		suffixNames = new SparseArray<String>();
		suffixNames.append(6, "Million");
		suffixNames.append(9, "Billion");
		suffixNames.append(12, "Trillion");
		suffixNames.append(15, "Quadrillion");
		suffixNames.append(18, "Quintillion");
		suffixNames.append(21, "Sextillion");
		suffixNames.append(24, "Septillion");
		suffixNames.append(27, "Octillion");
		suffixNames.append(30, "Nonillion");
		suffixNames.append(33, "Decillion");
		suffixNames.append(36, "Undecillion");
		suffixNames.append(39, "Duodecillion");
		suffixNames.append(42, "Tredecillion");
		suffixNames.append(45, "Quattuordecillion");
		suffixNames.append(48, "Quindecillion");
		suffixNames.append(51, "Sexdecillion");
		suffixNames.append(54, "Septendecillion");
		suffixNames.append(57, "Octodecillion");
		suffixNames.append(60, "Novendecillion");
		suffixNames.append(63, "Vigintillion");
		suffixNames.append(66, "Unvigintillion");
		suffixNames.append(69, "Duovigintillion");
		suffixNames.append(72, "Tresvigintillion");
		suffixNames.append(75, "Quattuorvigintillion");
		suffixNames.append(78, "Quinquavigintillion");
		suffixNames.append(81, "Sesvigintillion");
		suffixNames.append(84, "Septemvigintillion");
		suffixNames.append(87, "Octovigintillion");
		suffixNames.append(90, "Novemvigintillion");
		suffixNames.append(93, "Trigintillion");
		suffixNames.append(96, "Untrigintillion");
		suffixNames.append(99, "Duotrigintillion");
		suffixNames.append(102, "Trestrigintillion");
		suffixNames.append(105, "Quattuortrigintillion");
		suffixNames.append(108, "Quinquatrigintillion");
		suffixNames.append(111, "Sestrigintillion");
		suffixNames.append(114, "Septentrigintillion");
		suffixNames.append(117, "Octotrigintillion");
		suffixNames.append(120, "Noventrigintillion");
		suffixNames.append(123, "Quadragintillion");
		suffixNames.append(153, "Quinquagintillion");
		suffixNames.append(183, "Sexagintillion");
		suffixNames.append(213, "Septuagintillion");
		suffixNames.append(243, "Octogintillion");
		suffixNames.append(273, "Nonagintillion");
		suffixNames.append(303, "Centillion");
		suffixNames.append(306, "Uncentillion");
		suffixNames.append(333, "Decicentillion");
		suffixNames.append(336, "Undecicentillion");
		suffixNames.append(363, "Viginticentillion");
		suffixNames.append(366, "Unviginticentillion");
		suffixNames.append(393, "Trigintacentillion");
		suffixNames.append(423, "Quadragintacentillion");
		suffixNames.append(453, "Quinquagintacentillion");
		suffixNames.append(483, "Sexagintacentillion");
		suffixNames.append(513, "Septuagintacentillion");
		suffixNames.append(543, "Octogintacentillion");
		suffixNames.append(573, "Nonagintacentillion");
		suffixNames.append(603, "Ducentillion");
		suffixNames.append(903, "Trecentillion");
		suffixNames.append(1203, "Quadringentillion");
		suffixNames.append(1503, "Quingentillion");
		suffixNames.append(1803, "Sescentillion");
		suffixNames.append(2103, "Septingentillion");
		suffixNames.append(2403, "Octingentillion");
		suffixNames.append(2703, "Nongentillion");
		suffixNames.append(3003, "Millinillion");
	}
	
	/**
	 * onResume posts refreshTask after 100 ms and onPause removes it; the static accessors below
	 * hand both objects out.
	 */
	private final Handler handler = new Handler();
	private final Runnable refreshTask = new IdleGameTicker(this);
	
	public static Handler getHandler(idlegameView screen)
	{
		return screen.handler;
	}
	
	public static Runnable getRefreshTask(idlegameView screen)
	{
		return screen.refreshTask;
	}
	
	/**
	 * The item index travels as a string because showCustomDialog takes string params; type 118
	 * parses it back.
	 */
	public static void callItemDialog(idlegameView screen, int i)
	{
		screen.showCustomDialog(118, i + "");
	}
	
	public static void purchaseMerchantItem(idlegameView screen, int id)
	{
		// An out-of-range merchant slot sends nothing.
		if (id < 0 || id >= screen.gameState.timers.tiers.length)
			return;
		
		int secondaryID = screen.gameState.timers.tiers[id];
		// The price comes from tierTimes narrowed to int and goes out with request 1202 together
		// with the slot and its tier value.
		int price = (int) screen.gameState.timers.tierTimes[id];
		
		screen.showDialog(0);
		
		new ServerTask(screen).execute(1202, id, secondaryID, price);
	}
	
	public final void performSacrifice()
	{
		showDialog(0);
		
		new ServerTask(this).execute(1201);
	}
	
	/**
	 * The View argument is not read, so updateTimers can pass null.
	 */
	public void closeMerchant(View v)
	{
		findViewById(R.id.merchant_popup).setVisibility(View.GONE);
	}
	
	@Override
	protected final void showCustomDialog(int typeID, String... params)
	{
		Dialog dialog;

		// 117: sacrifice confirmation, 118: merchant item details
		if (typeID == 117 || typeID == 118)
		{
			// Both custom types share the dialog_huebsch layout with its title hidden; only the
			// text and the OK button differ per type.
			dialog = new Dialog(this, R.style.sfThemeDialogTransparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_huebsch);
			dialog.setCancelable(true);
			dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
			
			if (typeID == 117)
			{
				((TextView) dialog.findViewById(R.id.dialog_text)).setText(genericView.getString("idle game buy rune", true, true));
				genericView.buildSpannedText(((TextView) dialog.findViewById(R.id.dialog_text)));
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new DialogDismissClickListener(this, dialog));
				((Button) dialog.findViewById(R.id.dialog_button_ok)).setText("<red>" + genericView.getString("button confirm", false, false) + "</red>\n" + formatRune(gameState.timers.bonus));
				genericView.buildSpannedText(((Button) dialog.findViewById(R.id.dialog_button_ok)));
			}
			else if (typeID == 118)
			{
				// A missing or non-numeric parameter leaves -1, which fails the range check, so
				// the dialog then shows without text or an OK listener.
				int merchantID = -1;
				try
				{
					merchantID = Integer.parseInt(params[0]);
				}
				catch (Exception e)
				{}
				
				if (merchantID >= 0 && merchantID < gameState.timers.tiers.length)
				{
					int itemType = gameState.timers.tiers[merchantID];
					// Tier values of 21 and above are time skips; values up to 10 are speed boosts
					// and the rest are money boosts.
					if (itemType >= 21)
					{
						((TextView) dialog.findViewById(R.id.dialog_text)).setText(genericView.getString("idle_game_time_skip_info", true, true).replace("%1$s", genericView.getString("idle_game_time_skip", false)));
						genericView.buildSpannedText(((TextView) dialog.findViewById(R.id.dialog_text)));
					}
					else
					{
						// Maps the tier onto item slots 1 to 10: tier 13 gives ((13 - 1) % 10) + 1
						// = 3 and tier 10 gives 10; only the first line of that item's string is
						// used.
						int slotType = ((itemType - 1) % 10) + 1;
						
						((TextView) dialog.findViewById(R.id.dialog_text)).setText(genericView.getString((itemType <= 10) ? "idle_game_speed_boost_info" : "idle_game_money_boost_info" , true, true).replace("%1$s", genericView.getString((itemType <= 10) ? "idle_game_speed_boost" : "idle_game_money_boost", false)).replace("%2$s", genericView.getString("idle_game_item_" + slotType, true).split("\n", 2)[0]));
						genericView.buildSpannedText(((TextView) dialog.findViewById(R.id.dialog_text)));
					}
					
					dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new IdleGameConfirmClickListener(this, dialog, merchantID));
					((Button)dialog.findViewById(R.id.dialog_button_ok)).setText(gameState.timers.tierTimes[merchantID] + " <mushroom>");
					genericView.buildSpannedText(((Button)dialog.findViewById(R.id.dialog_button_ok)));
				}
			}

			// The cancel button is hidden for both types, leaving OK, the X button and back, since
			// the dialog is cancelable.
			dialog.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
			dialog.findViewById(R.id.dialog_button_x).setOnClickListener(new DialogDismissListener(this, dialog));

			// Keeping this reference lets onPause dismiss a dialog that is still open.
			this.dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
		else
		{
			// Other types go to genericView's handler, and the params are not forwarded.
			super.showCustomDialog(typeID, new String[0]);
		}
	}
	
	@Override
	protected final void initLabels()
	{
		// One trimmed string labels both the popup title and the merchant button.
		String t = genericView.getStringTrimmed("idle game merchant");
		((TextView)findViewById(R.id.merchantTitle)).setText(t);
		merchantButton.setText(t);
	}
	
	@Override
	public final void onGameEvent(final String event)
	{
		super.onGameEvent(event);
		
		// Only these events refresh the screen; any other event is handled by genericView alone.
		if (event.equals("init") || event.startsWith("idleIncreased_") || event.equals("reloaded") || event.equals("idlePrestige") || event.equals("idleCheat") || event.equals("idleMerchantBought"))
		{
			moneyText.setText(formatNumber(gameState.timers.scale));
			prestigeText.setText(formatNumber(gameState.timers.speed));
			// Sacrifice is only enabled while the rune bonus is positive.
			prestigeButton.setEnabled(gameState.timers.bonus > 0);
			prestigeButton.setText(genericView.getString("idle game sacrifice", true, true).replace("%1$s", formatRune(gameState.timers.bonus)));
			
			genericView.buildSpannedText(prestigeButton);
			
			updateTimers();
			// Any of these events ends a pending item-start request, so startIdleItem may send
			// again.
			requestPending = false;
			
			if (event.startsWith("idleIncreased_"))
			{
				// The suffix is the row index and must be a number within buttons:
				// "idleIncreased_3" frees row 3 and redraws its progress.
				int idleIndex = Integer.parseInt(event.replace("idleIncreased_", ""));
				
				buttons[idleIndex].busy = false;
				buttons[idleIndex].updateProgress();
			}
			
			for (int i = 0; i < buttons.length; ++i)
			{
				buttons[i].updateViews();
				
				// Bonus badges are refreshed only after a merchant purchase.
				if (event.equals("idleMerchantBought"))
				{
					buttons[i].updateBonusVisibility();
				}
			}
		}
	}
	
	private void updateTimers()
	{
		// The merchant can only be opened while the timers run; once they stop, the popup is
		// closed as well.
		this.merchantButton.setEnabled(gameState.timers.isRunning());
		if (!gameState.timers.isRunning())
			closeMerchant(null);

		// formatElapsedTime reads its value as seconds, so 3725 shows as 1:02:05; while running
		// the end countdown is shown, otherwise the time until start.
		this.merchantTimer.setText(gameState.timers.isRunning() ? DateUtils.formatElapsedTime(gameState.timers.getEndRemaining()) : DateUtils.formatElapsedTime(gameState.timers.getStartRemaining()));
	}
	
	public static void refreshButtons(idlegameView screen)
	{
		// Unlike onGameEvent, this touches only the timer and row progress, not the totals or
		// labels.
		screen.updateTimers();
		
		for (int i = 0; i < screen.buttons.length; ++i)
			screen.buttons[i].updateProgress();
	}
	
	public static void startIdleItem(idlegameView screen, int buttonID)
	{
		// A negative buttonID skips the amount check; otherwise the row must hold at least one
		// item. Request 1002 does not carry buttonID.
		if (buttonID < 0 || screen.gameState.timers.amounts[buttonID] > (long) 0)
		{
			if (!screen.requestPending)
			{
				screen.requestPending = true;
				
				new ServerTask(screen).execute(1002);
			}
		}
	}
	
	private void updateMultiplier()
	{
		// Wraps the index back into the five multipliers before it is used.
		multiplierIndex = multiplierIndex % multipliers.length;
		
		// -1 shows the localized max label; any other value shows as "x" plus the number, such as
		// x25.
		if (multipliers[multiplierIndex] == -1)
			((Button) findViewById(R.id.multiplierButtonText)).setText(genericView.getStringTrimmed("idle_game_max"));
		else
			((Button) findViewById(R.id.multiplierButtonText)).setText("x" + multipliers[multiplierIndex]);
		
		// Each row receives the raw multiplier, including -1.
		for (int i = 0; i < buttons.length; ++i)
			buttons[i].setLevel(multipliers[multiplierIndex]);
	}
	
	public static String formatRune(final double d)
	{
		return "<rune> " + formatNumber(d);
	}
	
	public static String formatNumber(double d)
	{
		double multiplier = 1;
		String suffixName = "";
		
		// Scans from the largest power down and stops at the first where d >= 10^power: 2500000
		// matches 6 and gives 2.5 formatted by sfApplication.grouped plus " Million". Below 10^6
		// the multiplier stays 1 and no suffix is added. Math.pow overflows to Infinity past
		// 10^308, so finite values never match the larger keys.
		for (int i = suffixNames.size() - 1; i >= 0; --i)
		{
			final int power = suffixNames.keyAt(i);
			final String name = suffixNames.get(power);
			
			if (d >= Math.pow(10, power))
			{
				multiplier = Math.pow(10, power);
				suffixName = " " + name;
				
				break;
			}
		}
		
		return sfApplication.grouped.format(d / multiplier) + suffixName;
	}
	
	public static String formatWithNotes(double d)
	{
		return formatNumber(d) + " <notes>";
	}
	
	public void OnMultiplierClicked(View v)
	{
		// Advances one step: from index 4 (max) this gives 5, which updateMultiplier wraps to 0
		// (x1).
		multiplierIndex = multiplierIndex + 1;
		updateMultiplier();
	}
	
	public void OnPrestigeClicked(View v)
	{	
		showCustomDialog(117, new String[0]);
	}
	
	public void OnMerchantClicked(View v)
	{
		// Fills the popup from the current tiers each time it opens; merchantItems needs at least
		// one child per tier.
		findViewById(R.id.merchant_popup).setVisibility(View.VISIBLE);
		for (int i = 0; i < gameState.timers.tiers.length; ++i)
		{
			ViewGroup view = (ViewGroup) merchantItems.getChildAt(i);
			int itemType = gameState.timers.tiers[i];

			((TextView)view.findViewById(R.id.merchantItemPrice)).setText(gameState.timers.tierTimes[i] + "");

			// Time skips hide the boost badge, use image level 999 and show a fixed duration: tier
			// 21 is 24 hours, 22 three days, 23 seven days, and any other an empty detail.
			if (itemType >= 21)
			{
				view.findViewById(R.id.idleItemBonus).setVisibility(View.GONE);
				((ImageView)view.findViewById(R.id.merchantItemImg)).setImageLevel(999);

				String string;
				
				switch (itemType)
				{
				case 21:
					string = genericView.getStringTrimmed("hour plural").replace("%1$s", "24");
					break;

				case 22:
					string = genericView.getStringTrimmed("days plural").replace("%1$s", "3");
					break;
					
				case 23:
					string = genericView.getStringTrimmed("days plural").replace("%1$s", "7");
					break;

				default:
					string = "";
					break;
				}
				
				((TextView)view.findViewById(R.id.merchantItemDetail)).setText(string);
				((TextView)view.findViewById(R.id.merchantItemTitle)).setText(genericView.getStringTrimmed("idle game time skip"));
			}
			else
			{
				view.findViewById(R.id.idleItemBonus).setVisibility(View.VISIBLE);
				// Same slot mapping as the details dialog; the image level is the zero-based slot,
				// so tier 13 shows level 2.
				int slotID = ((itemType - 1) % 10) + 1;
				
				((ImageView)view.findViewById(R.id.merchantItemImg)).setImageLevel(slotID - 1);
				((TextView)view.findViewById(R.id.merchantItemDetail)).setText(genericView.getString("idle_game_item_" + slotID, true).split("\n", 2)[0]);
				((TextView)view.findViewById(R.id.merchantItemTitle)).setText(genericView.getStringTrimmed(itemType <= 10 ? "idle_game_speed_boost" : "idle_game_money_boost"));

				// Money boosts tint the image yellow at alpha 150 of 255 and use badge level 1;
				// speed boosts clear the tint and use badge level 0.
				if (itemType <= 10)
				{
					((ImageView)view.findViewById(R.id.merchantItemImg)).setColorFilter(null);
					((ImageView)view.findViewById(R.id.idleItemBonus)).setImageLevel(0);
				}
				else
				{
					((ImageView)view.findViewById(R.id.merchantItemImg)).setColorFilter(android.graphics.Color.argb(150, 249, 216, 73));
					((ImageView)view.findViewById(R.id.idleItemBonus)).setImageLevel(1);
				}
			}
		}
	}
	
	public void moneyTooltip(View v)
	{
		// A throwaway TextView is filled only so buildSpannedText can style the text; the toast
		// shows what that call returns.
		TextView view = new TextView(this);
		
		view.setText(genericView.getString("idle game money info", true, true));

		Toast toast = Toast.makeText(this, genericView.buildSpannedText(view), Toast.LENGTH_LONG);
		toast.show();
	}
	
	public void runeTooltip(View v)
	{
		TextView view = new TextView(this);

		view.setText(genericView.getString("idle game rune info", true, true));

		Toast toast = Toast.makeText(this, genericView.buildSpannedText(view), Toast.LENGTH_LONG);
		toast.show();
	}
	
	public void goto_arena(View v)
	{
		showDialog(0);
		// Servers above version 776 get request 1014, older ones request 150.
		if (sfApplication.gameState.serverVersion > 776)
			new ServerTask(this).execute(1014);
		else
			new ServerTask(this).execute(150);
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Every later step reads gameState.timers, so the screen closes at once when the state is
		// not loaded or the timers are missing.
		if (!gameState.isLoaded() || gameState.timers == null)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.screen_idlegame);
		updateArenaCoin("IDLEGAME");

		moneyText = (TextView) findViewById(R.id.moneyText);
		prestigeText = (TextView) findViewById(R.id.prestigeText);
		prestigeButton = (Button) findViewById(R.id.prestigeButton);
		merchantButton = (Button) findViewById(R.id.merchantButton);
		merchantTimer = (TextView) findViewById(R.id.merchantWaitingTime);
		merchantItems = (ViewGroup) findViewById(R.id.merchantItems);
		
		// The multiplier resets to x1 on each creation.
		multiplierIndex = 0;
		buttons = new IdleItemViewHolder[10];

		ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.idlebuttons_container);
		
		// A holder is only created where the timers, the ten slots and the container's children
		// all reach index i.
		for (int i = 0; i < gameState.timers.amounts.length; ++i)
			if (buttons.length > i && buttonsContainer.getChildCount() > i)
				buttons[i] = new IdleItemViewHolder(this, i, (ViewGroup) buttonsContainer.getChildAt(i));

		// Each merchant row gets a click listener carrying its slot index; this needs a child for
		// every tier.
		for (int i = 0; i < gameState.timers.tiers.length; ++i)
		{
			ViewGroup view = (ViewGroup) merchantItems.getChildAt(i);
			view.setOnClickListener(new IdleGameItemClickListener(this, i));
		}
		
		// Runs after the view lookups because both calls use merchantButton and buttons.
		initLabels();
		updateMultiplier();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the refresh loop while the screen is paused.
		handler.removeCallbacks(refreshTask);
		
		if (dialogRef != null)
		{
			Dialog dialog = dialogRef.get();
			if (dialog != null)
				dialog.dismiss();
			
			// Clearing drops the reference, so a later pause finds nothing to dismiss.
			dialogRef.clear();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		onGameEvent("init");
		// Removing first keeps a single pending refresh when onResume runs again before the task
		// fires.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 100L);
	}
}

/*
 * Binds one idle game item row to the shared game state, reading every array in
 * gameView.gameState.timers at itemIndex. The constructor finds the row's views, wires three click
 * listeners back to this holder and runs updateProgress and updateBonusVisibility. updateViews,
 * called through setLevel or directly, redraws texts, colors and button state. The level picks the
 * price array that canBuy and getCost read, and both updateViews and updateProgress may start the
 * item through idlegameView.startIdleItem once its timer is due.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.idlegameView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class IdleItemViewHolder {

	/**
	 * Buy step: -1 and 1 read weights, 10 offsets, 25 multipliers and 100 minimums; any other
	 * value makes the item unbuyable with cost 0.
	 */
	int level;
	/**
	 * Set when a purchase request is sent; while it is true, canBuy returns false.
	 */
	public boolean busy;
	
	/**
	 * GUI element holders
	 */
	private ProgressBar progressBar;
	private ProgressBar iconBar;
	
	private TextView iconBarText;
	private TextView progressBarText;
	private TextView moneyText;
	private TextView speedText;
	private TextView availableForText;
	private ImageView iconView;
	private ImageView improveButton;
	private ImageView moneyBonusIcon;
	private ImageView speedBonusIcon;
	private ViewGroup container;
	
	/**
	 * Index of this item in idlegame
	 */
	
	int itemIndex;
	final idlegameView gameView;
	
	/**
	 * Grey out color filter
	 */
	private ColorMatrixColorFilter grayFilter;
	
	
	public IdleItemViewHolder(idlegameView gameView, int index, ViewGroup viewGroup) {
		
		this.gameView = gameView;
		this.level = 1;
		this.itemIndex = index;
		this.container = viewGroup;
		// Tags the row view with its index under R.id.item_index.
		container.setTag(R.id.item_index, itemIndex);
		
		ColorMatrix bwcm = new ColorMatrix();
		// Saturation 0 removes all color, so grayFilter shows unowned icons and the disabled
		// improve button in gray.
		bwcm.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(bwcm);
		
		iconBar = (ProgressBar) container.findViewById(R.id.idlebutton_icon_bar);
		iconBarText = (TextView) container.findViewById(R.id.idlebutton_icon_bar_text);
		progressBar = (ProgressBar) container.findViewById(R.id.idlebutton_progress_bar);
		progressBarText = (TextView) container.findViewById(R.id.idlebutton_progress_bar_text);
		moneyText = (TextView) container.findViewById(R.id.idlebutton_moneyText);
		speedText = (TextView) container.findViewById(R.id.idlebutton_speedText);
		improveButton = (ImageView) container.findViewById(R.id.idlebutton_improve);
		availableForText = (TextView) container.findViewById(R.id.availableFor);
		speedBonusIcon = (ImageView) container.findViewById(R.id.idleItemBonus_Speed);
		moneyBonusIcon = (ImageView) container.findViewById(R.id.idleItemBonus_Money);
		iconView = (ImageView) container.findViewById(R.id.idlebutton_icon);
		View iconParentView = (View) container.findViewById(R.id.idlebutton_icon).getParent();

		// The info listener goes on the icon's parent, so a tap anywhere in that container shows
		// the item info.
		iconParentView.setOnClickListener(new IdleItemInfoClickListener(this, gameView));
		improveButton.setOnClickListener(new IdleItemAvailableClickListener(this, gameView));
		availableForText.setOnClickListener(new IdleItemBuyClickListener(this, gameView));
		// Only the bars and bonus icons are set here; texts, visibility and button state stay as
		// inflated until updateViews runs.
		updateProgress();
		updateBonusVisibility();
		
	}

	
	/**
	 * True only when no request is pending, weights is at least 1 and timers.scale covers the
	 * positive price for the level; e.g. level 10 with offsets 500 is buyable at scale 600 but not
	 * at scale 400.
	 */
	final boolean canBuy() {
		boolean result = 	false;
		
		if (busy == true) {
			return false;
		}
		
		// A weights value below 1 blocks every level, including 10, 25 and 100, even if their
		// arrays hold prices.
		if (gameView.gameState.timers.weights[itemIndex] < 1) {
			return false;
		}
		
		switch (level) {
		case -1:
		case 1:
			if (gameView.gameState.timers.scale >= gameView.gameState.timers.weights[itemIndex] && gameView.gameState.timers.weights[itemIndex] > 0) {
				result = true;
			} 
			break;
		case 10:
			if (gameView.gameState.timers.scale >= gameView.gameState.timers.offsets[itemIndex] && gameView.gameState.timers.offsets[itemIndex] > 0) {
				result = true;
			}
			break;
		case 25:
			if (gameView.gameState.timers.scale >= gameView.gameState.timers.multipliers[itemIndex] && gameView.gameState.timers.multipliers[itemIndex] > 0) {
				result = true;
			}
			break;
		case 100:
			if (gameView.gameState.timers.scale >= gameView.gameState.timers.minimums[itemIndex] && gameView.gameState.timers.minimums[itemIndex] > 0) {
				result = true;
			}
			break;
			
		}
		return result;
	
	}
	/**
	 * Reads the price from the same array canBuy checks; it returns 0 when weights is below 1 or
	 * the level matches no case.
	 */
	private double getCost() {
		double result = 0.0;
		if (gameView.gameState.timers.weights[itemIndex] < 1) {
			return 0;
		}
		switch (level) {
		case -1:
		case 1:
			result = gameView.gameState.timers.weights[itemIndex];
			break;
		case 10:
			result = gameView.gameState.timers.offsets[itemIndex];
			break;
		case 25:
			result = gameView.gameState.timers.multipliers[itemIndex];
			break;
		case 100:
			result = gameView.gameState.timers.minimums[itemIndex];
			break;
			
		}
		return result;
	}
	
	/**
	 * Hide / unhide bonus icons according to gamestate
	 */

	public final void updateBonusVisibility() {
		boolean showMoneyBonus = gameView.gameState.timers.limits[itemIndex] > 0;
		boolean showSpeedBonus = gameView.gameState.timers.ranges[itemIndex] > 0;
		
		if (showMoneyBonus) {
			moneyBonusIcon.setVisibility(View.VISIBLE);
			// Nothing clears this tint when limits is 0; updateViews sets the icon filter again.
			iconView.setColorFilter(Color.argb(150, 249, 216, 73));
		} else {
			moneyBonusIcon.setVisibility(View.GONE);
		}
		
		if (showSpeedBonus) {
			speedBonusIcon.setVisibility(View.VISIBLE);
		} else {
			speedBonusIcon.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Set the buyable level for this item
	 * @param level
	 */
	
	public final void setLevel(int level) {
		this.level = level;
		updateViews();
	}
	
	public final void updateViews() {
		// An item counts as owned once its amount is above 0; owned rows show bars, texts and the
		// improve button, while unowned rows show only the availableFor price.
		boolean owned = 	gameView.gameState.timers.amounts[itemIndex] > 0;
		
		iconBar.setVisibility(owned ? View.VISIBLE : View.GONE);
		iconBarText.setVisibility(owned ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(owned ? View.VISIBLE : View.GONE);
		progressBarText.setVisibility(owned ? View.VISIBLE : View.GONE);
		moneyText.setVisibility(owned ? View.VISIBLE : View.GONE);
		speedText.setVisibility(owned ? View.VISIBLE : View.GONE);
		improveButton.setVisibility(owned ? View.VISIBLE : View.GONE);
		availableForText.setVisibility(owned ? View.GONE : View.VISIBLE);	
		iconView.setImageLevel(itemIndex);
		// Filter precedence: gray when unowned, the bonus tint when limits is above 0, and no
		// filter otherwise.
		if (owned == false) {
			iconView.setColorFilter(grayFilter);
		} else if (gameView.gameState.timers.limits[itemIndex] > 0) {
			iconView.setColorFilter(Color.argb(150, 249, 216, 73));
		} else {
			iconView.setColorFilter((ColorFilter) null);

		}
		
		if (owned == false) {
			
			String bufferedStr = genericView.getString("idle game available for", true, true);
			// The localized text holds a %1$s placeholder that is replaced with the formatted
			// cost, and the result is then passed to buildSpannedText.
			bufferedStr = bufferedStr.replace("%1$s", idlegameView.formatWithNotes(getCost()));
			availableForText.setText(bufferedStr);
			genericView.buildSpannedText(availableForText);	
		
			if (canBuy() == false) {
				availableForText.setTextColor(gameView.getResources().getColor(R.color.normal));
			} else {
				availableForText.setTextColor(gameView.getResources().getColor(R.color.gold));     
			}

		}
		
		// The timer is due once server time reaches cooldowns, so the item is started from here as
		// well as from updateProgress.
		if (sfApplication.serverTimeSeconds() >= gameView.gameState.timers.cooldowns[itemIndex]) {
			idlegameView.startIdleItem(gameView, itemIndex);
		}
		
		progressBarText.setText(idlegameView.formatNumber(gameView.gameState.timers.factors[itemIndex]));
		
		// getCost is 0 only when weights is below 1 or the level is unknown, so .1 separates those
		// cases from real prices; weights below 1 selects the maximum-level text.
		if (getCost() <= .1) {
			if (gameView.gameState.timers.weights[itemIndex] < 1) {
				moneyText.setText(genericView.getStringTrimmed("maximum level reached"));
			} else {
				moneyText.setText(genericView.getString("multiplicator too high", true, false));
			}
		} else {
			if (level == -1) {
				moneyText.setText(genericView.getStringTrimmed("idle_game_min") + " " + idlegameView.formatNumber(getCost()));
				
			} else {
				moneyText.setText(idlegameView.formatNumber(getCost()));
				
			}
		}
		
				
		iconBarText.setText("" + gameView.gameState.timers.amounts[itemIndex]);
		// cooldowns minus durations is the cycle length in seconds; formatElapsedTime renders 90
		// as "01:30".
		long timeWait = gameView.gameState.timers.cooldowns[itemIndex] - gameView.gameState.timers.durations[itemIndex]; 
		speedText.setText(DateUtils.formatElapsedTime(timeWait));
									
		if (canBuy() == true) {
			improveButton.setEnabled(true);
			improveButton.setClickable(true);
			improveButton.setColorFilter((ColorFilter) null);
		} else {
			improveButton.setEnabled(false);
			improveButton.setClickable(false);
			improveButton.setColorFilter(grayFilter);
		}
	}


	/**
	 * Fills two bars: iconBar shows the amount within its current bracket, and progressBar shows
	 * the elapsed part of the item's cycle, starting the item once the cycle is complete.
	 */
	public final void updateProgress() {
		long amount = gameView.gameState.timers.amounts[itemIndex] ;
		int iconBarMin = 0;
		int iconBarMax = 0;
		// Brackets are 0-25, 25-50, 50-100, 100-250, 250-500, 500-1000, 1000-2500, 2500-5000 and
		// 5000-10000; amount 120 gives min 100 and max 250, so the bar shows 20 of 150.
		if (amount >= 25) {
			if (amount < 50) {
				iconBarMin = 25;
			} else if (amount < 100) {
				iconBarMin = 50;
			} else if (amount < 250) {
				iconBarMin = 100;
			} else if (amount < 500) {
				iconBarMin = 250;
			} else if (amount < 1000) {
				iconBarMin = 500; 
			} else if (amount < 2500) {
				iconBarMin = 1000;
			} else if (amount < 5000) {
				iconBarMin = 2500;
			} else if (amount < 10000) {
				iconBarMin = 5000;
			} else {
				// At 10000 or more, min and max are both 0, so the bar's max is 0 and its progress
				// is the whole amount.
				iconBarMin = 0;
			}
		} 
		if (amount >= 25) {
			if (amount < 50) {
				iconBarMax = 50;
			} else if (amount < 100) {
				iconBarMax = 100;
			} else if (amount < 250) {
				iconBarMax = 250;
			} else if (amount < 500) {
				iconBarMax = 500; 
			} else if (amount < 1000) {
				iconBarMax = 1000;
			} else if (amount < 2500) {
				iconBarMax = 2500;
			} else if (amount < 5000) {
				iconBarMax = 5000;
			} else if (amount < 10000) {
				iconBarMax = 10000;
			} else {
				iconBarMax = 0;
			}
		} else {
			// Below 25 the bracket is 0 to 25, e.g. amount 7 shows 7 of 25.
			iconBarMax = 25;
		}
		iconBar.setMax(iconBarMax - iconBarMin);
		iconBar.setProgress((int) amount - iconBarMin);
	
		// Equal timestamps would give a cycle of length 0, so the bar is shown full and the item
		// is started instead.
		if (gameView.gameState.timers.durations[itemIndex] == gameView.gameState.timers.cooldowns[itemIndex]) {
			progressBar.setMax(1);
			progressBar.setProgress(1);
			idlegameView.startIdleItem(gameView, itemIndex);
		} else {
			// Example: durations 1000, cooldowns 1060 and server time 1030 give max 60 and
			// progress 30; at 1060 or later the item is started.
			progressBar.setMax((int) (gameView.gameState.timers.cooldowns[itemIndex] - gameView.gameState.timers.durations[itemIndex]));
			int progress = (int) (sfApplication.serverTimeSeconds() - gameView.gameState.timers.durations[itemIndex]);
			progressBar.setProgress(progress);
			if (progress >= progressBar.getMax()) {
				idlegameView.startIdleItem(gameView, itemIndex);
			}
		}
	}
}

/*
 * Runs the fortune wheel screen: an idle rotation and looping step sound play, a server request
 * performs a spin, and the result is shown as text or an item image. onGameEvent is the single
 * redraw point, called with init on resume and re-init after a result closes, and it also handles
 * wheel_result. It rebuilds the intro text, picks which spin button shows and tags it with the
 * spin kind, and for a result maps the returned slot into wheelItemNames. spinFortunewheel reads
 * that tag, so onGameEvent must set up the buttons before they can be tapped.
 */
package com.ralletro.shakesfidgetclassic;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.GameState;
import unnamed.FortuneWheelCloseListener;
import unnamed.ServerTask;
import unnamed.ImageLoadTask;

public class fortuneWheelView extends genericView {

	private Animation wheelAnimation;
	private MediaPlayer wheelSound;
	/**
	 * Row of wheelItemNames in use; it stays 0 unless the game state reports a wheel version above
	 * zero.
	 */
	private int wheelVariant = 0;

	/**
	 * Slot names per wheel variant, ten per row; the part before the first underscore picks the
	 * result text key, and surprise and petfood slots show an image instead.
	 */
	public static final String[][] wheelItemNames = new String[][] {
		{"mushroom", "wood_small", "exp_large", "stones_small", "gold_large", "surprise",
		"wood_large", "exp_small", "stones_large", "gold_small"},
		{"mushroom", "arcane", "exp_large", "petfood", "gold_large", "surprise",
		"wood_large", "exp_small", "stones_large", "souls"},
		{"mushroom", "arcane", "exp_large", "petfood_new", "gold_large", "surprise",
		"wood_large", "exp_small", "stones_large", "souls"},
	};

	@Override
	public final void onGameEvent(String state) {
		super.onGameEvent(state);

		// Handled exactly like init, so the text and buttons are rebuilt.
		if (state.equals("bought_profi_package"))
			state = "init";

		// A subscription counts only when lastSeenTime is set and still lies in the future.
		boolean subscription = !(sfApplication.gameState.lastSeenTime == 0) && sfApplication.isInFuture(sfApplication.gameState.lastSeenTime) ? true : false;

		String promoIntroTxt = getStringTrimmed(subscription ? "wheel promo hint with subscription" : "wheel promo hint");
		// lastSeenTime, the subscription end, is in seconds and is scaled to milliseconds before
		// timeOffset is added; 1000 seconds becomes 1,000,000 ms.
		promoIntroTxt = promoIntroTxt.replace("%2$s", GameState.formatDateTime(sfApplication.gameState.timeOffset + sfApplication.gameState.lastSeenTime * 1000));

		// The coin word replaces %1$s first, so the later replace with wheelInfo[0] only fills any
		// %1$s that the coin word itself contains.
		if (sfApplication.gameState.wheelInfo[0] == 1)
			promoIntroTxt = promoIntroTxt.replace("%1$s", getStringTrimmed("promo_coins_singular"));
		else
			promoIntroTxt = promoIntroTxt.replace("%1$s", getStringTrimmed("promo_coins_plural"));

		// When wheelInfo[1] reaches the daily limit, the out-of-tries text is shown and both
		// buttons are hidden below. Otherwise the try text gets wheelInfo[1] for %1$s, the limit
		// for %2$s and the subscription end for %3$s.
		if (sfApplication.gameState.wheelInfo[1] >= GameState.luckyTurnsToday) {
			((TextView)findViewById(R.id.introtext)).setText(promoIntroTxt.replace("%1$s", sfApplication.gameState.wheelInfo[0] + "") + "<br><br>" + getStringTrimmed("wheel_of_fortune_out_of_tries"));

			buildSpannedText((TextView)findViewById(R.id.introtext));
		} else {
			((TextView)findViewById(R.id.introtext)).setText(promoIntroTxt.replace("%1$s", sfApplication.gameState.wheelInfo[0] + "") +
			"<br><br>" + getStringTrimmed(subscription ? "wheel_try_button_popup_with_subscription" : "wheel_try_button_popup_rev_1").replace("%1$s", sfApplication.gameState.wheelInfo[1] + "").replace("%2$s", GameState.luckyTurnsToday + "").replace("%3$s", GameState.formatDateTime(sfApplication.gameState.timeOffset + sfApplication.gameState.lastSeenTime * 1000)));

			buildSpannedText((TextView)findViewById(R.id.introtext));
		}

		// Results skip button setup and hide both buttons instead.
		if (!state.equals("wheel_result")) {
			if (state.equals("init") && sfApplication.gameState.tutorialStep.equals(Integer.toString(5)) && sfApplication.gameState.isDevBuild())
				showCustomDialog(116, new String[0]);

			final Button button_spinwheel = (Button)findViewById(R.id.button_spinwheel);
			final Button button_spinwheel_pilz = (Button)findViewById(R.id.button_spinwheel_pilz);

			if (sfApplication.gameState.wheelInfo[1] >= GameState.luckyTurnsToday) {
				button_spinwheel_pilz.setVisibility(View.GONE);
				button_spinwheel.setVisibility(View.GONE);
			} else if (sfApplication.gameState.wheelInfo[2] != 0 && !GameState.isGreater(System.currentTimeMillis(), sfApplication.gameState.timeOffset + sfApplication.gameState.wheelInfo[2] * 1000)) {
				// With fewer than 10 of wheelInfo[0] and no subscription, the paid button shows
				// with tag 1. Otherwise the promo button shows, with tag 3 for subscribers and 0
				// for everyone else.
				if (sfApplication.gameState.wheelInfo[0] < 10 && !subscription) {
					button_spinwheel.setVisibility(View.GONE);
					button_spinwheel_pilz.setVisibility(View.VISIBLE);
					button_spinwheel_pilz.setTag(1);
					button_spinwheel_pilz.setText(getStringTrimmed("wheel_of_fortune_turn_paid"));

					buildSpannedText(button_spinwheel_pilz);
				} else {
					button_spinwheel.setText(getStringTrimmed("wheel_of_fortune_turn_promo"));
					button_spinwheel.setVisibility(View.VISIBLE);
					button_spinwheel.setTag(subscription ? 3 : 0);
					button_spinwheel_pilz.setVisibility(View.GONE);
				}
			} else {
				// Tag 2 marks the free spin.
				button_spinwheel.setText(getStringTrimmed("wheel_of_fortune_turn_free"));
				button_spinwheel.setVisibility(View.VISIBLE);
				button_spinwheel.setTag(2);
				button_spinwheel_pilz.setVisibility(View.GONE);
			}
		}

		if (state.equals("wheel_result")) {
			if (wheelSound != null)
				wheelSound.pause();

			findViewById(R.id.button_spinwheel_pilz).setVisibility(View.GONE);
			findViewById(R.id.button_spinwheel).setVisibility(View.GONE);

			// wheelResult holds the slot index and the gained amount as decimal strings. Index 0
			// starts no landing animation, and index 21 reuses the animation of index 3.
			int itemIndex = Integer.parseInt(sfApplication.gameState.wheelResult[0]);
			int gainedSum = Integer.parseInt(sfApplication.gameState.wheelResult[1]);
			findViewById(R.id.fortunewheel).clearAnimation();
			if (itemIndex > 0)
				findViewById(R.id.fortunewheel).startAnimation(AnimationUtils.loadAnimation(this, getResources().getIdentifier("com.ralletro.shakesfidgetclassic:anim/wheel_rotate_" + (itemIndex == 21 ? "3" : itemIndex), null, null)));

			TextView t = (TextView)((ViewGroup)findViewById(R.id.wheel_result)).getChildAt(0);

			// Index 21, or any index past the end of the row, falls back to slot 3; for example,
			// index 12 on a ten-slot row shows slot 3.
			int itemsLength = itemIndex == 21 || wheelItemNames[wheelVariant].length <= itemIndex ? 3 : itemIndex;

			if (wheelItemNames[wheelVariant][itemsLength].equals("surprise") || wheelItemNames[wheelVariant][itemsLength].equals("petfood") || wheelItemNames[wheelVariant][itemsLength].equals("petfood_new")) {
				t.setVisibility(View.GONE);

				boolean isPet = false;

				String[] gemVals = new String[0];
				String itemImgName = "";
				// For surprise slots gainedSum picks the item. Above 5 it indexes pets from 0, so
				// 7 gives petImages[1]; otherwise it indexes hero entries from 10, so 2 gives
				// heroSkills[11]. petfood_new and index 21 instead build an item image path from
				// gainedSum, with no gems.
				if (!wheelItemNames[wheelVariant][itemsLength].equals("petfood_new") && itemIndex != 21) {
					if (gainedSum > 5)
						isPet = true;

					itemImgName = isPet ? sfApplication.gameState.petImages[gainedSum-1-5] : sfApplication.gameState.heroSkills[gainedSum+10-1];
					gemVals = isPet ? sfApplication.gameState.petGems[gainedSum-1-5] : sfApplication.gameState.heroStatValues[gainedSum+10-1];
				} else {
					gemVals = new String[]{"0"};
					itemImgName = "res/gfx/itm/16-1/itm16-"+gainedSum+"-1.png";
				}

				ImageView questItem = (ImageView)findViewById(R.id.quest_item);
				// An empty image name hides the item view, and a gem value of 0 means no gems are
				// set.
				if (itemImgName.equals(""))
					questItem.setVisibility(View.GONE);
				else {
					questItem.setOnClickListener(new FortuneWheelCloseListener(this));
					ImageLoadTask task = new ImageLoadTask();
					task.setImageView(questItem);
					if (!gemVals[0].equals("0"))
						task.setGems(true, gemVals[0]);

					task.execute(itemImgName);
					questItem.setVisibility(View.VISIBLE);
				}
			} else {
				t.setVisibility(View.VISIBLE);
				findViewById(R.id.quest_item).setVisibility(View.GONE);

				// The key uses the slot name before its first underscore, so gold_large gives
				// wheel_result_gold. %2$s gets gainedSum divided by 100 with integer division, so
				// 12345 gives 123.
				String itemName = "wheel_result_"+wheelItemNames[wheelVariant][itemsLength].split("_")[0];
				t.setText(getStringTrimmed(itemName).replace("%1$s", sfApplication.grouped.format(gainedSum)).replace("%2$s", sfApplication.grouped.format(gainedSum/100) + " " + getTxt(75)));

				buildSpannedText(t);
			}

			findViewById(R.id.wheel_result).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns to the idle state; re-init rebuilds the buttons but, since it is not init, does not
	 * show the tutorial dialog.
	 */
	public void closeResult(View v) {
		v.setVisibility(View.GONE);

		findViewById(R.id.fortunewheel).clearAnimation();
		if (!sfApplication.animationsOff)
			findViewById(R.id.fortunewheel).startAnimation(wheelAnimation);

		if (wheelSound != null)
			wheelSound.pause();

		onGameEvent("re-init");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_fortunewheel);

		if (sfApplication.gameState.wheelVersion > 0) {
			wheelVariant = sfApplication.gameState.wheelVersion;

			((ImageView)findViewById(R.id.fortunewheel)).setImageResource(R.drawable.wheel_wheel_rev1);
		}

		wheelAnimation = AnimationUtils.loadAnimation(this, R.anim.wheel_rotate);

		if (!sfApplication.soundsMuted) {
			// A failed create leaves wheelSound null, and every later use checks for null first.
			try {
				wheelSound = MediaPlayer.create(this, R.raw.wheel_step);
				wheelSound.setLooping(true);
			} catch (Exception e) { }
		}
	}

	public void onDestroy() {
		super.onDestroy();

		if (wheelSound != null) {
			wheelSound.stop();
			try {
				wheelSound.release();
			} catch (Exception e) { }
		}
	}

	public void onPause() {
		super.onPause();

		findViewById(R.id.fortunewheel).clearAnimation();

		if (wheelSound != null)
			wheelSound.pause();
	}

	public void onResume() {
		super.onResume();

		onGameEvent("init");
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// The idle spin runs only while the window has focus and animations are on; losing focus
		// stops it.
		if (hasFocus && wheelAnimation != null && !sfApplication.animationsOff)
			findViewById(R.id.fortunewheel).startAnimation(wheelAnimation);
		else
			findViewById(R.id.fortunewheel).clearAnimation();
	}

	public void spinFortunewheel(View v) {
		// Hiding the tapped button keeps it from being pressed again while the request runs. The
		// fast spin started here lasts until wheel_result clears it.
		v.setVisibility(View.GONE);

		if (!sfApplication.soundsMuted && wheelSound != null)
			wheelSound.start();

		findViewById(R.id.fortunewheel).clearAnimation();
		if (!sfApplication.animationsOff)
			findViewById(R.id.fortunewheel).startAnimation(((sfApplication)getApplication()).rotateAnim);

		ServerTask task = new ServerTask(this);
		// The tag set in onGameEvent picks the spin kind sent with request 1003.
		task.execute(1003, (Integer)v.getTag());
	}
}

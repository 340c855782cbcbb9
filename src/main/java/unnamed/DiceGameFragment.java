package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Fragment showing the dice game.
 */
public final class DiceGameFragment extends Fragment {

	/**
	 * Whether input is locked while waiting for the server.
	 */
	boolean locked = false;
	/**
	 * The timer for showing/controlling a reward timer if applicable.
	 */
	private CountdownTextTimer countdownTimer;

	/**
	 * Images for the six dice faces (0 to 5).
	 */
	private final int[] diceImages = { R.drawable.reward_gold,
			R.drawable.symbol_stone, R.drawable.symbol_wood,
			R.drawable.symbol_souls, R.drawable.symbol_arcane,
			R.drawable.symbol_hourglass, };

	/**
	 * The five dice views on the screen.
	 */
	ImageView diceViews[] = null;

	/**
	 * The container for rolled dice
	 */
	ViewGroup diceArea;

	/**
	 * The container for kept dice
	 */
	ViewGroup keptArea;

	/**
	 * Symbol (0 to 5) that makes up the current reward
	 */
	private int rewardSymbol = -1;

	/**
	 * How many dice show the reward symbol
	 */
	private int rewardCount = 0;

	/**
	 * Listener for the big "claim prize" button
	 */
	private final View.OnClickListener rewardListener = new DiceRewardClickListener(
			this);
	/**
	 * Listener for the throw button
	 */
	private final View.OnClickListener throwListener = new DiceThrowClickListener(
			this);
	/**
	 * Listener for dice images.
	 */
	private final View.OnClickListener faceListener = new DiceFaceClickListener(this);

	/**
	 * Values of kept dice (-1 for rolled dice)
	 */
	int[] keptValues = new int[5];

	/**
	 * What the user selected to keep for the next round (set upon a
	 * subsequent roll).
	 */
	int[] keptDice;

	/**
	 * The number of rolled dice (-1 before any were placed)
	 */
	private int rolledCount = -1;

	/**
	 * Values of the dice that were originally thrown
	 */
	int[] rolledValues = null;

	/**
	 * View.setRotation, if available.
	 */
	private Method rotateMethod;

	/**
	 * Margin in pixel
	 */
	private final int margin = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP,
			sfApplication.resources.getInteger(R.integer.dice_margin),
			sfApplication.resources.getDisplayMetrics());

	/**
	 * Finds the index of value in source[], or -1 if it is not
	 * contained there.
	 */
	static int indexOf(final int[] iSource, final int iValue) {
		// Returns the first match only, so later equal entries are never found; callers mark a
		// used entry as -1 to reach the next one.
		for (int i = 0; i < iSource.length; i++) {
			if (iValue == iSource[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Factory method
	 */
	public static DiceGameFragment newInstance() {
		final DiceGameFragment f = new DiceGameFragment();
		return f;
	}

	/**
	 * Sets the view contents according to the current game state.
	 */
	void updateView(final View iView) {
		// Without a view only the timer is stopped and dropped.
		if (iView == null) {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
			}
			countdownTimer = null;
			return;
		} else {
			final TextView lFreePlayText = (TextView) iView
					.findViewById(R.id.dice_nextfreetry);
			long lTime;
			// The countdown runs only when the next throw is not free, tries remain, no game is
			// half done (no roll yet, or the reroll is in) and the free time lies ahead. lTime is
			// assigned inside the condition and read only in this branch.
			if (!sfApplication.gameState.hasFreeDiceThrow()
					&& (sfApplication.gameState.diceTriesLeft > 0)
					&& ((sfApplication.gameState.diceRoll == null) || (sfApplication.gameState.diceReroll != null))
					&& sfApplication.isInFuture(lTime = sfApplication.gameState.diceFreeTime)) {
				// A running timer is stopped before a new one is made, so two never drive the same
				// text.
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer.onFinish();
				}
				countdownTimer = new CountdownTextTimer(lTime, 1000);
				countdownTimer.startCountdownWithFallback(lFreePlayText,
						(Button) iView.findViewById(R.id.dice_throw),
						genericView.getStringTrimmed("dice free timer"),
						genericView.getStringTrimmed("dice_throw_paid"),
						genericView.getStringTrimmed("dice_throw_free"));
				countdownTimer.start();
			} else {
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer.onFinish();
				}
				lFreePlayText.setVisibility(View.GONE);
			}
		}

		// The tries label counts used tries out of 10; e.g. 3 left shows "7/10".
		final TextView lHeadlineText = (TextView) iView
				.findViewById(R.id.dice_headline);
		final TextView lText = (TextView) iView.findViewById(R.id.dice_text);

		((TextView) iView.findViewById(R.id.dice_tries))
				.setText((10 - sfApplication.gameState.diceTriesLeft) + "/10");

		final String lHead, lInfo;

		// Three phases: no dice (start, or the limit once tries are used up), first roll waiting
		// for a reroll, and finished after the reroll. diceReward[0] >= 0 means the current dice
		// win something.
		if ((sfApplication.gameState.diceRoll == null) && (sfApplication.gameState.diceReroll == null)) {
			if (sfApplication.gameState.diceTriesLeft <= 0) {
				lHead = genericView.getStringTrimmed("dice_limit_title");
				lInfo = genericView.getStringTrimmed("dice_limit_text");
			} else {
				lHead = genericView.getStringTrimmed("dice_start_title");
				lInfo = genericView.getStringTrimmed("dice_start_text");
			}
		} else if ((sfApplication.gameState.diceRoll != null) && (sfApplication.gameState.diceReroll == null)) {
			if (sfApplication.gameState.diceReward[0] >= 0) {
				lHead = genericView.getStringTrimmed("dice_rethrow_win_title");
				lInfo = genericView.getStringTrimmed("dice_rethrow_win_text").replace(
						"%1$s", rewardText());
			} else {
				lHead = genericView.getStringTrimmed("dice_rethrow_title");
				lInfo = genericView.getStringTrimmed("dice_rethrow_text");
			}
		} else {
			if (sfApplication.gameState.diceReward[0] >= 0) {
				lHead = genericView.getStringTrimmed("shell_gamer_title_game_won");
				lInfo = genericView.getStringTrimmed("shell_gamer_text_game_won");
			} else {
				lHead = genericView.getStringTrimmed("shell_gamer_title_game_lost");
				lInfo = genericView.getStringTrimmed("shell_gamer_text_game_lost");
			}
		}

		lHeadlineText.setText(lHead);
		lText.setText(lInfo);
		genericView.buildSpannedText(lText);

		updateButtons(iView);
	}

	/**
	 * Sets margin and rotation (if <code>rotateMethod</code> is set)
	 * for the given die.
	 */
	void placeDie(final ImageView iDie, final boolean iKeepZone) {
		// The die's parent must be a LinearLayout for this cast. Rolled dice get a random top
		// offset of 0 to 50 dp and a tilt of -45 to 45 degrees; kept dice sit flat with no offset.
		final LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) iDie
				.getLayoutParams();

		int lTop = iKeepZone ? 0
				: (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						(float) (Math.random() * 50),
						sfApplication.resources.getDisplayMetrics());

		lParams.setMargins(margin, lTop, margin, iKeepZone ? 0 : margin);
		iDie.setLayoutParams(lParams);

		// rotateMethod is null where View.setRotation does not exist; the dice are then placed
		// without tilt.
		if (rotateMethod != null) {
			try {
				rotateMethod.invoke(iDie,
						iKeepZone ? 0 : (float) (Math.random() * 90 - 45));
			} catch (final Exception e) {
				// Rotation is cosmetic; failures are ignored
			}
		}
	}

	/**
	 * Converts the first five face values from 1..6 to 0..5.
	 */
	private static int[] decrementAll(final int[] iSource) {
		// The source needs at least five entries; any beyond five are ignored. E.g. {1,6,3,3,2}
		// gives {0,5,2,2,1}.
		final int[] lResult = new int[5];

		for (int i = 0; i < 5; i++) {
			lResult[i] = iSource[i] - 1;
		}
		return lResult;
	}

	/**
	 * Disables/Enables widgets according to how many dice are kept
	 * and whether a reward can currently be claimed.
	 * 
	 * @param iView
	 *            The view whose controls are to be disabled - if
	 *            <code>null</code>, use getView()
	 */
	final void updateButtons(View iView) {
		// A null view falls back to getView(); if that is null too, nothing changes.
		if (iView == null) {
			iView = getView();
		}

		if (iView != null) {
			iView.findViewById(R.id.dice_getRewardButton).setEnabled(
					(sfApplication.gameState.diceRoll != null) && !locked
							&& (sfApplication.gameState.diceReward[0] >= 0));

			final Button lRetryButton = (Button) iView
					.findViewById(R.id.dice_throw);
			final int lKeptCount = countKept();

			// Reroll case
			if ((sfApplication.gameState.diceRoll != null)
					&& (sfApplication.gameState.diceReroll == null)) {
				lRetryButton.setText(genericView
						.getStringTrimmed("dice_throw_again").replace(
								"%1$s", "" + (5 - lKeptCount)));
				lRetryButton.setEnabled(!locked && (lKeptCount < 5));
			} else {
				// New game: throwing is blocked once tries are used up and while a won reward is
				// still unclaimed.
				if (sfApplication.gameState.diceTriesLeft <= 0) {
					lRetryButton.setText(genericView
							.getStringTrimmed("dice_limit_title"));
					lRetryButton.setEnabled(false);
				} else if (sfApplication.gameState.hasFreeDiceThrow()) {
					lRetryButton.setText(genericView
							.getStringTrimmed("dice_throw_free"));
					lRetryButton
							.setEnabled(!locked
									&& (sfApplication.gameState.diceReward[0] < 0)
									&& (sfApplication.gameState.diceTriesLeft > 0));
				} else {
					// A paid throw shows the hourglass icon while the player has hourglasses, else
					// the mushroom icon.
					lRetryButton.setText(genericView
							.getStringTrimmed("dice_throw_paid")
							.replace(
									"%1$s",
									sfApplication.gameState.adventureCount > 0 ? "<hourglass>"
											: "<mushroom>"));
					genericView.buildSpannedText(lRetryButton);
					lRetryButton
							.setEnabled(!locked
									&& (sfApplication.gameState.diceReward[0] < 0)
									&& (sfApplication.gameState.diceTriesLeft > 0));
				}
			}
		}
	}

	/**
	 * Places the given rolled dice in the dice area and the given
	 * kept dice in the keep area.
	 */
	private void placeDice(final int[] iRolled, final int[] iKept) {
		// Rolled plus kept dice must not exceed five, or the indexes run past diceViews and
		// keptValues. Kept values go after the rolled slots in keptValues and rolled slots stay
		// -1, so countKept() equals iKept.length.
		rolledCount = iRolled.length;
		rolledValues = iRolled;

		Arrays.fill(keptValues, -1);

		// Place kept dice, if applicable
		int lDie = 0;
		if (iKept != null) {
			for (int k = 0; k < iKept.length; k++) {
				keptValues[rolledCount + k] = iKept[k];

				// A die already in the keep area is left where it is; only a moved die gets a new
				// layout.
				if (diceViews[lDie].getParent() != keptArea) {
					((ViewGroup) diceViews[lDie].getParent())
							.removeView(diceViews[lDie]);
					keptArea.addView(diceViews[lDie]);
					placeDie(diceViews[lDie], true);
				}
				diceViews[lDie].setImageResource(diceImages[iKept[k]]);
				lDie++;
			}
		}

		// Place rolled dice
		for (int k = 0; k < iRolled.length; k++) {
			if (diceViews[lDie].getParent() != diceArea) {
				((ViewGroup) diceViews[lDie].getParent())
						.removeView(diceViews[lDie]);
				diceArea.addView(diceViews[lDie]);
			}
			diceViews[lDie].setImageResource(diceImages[iRolled[k]]);
			// Rolled dice are re-placed every time so each roll gets a fresh random offset and
			// tilt.
			placeDie(diceViews[lDie], false);
			lDie++;
		}
	}

	/**
	 * Shows the reward for the current dice if at least three of
	 * them show the same symbol.
	 */
	private void updateReward() {
		// Needs the fragment's view; getView() must not be null here.
		rewardSymbol = -1;
		rewardCount = 0;

		final ImageView lImage = (ImageView) getView().findViewById(
				R.id.dice_rewardImage);
		final TextView lText = (TextView) getView().findViewById(
				R.id.dice_rewardText);
		final TextView lFactor = (TextView) getView().findViewById(
				R.id.dice_rewardFactor);
		final Button lButton = (Button) getView().findViewById(
				R.id.dice_getRewardButton);

		lImage.setVisibility(View.GONE);
		lText.setVisibility(View.GONE);
		lFactor.setVisibility(View.GONE);

		lButton.setText(genericView.getStringTrimmed("dice_claim_reward"));

		// Use the rerolled dice if present, else the first roll
		final int[] lRewardSet = sfApplication.gameState.diceReroll != null ? sfApplication.gameState.diceReroll
				: sfApplication.gameState.diceRoll;
		if (lRewardSet != null) {
			final int[] lSet = new int[6];
			// Counts the raw 1..6 faces; values outside that range are ignored. The first face
			// with three or more wins, and with five dice only one face can reach three. E.g.
			// {2,2,5,2,1} gives symbol 1 (stone) times 3.
			for (final int d : lRewardSet) {
				if ((d > 0) && (d <= 6)) {
					lSet[d - 1]++;
				}
			}

			for (int d = 0; d < 6; d++) {
				if (lSet[d] >= 3) {
					rewardSymbol = d;
					rewardCount = lSet[d];
					lImage.setImageResource(diceImages[rewardSymbol]);
					lImage.setVisibility(View.VISIBLE);
					lFactor.setText(rewardCount + "<dice>");
					lFactor.setVisibility(View.VISIBLE);
					genericView.buildSpannedText(lFactor);
					lText.setText(rewardText());
					genericView.buildSpannedText(lText);
					// The amount text shows and the claim button enables only when diceReward[1]
					// is positive.
					lText.setVisibility(sfApplication.gameState.diceReward[1] > 0 ? View.VISIBLE
							: View.GONE);
					lButton.setEnabled(sfApplication.gameState.diceReward[1] > 0);
					return;
				}
			}
		}
	}

	/**
	 * How many dice are set to be kept?
	 */
	final int countKept() {
		int lCount = 0;
		for (int i = 0; i < 5; i++) {
			if (keptValues[i] >= 0) {
				lCount++;
			}
		}
		return lCount;
	}

	/**
	 * Returns the text to be displayed for the reward (amount and
	 * currency string), or an empty string if there is no reward.
	 */
	private String rewardText() {
		// Depends on rewardSymbol from updateReward(); with -1 the formatted amount is discarded
		// and "" returned.
		String lResult = sfApplication.grouped
				.format(sfApplication.gameState.diceReward[1]);

		switch (rewardSymbol) {
		case 0:
			lResult += "<gold>";
			break;
		case 1:
			lResult += "<stone>";
			break;
		case 2:
			lResult += "<wood>";
			break;
		case 3:
			lResult += "<souls>";
			break;
		case 4:
			lResult += "<arcane>";
			break;
		case 5:
			lResult += "<hourglass>";
			break;
		default:
			lResult = "";
			break;
		}
		return lResult;
	}

	/**
	 * Refreshes the game after the first roll; defers to
	 * rebuildDice() after a reroll.
	 */
	public final void refreshGame() {
		// This and rebuildDice() hand off to each other on opposite states, so each hop runs once:
		// rebuildDice handles a null roll with a reroll set and does not hand back.
		if ((sfApplication.gameState.diceRoll == null)
				&& (sfApplication.gameState.diceReroll != null)) {
			rebuildDice();
		} else {
			// Leaving the first roll clears the pending keep choice and unlocks input; server
			// faces 1..6 become image indexes 0..5.
			keptDice = null;
			locked = false;
			if (sfApplication.gameState.diceRoll != null) {
				placeDice(decrementAll(sfApplication.gameState.diceRoll), null);
			}
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
			}

			updateReward();
			updateView(getView());
		}
	}

	
	/**
	 * Puts the rerolled dice in the dice zone and the kept dice in
	 * the keep zone; defers to refreshGame() before a reroll.
	 */
	public final void rebuildDice() {
		if ((sfApplication.gameState.diceReroll == null)
				&& (sfApplication.gameState.diceRoll != null)) {
			refreshGame();
		} else {
			locked = false;
			if (sfApplication.gameState.diceReroll != null) {
				// keptDice must be set here, as the throw listener does before requesting the
				// reroll. Each kept value cancels one equal reroll die and the others count as
				// rolled. E.g. kept {1,1} with reroll {2,2,4,2,5} (0-based {1,1,3,1,4}) gives
				// rolled {3,1,4}.
				final int[] lDieCount = sfApplication.gameState.diceReroll;
				// Clone now kept dice
				final int[] lRest = new int[keptDice.length];
				// Works on a copy so keptDice keeps its values for placeDice().
				System.arraycopy(keptDice, 0, lRest, 0, lRest.length);

				final ArrayList<Integer> lNewRest = new ArrayList<Integer>();
				// Collect the dice that were not kept
				for (int i = 0; i < lDieCount.length; i++) {
					final int lKeptIndex = indexOf(lRest, lDieCount[i] - 1);
					if (lKeptIndex >= 0) {
						lRest[lKeptIndex] = -1;
					} else {
						lNewRest.add(Integer.valueOf(lDieCount[i] - 1));
					}
				}
				final int[] lNewRestArray = new int[lNewRest.size()];
				for (int i = 0; i < lNewRest.size(); i++) {
					lNewRestArray[i] = lNewRest.get(i);
				}

				placeDice(lNewRestArray, keptDice);
			}

			updateReward();
			updateView(getView());
		}
	}

	/**
	 * Resets the dice-game view to the status of the beginning.
	 */
	public final void resetGame() {
		// Only local state is reset here; no request is sent.
		locked = false;
		keptDice = null;
		sfApplication.gameState.resetDice();
		updateReward();
		updateView(getView());
	}

	////////////////
	// Fragment methods
	////////////////

	@Override
	public final View onCreateView(final LayoutInflater iInflater,
			final ViewGroup iContainer, final Bundle iSavedInstanceState) {

		View lView = iInflater.inflate(R.layout.fragment_tavern_dicegame,
				iContainer, false);

		diceArea = (ViewGroup) lView.findViewById(R.id.dice_area);
		keptArea = (ViewGroup) lView.findViewById(R.id.dice_kept);

		// A missing setRotation leaves rotateMethod null and the dice are drawn without tilt.
		try {
			rotateMethod = Class.forName("android.view.View").getMethod(
					"setRotation", new Class<?>[] { float.class });
		} catch (final Exception e) {
		}

		keptDice = null;

		lView.findViewById(R.id.dice_getRewardButton).setOnClickListener(
				rewardListener);
		((Button) lView.findViewById(R.id.dice_getRewardButton))
				.setText(genericView.getStringTrimmed("dice claim reward"));

		lView.findViewById(R.id.dice_throw).setOnClickListener(throwListener);

		// Prepare dice display: If we have dice to reroll, use them
		diceViews = new ImageView[5];

		// The five die views are made once; placeDice() only moves them between the dice and keep
		// areas.
		for (int i = 0; i < 5; i++) {
			final ImageView lNewView = (ImageView) iInflater.inflate(
					R.layout.snippet_dice_face, diceArea, false);
			lNewView.setOnClickListener(faceListener);
			diceArea.addView(lNewView);
			diceViews[i] = lNewView;
		}

		if (sfApplication.gameState.diceRoll != null) {
			placeDice(decrementAll(sfApplication.gameState.diceRoll), null);
		} else {
			// Before any roll, random faces fill the table for show only; they are not sent
			// anywhere.
			int[] lStartingRoll = new int[5];
			for (int i = 0; i < 5; i++) {
				lStartingRoll[i] = (new Random()).nextInt(6);
			}
			placeDice(lStartingRoll, null);
		}

		updateView(lView);
		locked = false;

		lView.findViewById(R.id.dice_nextfreetry).setVisibility(View.GONE);

		return lView;
	}

	@Override
	public final void onDestroyView() {
		if (countdownTimer != null) {
			countdownTimer.startCountdown(null, null, "");
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer.onFinish();
			}
		}
		diceArea = null;
		keptArea = null;
		diceViews = null;
		super.onDestroyView();
	}
}

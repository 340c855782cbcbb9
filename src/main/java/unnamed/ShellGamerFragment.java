/*
 * Builds the tavern shell-game panel. It sets labels, gold and mushroom balances and pre-filled
 * bet fields, and it resets the activity's bets and chosen cup through static `tavernView`
 * helpers. `onCreateView` stores the gold, mushroom, result and again-button views in static
 * fields. `updateInfo` then uses those fields to show the outcome of a game, so it must run only
 * after a view has been created, and the fields are shared by every instance. Gold is `expireAt`
 * divided by 100, and silver is the remainder.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

/**
 * A Simple Fragment showing the shell gamer
 */
public final class ShellGamerFragment extends Fragment {
	/**
	 * TextView showing how much gold you have
	 */
	private static TextView goldText;

	/**
	 * TextView showing how many Mushrooms you have
	 */
	private static TextView pilzeText;

	/**
	 * The button that shows which outcome your last game had.
	 */
	private static Button againButton;

	/**
	 * A textview stating which is the current outcome
	 */
	private static TextView resultText;

	/**
	 * Factory method
	 */
	public static ShellGamerFragment newInstance() {
		ShellGamerFragment f = new ShellGamerFragment();
		return f;
	}

	/**
	 * Updates the info according to the current player data
	 */
	public final void updateInfo() {
		// Only the gold and mushroom labels are refreshed here; the silver label set in
		// `onCreateView` is not updated.
		goldText.setText(sfApplication.grouped
				.format(sfApplication.gameState.expireAt / 100));
		pilzeText.setText(sfApplication.grouped
				.format(sfApplication.gameState.gemAmount));

		// On a win, the cup chosen in the activity gets the ball image; on a loss, the cup image
		// is not touched here.
		if (sfApplication.gameState.shellGameWon) {
			againButton.setText(genericView
					.getStringTrimmed("shell gamer title game won"));
			resultText.setText(genericView
					.getStringTrimmed("shell gamer text game won"));
			tavernView.getChosenCup((tavernView) getActivity())
					.setImageResource(R.drawable.huetchenspieler_ball);
		} else {
			againButton.setText(genericView
					.getStringTrimmed("shell gamer title game lost"));
			resultText.setText(genericView
					.getStringTrimmed("shell gamer text game lost"));
		}
		// The again button is shown for both outcomes.
		againButton.setVisibility(View.VISIBLE);
	}

	@Override
	public final View onCreateView(LayoutInflater iInflater,
			ViewGroup iContainer, Bundle iSavedInstanceState) {
		// The suggested gold bet grows with levelData[0]: 120 or more gives 100, 100 gives
		// 50, 50 gives 10, 25 gives 5, else 1; e.g. 110 suggests 50.
		View lView = iInflater.inflate(R.layout.fragment_tavern_hutspieler,
				iContainer, false);

		((Button) lView.findViewById(R.id.button_doBet)).setText(genericView
				.getStringTrimmed("place bet"));

		((TextView) lView.findViewById(R.id.bet_starttext)).setText(genericView
				.getStringTrimmed("shell gamer text place bet first"));
		((TextView) lView.findViewById(R.id.bet_dobettext)).setText(genericView
				.getStringTrimmed("shell gamer text game start"));
		((TextView) lView.findViewById(R.id.bet_introtext)).setText(genericView
				.getStringTrimmed("shell gamer text"));

		// The switch to the dice game appears only when the game state reports it unlocked.
		lView.findViewById(R.id.switch_to_dicegame).setVisibility(sfApplication.gameState.isDiceGameUnlocked() ? View.VISIBLE : View.GONE);

		tavernView lTarget = (tavernView) getActivity();

		// Reset bets
		tavernView.resetGoldBet(lTarget, 0);
		// Both bets are reset to 0 and the chosen cup to -1 each time the view is built.
		tavernView.resetPilzeBet(lTarget, 0);

		// Reset chosen cup
		tavernView.resetChosenCup(lTarget, -1);

		// Update information
		goldText = (TextView) lView
				.findViewById(R.id.info_gold);
		// Splits `expireAt` into gold and silver; for example, 12345 shows 123 gold and 45 silver,
		// formatted with `decimal2`.
		goldText.setText(sfApplication.grouped
				.format(sfApplication.gameState.expireAt / 100));
		((TextView) lView.findViewById(R.id.info_silber))
				.setText(sfApplication.decimal2
						.format(sfApplication.gameState.expireAt % 100));
		pilzeText = (TextView) lView.findViewById(R.id.info_pilze);
		pilzeText.setText(sfApplication.grouped
				.format(sfApplication.gameState.gemAmount));

		// These static fields are the views that `updateInfo` writes to later.
		againButton = (Button) lView.findViewById(R.id.button_again);

		resultText = (TextView) lView
				.findViewById(R.id.bet_result_text);

		// Disable buttons clicks
		ViewGroup lCupPanel = (ViewGroup) ((ViewGroup) lView
				.findViewById(R.id.hutspieler_becher)).getChildAt(0);
		// The loop stops before the last child, so that child stays clickable; with four children,
		// indices 0 to 2 are disabled.
		for (int i = 0; i < lCupPanel.getChildCount() - 1; i++) {
			lCupPanel.getChildAt(i).setClickable(false);
		}

		// Set suggested bet
		int lAutoBet = sfApplication.gameState.levelData[0] >= 120 ? 100
				: sfApplication.gameState.levelData[0] >= 100 ? 50
						: sfApplication.gameState.levelData[0] >= 50 ? 10
								: sfApplication.gameState.levelData[0] >= 25 ? 5
										: 1;
		((EditText) lView.findViewById(R.id.bet_gold))
				.setText(sfApplication.grouped.format(lAutoBet));

		// With no mushroom bets left, both the mushroom field and its button are hidden. Otherwise
		// the field is pre-filled with 1.
		if (sfApplication.gameState.mushroomBetsLeft <= 0) {
			lView.findViewById(R.id.bet_pilze).setVisibility(View.GONE);
			lView.findViewById(R.id.bet_pilze_button).setVisibility(View.GONE);
		} else {
			((EditText) lView.findViewById(R.id.bet_pilze))
					.setText(sfApplication.grouped.format(1));
		}

		return lView;
	}
}

package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

/**
 * The listener for the "claim reward" button.
 */
final class DiceRewardClickListener implements View.OnClickListener {
	/**
	 * The Fragment this listener is attached to.
	 */
	private DiceGameFragment fragment;

	/**
	 * Constructs an instance linked to the given fragment
	 */
	DiceRewardClickListener(final DiceGameFragment iFragment) {
		fragment = iFragment;
	}

	@Override
	public final void onClick(final View iView) {
		// After the first roll, claiming sends the first roll unchanged with the final argument
		// true; after the reroll the button only starts a fresh local game.
		if ((sfApplication.gameState.diceRoll != null)
				&& (sfApplication.gameState.diceReroll == null)) {
			fragment.locked = true;
			fragment.updateView(fragment.getView());

			((tavernView) fragment.getActivity())
					.sendRollRequest(2, false, sfApplication.gameState.diceRoll, true);
		} else if (sfApplication.gameState.diceReroll != null) {
			fragment.resetGame();
		}
	}

}

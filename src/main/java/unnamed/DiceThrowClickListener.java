package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.sfApplication;
import com.ralletro.shakesfidgetclassic.tavernView;

/**
 * The listener for the dice "first/repeat roll" button.
 */
final class DiceThrowClickListener implements View.OnClickListener {
	/**
	 * The Fragment this listener is attached to.
	 */
	private DiceGameFragment fragment;

	/**
	 * Constructs an instance linked to the given fragment
	 */
	DiceThrowClickListener(final DiceGameFragment iFragment) {
		fragment = iFragment;
	}

	@Override
	public final void onClick(final View v) {
		// Reroll phase: lock input and gather the kept values in slot order.
		if ((sfApplication.gameState.diceRoll != null)
				&& (sfApplication.gameState.diceReroll == null)) {
			fragment.locked = true;
			int count = 0;
			final int[] lKeeps = new int[fragment.countKept()];
			for (int i = 0; i < 5; i++) {
				if (fragment.keptValues[i] >= 0) {
					lKeeps[count] = fragment.keptValues[i];
					count++;
				}
			}
			fragment.keptDice = lKeeps;
			fragment.updateButtons(fragment.getView());
			int[] lKeepIndex = sfApplication.gameState.diceRoll;
			// A copy is marked, so keptDice stays intact for rebuildDice().
			final int[] lRest = new int[fragment.keptDice.length];
			System.arraycopy(fragment.keptDice, 0, lRest, 0, lRest.length);
			final int[] lRoll = new int[5];
			// Mark the dice of the first roll that are kept; 0 means
			// the die is rerolled
			int lKeptIndex;
			// Each first-roll die matching an unused kept value is sent as its 1..6 face; 0 asks
			// for a reroll. E.g. roll {4,2,4,6,1} with kept {3,3} sends {4,0,4,0,0}.
			for (int i = 0; i < 5; i++) {
				lKeptIndex = DiceGameFragment.indexOf(
						lRest,
						lKeepIndex[i] - 1);
				if (lKeptIndex >= 0) {
					lRoll[i] = lKeepIndex[i];
					lRest[lKeptIndex] = -1;
				} else {
					lRoll[i] = 0;
				}
			}
			((tavernView) fragment.getActivity()).sendRollRequest(
					2, false, lRoll, false);
		} else {
			// Otherwise a new game starts, paid when no free throw is left.
			sfApplication.gameState.resetDice();
			fragment.locked = true;
			fragment.updateButtons(fragment.getView());
			((tavernView) fragment.getActivity()).sendRollRequest(
					1, !sfApplication.gameState.hasFreeDiceThrow(), null, false);
		}
	}
}

/*
 * Moves a tapped die between the rolled area and the kept area of `DiceGameFragment`. It changes
 * the fragment's package-visible `keptValues`, `diceViews` and container fields directly, then
 * redraws the fragment's view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ralletro.shakesfidgetclassic.sfApplication;

/**
 * The listener for clicks on the dice faces.
 */
final class DiceFaceClickListener implements View.OnClickListener {
	/**
	 * The Fragment this listener is attached to.
	 */
	private DiceGameFragment fragment;

	/**
	 * Constructs an instance linked to the given fragment
	 */
	DiceFaceClickListener(final DiceGameFragment iFragment) {
		fragment = iFragment;
	}

	@Override
	public final void onClick(final View iView) {
		// Acts only after the first roll, before any reroll, and while the fragment is not locked
		// waiting for the server.
		if ((sfApplication.gameState.diceRoll != null)
				&& (sfApplication.gameState.diceReroll == null) && !fragment.locked) {
			for (int i = 0; i < fragment.diceViews.length; i++) {
				if (fragment.diceViews[i] == iView) {
					// -1 marks a rolled die, and keeping a die copies its rolled face value. Each
					// die is removed from its old parent before `addView` because a View can have
					// only one parent.
					if (fragment.keptValues[i] >= 0) {
						fragment.keptValues[i] = -1;
						((ViewGroup) fragment.diceViews[i]
								.getParent())
								.removeView(fragment.diceViews[i]);
						fragment.diceArea.addView(fragment.diceViews[i]);
						fragment.placeDie(fragment.diceViews[i], false);
					} else {
						fragment.keptValues[i] = fragment.rolledValues[i];
						((ViewGroup) fragment.diceViews[i]
								.getParent())
								.removeView(fragment.diceViews[i]);
						fragment.keptArea.addView(fragment.diceViews[i]);
						fragment.placeDie(fragment.diceViews[i], true);
					}
				}
			}
			fragment.updateView(fragment.getView());
		}
	}
}

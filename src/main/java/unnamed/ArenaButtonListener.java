/*
 * Forwards every click on its view straight to the arena screen's fightForCoins, with no checks of
 * its own.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.arenaView;

public final class ArenaButtonListener implements View.OnClickListener {
	private arenaView arena;

	public ArenaButtonListener(arenaView arena) {
		this.arena = arena;
	}

	public final void onClick(View view) {
		this.arena.fightForCoins();
	}
}

/*
 * Self-rescheduling refresh loop: while sfApplication reports the idle game view as the current
 * activity, each run refreshes its buttons and posts itself again 1000 ms later on that view's
 * handler.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.idlegameView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class IdleGameTicker implements Runnable {

	private idlegameView gameView;
	
	public IdleGameTicker(idlegameView gameView) {
		this.gameView = gameView;
	}
	
	@Override
	public final void run() {
		if (sfApplication.currentActivity.equals("com.ralletro.shakesfidgetclassic.idlegameView")) {
			try {
				idlegameView.refreshButtons(gameView);
				idlegameView.getHandler(gameView).postDelayed(this, 1000);
				return;
			} catch(Exception e) {
				// on failure fall through and stop ticking
			}
		}
		// Reached when another activity is current or the refresh threw; removing the view's
		// refresh task ends the loop.
		idlegameView.getHandler(gameView).removeCallbacks(idlegameView.getRefreshTask(gameView));
	}
	
	
	
}

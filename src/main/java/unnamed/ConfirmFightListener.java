package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.characterView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class ConfirmFightListener implements View.OnClickListener {
	private characterView character;
	private Dialog dialog;

	public ConfirmFightListener(characterView character, Dialog dialog) {
		this.character = character;
		this.dialog = dialog;
	}

	/**
	 * Dismisses first, then stores playerId in the shared rankText before starting ServerTask with
	 * 1110, so the value is in place when the task starts.
	 */
	public final void onClick(View view) {
		this.dialog.dismiss();
		sfApplication.gameState.rankText = this.character.character.playerId;
		(new ServerTask(this.character)).execute(new Integer[]{1110});
	}
}

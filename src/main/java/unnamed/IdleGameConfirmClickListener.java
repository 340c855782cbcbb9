/*
 * Confirm button handler: on a click it closes the dialog first, then asks idlegameView to buy the
 * merchant item at the index given when the listener was built.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.idlegameView;

public final class IdleGameConfirmClickListener implements View.OnClickListener {

	
	private Dialog dialog;
	private idlegameView gameView;
	private int index;
	
	public IdleGameConfirmClickListener(idlegameView gameView, Dialog dialog, int whichItem) {

		this.gameView = gameView;
		this.dialog = dialog;
		this.index = whichItem;
		
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		idlegameView.purchaseMerchantItem(gameView, index);
	}
}

/*
 * Handles taps on an unowned item's price text: when the holder allows a purchase, it sends
 * ServerTask 1200 with the item index and level and shows dialog 0.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.idlegameView;

final class IdleItemBuyClickListener implements View.OnClickListener {

	private IdleItemViewHolder holder;
	
	IdleItemBuyClickListener(IdleItemViewHolder holder, idlegameView gameView) {
	
		this.holder = holder;
		
	}
	
	
	@Override
	public final void onClick(View v) {
		if (holder.canBuy() == true) {
			// While busy is set, canBuy returns false, so repeated taps send nothing until busy is
			// reset.
			holder.busy = true;
			holder.gameView.showDialog(0);
    		new ServerTask(holder.gameView).execute(1200, holder.itemIndex, holder.level);
		}
	}

}

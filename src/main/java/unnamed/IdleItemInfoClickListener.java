/*
 * Shows a short toast describing an idle item when its icon area is tapped.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.idlegameView;

final class IdleItemInfoClickListener implements View.OnClickListener {

	private IdleItemViewHolder holder;
	
	IdleItemInfoClickListener(IdleItemViewHolder holder, idlegameView gameView) {
		this.holder = holder;
	}

	
	@Override
	public final void onClick(View v) {

		// The string key uses the 1-based item number, so itemIndex 0 looks up "idle game item 1".
		Toast.makeText(holder.gameView, genericView.getString("idle game item " + (holder.itemIndex + 1), true, false), Toast.LENGTH_SHORT).show();
	}

}

/*
 * When an item view is tapped, loads that item's image into the dialog's preview and arms the
 * confirm button with the item's identifier. The load task is added to the owner's task list
 * before it starts, and the button's tag carries the selection to the confirm handler.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.schmiedView;

public final class ItemPurchaseListener implements View.OnClickListener {
	private schmiedView owner;
	private Dialog dialog;
	private Button button;
	
	public ItemPurchaseListener(schmiedView view, Dialog shownDialog, Button confirmButton) {
		owner = view;
		dialog = shownDialog;
		button = confirmButton;
	}
	
	@Override
	public final void onClick(View view) {
		// The tapped view must carry its identifier under R.id.item_identifier.
		String identifier = (String) view.getTag(R.id.item_identifier);
		ImageView preview = (ImageView) dialog.findViewById(R.id.new_skin);
		ImageLoadTask task = new ImageLoadTask();
		task.setImageView(preview);
		schmiedView.getLoadTasks(owner).add(task);
		task.execute(new String[]{GameState.itemImagePath(identifier)});
		button.setEnabled(true);
		button.setTag(R.id.item_identifier, identifier);
	}
}

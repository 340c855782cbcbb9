/*
 * Handles a confirm tap in a smithy dialog. It dismisses the dialog and, when an item is selected,
 * shows dialog 0 and sends the chosen action to the server as a numeric code.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.schmiedView;

public final class ActionClickListener implements View.OnClickListener {
	private schmiedView owner;
	private Dialog dialog;
	private String action;
	private int slot;
	
	public ActionClickListener(schmiedView view, Dialog shownDialog, String actionName, int slotIndex) {
		owner = view;
		dialog = shownDialog;
		action = actionName;
		slot = slotIndex;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		
		if(schmiedView.getSelectedIndex(owner) >= 0) {
			// Any action other than the three named ones maps to 203.
			int code = action.equals("dismantle") ? 201 :
				(action.equals("upgradeitem") ? 204 :
					(action.equals("addsocket") ? 202 : 203));
			
			owner.showDialog(0);
			
			// The slot is sent as 101 + slot, e.g. slot 2 gives 103, and a negative slot is sent
			// as -1.
			owner.runServerAction(
				schmiedView.getSelectedIndex(owner), code, schmiedView.getSelectedIndex(owner) >= 15,
				code, slot >= 0 ? 101 + slot : -1
			);
		}
	}
}

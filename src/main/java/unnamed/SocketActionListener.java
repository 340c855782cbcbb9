/*
 * Dismisses its dialog, shows dialog 0 and sends a socket action to the server for the selected
 * item, with no check that an item is selected.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.schmiedView;

public final class SocketActionListener implements View.OnClickListener {
	private schmiedView owner;
	private Dialog dialog;
	private String action;
	private int slot;
	
	public SocketActionListener(schmiedView view, Dialog shownDialog, String actionName, int slotIndex) {
		owner = view;
		dialog = shownDialog;
		action = actionName;
		slot = slotIndex;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		
		owner.showDialog(0);
		
		// "addsocket" sends 212; every other action sends 213.
		int code = action.equals("addsocket") ? 212 : 213;
		
		// The slot is sent as 101 + slot, or as -1 when it is negative.
		owner.runServerAction(
			schmiedView.getSelectedIndex(owner), code,
			schmiedView.getSelectedIndex(owner) >= 15, code, slot >= 0 ? 101 + slot : -1
		);
	}
}

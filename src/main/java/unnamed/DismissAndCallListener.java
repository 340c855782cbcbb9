/*
 * Click handler that dismisses its dialog first, then passes the clicked view to the owner's
 * startLookTask.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.schmiedView;

public final class DismissAndCallListener implements View.OnClickListener {
	private schmiedView owner;
	private Dialog dialog;
	
	public DismissAndCallListener(schmiedView view, Dialog shownDialog) {
		owner = view;
		dialog = shownDialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
		owner.startLookTask(view);
	}
}

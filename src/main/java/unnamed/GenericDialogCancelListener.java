/*
 * Cancel handler that cancels the current task and then removes dialog 98. Any exception from the
 * removal is swallowed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericDialogCancelListener implements OnCancelListener {

	private genericView view;

	public GenericDialogCancelListener(genericView view) {
		super();
		this.view = view;
	}

	public final void onCancel(DialogInterface dialog) {
		genericView.cancelCurrentTask();
		try {
			this.view.removeDialog(98);
		} catch (Exception e) {
		}
	}
}

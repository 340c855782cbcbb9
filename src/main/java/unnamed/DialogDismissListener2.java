/*
 * Click handler that only dismisses the given dialog; the schmiedView argument is not kept.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.ralletro.shakesfidgetclassic.schmiedView;

public final class DialogDismissListener2 implements View.OnClickListener {
	private Dialog dialog;
	
	public DialogDismissListener2(schmiedView view, Dialog shownDialog) { dialog = shownDialog; }
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}

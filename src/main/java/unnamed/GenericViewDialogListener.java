/*
 * Click handler that hands the clicked view and the stored dialog to the view's
 * setupBirthdayPopup.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericViewDialogListener implements OnClickListener {
    private genericView view;
    private Dialog dialog;

    public GenericViewDialogListener(genericView view, Dialog dialog) {
	super();
	this.view = view;
	this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
	this.view.setupBirthdayPopup(v, this.dialog);
    }
}

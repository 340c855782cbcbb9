/*
 * Dialog button handler that dismisses the dialog whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class DialogDismissOnClickListener implements OnClickListener {

    public DialogDismissOnClickListener(genericView view) {
	super();
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
	dialog.dismiss();
    }
}

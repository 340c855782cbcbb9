/*
 * Click handler that passes the stored view and the clicked view to genericView.runSlotAction.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericViewHandlerListener implements OnClickListener {

    private genericView view;

    public GenericViewHandlerListener(genericView view) {
        super();
        this.view = view;
    }

    public final void onClick(View v) {
        genericView.runSlotAction(this.view, v);
    }
}

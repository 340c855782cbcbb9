/*
 * Click handler that passes the clicked view and the index fixed at construction to
 * genericView.runSlotAction.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericIndexClickListener implements OnClickListener {

    private int index;
    private genericView view;

    public GenericIndexClickListener(genericView view, int i) {
        super();
        this.view = view;
        this.index = i;
    }

    public final void onClick(View v) {
        genericView.runSlotAction(this.view, v, this.index);
    }
}

/*
 * Click handler that calls onUseBlocked on the stored view.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericOpenListener implements OnClickListener {

    private genericView view;

    public GenericOpenListener(genericView view) {
        super();
        this.view = view;
    }

    public final void onClick(View v) {
        this.view.onUseBlocked();
    }
}

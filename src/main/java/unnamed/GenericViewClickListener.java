/*
 * Click handler that passes the clicked view to the static genericView.showOffers.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.ralletro.shakesfidgetclassic.genericView;

public final class GenericViewClickListener implements OnClickListener {
    private genericView view;

    public GenericViewClickListener(genericView view) {
	super();
	this.view = view;
    }

    @Override
    public final void onClick(View v) {
	genericView.showOffers(v);
    }
}

/*
 * Starts a purchase of the product id stored on the clicked button under the mushroom_amount tag
 * key, using the fragment's host activity as the payView. A missing or empty id is ignored.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.payView;

final class PaymentButtonListener implements View.OnClickListener {
	private PaymentDetailFragment fragment;

	PaymentButtonListener(PaymentDetailFragment df) {
		fragment = df;
	}

	@Override
	public final void onClick(View v) {
		String productID = (String) v.getTag(R.id.mushroom_amount);

		if (productID != null && !productID.equals("")) {
			payView.startPurchase((payView) fragment.getActivity(), productID);
		}
	}
}

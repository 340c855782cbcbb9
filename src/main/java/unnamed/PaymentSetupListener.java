/*
 * Reacts to billing setup: a failure is logged. On success, if payView still has a billing helper,
 * the helper is checked and a "refresh inventory" operation is marked as started. The inventory of
 * all extended product ids is then queried on a new thread and reported to the purchase listener
 * that payView supplies.
 */
package unnamed;

import android.os.Handler;

import com.ralletro.shakesfidgetclassic.payView;

import java.util.Arrays;
import java.util.List;

public final class PaymentSetupListener implements SetupFinishedListener {
	private payView pay;

    public PaymentSetupListener(payView pv) {
		pay = pv;
	}

	@Override
	public final void onSetupFinished(final ErrorInfo result) {
		if (!result.isSuccess()) {
			payView.logPaymentError(pay, result.responseCode, result.message);
		}

		else {
			if (payView.getBillingHelper(pay) != null) {
				BillingHelper helper = payView.getBillingHelper(pay);
				List<String> productIds = Arrays.asList(payView.getExtendedProductIds());
				InventoryCallback listener = payView.getPurchaseListener(pay);
				Handler handler = new Handler();
				helper.checkNotDisposed();
				helper.checkSetupDone("queryInventory");
				helper.flagStartAsync("refresh inventory");
				// The inventory is queried on a background thread
				new Thread(new InventoryQueryRunnable(helper, true, productIds, listener, handler)).start();
			}
		}
	}
}

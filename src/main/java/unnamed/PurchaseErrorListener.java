/*
 * Logs a failed consume result through payView, but only while a billing helper exists; successes
 * are ignored, as are results that arrive after the helper is gone.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.payView;

public final class PurchaseErrorListener implements ConsumeFinishedListener {
	private payView pay;

    public PurchaseErrorListener(payView pv) {
		pay = pv;
	}

	@Override
	public final void onPurchaseError(final ErrorInfo result) {
		if (payView.getBillingHelper(pay) != null && !result.isSuccess()) {
			payView.logPaymentError(pay, result.responseCode, result.message);
		}
	}
}

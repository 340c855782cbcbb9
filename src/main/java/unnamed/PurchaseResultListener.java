/*
 * Handles a finished purchase: a failure is logged, and a success is verified and consumed by a
 * new ConsumePurchaseTask stored as the view's background task. Nothing happens once the billing
 * helper is gone.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.payView;

public final class PurchaseResultListener implements PurchaseFinishedListener {
	private payView pay;

    public PurchaseResultListener(payView pv) {
		pay = pv;
	}

	@Override
	public final void onPurchaseFinished(final ErrorInfo result, final Purchase info) {
		if (payView.getBillingHelper(pay) != null) {
			if (result.isFailure()) {
				payView.logPaymentError(pay, result.responseCode, result.message);
			}

			else {
				payView.setBackgroundTask(pay, new ConsumePurchaseTask(pay));
				payView.getBackgroundTask(pay).execute(new Purchase[] {info});
			}
		}
	}
}

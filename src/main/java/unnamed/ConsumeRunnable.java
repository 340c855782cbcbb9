package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes the purchases (on a background thread), ends the async operation and posts the results to
 * the handler: the first result to the single listener, every result to the listener for all (each may
 * be null).
 */
public final class ConsumeRunnable implements Runnable {
	private final BillingHelper helper;
	private final List<Purchase> purchases;
	private final ConsumeFinishedListener singleListener, allListener;
	private final Handler handler;

	public ConsumeRunnable(BillingHelper helper, List<Purchase> purchases, ConsumeFinishedListener singleListener, Handler handler, ConsumeFinishedListener allListener) {
		this.helper = helper;
		this.purchases = purchases;
		this.singleListener = singleListener;
		this.handler = handler;
		this.allListener = allListener;
	}

	@Override
	public void run() {
		final List<ErrorInfo> results = new ArrayList<ErrorInfo>();
		for (Purchase p : purchases) {
			try {
				helper.consume(p);
				results.add(new ErrorInfo(0, "Successful consume of sku " + p.productId));
			} catch (ErrorCodeException e) {
				results.add(e.error);
			}
		}
		helper.flagEndAsync();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (singleListener != null) singleListener.onPurchaseError(results.get(0));
				if (allListener != null) {
					for (ErrorInfo r : results) allListener.onPurchaseError(r);
				}
			}
		});
	}
}

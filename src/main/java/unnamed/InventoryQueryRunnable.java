/*
 * Runs one BillingHelper inventory query and hands the callback either the loaded inventory with a
 * success result, or the caught ErrorCodeException's error with a null inventory, on the handler's
 * thread.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

/** Queries the inventory (on a background thread), ends the async operation and posts the result to the handler. */
public final class InventoryQueryRunnable implements Runnable {
	private final BillingHelper helper;
	private final boolean querySkuDetails;
	private final List<String> productIds;
	private final InventoryCallback listener;
	private final Handler handler;

	public InventoryQueryRunnable(BillingHelper helper, boolean querySkuDetails, List<String> productIds, InventoryCallback listener, Handler handler) {
		this.helper = helper;
		this.querySkuDetails = querySkuDetails;
		this.productIds = productIds;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Code 0 stays the result unless queryInventory throws ErrorCodeException.
		ErrorInfo result = new ErrorInfo(0, "Inventory refresh successful.");
		Inventory inventory = null;
		try {
			inventory = helper.queryInventory(querySkuDetails, productIds);
		} catch (ErrorCodeException e) {
			result = e.error;
		}
		// Runs after both outcomes of the try, so the async flag ends before the listener hears
		// back.
		helper.flagEndAsync();
		// Final copies, since the anonymous Runnable can capture only final locals.
		final ErrorInfo finalResult = result;
		final Inventory finalInventory = inventory;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInventoryQueried(finalResult, finalInventory);
			}
		});
	}
}

package unnamed;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.List;

/**
 * The app's helper around the store's billing service: setup, the inventory query (products with
 * prices and owned purchases), the purchase flow and consuming. One asynchronous operation runs at a
 * time; a disposed helper may not be used again.
 */
public final class BillingHelper {
	private boolean setupDone = false, disposed = false, asyncInProgress = false;
	private String asyncOperation = "";

	/** sets up the connection to the billing service and tells the listener */
	public void startSetup(SetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) throw new IllegalStateException("Billing helper is already set up.");
		setupDone = true;
		listener.onSetupFinished(new ErrorInfo(0, "Setup successful."));
	}

	void checkNotDisposed() {
		if (disposed) throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
	}

	void checkSetupDone(String operation) {
		if (!setupDone) throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
	}

	void flagStartAsync(String operation) {
		if (asyncInProgress) throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
		asyncOperation = operation;
		asyncInProgress = true;
	}

	void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/** buys one product with the given developer payload and tells the listener the purchase or the failure */
	public void launchPurchaseFlow(String productId, String payload, PurchaseFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		String[] bought = BillingService.buy(productId, payload);
		flagEndAsync();
		if (bought == null) {
			listener.onPurchaseFinished(new ErrorInfo(-1005, "User canceled."), null);
			return;
		}
		try {
			listener.onPurchaseFinished(new ErrorInfo(0, "Success"), new Purchase(bought[0], bought[1]));
		} catch (JSONException e) {
			listener.onPurchaseFinished(new ErrorInfo(-1002, "Failed to parse purchase data."), null);
		}
	}

	/** the owned purchases and, when asked, the details of the given products */
	Inventory queryInventory(boolean querySkuDetails, List<String> productIds) throws ErrorCodeException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		try {
			for (String[] owned : BillingService.purchases()) {
				Purchase p = new Purchase(owned[0], owned[1]);
				inventory.purchaseMap.put(p.productId, p);
			}
			if (querySkuDetails) {
				for (String json : BillingService.skuDetails(productIds)) {
					SkuDetails sku = new SkuDetails(json);
					inventory.skuMap.put(sku.productId, sku);
				}
			}
		} catch (JSONException e) {
			throw new ErrorCodeException(-1002, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inventory;
	}

	/** consumes an owned purchase, so that it can be bought again */
	void consume(Purchase purchase) throws ErrorCodeException {
		checkNotDisposed();
		checkSetupDone("consume");
		int response = BillingService.consume(purchase.token);
		if (response != 0) throw new ErrorCodeException(response, "Error consuming sku " + purchase.productId);
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}
}

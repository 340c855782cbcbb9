/*
 * Handles the inventory query result: a failure is logged. Otherwise, SkuDetails for each extended
 * product found fill the purchase slots in list order. Any owned purchases of those products go to
 * a new ConsumePurchaseTask, and then the "inventory" game event fires.
 */
package unnamed;

import com.ralletro.shakesfidgetclassic.payView;

import java.util.ArrayList;
import java.util.List;

public final class InventoryQueryListener implements InventoryCallback {
	private payView pay;

    public InventoryQueryListener(payView pv) {
		pay = pv;
	}

	@Override
	public final void onInventoryQueried(final ErrorInfo result, final Inventory inventory) {
		if (payView.getBillingHelper(pay) != null) {
			if (result.isFailure()) {
				payView.logPaymentError(pay, result.responseCode, result.message);
			}

			else {
				List<Purchase> purchases = new ArrayList<Purchase>();
				int index = 0;

				for (String o : payView.getExtendedProductIds()) {
					if (inventory.skuMap.containsKey(o)) {
						// Slots are filled one after another from zero, so products missing from
						// skuMap leave no gap.
						payView.getPurchaseSlots()[index++] = inventory.skuMap.get(o);
					}

					if (inventory.purchaseMap.containsKey(o)) {
						purchases.add(inventory.purchaseMap.get(o));
					}
				}

				if (purchases.size() > 0) {
					payView.setBackgroundTask(pay, new ConsumePurchaseTask(pay));
					payView.getBackgroundTask(pay).execute(purchases.toArray(new Purchase[purchases.size()]));
				}

				pay.onGameEvent("inventory");
			}
		}
	}
}

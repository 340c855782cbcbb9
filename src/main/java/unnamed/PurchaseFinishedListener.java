package unnamed;

/** Told when a purchase flow has finished (purchase is null on failure). */
public interface PurchaseFinishedListener {
	void onPurchaseFinished(ErrorInfo result, Purchase purchase);
}

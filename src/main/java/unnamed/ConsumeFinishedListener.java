package unnamed;

/** Told the result of consuming a purchase. */
public interface ConsumeFinishedListener {
	void onPurchaseError(ErrorInfo result);
}

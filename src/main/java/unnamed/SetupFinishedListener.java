package unnamed;

/** Told when the billing setup has finished. */
public interface SetupFinishedListener {
	void onSetupFinished(ErrorInfo result);
}

package unnamed;

/** something RefreshRunnable refreshes on the main thread */
public interface Refreshable
{
	void refresh();
}

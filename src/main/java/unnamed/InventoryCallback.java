package unnamed;

/** Told when the inventory query has finished (inventory is null on failure). */
public interface InventoryCallback {
	void onInventoryQueried(ErrorInfo result, Inventory inventory);
}

package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The products queried from the store and the purchases the player owns, by product id. */
public final class Inventory {
	public Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}

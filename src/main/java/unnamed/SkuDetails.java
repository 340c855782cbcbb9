package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of the store with its price and title, read from the store's JSON. */
public final class SkuDetails {
	public String productId, price, title;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		productId = o.optString("productId");
		price = o.optString("price");
		title = o.optString("title");
	}
}

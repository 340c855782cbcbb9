package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the store reports it: its JSON and signature, with the fields read from the JSON. */
public final class Purchase {
	public String originalJson, signature, productId, developerPayload, token;

	Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		originalJson = json;
		this.signature = signature;
		productId = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}
}

package standin;

import com.android.vending.billing.BillingService;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The purchase check, POST /payment/googlecheckoutandroid.php with the form fields price, signature and
 * baseJson (the Base64 of the purchase JSON). A purchase that the billing stand-in reports as paid and
 * that has not been credited yet credits the product's mushrooms (the number at the end of the product
 * id) to the player that the developer payload names ("playerId_accountId_serverId_1") and answers
 * "OK"; anything else answers "invalid".
 */
final class PayArea
{
	/** the purchase tokens credited so far */
	private static final Set<String> credited = new HashSet<String>();

	static String handle(GameServer server, HttpExchange ex) throws IOException
	{
		String json = "";
		for (String part : read(ex.getRequestBody()).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).equals("baseJson")) {
				json = new String(Base64.getDecoder().decode(URLDecoder.decode(part.substring(eq + 1), "UTF-8")), StandardCharsets.UTF_8);
			}
		}
		String token = field(json, "purchaseToken"), productId = field(json, "productId"), payload = field(json, "developerPayload");
		synchronized (server) {
			if (!BillingService.isPaid(token) || credited.contains(token)) return "invalid";
			for (GameServer.Account a : server.accounts.values()) {
				if (payload.startsWith(a.id + "_")) {
					a.mushrooms += Long.parseLong(productId.substring(productId.lastIndexOf('_') + 1));
					credited.add(token);
					return "OK";
				}
			}
		}
		return "invalid";
	}

	private static String field(String json, String name)
	{
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}
}

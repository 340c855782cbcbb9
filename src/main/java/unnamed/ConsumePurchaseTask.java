/*
 * Verifies store purchases with the game server, then consumes the verified ones. doInBackground
 * checks each purchase's payload against the current player, posts its signed data to the server,
 * and keeps those the server answers "OK". Each failure is published as an error code, which
 * onProgressUpdate logs on the UI thread together with lastError. onPostExecute then hands each
 * kept purchase from the extended product list to a consume runnable on a new thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;

import com.ralletro.shakesfidgetclassic.payView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class ConsumePurchaseTask extends AsyncTask {
	private payView pay;
	/**
	 * Server reply text for the purchase being checked; it is reset for each purchase and read by
	 * onProgressUpdate.
	 */
	private String lastError = "";

	ConsumePurchaseTask(payView pv) {
		pay = pv;
	}

	@Override
	protected final Object doInBackground(final Object[] info) {
		boolean valid;
		int errorCode;
		// The varargs input is the Purchase array passed to execute; result stays null if the task
		// was cancelled before starting.
		Purchase[] purchases = (Purchase[]) info, result = null;

		if (!this.isCancelled()) {
			result = new Purchase[purchases.length];
			int index = 0;
			String input, token, output, signature, price, productId;

			for (Purchase p : purchases) {
				valid = false;
				lastError = "";

				if (p != null) {
					// The payload must be the one created for this player
					token = sfApplication.gameState.playerId + "_" + sfApplication.gameState.accountId + "_" + GameState.clientConfig.get("17") + "_" + 1;

					// A payload mismatch gives code -3 and skips the server request entirely.
					if (!token.equals(p.developerPayload)) {
						errorCode = -3;
					}

					else {
						input = "https://" + sfApplication.gameState.serverName + "/payment/googlecheckoutandroid.php";
						output = p.originalJson;
						productId = p.productId;
						signature = p.signature;
						output = Base64Encoder.encode(output.getBytes());
						price = "";

						// The price is taken from the queried SKU details
						for (SkuDetails sku : payView.getPurchaseSlots()) {
							// When several slots share the product id, the last one's price wins;
							// with no match, an empty price is sent.
							if (sku != null && sku.productId.equals(productId)) {
								price = sku.price;
							}
						}

						HttpClient httpclient = new DefaultHttpClient();

						try {
							HttpPost httppost = new HttpPost(input);
							// The form body holds the price, the signature and the Base64 of the
							// original JSON, each URL-encoded as UTF-8.
							StringEntity se = new StringEntity("price=" + URLEncoder.encode(price, "UTF-8") + "&signature=" + URLEncoder.encode(signature, "UTF-8") + "&baseJson=" + URLEncoder.encode(output, "UTF-8"));
							httppost.addHeader("content-type", "application/x-www-form-urlencoded");
							httppost.setEntity(se);
							HttpResponse response = httpclient.execute(httppost);

							String rv = EntityUtils.toString(response.getEntity());

							// Get the response line. It should read "OK" if the purchase was valid. Anything else will be "invalid" or an error.
							if (rv.trim().equals("OK")) {
								valid = true;
								errorCode = 0;
							}

							else {
								errorCode = -1; // "Invalid"
								lastError = rv.trim();
							}
						}

						catch (Exception ex) {
							// Any failure while sending the request or reading the reply gives
							// code -2.
							errorCode = -2;
						}

						finally {
							httpclient.getConnectionManager().shutdown();
						}
					}

					if (!valid) {
						this.publishProgress(new Integer[] {errorCode});
					}
				}

				// Verified purchases are packed to the front in input order, so the array may end
				// in nulls; for example, inputs [bad, good, null] give [good, null, null].
				if (valid && index < result.length) {
					result[index++] = p;
				}
			}
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		for (Purchase p : (Purchase[]) result) {
			// Null slots and products outside the extended list are not consumed.
			if (!this.isCancelled() && p != null && Arrays.asList(payView.getExtendedProductIds()).contains(p.productId)) {
				BillingHelper helper = payView.getBillingHelper(pay);
				ConsumeFinishedListener listener = payView.getConsumeFinishedListener(pay);
				helper.checkNotDisposed();
				helper.checkSetupDone("consume");
				List<Purchase> consumeList = new ArrayList<Purchase>();
				consumeList.add(p);
				// The Handler is created here on the UI thread, where onPostExecute runs.
				Handler handler = new Handler();
				// The helper is checked for disposal and setup before the consume operation is
				// flagged as started.
				helper.flagStartAsync("consume");
				// The purchase is consumed on a background thread
				new Thread(new ConsumeRunnable(helper, consumeList, listener, handler, null)).start();
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] progress) {
		Integer[] progressInt = (Integer[]) progress;
		payView.logPaymentError(pay, progressInt[0], lastError);
	}
}

package com.ralletro.shakesfidgetclassic;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import unnamed.BillingHelper;
import unnamed.ConsumeFinishedListener;
import unnamed.ConsumePurchaseTask;
import unnamed.GameState;
import unnamed.InventoryCallback;
import unnamed.InventoryQueryListener;
import unnamed.PaymentDetailFragment;
import unnamed.PaymentSetupListener;
import unnamed.PurchaseErrorListener;
import unnamed.PurchaseResultListener;
import unnamed.SkuDetails;

/**
 * The mushroom dealer (PILZDEALER): lists the payment methods of the server list. The in-app method
 * ("46") shows the store's products with their prices and buys them through the billing helper; a web
 * method opens the pay address of the client config.
 */
public class payView extends genericView
{
	private static final String[] baseProductIds = { "mushrooms_10", "mushrooms_25", "mushrooms_60" };
	private static final String[] bonusProductIds = { "mushrooms_15", "mushrooms_35", "mushrooms_80" };
	private static final String[] extendedProductIds = { "mushrooms_10", "mushrooms_25", "mushrooms_60", "mushrooms_15", "mushrooms_35", "mushrooms_80" };
	/** the queried products, in product-id order */
	private static final SkuDetails[] purchaseSlots = new SkuDetails[extendedProductIds.length];

	private BillingHelper billingHelper;
	private ConsumePurchaseTask backgroundTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_pilzdealer);
		// one button per payment method line "id TAB name"
		ViewGroup methods = (ViewGroup) findViewById(R.id.paymethods);
		for (final String line : sfApplication.paymentMethods.split("\n")) {
			final String[] parts = line.split("\t");
			if (parts.length >= 2) {
				Button b = new Button(this);
				b.setText(parts[1].trim());
				b.setTag(parts[0].trim());
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMethod((String) v.getTag());
					}
				});
				methods.addView(b);
			}
		}
		billingHelper = new BillingHelper();
		billingHelper.startSetup(new PaymentSetupListener(this));
		if (sfApplication.paymentFlag46) showMethod("46");
	}

	/** the in-app method shows its product table, any other opens the pay address */
	private void showMethod(String id)
	{
		if (id.equals("46")) {
			getSupportFragmentManager().beginTransaction().replace(R.id.paydetail, PaymentDetailFragment.newInstance(id)).commitAllowingStateLoss();
		} else {
			openGameLink();
		}
	}

	@Override
	public void onGameEvent(String tag)
	{
		super.onGameEvent(tag);
		// the queried products arrived: the product table is drawn again
		if (tag.equals("inventory") && sfApplication.paymentFlag46 && !isFinishing()) showMethod("46");
	}

	@Override
	protected void onDestroy()
	{
		if (backgroundTask != null) backgroundTask.cancel(true);
		if (billingHelper != null) billingHelper.dispose();
		billingHelper = null;
		super.onDestroy();
	}

	public static BillingHelper getBillingHelper(payView pv)
	{
		return pv.billingHelper;
	}

	public static void logPaymentError(payView pv, int code, String message)
	{
		Log.w("SF", "payment error " + code + ": " + message);
		Toast.makeText(pv, message, Toast.LENGTH_LONG).show();
	}

	public static String[] getExtendedProductIds()
	{
		return extendedProductIds;
	}

	public static String[] getBaseProductIds()
	{
		return baseProductIds;
	}

	public static String[] getBonusProductIds()
	{
		return bonusProductIds;
	}

	/** above 0 the bonus products are offered (the special offers of the dealer) */
	public static int getSpecialLevel()
	{
		try {
			return Integer.parseInt(sfApplication.gameState.coinsSpecial);
		} catch (Exception e) {
			return 0;
		}
	}

	public static SkuDetails[] getPurchaseSlots()
	{
		return purchaseSlots;
	}

	public static void setBackgroundTask(payView pv, ConsumePurchaseTask task)
	{
		pv.backgroundTask = task;
	}

	public static ConsumePurchaseTask getBackgroundTask(payView pv)
	{
		return pv.backgroundTask;
	}

	public static InventoryCallback getPurchaseListener(payView pv)
	{
		return new InventoryQueryListener(pv);
	}

	public static ConsumeFinishedListener getConsumeFinishedListener(payView pv)
	{
		return new PurchaseErrorListener(pv);
	}

	/** buys a product; the payload names the player as the purchase check expects it */
	public static void startPurchase(payView pv, String productId)
	{
		String payload = sfApplication.gameState.playerId + "_" + sfApplication.gameState.accountId + "_" + GameState.clientConfig.get("17") + "_1";
		pv.billingHelper.launchPurchaseFlow(productId, payload, new PurchaseResultListener(pv));
	}
}

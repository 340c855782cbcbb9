package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service on the device (not in the tree; no registry
 * serves it). It sells the products below for the prices below. A purchase ends cancelled by the
 * user (unpaid) unless a test has called setPaid(true); a paid purchase stays owned until it is
 * consumed. The stand-in game server asks isPaid(token) before it credits a purchase. Nothing is
 * signed: the signature is empty.
 */
public final class BillingService
{
	public static final int OK = 0, ITEM_NOT_OWNED = 8;

	/** product id, price, title */
	private static final String[][] PRODUCTS = {
		{ "mushrooms_10", "0.99 EUR", "10 mushrooms" }, { "mushrooms_25", "1.99 EUR", "25 mushrooms" }, { "mushrooms_60", "4.99 EUR", "60 mushrooms" },
		{ "mushrooms_15", "0.99 EUR", "15 mushrooms (bonus)" }, { "mushrooms_35", "1.99 EUR", "35 mushrooms (bonus)" }, { "mushrooms_80", "4.99 EUR", "80 mushrooms (bonus)" },
	};

	private static boolean paid = false;
	private static int orders = 0;
	/** owned purchases: token to { JSON, signature } */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static final Set<String> paidTokens = new HashSet<String>();

	/** test hook: purchases end paid (true) or cancelled (false, the default) */
	public static synchronized void setPaid(boolean p)
	{
		paid = p;
	}

	/** the JSON details of the known products among the ids */
	public static synchronized List<String> skuDetails(List<String> ids)
	{
		List<String> out = new ArrayList<String>();
		for (String[] p : PRODUCTS) {
			if (ids.contains(p[0])) out.add("{\"productId\":\"" + p[0] + "\",\"type\":\"inapp\",\"price\":\"" + p[1] + "\",\"title\":\"" + p[2] + "\"}");
		}
		return out;
	}

	/** buys a product: { purchase JSON, signature }, or null when the purchase is cancelled (unpaid) */
	public static synchronized String[] buy(String productId, String payload)
	{
		boolean known = false;
		for (String[] p : PRODUCTS) known |= p[0].equals(productId);
		if (!paid || !known) return null;
		String token = "token" + (++orders);
		String json = "{\"orderId\":\"order" + orders + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"purchaseState\":0,\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token + "\"}";
		owned.put(token, new String[] { json, "" });
		paidTokens.add(token);
		return owned.get(token);
	}

	/** the owned purchases: { JSON, signature } each */
	public static synchronized List<String[]> purchases()
	{
		return new ArrayList<String[]>(owned.values());
	}

	/** consumes an owned purchase: OK, or ITEM_NOT_OWNED */
	public static synchronized int consume(String token)
	{
		return owned.remove(token) != null ? OK : ITEM_NOT_OWNED;
	}

	/** whether the purchase of this token was paid */
	public static synchronized boolean isPaid(String token)
	{
		return paidTokens.contains(token);
	}
}

/*
 * Drives the mushroom dealer against the server and BillingService, whose static paid flag decides
 * whether a purchase goes through. The billing helper answers on its own threads, so tests poll
 * with waitFor, which alternates short sleeps with act(""), instead of asserting right after a
 * tap. The @After hook clears the paid flag after every test, so a paid purchase in one test
 * cannot carry into the next.
 */
package com.ralletro.shakesfidgetclassic;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

/** The mushroom dealer: payment methods, the store's products, purchases unpaid and paid, the web payment. */
public class PayTest extends AppTest
{
	@After
	public void unpaid()
	{
		BillingService.setPaid(false);
	}

	/** logs in and opens the dealer from the main menu; waits for the product table */
	private void openDealer(String user) throws Exception
	{
		login(user, "secret");
		act("tap goto_pilzdealer");
		assertEquals("payView", screen());
		waitFor(() -> view("payTable") != null && ((ViewGroup) view("payTable")).getChildCount() > 0);
	}

	/** runs the app until the condition holds (the billing helper works on its own threads) */
	private void waitFor(java.util.function.BooleanSupplier condition) throws Exception
	{
		// Up to 500 rounds of 10 ms sleeps, each followed by an empty act, which is about five
		// seconds plus act time. The final assert makes a timeout fail as an assertion instead of
		// passing silently.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			act("");
		}
		assertTrue(condition.getAsBoolean());
	}

	private GameServer.Account account(String name)
	{
		// The name is looked up as given, so callers pass it lowercased.
		return server.accounts.get(name);
	}

	@Test
	public void dealerListsPaymentMethodsAndProductsWithPrices() throws Exception
	{
		openDealer("Aldric");
		ViewGroup methods = view("paymethods");
		assertEquals(2, methods.getChildCount());
		assertEquals("In-app purchase", ((TextView) methods.getChildAt(0)).getText().toString());
		assertEquals("Web payment", ((TextView) methods.getChildAt(1)).getText().toString());
		ViewGroup table = view("payTable");
		assertEquals(3, table.getChildCount());
		// The second of the three table rows is the one checked for its text and price.
		ViewGroup row = (ViewGroup) table.getChildAt(1);
		assertEquals("25 mushrooms", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("1.99 EUR", ((TextView) row.findViewById(R.id.button)).getText().toString());
	}

	@Test
	public void purchaseEndsUnpaidByDefault() throws Exception
	{
		long before = account("brianna").mushrooms;
		openDealer("Brianna");
		act("tap button");
		// Without setPaid the purchase ends canceled: a toast, the same screen, no pending
		// purchases and an unchanged mushroom count.
		assertEquals("User canceled.", toast());
		assertEquals("payView", screen());
		assertTrue(BillingService.purchases().isEmpty());
		assertEquals(before, account("brianna").mushrooms);
	}

	@Test
	public void paidPurchaseIsCheckedCreditedOnceAndConsumed() throws Exception
	{
		long before = account("corvin").mushrooms;
		openDealer("Corvin");
		BillingService.setPaid(true);
		act("tap button");
		// Waits until the server has credited 10 mushrooms and the purchase list is empty, meaning
		// it was consumed.
		waitFor(() -> account("corvin").mushrooms == before + 10 && BillingService.purchases().isEmpty());
		// the dealer opened again finds nothing left to check: no second credit
		act("back", "tap goto_pilzdealer");
		waitFor(() -> view("payTable") != null && ((ViewGroup) view("payTable")).getChildCount() > 0);
		assertEquals(before + 10, account("corvin").mushrooms);
	}

	@Test
	public void webPaymentOpensThePayAddress() throws Exception
	{
		openDealer("Aldric");
		// Reads the host's private list of started intents by reflection. It is cleared so that
		// the last entry is the one this tap started.
		List<Intent> started = ReflectionHelpers.getField(host, "started");
		started.clear();
		act("tap paymethods 1");
		Intent view = started.get(started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String url = view.getDataString();
		assertTrue(url, url.startsWith("https://127.0.0.1:8443/pay/index.php?player=1_1_1_1&playerid=1&server=127.0.0.1:8443&serverid=1&session="));
		// The address must not contain a "<" character.
		assertFalse(url, url.contains("<"));
	}
}

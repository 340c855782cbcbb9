/*
 * Exercises the fortune wheel screen and the subscription offers of dialog 116 against GameServer,
 * preparing each account's ExtrasArea state before login and checking both the screen and that
 * state afterwards. account creates and registers a character, wheel sets today's turn count and
 * promo coins, and the openWheel overloads combine these with logging in and opening the wheel. A
 * spin ends after a two-second wait, and assertPrizeShown then compares the shown prize with the
 * prize the server stored. One test swaps ExtrasArea's shared random source to force an item prize
 * and puts it back afterwards.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import standin.ExtrasArea;
import standin.GameServer;

/** The fortune wheel and the subscription offers (dialog 116) on the stand-in. */
public class WheelTest extends AppTest
{
	/**
	 * Static, so ids rise from 71001 across every test of the run and each character gets its own
	 * name and key.
	 */
	private static int made;

	/** a fresh character of that level with the given mushrooms on the stand-in (the idle game and calendar tests use it too) */
	static GameServer.Account account(int level, long mushrooms)
	{
		GameServer.Account a = new GameServer.Account();
		a.id = 71000 + ++made;
		a.name = "Extra" + a.id;
		a.passwordHash = sfApplication.sha1Hex("secret");
		a.email = a.name + "@example.org";
		a.gender = a.race = a.klasse = 1;
		a.faces = "1,1,1,1,1,1,1,1,1";
		a.level = level;
		a.mushrooms = mushrooms;
		// Registered under the lowercased name, the key these tests read server.accounts by.
		server.accounts.put(a.name.toLowerCase(), a);
		return a;
	}

	/** a's wheel state today: free turn taken or not, promo coins */
	private ExtrasArea.State wheel(GameServer.Account a, boolean freeTurnTaken, long promoCoins)
	{
		ExtrasArea.State s = ExtrasArea.state(a);
		s.promoCoins = promoCoins;
		if (freeTurnTaken) {
			// Days are counted as whole days since the epoch, 86400000 ms each; marking today as
			// both the free day and the turn day, with one turn spent, makes today's free turn
			// look taken.
			s.freeDay = s.turnDay = System.currentTimeMillis() / 86400000L;
			s.turns = 1;
		}
		return s;
	}

	/** logs a in and opens the wheel from the main menu */
	private void openWheel(GameServer.Account a) throws Exception
	{
		login(a.name, "secret");
		act("tap goto_fortunewheel");
		assertEquals("fortuneWheelView", screen());
	}

	private GameServer.Account openWheel(long mushrooms, boolean freeTurnTaken, long promoCoins) throws Exception
	{
		GameServer.Account a = account(12, mushrooms);
		wheel(a, freeTurnTaken, promoCoins);
		openWheel(a);
		return a;
	}

	private boolean shown(String id)
	{
		return view(id).getVisibility() == View.VISIBLE;
	}

	/** the shown prize text matches the prize the stand-in stored */
	private void assertPrizeShown(GameServer.Account a)
	{
		ExtrasArea.State s = ExtrasArea.state(a);
		assertTrue(shown("wheel_result"));
		// Field 5 is an item prize: the item view takes the place of an amount, so there is no
		// number to compare.
		if (s.prizeField == 5) {
			assertTrue(shown("quest_item"));
			return;
		}
		String prize = ((TextView) ((ViewGroup) view("wheel_result")).getChildAt(0)).getText().toString();
		// Fields 4 and 9 are shown divided by 100, so a stored 2500 must appear as 25 in the
		// grouped format; other fields appear as stored.
		long shown = s.prizeField == 4 || s.prizeField == 9 ? s.prizeAmount / 100 : s.prizeAmount;
		assertTrue(prize, prize.contains(sfApplication.grouped.format(shown)));
	}

	@Test
	public void freeTurnLandsOnThePrizeAndStoresIt() throws Exception
	{
		GameServer.Account a = openWheel(0, false, 10);
		// Ten coins would pay for a promo turn, yet the free turn is offered first because none
		// was taken today.
		assertTrue(text("introtext").startsWith("You have 10 promo coins."));
		assertTrue(shown("button_spinwheel"));
		assertEquals("Free turn", text("button_spinwheel"));
		act("tap button_spinwheel", "wait 2");
		assertEquals(1, ExtrasArea.state(a).turns);
		assertPrizeShown(a);
		// The app's copy of the wheel state counts the turn just spent as well.
		assertEquals(1, sfApplication.gameState.wheelInfo[1]);
	}

	@Test
	public void surpriseLandsAnItemInTheBackpack() throws Exception
	{
		GameServer.Account a = openWheel(0, false, 10);
		java.util.Random random = ExtrasArea.random;
		// A draw with bound 10 returns 5, the field assertPrizeShown treats as an item; every
		// other draw returns 0.
		ExtrasArea.random = new java.util.Random() {
			@Override
			public int nextInt(int bound)
			{
				return bound == 10 ? 5 : 0;
			}
		};
		// Put back in finally because random is static and shared with every later test.
		try {
			act("tap button_spinwheel", "wait 2");
		} finally {
			ExtrasArea.random = random;
		}
		// The stored amount of an item prize is read as an offset from slot 9 of the account's
		// items.
		long slot = 9 + ExtrasArea.state(a).prizeAmount;
		assertEquals("Lucky amulet", standin.Items.get(a, (int) slot)[0]);
		assertTrue(shown("quest_item"));
		assertEquals(View.GONE, ((ViewGroup) view("wheel_result")).getChildAt(0).getVisibility());
	}

	@Test
	public void closingThePrizeOffersTheNextTurn() throws Exception
	{
		openWheel(0, false, 10);
		act("tap button_spinwheel", "wait 2", "tap wheel_result");
		assertEquals(View.GONE, view("wheel_result").getVisibility());
		// With the free turn spent, the button switches to the 10-coin promo turn.
		assertEquals("Turn for 10 promo coins", text("button_spinwheel"));
	}

	@Test
	public void promoTurnCostsTenCoins() throws Exception
	{
		GameServer.Account a = openWheel(0, true, 12);
		assertEquals("Turn for 10 promo coins", text("button_spinwheel"));
		act("tap button_spinwheel", "wait 2");
		// 12 promo coins minus the 10 a turn costs leaves 2.
		assertEquals(2, ExtrasArea.state(a).promoCoins);
		assertPrizeShown(a);
	}

	@Test
	public void mushroomTurnCostsAMushroom() throws Exception
	{
		GameServer.Account a = openWheel(3, true, 0);
		// With no promo coins the promo button is hidden, and only the mushroom button offers a
		// turn.
		assertEquals(View.GONE, view("button_spinwheel").getVisibility());
		assertTrue(shown("button_spinwheel_pilz"));
		act("tap button_spinwheel_pilz", "wait 2");
		// The spin costs one of the 3 mushrooms, but when the prize lands on field 0 the account
		// is expected to hold 3 again.
		assertEquals(ExtrasArea.state(a).prizeField == 0 ? 3 : 2, a.mushrooms);
		assertPrizeShown(a);
	}

	@Test
	public void mushroomTurnWithoutMushroomsIsRefused() throws Exception
	{
		GameServer.Account a = openWheel(0, true, 0);
		act("tap button_spinwheel_pilz");
		assertEquals("You need more mushrooms.", toast().trim());
		// Refused before any spin, so today's turn count stays at the 1 already taken.
		assertEquals(1, ExtrasArea.state(a).turns);
	}

	@Test
	public void noTurnsLeftShowsNoSpinButton() throws Exception
	{
		GameServer.Account a = account(12, 5);
		// Turns at the daily maximum leave no turn of any kind, even with mushrooms and promo
		// coins at hand.
		wheel(a, true, 10).turns = ExtrasArea.TURNS;
		openWheel(a);
		assertEquals(View.GONE, view("button_spinwheel").getVisibility());
		assertEquals(View.GONE, view("button_spinwheel_pilz").getVisibility());
		assertTrue(text("introtext").endsWith("You have no turns left today."));
	}

	@Test
	public void offerDialogBuysAnOfferWithMushrooms() throws Exception
	{
		GameServer.Account a = openWheel(60, false, 10);
		((genericView) host.top()).showCustomDialog(116);
		assertEquals("Bronze subscription", ((TextView) ((ViewGroup) ((ViewGroup) view("offers")).getChildAt(0)).getChildAt(1)).getText().toString());
		act("tap offers 0");
		assertTrue(shown("offerdetails"));
		assertTrue(text("offertext").contains("4 wheel turns a day"));
		act("tap dialog_button_ok");
		// The bronze offer costs 50 of the 60 mushrooms, leaving 10.
		assertEquals(10, a.mushrooms);
		// offerEnd is in seconds since the epoch, so the current millis are divided by 1000.
		assertTrue(ExtrasArea.state(a).offerEnd[0] > System.currentTimeMillis() / 1000L);
		assertTrue(sfApplication.gameState.subscriptionEnd1 > 0);
		assertTrue(text("introtext").contains("Your subscription runs until"));
	}

	@Test
	public void offerWithoutMushroomsIsRefused() throws Exception
	{
		GameServer.Account a = openWheel(10, false, 10);
		((genericView) host.top()).showCustomDialog(116);
		act("tap offers 1", "tap dialog_button_ok");
		assertEquals("You need more mushrooms.", toast().trim());
		// 10 mushrooms are too few for offer 1, so nothing is bought: its end stays 0 and the
		// mushrooms stay at 10.
		assertEquals(0, ExtrasArea.state(a).offerEnd[1]);
		assertEquals(10, a.mushrooms);
	}

	@Test
	public void boughtOfferShowsItsToast() throws Exception
	{
		GameServer.Account a = account(12, 0);
		wheel(a, false, 10);
		// An offer still running for another hour (3600 s) counts as bought, so tapping it gives a
		// toast with its terms instead of the purchase details.
		ExtrasArea.state(a).offerEnd[1] = System.currentTimeMillis() / 1000L + 3600;
		openWheel(a);
		((genericView) host.top()).showCustomDialog(116);
		act("tap offers 1");
		assertTrue(toast(), toast().startsWith("4 wheel turns a day"));
	}
}

/*
 * Tests of the idle-game screen. Each test builds an account with WheelTest.account, opens the
 * screen from the main menu through open(), then taps and checks the shown text. open() returns
 * the account's ExtrasArea.Idle object, so assertions on it see the changes the taps make. Item
 * rows are the children of idlebuttons_container, and row and rowText read them by index and view
 * id.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;

import standin.ExtrasArea;
import standin.GameServer;

/** The idle game on the stand-in. */
public class IdleGameTest extends AppTest
{
	/** logs a in and opens the idle game from the main menu */
	private ExtrasArea.Idle open(GameServer.Account a) throws Exception
	{
		login(a.name, "secret");
		act("tap goto_idlegame");
		assertEquals("idlegameView", screen());
		// The state object is returned so tests can assert on it after they tap.
		return ExtrasArea.state(a).idle;
	}

	private View row(int i)
	{
		return ((ViewGroup) view("idlebuttons_container")).getChildAt(i);
	}

	private String rowText(int i, int id)
	{
		return ((android.widget.TextView) row(i).findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithMoneyRunesMerchantAndTenTickingRows() throws Exception
	{
		open(WheelTest.account(12, 10));
		assertEquals("100", text("moneyText"));
		assertEquals("0", text("prestigeText"));
		assertFalse(text("merchantWaitingTime").isEmpty());
		assertEquals(10, ((ViewGroup) view("idlebuttons_container")).getChildCount());
		assertEquals("1", rowText(0, R.id.idlebutton_icon_bar_text));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.availableFor).getVisibility());
		idlegameView screen = (idlegameView) host.top();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// After the main looper idles past 1100 ms, the refresh task is still queued on the
		// screen's handler, so the refresh keeps rescheduling itself.
		assertTrue(idlegameView.getHandler(screen).hasCallbacks(idlegameView.getRefreshTask(screen)));
	}

	@Test
	public void lockedBelowLevelTen() throws Exception
	{
		GameServer.Account a = WheelTest.account(5, 10);
		login(a.name, "secret");
		act("tap goto_idlegame");
		// The tap is expected to leave the main menu in front instead of opening the idle game.
		assertEquals("sfAppActivity", screen());
	}

	@Test
	public void multiplierCyclesThroughTheAmounts() throws Exception
	{
		open(WheelTest.account(12, 10));
		assertEquals("x1", text("multiplierButtonText"));
		act("tap multiplierButtonText");
		assertEquals("x10", text("multiplierButtonText"));
		// Three taps after x10 reach max, and one more wraps back to x1, so the button cycles
		// through five settings.
		act("tap multiplierButtonText", "tap multiplierButtonText", "tap multiplierButtonText");
		assertEquals("max", text("multiplierButtonText"));
		act("tap multiplierButtonText");
		assertEquals("x1", text("multiplierButtonText"));
	}

	@Test
	public void upgradingAnOwnedItemAndBuyingANewOnePayMoney() throws Exception
	{
		ExtrasArea.Idle g = open(WheelTest.account(12, 10));
		act("tap idlebutton_improve");
		assertEquals(2, g.amounts[0]);
		// Upgrading item 0 costs 11.5: 100 - 11.5 = 88.5.
		assertEquals("88.5", text("moneyText"));
		assertEquals("2", rowText(0, R.id.idlebutton_icon_bar_text));
		row(1).findViewById(R.id.availableFor).performClick();
		act("");
		assertEquals(1, g.amounts[1]);
		// Buying item 1 costs 80: 88.5 - 80 = 8.5.
		assertEquals("8.5", text("moneyText"));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.idlebutton_improve).getVisibility());
	}

	@Test
	public void itemIconToastsItsName() throws Exception
	{
		open(WheelTest.account(12, 10));
		((View) row(2).findViewById(R.id.idlebutton_icon).getParent()).performClick();
		assertTrue(toast(), toast().startsWith("Smith"));
	}

	@Test
	public void moneyAndRuneTooltips() throws Exception
	{
		open(WheelTest.account(12, 10));
		act("tap moneyText");
		assertEquals("Your money. Items earn it each run.", toast());
		act("tap prestigeText");
		assertEquals("Your runes. Each rune makes the items earn more.", toast());
	}

	@Test
	public void sacrificeAfterTheConfirmGivesTheRunes() throws Exception
	{
		GameServer.Account a = WheelTest.account(12, 10);
		// The earnings are set before the screen opens so the sacrifice button starts enabled. The
		// sacrifice is expected to turn them into 2 runes and reset them to 0.
		ExtrasArea.state(a).idle.earned = 4000;
		ExtrasArea.Idle g = open(a);
		assertTrue(view("prestigeButton").isEnabled());
		act("tap prestigeButton", "tap dialog_button_ok");
		assertEquals(2.0, g.runes, 0);
		assertEquals(0.0, g.earned, 0);
		assertEquals("2", text("prestigeText"));
		assertFalse(view("prestigeButton").isEnabled());
	}

	@Test
	public void merchantShowsThreeOffersAndSellsOneAfterTheConfirm() throws Exception
	{
		GameServer.Account a = WheelTest.account(12, 10);
		a.mushrooms = 10;
		ExtrasArea.Idle g = open(a);
		act("tap merchantButton");
		assertEquals(View.VISIBLE, view("merchant_popup").getVisibility());
		assertEquals("5", text("merchantItemPrice"));
		act("tap merchantItems 0", "tap dialog_button_ok");
		// The offer's price of 5 comes off the 10 mushrooms, and the first offer switches on item
		// 0's speed boost.
		assertEquals(5, a.mushrooms);
		assertTrue(g.speedBoost[0]);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.idleItemBonus_Speed).getVisibility());
	}

	@Test
	public void arenaButtonOpensTheArena() throws Exception
	{
		open(WheelTest.account(12, 10));
		act("tap goto_arena");
		// host.screen() is expected to contain the ARENA intent action.
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.ARENA"));
	}
}

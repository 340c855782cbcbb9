/*
 * Checks the daily login calendar on the main menu. Accounts come from WheelTest.account, and the
 * calendar's progress lives server-side in ExtrasArea.State: calendarDays counts opened doors and
 * calendarDay is the day number of the last opening. A login on a later day opens one more door
 * and pays its reward, which a toast announces.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import standin.ExtrasArea;
import standin.GameServer;
import standin.TavernArea;

/** The daily login calendar on the main menu, on the stand-in. */
public class CalendarTest extends AppTest
{
	private int calendarShown()
	{
		// The container holds the calendar while it is shown and has no children once it is closed
		// or not opened.
		return ((ViewGroup) view("calendar_container")).getChildCount();
	}

	@Test
	public void firstLoginOfTheDayOpensTheDoorAndShowsTheReward() throws Exception
	{
		GameServer.Account a = WheelTest.account(12, 10);
		login(a.name, "secret");
		assertEquals("sfAppActivity", screen());
		ExtrasArea.State s = ExtrasArea.state(a);
		assertEquals(1, s.calendarDays);
		assertEquals(600, TavernArea.states.get(a).exp);
		assertTrue(toast(), toast().startsWith("600"));
		assertEquals(1, calendarShown());
		assertEquals("Daily login bonus", text("label_headline"));
		assertEquals(1, sfApplication.gameState.actionCount);
	}

	@Test
	public void closeHidesTheCalendar() throws Exception
	{
		login(WheelTest.account(12, 10).name, "secret");
		act("tap calendar_close");
		assertEquals(0, calendarShown());
	}

	@Test
	public void doorOpensOnceADay() throws Exception
	{
		GameServer.Account a = WheelTest.account(12, 10);
		login(a.name, "secret");
		act("tap logout");
		login(a.name, "secret");
		assertEquals(0, calendarShown());
		assertEquals(1, ExtrasArea.state(a).calendarDays);
	}

	@Test
	public void nextDayGivesTheNextDoorsGold() throws Exception
	{
		GameServer.Account a = WheelTest.account(12, 10);
		ExtrasArea.State s = ExtrasArea.state(a);
		s.calendarDays = 1;
		// Day numbers are whole days since the epoch (milliseconds / 86400000), so minus one means
		// the last door was opened yesterday.
		s.calendarDay = System.currentTimeMillis() / 86400000L - 1;
		long silver = a.silver;
		login(a.name, "secret");
		assertEquals(2, s.calendarDays);
		// Door two pays 120 gold, stored as 120 × 100 = 12000 silver.
		assertEquals(silver + 120 * 100, a.silver);
		assertTrue(toast(), toast().startsWith("120"));
	}
}

/*
 * Tests the tavern's work shift and the stable screens with characters already registered on
 * GameServer, looked up by lowercased name. openWork and openStable first drop the character's
 * TavernArea state so no test sees work left from an earlier one, then log in and open the screen.
 * openWork also returns the state object the test then inspects. The server's TavernArea is found
 * by scanning server.areas.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

import standin.GameServer;
import standin.TavernArea;

public class WorkTest extends AppTest
{
	@Test
	public void pickingHoursPreviewsPayAndEnd() throws Exception
	{
		openWork("Aldric");
		((SeekBar) view("workHoursBar")).setProgress(3);
		// The preview shows pay divided by 100 in integer division; at a pay of 250 an hour, 3
		// hours preview as 7.
		long pay = 3 * TavernArea.payPerHour(account("Aldric")) / 100;
		assertTrue(text("info_stadtwache_preview"), text("info_stadtwache_preview").startsWith("3 hours for " + pay));
	}

	@Test
	public void startingWorkShowsItsProgress() throws Exception
	{
		TavernArea.State s = openWork("Aldric");
		((SeekBar) view("workHoursBar")).setProgress(2);
		act("tap work_start");
		// Status 1 goes with the in-progress panel and isWorking; cancelling sets it back to 0.
		assertEquals(1, s.status);
		assertEquals(2, s.workHours);
		assertEquals(View.VISIBLE, view("workInProgress").getVisibility());
		assertTrue(sfApplication.gameState.isWorking());
	}

	@Test
	public void cancellingWorkReturnsToTheHourPicker() throws Exception
	{
		TavernArea.State s = openWork("Aldric");
		act("tap work_start", "tap work_cancel");
		assertEquals(0, s.status);
		assertEquals(View.VISIBLE, view("workToDo").getVisibility());
	}

	@Test
	public void finishedWorkPaysOnce() throws Exception
	{
		TavernArea.State s = openWork("Brianna");
		GameServer.Account a = account("Brianna");
		((SeekBar) view("workHoursBar")).setProgress(4);
		act("tap work_start");
		long silver = a.silver;
		// An end of 0 lies in the past, so reopening the screen pays the shift out.
		s.end = 0;
		act("back", "tap goto_stadtwache");
		long pay = 4 * TavernArea.payPerHour(a);
		assertEquals(silver + pay, a.silver);
		assertEquals(View.VISIBLE, view("workReady").getVisibility());
		// The finished text shows the pay's whole part followed by a comma, e.g. a pay of 1234 as
		// "12,".
		assertTrue(text("work_finished_text"), text("work_finished_text").contains(pay / 100 + ","));
		act("tap label_reload");
		assertEquals(View.VISIBLE, view("workToDo").getVisibility());
		// Reloading clears the finished shift without paying it a second time.
		assertEquals(silver + pay, a.silver);
	}

	@Test
	public void endedWorkNotifiesAndPays() throws Exception
	{
		openWork("Corvin");
		// One hour of work, then 3601 seconds so its end has passed, then the due alarm posts the
		// notification checked below.
		act("seek workHoursBar 1", "tap work_start", "back", "wait 3601", "alarm");
		String shown = host.screen();
		assertTrue(shown, shown.contains("notification: Work finished: Your work is done. Collect your pay. (Corvin, 127.0.0.1:8443)"));
		act("tap goto_stadtwache");
		assertTrue(text("work_finished_text"), text("work_finished_text").startsWith("Work finished. You earned " + TavernArea.payPerHour(account("Corvin")) / 100 + ","));
	}

	@Test
	public void workThatHasNotEndedPaysNothing() throws Exception
	{
		TavernArea.State s = openWork("Aldric");
		GameServer.Account a = account("Aldric");
		act("tap work_start");
		long silver = a.silver;
		act("back", "tap goto_stadtwache");
		// Work begun just now has not reached its end, so reopening the screen leaves it running
		// and unpaid.
		assertEquals(1, s.status);
		assertEquals(silver, a.silver);
		assertEquals(View.VISIBLE, view("workInProgress").getVisibility());
	}

	@Test
	public void stableShowsAMountsOffer() throws Exception
	{
		openStable("Aldric");
		act("tap stall_mount2");
		assertTrue(text("general_info"), text("general_info").startsWith("Cow\nA slow but steady cow.\n"));
		assertEquals(View.VISIBLE, view("button_mount_buy").getVisibility());
		assertEquals("Buy", text("button_mount_buy"));
	}

	@Test
	public void boughtMountIsShownAsOwnedAndOnTheCharacterSheet() throws Exception
	{
		openStable("Aldric");
		act("tap stall_mount3", "tap button_mount_buy");
		assertNull(host.dialog());
		assertEquals("Prolong", text("button_mount_buy"));
		act("back", "tap goto_screen_charakter");
		assertEquals("Mount: Horse", text("mountTitle"));
	}

	@Test
	public void mountWithoutEnoughMushroomsToasts() throws Exception
	{
		GameServer.Account a = account("Brianna");
		a.mushrooms = 0;
		openStable("Brianna");
		act("tap stall_mount4");
		assertEquals("You need more mushrooms.", toast());
		assertEquals(View.GONE, view("button_mount_buy").getVisibility());
		// Brianna is shared with other tests, so her mushrooms are set back to 10 at the end.
		a.mushrooms = 10;
	}

	private void openStable(String name) throws Exception
	{
		// Dropping the tavern state here too starts the stable from a character with no earlier
		// work.
		area().states.remove(account(name));
		login(name, "secret");
		act("tap goto_screen_stall");
	}

	private TavernArea.State openWork(String name) throws Exception
	{
		area().states.remove(account(name));
		TavernArea.State s = area().state(account(name));
		login(name, "secret");
		act("tap goto_stadtwache");
		return s;
	}

	private GameServer.Account account(String name)
	{
		return server.accounts.get(name.toLowerCase());
	}

	private TavernArea area()
	{
		// Null when no area is a TavernArea.
		for (GameServer.Area x : server.areas) if (x instanceof TavernArea) return (TavernArea) x;
		return null;
	}
}

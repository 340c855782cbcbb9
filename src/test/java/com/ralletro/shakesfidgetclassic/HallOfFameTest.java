/*
 * Robolectric tests that drive the hall-of-fame screen through the inherited AppTest helpers
 * against an in-process game server. Each test puts accounts straight into server.accounts with
 * account(), logs in, opens the screen and checks both the rows kept in
 * gameState.hallOfFameEntries and what the ListView adapter shows. The helpers list, rowText and
 * dropdownButton read the list and the list-switch dropdown. rowText adds the header count, so its
 * index 0 is always the first data row. Accounts draw ids from one static counter.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;

import standin.CharacterArea;
import standin.DungeonArea;
import standin.GameServer;

public class HallOfFameTest extends AppTest
{
	/**
	 * Static, so it keeps rising across all tests in the same JVM and no two accounts created here
	 * share an id.
	 */
	private static int nextId = 6800;

	@Test
	public void listLoadsAroundTheOwnRank() throws Exception
	{
		GameServer.Account a = account("Gisela");
		CharacterArea.fame(a).honor = 12345;
		login("Gisela", "secret");
		act("tap goto_screen_ehrenhalle");
		assertEquals("ehrenhalleView", screen());
		HashMap<String, String> own = null;
		// If several rows match, the last one wins. If none match, own stays null and the next
		// line fails with a NullPointerException rather than an assertion message.
		for (HashMap<String, String> row : sfApplication.gameState.hallOfFameEntries) if (row.get("name").equals("Gisela")) own = row;
		assertEquals("12345", own.get("ehre"));
		// The expected rank is taken from the fifth entry of categoryCodes, not from a literal.
		assertEquals(sfApplication.gameState.categoryCodes[4], own.get("rang"));
		boolean shown = false;
		// This checks the adapter as well as the stored state. Because of the |=, one matching row
		// anywhere in the list is enough.
		for (int i = 0; i < sfApplication.gameState.hallOfFameEntries.size(); i++) shown |= rowText(i, "name").equals("Gisela");
		assertTrue(shown);
	}

	@Test
	public void thePetsListRanksByThePets() throws Exception
	{
		account("Ilse");
		// Every pet level is set to 1000. The lvl column is then expected to read 100000 for this
		// account.
		java.util.Arrays.fill(standin.PetArea.of(server.accounts.get("ilse")).levels, 1000);
		login("Ilse", "secret");
		act("tap goto_screen_ehrenhalle", "tap switch_lists");
		dropdownButton(3).performClick();
		act("");
		assertEquals("Pets", text("switch_lists"));
		assertEquals("Ilse", rowText(0, "name"));
		// the pets' level total under the pets' heading, the honor under Honor
		assertEquals("Pet levels", text("label_55"));
		assertEquals("100000", rowText(0, "lvl"));
		assertEquals("100", rowText(0, "ehre"));
		// the class column shows the class's dot
		assertEquals(R.drawable.punkt_class_2, shadowOf(((ImageView) view("list/0/1")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void switchingListsSendsEachListsRequest() throws Exception
	{
		account("Hartmut");
		login("Hartmut", "secret");
		act("tap goto_screen_ehrenhalle", "tap switch_lists");
		assertEquals(View.VISIBLE, view("ehrenhalle_switch_dropdown").getVisibility());
		dropdownButton(1).performClick();
		act("");
		assertEquals(View.VISIBLE, view("head_guilds").getVisibility());
		assertEquals("Guilds", text("switch_lists"));
		// the guild's name under "Guild", its leader's under "Leader"
		assertEquals(rowText(0, "gilde"), text("list/0/2"));
		assertEquals(rowText(0, "name"), text("list/0/3"));
		// The dropdown hides after each choice, as the GONE check shows, so each pass has to
		// reopen it. The loop ends on type 6, which is why the label then reads "International
		// guilds".
		for (int type = 2; type <= 6; type++) {
			act("tap switch_lists");
			dropdownButton(type).performClick();
			act("");
			assertEquals(View.GONE, view("ehrenhalle_switch_dropdown").getVisibility());
			if (type == 5) assertEquals("World", text("label_54"));
			assertEquals(((android.widget.TextView) dropdownButton(type)).getText().toString(), text("switch_lists"));
		}
		assertEquals("International guilds", text("switch_lists"));
		dropdownButton(0).performClick();
		act("");
		assertEquals(View.VISIBLE, view("head_players").getVisibility());
		assertTrue(sfApplication.gameState.hallOfFameEntries.size() > 0);
	}

	@Test
	public void pagingDownLoadsTheRowsBelow() throws Exception
	{
		GameServer.Account a = account("Ilse");
		CharacterArea.fame(a).honor = 99999999;
		// Twenty accounts, Pagea to Paget, get honor 5000 down to 4981, so Ilse's much higher
		// honor puts all of them below her.
		for (int i = 0; i < 20; i++) CharacterArea.fame(account("Page" + (char) ('a' + i))).honor = 5000 - i;
		login("Ilse", "secret");
		act("tap goto_screen_ehrenhalle");
		int rows = sfApplication.gameState.hallOfFameEntries.size();
		// If the first page ends at rank 10, tapping the footer should load a page whose first row
		// has rank 11.
		String last = sfApplication.gameState.hallOfFameEntries.get(rows - 1).get("rang");
		// the footer asks for the next page
		act("tap list " + (list().getCount() - 1));
		assertEquals("" + (Integer.parseInt(last) + 1), sfApplication.gameState.hallOfFameEntries.get(0).get("rang"));
		// down past the last rank the list stays filled, ending at the last
		do {
			// rowText adds the headers back, so this reads the data row just above the footer. The
			// loop keeps paging until a tap leaves that last rank unchanged, and it only ends once
			// the server stops returning further rows.
			last = rowText(list().getCount() - 2 - list().getHeaderViewsCount(), "rang");
			act("tap list " + (list().getCount() - 1));
		} while (!last.equals(rowText(list().getCount() - 2 - list().getHeaderViewsCount(), "rang")));
	}

	@Test
	public void searchingANameShowsItsPage() throws Exception
	{
		account("Jost");
		GameServer.Account k = account("Kunigunde");
		CharacterArea.fame(k).honor = 3;
		login("Jost", "secret");
		act("tap goto_screen_ehrenhalle");
		assertEquals("Search", text("label_suche"));
		act("tap label_suche");
		((EditText) find(host.dialog().getWindow().getDecorView(), EditText.class)).setText("kunigunde");
		act("tap button1");
		boolean found = false;
		for (HashMap<String, String> row : sfApplication.gameState.hallOfFameEntries) found |= row.get("name").equals("Kunigunde");
		assertTrue(found);
	}

	@Test
	public void searchingAnUnknownNameToasts() throws Exception
	{
		account("Jost");
		login("Jost", "secret");
		act("tap goto_screen_ehrenhalle", "tap label_suche");
		((EditText) find(host.dialog().getWindow().getDecorView(), EditText.class)).setText("Nobodyhere");
		act("tap button1");
		assertEquals("Nobody of that name is listed.", toast().trim());
	}

	@Test
	public void openingARowShowsThatPlayer() throws Exception
	{
		GameServer.Account a = account("Lorenz");
		CharacterArea.fame(a).honor = 99999998;
		login("Lorenz", "secret");
		act("tap goto_screen_ehrenhalle");
		int pos = list().getHeaderViewsCount();
		// The name is read before the tap so it can be compared with both charName and
		// altGameState.lookAtName afterwards.
		String name = ((HashMap<?, ?>) list().getItemAtPosition(pos)).get("name").toString();
		act("tap list " + pos);
		assertEquals("characterView", screen());
		assertEquals(name, text("charName"));
		assertEquals(name, sfApplication.altGameState.lookAtName);
	}

	@Test
	public void openingAnInternationalRowReplaysThatPlayersLastFight() throws Exception
	{
		// a player without a guild: the row carries the world
		GameServer.Account a = account("Mechthild");
		// The account is given a stored last fight so that opening its row can replay it.
		CharacterArea.fame(a).lastFight = DungeonArea.fight(a, 5, 10, 100);
		login("Mechthild", "secret");
		act("tap goto_screen_ehrenhalle", "tap switch_lists");
		dropdownButton(5).performClick();
		act("");
		int pos = list().getHeaderViewsCount();
		while (!"Mechthild".equals(((HashMap<?, ?>) list().getItemAtPosition(pos)).get("name"))) pos++;
		act("tap list " + pos);
		assertEquals("fightView", screen());
		assertTrue(sfApplication.gameState.battleReport != null);
	}

	private ListView list()
	{
		return view("list");
	}

	private String rowText(int pos, String column)
	{
		return ((HashMap<?, ?>) list().getItemAtPosition(list().getHeaderViewsCount() + pos)).get(column).toString();
	}

	private View dropdownButton(int type)
	{
		// The dropdown's first child holds one button per list, and type indexes that button
		// directly.
		return ((ViewGroup) ((ViewGroup) view("ehrenhalle_switch_dropdown")).getChildAt(0)).getChildAt(type);
	}

	private static View find(View v, Class<?> type)
	{
		// Pre-order depth-first search: the view itself is checked before its children, and the
		// first match wins. It returns null when nothing in the tree matches.
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	private GameServer.Account account(String name)
	{
		GameServer.Account a = new GameServer.Account();
		a.id = nextId++;
		a.name = name;
		// The hash of "secret" matches the password every test passes to login().
		a.passwordHash = sfApplication.sha1Hex("secret");
		a.email = name.toLowerCase() + "@example.org";
		a.gender = 1;
		a.race = 2;
		a.klasse = 2;
		a.level = 5;
		a.faces = "1,1,1,1,1,1,1,1,1";
		// The key is the lower-cased name, which is why tests look accounts up as "ilse". A
		// repeated name overwrites the earlier account.
		server.accounts.put(name.toLowerCase(), a);
		return a;
	}
}

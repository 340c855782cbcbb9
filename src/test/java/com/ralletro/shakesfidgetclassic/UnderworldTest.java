/*
 * Drives the app's underworld screens through AppTest's command helpers and checks the result
 * against GameServer's UnderworldArea world for a fresh account. Each test first edits that world
 * (building levels, stored or waiting souls and gold) and only then calls openUnderworld, so the
 * app is logged in with the prepared state. tapBuilding finds a building by its item_index tag and
 * calls the view's click handler directly. Assertions then compare server fields such as souls,
 * levels, silver and mushrooms with the texts and visibilities the screen shows.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;

import standin.DungeonArea;
import standin.GameServer;
import standin.UnderworldArea;

public class UnderworldTest extends AppTest
{
	/**
	 * Static, so it keeps rising across all tests of the run: ids count up from 7501 and names
	 * differ, so no account replaces another in server.accounts.
	 */
	private static int made = 0;

	/** a new character at level 30 (the fortress opens at 25) with dungeon 10 done (the underworld opens), password "secret" */
	private GameServer.Account account() throws Exception
	{
		GameServer.Account a = new GameServer.Account();
		a.id = 7500 + ++made;
		a.name = "Underling" + made;
		StringBuilder hex = new StringBuilder();
		// Keeps the password as the SHA-1 digest of "secret" in lowercase hex, two digits per byte
		// (a byte of -1 prints as ff), matching the password openUnderworld logs in with.
		for (byte b : MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		a.passwordHash = hex.toString();
		a.email = a.name.toLowerCase() + "@example.org";
		a.gender = a.race = a.klasse = 1;
		a.faces = "1,1,1,1,1,1,1,1,1";
		a.level = 30;
		// Keyed by the lowercased name, the key these tests use to look accounts up.
		server.accounts.put(a.name.toLowerCase(), a);
		DungeonArea.state(a).levels[9] = 11;
		return a;
	}

	/** logs in as a and opens the underworld from the fortress */
	private void openUnderworld(GameServer.Account a) throws Exception
	{
		login(a.name, "secret");
		// Robolectric's MediaPlayer.create gives no player for the raw sounds, so the sounds are turned off
		if (!sfApplication.soundsMuted) act("menu sounds");
		// The underworld is entered from the fortress, so the taps must come in this order, each
		// on a view the previous one brought up.
		act("tap goto_fort", "tap fort_statusbar", "tap fort_statusbar", "tap fort_goto_underworld");
	}

	/** taps building b (1-10) on the underworld overview */
	private void tapBuilding(int b) throws Exception
	{
		ViewGroup slots = view("mainContainer");
		for (int i = 0; i < slots.getChildCount(); i++) {
			// Matched by the item_index tag rather than by child position; Integer.equals is false
			// for a null tag, so untagged slots are skipped.
			if (Integer.valueOf(b).equals(slots.getChildAt(i).getTag(R.id.item_index))) {
				((underworldView) host.top()).clickedBuilding(slots.getChildAt(i).findViewById(R.id.bld_image));
				// The empty command does nothing itself but lets the app finish the work the click
				// started before the test reads the screen.
				act("");
				return;
			}
		}
		// Reached only when no slot carries that number, so a wrong number fails the test instead
		// of tapping nothing.
		throw new AssertionError("no building " + b);
	}

	@Test
	public void underworldOpensFromTheFortressWithItsStores() throws Exception
	{
		GameServer.Account a = account();
		openUnderworld(a);
		assertEquals("underworldView", screen());
		// A new world holds 50 souls against the heart's store of 200.
		assertTrue(text("fort_resources").contains("50/200"));
		ViewGroup slots = view("mainContainer");
		int buildings = 0;
		// Only children tagged with an item_index count as buildings; any other child of the
		// container is ignored.
		for (int i = 0; i < slots.getChildCount(); i++) if (slots.getChildAt(i).getTag(R.id.item_index) != null) buildings++;
		assertEquals(10, buildings);
	}

	@Test
	public void collectingSoulsFillsTheStore() throws Exception
	{
		GameServer.Account a = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		// Souls waiting in building 4; collecting adds them to the 50 in store: 50 + 30 = 80,
		// still under the 200 limit.
		w.soulsMade = 30;
		openUnderworld(a);
		tapBuilding(4);
		assertEquals(80, w.souls);
		// Compared with 1 rather than 0, so a fraction left over after the collection still
		// passes.
		assertTrue(w.soulsMade < 1);
		assertTrue(text("fort_resources").contains("80/200"));
	}

	@Test
	public void improvingTheHeartPaysAndFinishingForMushroomsRaisesIt() throws Exception
	{
		GameServer.Account a = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		long silver = a.silver;
		openUnderworld(a);
		tapBuilding(1);
		assertEquals(View.VISIBLE, view("fort_bld_button_1").getVisibility());
		// The first button starts the improvement: the world records building 1 and 2000 silver is
		// paid at once.
		act("tap fort_bld_button_1");
		assertEquals(1, w.building);
		assertEquals(silver - 2000, a.silver);
		tapBuilding(1);
		// The second button finishes the running improvement for mushrooms: the heart goes from
		// level 1 to 2, nothing is being built any more, and the account is left with 9 mushrooms.
		act("tap fort_bld_button_2");
		assertEquals(2, w.levels[0]);
		assertEquals(0, w.building);
		assertEquals(9, a.mushrooms);
	}

	@Test
	public void aBuildingThatNeedsAHigherHeartCannotBeBuilt() throws Exception
	{
		GameServer.Account a = account();
		openUnderworld(a);
		tapBuilding(2);
		// Building 2 needs heart level 2 while a new heart is at level 1, so its build button is
		// gone and the description ends with that requirement.
		assertEquals(View.GONE, view("fort_bld_button_1").getVisibility());
		assertTrue(text("fort_bld_desc").startsWith("Lures heroes into your underworld. Lures 0 heroes a day. Next level: one more hero a day. Price: "));
		assertTrue(text("fort_bld_desc").endsWith(" Needs heart level 2."));
		act("tap fort_desc");
		tapBuilding(1);
		// After the first description is tapped away, choosing the heart shows its own text, so
		// the panel follows the building chosen last.
		assertTrue(text("fort_bld_desc").startsWith("The heart of your underworld: it stores the souls. Stores 200 souls. Next level: 400 souls. Improve for "));
	}

	@Test
	public void upgradingGoblinsPaysSilverAndSouls() throws Exception
	{
		GameServer.Account a = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		// The unit building at index 4 gets level 1 so the unit buttons have a unit to improve.
		w.levels[4] = 1;
		openUnderworld(a);
		((underworldView) host.top()).clickUnit1(view("fort_unit_btns"));
		act("");
		assertEquals(View.VISIBLE, view("fort_improve").getVisibility());
		act("tap fort_improve_unit0_button");
		assertEquals(2, w.units[0]);
		// The upgrade takes 40 of the 50 starting souls, leaving 10.
		assertEquals(10, w.souls);
	}

	@Test
	public void timeMachineFillsForAMushroomAndGivesItsHourglasses() throws Exception
	{
		GameServer.Account a = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		// Building 9 (index 8) gets a level; its second button fills it for one mushroom, leaving
		// 9, with 10 hourglasses waiting.
		w.levels[8] = 1;
		openUnderworld(a);
		tapBuilding(9);
		act("tap fort_bld_button_2");
		assertEquals(9, a.mushrooms);
		assertEquals(10, (int) w.glassesMade);
		tapBuilding(9);
		// Tapping the building again collects them; the character sheet then shows 12 hourglasses
		// in all.
		act("back", "back", "tap goto_screen_charakter");
		assertEquals("Hourglasses: 12", text("label_hourglass"));
	}

	@Test
	public void attackWithoutUnitsExplainsWhy() throws Exception
	{
		// without a gate the button is disabled (no lures a day); with one but no unit building a tap explains why
		GameServer.Account a = account();
		UnderworldArea.of(a).levels[1] = 1;
		openUnderworld(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_button_attack");
		assertEquals(genericView.getStringTrimmed("dungeonpull button hint no units"), toast());
	}

	@Test
	public void luringAHeroFromTheHallOfFameFightsAndShowsTheResult() throws Exception
	{
		// The second account is only the target: a level 30 character that shows up in the list
		// the attack button opens.
		GameServer.Account a = account(), hero = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		w.levels[1] = 1;
		w.levels[4] = 1;
		openUnderworld(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_button_attack");
		ListView list = view("list");
		// Rows are HashMaps with a "name" entry; the search starts past the header rows, which
		// getItemAtPosition counts, and walks until it meets the hero.
		int pos = list.getHeaderViewsCount();
		while (!hero.name.equals(((HashMap<?, ?>) list.getItemAtPosition(pos)).get("name"))) pos++;
		act("tap list " + pos);
		assertEquals("Lure into the underworld", text("button_fight_underworld"));
		act("tap button_fight_underworld");
		assertEquals("Lure a hero", text("dialog_title"));
		// A gate at level 1 allows one lure a day, so the dialog reports 0 of 1 before this lure.
		assertEquals("Lure " + hero.name + " (level 30) into your underworld? Enemy level 30, lured today 0 of 1.", text("dialog_text"));
		// Skipping the fight and waiting 2.2 seconds lets the app's delayed work run until the
		// result panel is shown.
		act("tap dialog_button_ok", "tap button_skip_fight", "wait 2.2");
		assertEquals("fightView", screen());
		assertEquals(View.VISIBLE, view("fightResultContainer").getVisibility());
		assertEquals("The hero is yours! You won the fight.", text("fight_result_title"));
		assertTrue(text("fight_result_reward").startsWith("Reward\n150"));
	}

	@Test
	public void collectingGoldFromTheGoldPitPaysSilver() throws Exception
	{
		GameServer.Account a = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		w.levels[2] = 1;
		// Gold waiting in the pit at index 2; collecting moves it into the account's silver.
		w.goldMade = 1000;
		long silver = a.silver;
		openUnderworld(a);
		tapBuilding(3);
		assertTrue(a.silver >= silver + 1000);
		assertTrue(w.goldMade < 1);
	}

	@Test
	public void aFullSoulsStoreTakesNoSouls() throws Exception
	{
		GameServer.Account a = account();
		UnderworldArea.World w = UnderworldArea.of(a);
		// The store is already at the heart's 200 limit with 30 souls waiting, so collecting would
		// overflow it.
		w.souls = 200;
		w.soulsMade = 30;
		openUnderworld(a);
		tapBuilding(4);
		// The collection is refused with the storage-full text and the store stays at exactly 200.
		assertEquals(genericView.getString("floating_text_souls_storage_full", false), toast());
		assertEquals(200, w.souls);
	}
}

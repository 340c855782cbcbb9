/*
 * Exercises the fortress screens with accounts created on the test server. account() adds a
 * level-30 character with a fresh number, and openFort logs it in and opens the fortress. Each
 * test first sets fields through FortArea.of(a), then taps through the screen and checks both
 * those server fields and the texts shown. tapBuilding and slot find a building's slot in
 * mainContainer by the index stored under R.id.item_index, so they work only once the overview has
 * been drawn.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.security.MessageDigest;

import org.junit.Test;

import standin.FortArea;
import standin.GameServer;
import standin.Items;

public class FortTest extends AppTest
{
	/**
	 * Static, so every account() call in the run gets a new id and name: the first is 7001 and
	 * Fortwright1.
	 */
	private static int made = 0;

	/** a new character on the stand-in at level 30 (the fortress opens at 25), password "secret" */
	private GameServer.Account account() throws Exception
	{
		GameServer.Account a = new GameServer.Account();
		a.id = 7000 + ++made;
		a.name = "Fortwright" + made;
		StringBuilder hex = new StringBuilder();
		// Hex-encodes the SHA-1 of "secret" as two lower-case digits per byte, keeping leading
		// zeros, so the hash is always 40 characters long.
		for (byte b : MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		a.passwordHash = hex.toString();
		a.email = a.name.toLowerCase() + "@example.org";
		a.gender = a.race = a.klasse = 1;
		a.faces = "1,1,1,1,1,1,1,1,1";
		a.level = 30;
		// Stored under the lower-cased name, the key that lookups such as
		// server.accounts.get("aldric") use.
		server.accounts.put(a.name.toLowerCase(), a);
		return a;
	}

	/** logs in as a and opens the fortress from the main menu */
	private void openFort(GameServer.Account a) throws Exception
	{
		login(a.name, "secret");
		// Robolectric's MediaPlayer.create gives no player for the raw sounds, so the sounds are turned off
		if (!sfApplication.soundsMuted) act("menu sounds");
		act("tap goto_fort");
	}

	/** taps building b (1-12) on the fortress overview */
	private void tapBuilding(int b) throws Exception
	{
		ViewGroup slots = view("mainContainer");
		for (int i = 0; i < slots.getChildCount(); i++) {
			// Integer.valueOf(b).equals treats a slot with no tag as a mismatch instead of
			// failing.
			if (Integer.valueOf(b).equals(slots.getChildAt(i).getTag(R.id.item_index))) {
				((fortView) host.top()).clickedBuilding(slots.getChildAt(i).findViewById(R.id.bld_image));
				// The click goes straight to the fort screen's handler; act("") then lets the app
				// finish what the click started.
				act("");
				return;
			}
		}
		// Reached only when no slot carries index b.
		throw new AssertionError("no building " + b);
	}

	/** the view of building b's slot */
	private View slot(int b, int id)
	{
		ViewGroup slots = view("mainContainer");
		for (int i = 0; i < slots.getChildCount(); i++) {
			if (Integer.valueOf(b).equals(slots.getChildAt(i).getTag(R.id.item_index))) return slots.getChildAt(i).findViewById(id);
		}
		throw new AssertionError("no building " + b);
	}

	private boolean shown(String id)
	{
		return view(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void belowLevel25TheFortressStaysClosed() throws Exception
	{
		login("Aldric", "secret");
		act("tap goto_fort");
		assertEquals("sfAppActivity", screen());
		assertEquals(" The fortress opens at level 25.", toast());
	}

	@Test
	public void openingShowsBuildingsStoresAndProduction() throws Exception
	{
		GameServer.Account a = account();
		// woodMade 150 shows as "150/200" on slot 3, while the store line still reads the
		// untouched 100 of 1,000.
		FortArea.of(a).woodMade = 150;
		openFort(a);
		assertEquals("fortView", screen());
		assertEquals(12, ((ViewGroup) view("mainContainer")).getChildCount());
		assertTrue(text("fort_resources").contains("100/1,000"));
		assertEquals("150/200", ((TextView) slot(3, R.id.progressBarText)).getText().toString());
		assertEquals(View.VISIBLE, slot(4, R.id.progressBar).getVisibility());
	}

	@Test
	public void onlyBuildingsTheFortressLevelAllowsOfferAnUpgrade() throws Exception
	{
		GameServer.Account a = account();
		// With levels[0] at 4 and ample resources and silver, slot 12 must offer an upgrade while
		// slots 9 and 6 must not, so only the level rule separates them.
		FortArea.of(a).levels[0] = 4;
		FortArea.of(a).wood = FortArea.of(a).stone = 1000;
		a.silver = 10_000_000;
		openFort(a);
		assertEquals(View.VISIBLE, slot(12, R.id.bld_upgrade).getVisibility());
		assertEquals(View.GONE, slot(9, R.id.bld_upgrade).getVisibility());
		assertEquals(View.GONE, slot(6, R.id.bld_upgrade).getVisibility());
	}

	@Test
	public void tappingTheWoodcutterCollectsItsWood() throws Exception
	{
		GameServer.Account a = account();
		// Collecting moves the 150 made into the store (100 + 150 = 250) and resets slot 3's
		// counter to 0/200.
		FortArea.of(a).woodMade = 150;
		openFort(a);
		tapBuilding(3);
		assertEquals(250, FortArea.of(a).wood);
		assertTrue(text("fort_resources").contains("250/1,000"));
		assertEquals("0/200", ((TextView) slot(3, R.id.progressBarText)).getText().toString());
	}

	@Test
	public void theAcademysExperienceIsCollectedAndAFullStoreTakesNoWood() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[5] = 1;
		f.expMade = 60;
		f.woodMade = 100;
		// The store already holds its 1,000 limit, so the wood tap must refuse with a toast and
		// leave wood at 1000, while the academy's 60 experience is taken.
		f.wood = 1000;
		openFort(a);
		tapBuilding(6);
		assertEquals(60, f.exp);
		tapBuilding(3);
		assertEquals("The wood store is full.", toast());
		assertEquals(1000, f.wood);
		assertTrue(shown("fort_desc"));
	}

	@Test
	public void buildingDialogBuildsAndTheBuildCanBeCancelled() throws Exception
	{
		GameServer.Account a = account();
		long silver = a.silver;
		openFort(a);
		tapBuilding(2);
		assertEquals("Quarters", text("fort_bld_name"));
		assertTrue(text("fort_bld_desc").contains("time: 05:00."));
		assertEquals("Build", text("fort_bld_button_1"));
		// Building costs 80 wood (100 down to 20) and 1000 silver; cancelling after the
		// confirmation must give both back.
		act("tap fort_bld_button_1");
		FortArea.Fort f = FortArea.of(a);
		assertEquals(2, f.building);
		assertEquals(20, f.wood);
		assertEquals(silver - 1000, a.silver);
		assertEquals(View.VISIBLE, slot(2, R.id.bld_working).getVisibility());

		tapBuilding(2);
		assertEquals("Cancel build", text("fort_bld_button_1"));
		act("tap fort_bld_button_1", "tap dialog_button_ok");
		assertEquals(0, f.building);
		assertEquals(100, f.wood);
		assertEquals(silver, a.silver);
	}

	@Test
	public void aBuildFinishesForMushroomsOrOnItsOwn() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		f.wood = f.stone = 500;
		long mushrooms = a.mushrooms;
		openFort(a);
		tapBuilding(2);
		act("tap fort_bld_button_1");
		tapBuilding(2);
		// The first build is finished at once for one mushroom, which raises levels[1] to 1.
		assertTrue(text("fort_bld_button_2").startsWith("Finish now for 1"));
		act("tap fort_bld_button_2");
		assertEquals(1, f.levels[1]);
		assertEquals(0, f.building);
		assertEquals(mushrooms - 1, a.mushrooms);

		tapBuilding(1);
		act("tap fort_bld_button_1");
		assertEquals(1, f.building);
		// the build ends on the open screen, where the app's countdown finishes it
		act("wait 620");
		// levels[0] reaching 2 with the mushroom count unchanged shows that the countdown, not a
		// purchase, ended this build.
		assertEquals(2, f.levels[0]);
		assertEquals(0, f.building);
		assertEquals(mushrooms - 1, a.mushrooms);
	}

	@Test
	public void withoutResourcesTheDialogSaysSoAndOffersNoBuild() throws Exception
	{
		GameServer.Account a = account();
		// 10 wood is too little for any build, so slot 2's dialog says so and hides its button;
		// slot 5 is refused for the fortress level instead.
		FortArea.of(a).wood = 10;
		openFort(a);
		tapBuilding(2);
		assertTrue(text("fort_bld_desc").startsWith("Houses your workers. Level 0. Price: "));
		assertTrue(text("fort_bld_desc").contains("You lack the resources."));
		assertEquals(View.GONE, view("fort_bld_button_1").getVisibility());
		act("tap fort_desc");
		tapBuilding(5);
		assertTrue(text("fort_bld_desc").contains("Needs fortress level 3."));
		assertEquals(View.GONE, view("fort_bld_button_1").getVisibility());
	}

	@Test
	public void gemMineHarvestsCancelsAndFindsAGemForMushrooms() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[4] = 1;
		long mushrooms = a.mushrooms;
		openFort(a);
		// After two status-bar taps the gem button opens the mine's dialog; starting the harvest
		// must set building to 13.
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_gems_btn");
		assertEquals("Start harvesting", text("fort_bld_button_1"));
		act("tap fort_bld_button_1");
		assertEquals(13, f.building);

		act("tap fort_statusbar", "tap fort_gems_btn");
		assertEquals("Cancel harvesting", text("fort_bld_button_3"));
		act("tap fort_bld_button_3", "tap dialog_button_ok");
		assertEquals(0, f.building);

		act("tap fort_statusbar", "tap fort_gems_btn", "tap fort_bld_button_1", "tap fort_statusbar", "tap fort_gems_btn");
		assertTrue(shown("fort_bld_button_4"));
		// Finishing the harvest costs 6 mushrooms, clears building and puts the Ruby into backpack
		// slot 10.
		act("tap fort_bld_button_4");
		assertEquals(0, f.building);
		assertEquals(mushrooms - 6, a.mushrooms);
		assertEquals("Ruby", text("fort_bld_name"));
		assertTrue(shown("gemImage"));
		assertEquals("Ruby", Items.get(a, 10)[0]);
	}

	@Test
	public void aFullBackpackKeepsTheGemInTheMine() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[4] = 1;
		// Fills backpack slots 10 to 14, five in all, so the found gem has no room and the harvest
		// stays on as building 13.
		for (int i = 10; i < 15; i++) Items.set(a, i, Items.item(7, 1, 0, "Belt " + i, 10, 0, 1, 1, 1, 0));
		openFort(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_gems_btn", "tap fort_bld_button_1", "tap fort_statusbar", "tap fort_gems_btn", "tap fort_bld_button_4");
		assertEquals("Your backpack is full.", toast());
		assertEquals(13, f.building);
	}

	@Test
	public void recruitingFillsTheQueue() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[7] = 1;
		openFort(a);
		act("tap fort_unit_btns 0");
		assertEquals("Soldiers", text("fort_bld_name"));
		SeekBar bar = view("workHoursBar");
		// The bar allows at most 3 soldiers; choosing 2 queues two, and wood falls from 100 to 60
		// at 20 per soldier, the price the unit dialog shows.
		assertEquals(3, bar.getMax());
		bar.setProgress(2);
		act("tap fort_bld_button_2");
		assertEquals(2, f.queue[0]);
		assertEquals(60, f.wood);
		assertEquals(30, f.stone);
		ViewGroup button = (ViewGroup) ((ViewGroup) view("fort_unit_btns")).getChildAt(0);
		// the queue's bar shows only while the client's server clock (which lags by the answer's latency) is past its start
		assertEquals(2, ((int[]) sfApplication.gameState.fortressData.get("fortressunitsQueue"))[0]);
		assertEquals("Level 30: 0 of 3", ((TextView) button.getChildAt(1)).getText().toString());

		// the queue's time runs out: a reload shows the recruited soldiers
		f.queueStart[0] -= 200;
		// Both ends move by the same 200 seconds, so the queue keeps its length and only its place
		// in time changes.
		f.queueEnd[0] -= 200;
		act("menu reload");
		assertEquals(2, f.units[0]);
		assertEquals("Level 30: 2 of 3", ((TextView) button.getChildAt(1)).getText().toString());
		// With the queue done, the unit button's first child, the queue bar, must be hidden.
		assertEquals(View.GONE, button.getChildAt(0).getVisibility());
	}

	@Test
	public void eachUnitDialogShowsItsOwnPriceAndTheAttackItsOwnHint() throws Exception
	{
		GameServer.Account a = account();
		account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[7] = f.levels[8] = 1;
		f.units[0] = 1;
		openFort(a);
		act("tap fort_unit_btns 0");
		// \W+ lets any run of non-word characters, such as spaces or separators, stand between the
		// wood, stone and time figures.
		assertTrue(text("fort_bld_desc2").matches("1 soldier: 20\\W+10\\W+01:00"));
		act("tap fort_desc", "tap fort_unit_btns 1");
		assertTrue(text("fort_bld_desc2").matches("1 mage: 30\\W+20\\W+01:30"));
		act("tap fort_desc", "tap fort_button_attack");
		assertTrue(text("fort_bld_desc2").startsWith("Send 1 soldier (level "));
	}

	@Test
	public void theSmithyUpgradesAUnitType() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[10] = 1;
		openFort(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_blacksmith_btn");
		assertTrue(shown("fort_improve"));
		act("tap fort_improve_unit0_button");
		assertEquals(1, f.upgrades[0]);
		assertEquals(0, f.wood);
		assertTrue(text("fort_improve_unit0").startsWith("Soldiers (level 31)"));
	}

	@Test
	public void theKnightsHallImproves() throws Exception
	{
		GameServer.Account a = account();
		FortArea.Fort f = FortArea.of(a);
		openFort(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_button_knights_hall");
		assertEquals("Knights hall", text("fort_bld_name"));
		act("tap fort_bld_button_2");
		assertEquals(1, f.groupBonus);
		assertEquals(0, f.wood);
	}

	@Test
	public void attackPreparesRerollsAndFights() throws Exception
	{
		GameServer.Account a = account();
		account();
		account();
		FortArea.Fort f = FortArea.of(a);
		f.levels[7] = 1;
		f.units[0] = 3;
		long mushrooms = a.mushrooms;
		openFort(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_button_attack");
		int first = f.enemy;
		assertNotEquals(0, first);
		assertTrue(text("fort_bld_desc").contains(name(first)));
		act("tap fort_bld_button_1");
		// A reroll must pick a different enemy and cost exactly one mushroom.
		assertNotEquals(first, f.enemy);
		assertEquals(mushrooms - 1, a.mushrooms);
		// The loot line that follows uses integer division: an enemy holding 105 wood offers 10.
		assertTrue(text("fort_bld_desc").contains(name(f.enemy)));
		// the loot offered is what a won attack takes: a tenth of the enemy's wood
		assertTrue(text("fort_bld_desc").contains("Loot: " + FortArea.of(server.accounts.get(name(f.enemy).toLowerCase())).wood / 10 + " wood"));

		act("tap fort_bld_button_2");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		// result 1 and enemy reset to 0 are checked right after the attack; 30 seconds of playback
		// must then show the won title.
		assertEquals(1, sfApplication.gameState.battleReport.result);
		assertEquals(0, f.enemy);
		act("wait 30");
		assertEquals("The fortress is taken! You won the attack.", text("fight_result_title"));
	}

	@Test
	public void withoutSoldiersThereIsNoAttack() throws Exception
	{
		GameServer.Account a = account();
		FortArea.of(a).levels[7] = 1;
		openFort(a);
		act("tap fort_statusbar", "tap fort_statusbar", "tap fort_button_attack");
		// With no soldiers the attack button only toasts, and no enemy is chosen.
		assertEquals(" You have no soldiers.", toast());
		assertEquals(0, FortArea.of(a).enemy);
	}

	@Test
	public void theUnderworldButtonShowsOnceTheUnderworldIsOpen() throws Exception
	{
		openFort(account());
		assertEquals(View.GONE, view("fort_goto_underworld").getVisibility());
		// the underworld's levels come from the underworld's own stand-in area; here they are set on the client
		try {
			// Ten levels with the first at 1; re-running the init event must then show the
			// underworld button.
			sfApplication.gameState.underworldStrings.put("underworldbuildinglevel", new String[] { "1", "0", "0", "0", "0", "0", "0", "0", "0", "0" });
			((fortView) host.top()).onGameEvent("init");
			assertTrue(shown("fort_goto_underworld"));
			((fortView) host.top()).goto_underworld(view("fort_goto_underworld"));
			assertEquals("com.ralletro.shakesfidgetclassic.UNDERWORLD", org.robolectric.Shadows.shadowOf(host.top()).getNextStartedActivity().getAction());
		} finally {
			// Cleared in finally, so the levels put here do not stay in the game state for later
			// tests, even after a failed assertion.
			sfApplication.gameState.underworldStrings.clear();
		}
	}

	private String name(int id)
	{
		// Searches every account; "?" when none has that id, which makes the contains checks that
		// use it fail.
		for (GameServer.Account b : server.accounts.values()) if (b.id == id) return b.name;
		return "?";
	}
}

/*
 * Exercises the arena screen through the host's commands against the GameServer. Each test builds
 * its own account with account(), logs in with the shared password "secret" and opens the arena.
 * It then checks both what the screen shows and what the server-side account now holds: silver,
 * mushrooms, and the honour and next free fight in CharacterArea.fame. Free-fight times are Unix
 * seconds, so tests set nextFreeFight relative to System.currentTimeMillis() / 1000 and let time
 * pass with the host's "wait" command.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.CharacterArea;
import standin.GameServer;
import standin.Items;

public class ArenaTest extends AppTest
{
	/**
	 * Static because JUnit makes a new instance for every test: each account made in the same run
	 * gets the next id, 6500, 6501 and so on.
	 */
	private static int nextId = 6500;

	@Test
	public void arenaShowsThreeOpponentsWithTheirValues() throws Exception
	{
		account("Arnold", 10);
		login("Arnold", "secret");
		act("tap goto_screen_arena");
		assertEquals("arenaView", screen());
		// The arena's opponents arrive as the game state's log entries, one per enemy slot on the
		// screen.
		assertEquals(3, sfApplication.gameState.logEntries.size());
		GameState3 first = new GameState3(sfApplication.gameState.logEntries.get(0));
		assertTrue(text("arena_enemy1_name").startsWith(first.name + " (" + first.level + ")"));
		// The shown strength is the opponent's base value plus its bonus, as GameState3 adds them.
		assertEquals("" + first.strength, text("arena_enemy1_strenth"));
		assertEquals(View.GONE, view("arenaTimeToGo").getVisibility());
	}

	@Test
	public void pickingAnOpponentAndFightingOpensTheFightAndPays() throws Exception
	{
		GameServer.Account a = account("Berta", 40);
		// Silver starts at zero, so the final silver equals exactly what the fight paid.
		a.silver = 0;
		// Attribute row 3 is raised to 100; the assertions below expect this fight to raise honour
		// and pay silver.
		Items.of(a).attribs[3][0] = 100;
		long honor = CharacterArea.fame(a).honor;
		login("Berta", "secret");
		act("tap goto_screen_arena", "tap arena_enemy1");
		assertEquals(View.VISIBLE, view("arena_confirmation").getVisibility());
		assertEquals("Free fight", text("button_fight_ok"));
		String enemy = sfApplication.gameState.arenaEnemyName;
		act("tap button_fight_ok");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		assertTrue(sfApplication.gameState.battleReport != null);
		assertTrue(CharacterArea.fame(a).honor > honor);
		// The reward is 10 silver per level of the enemy, looked up by its lower-cased name as
		// account() stores it; a level 10 enemy pays 100 silver.
		assertEquals(10L * server.accounts.get(enemy.toLowerCase()).level, a.silver);
		// A free fight pushes the next free fight past the current time, which starts the arena's
		// countdown.
		assertTrue(CharacterArea.fame(a).nextFreeFight > System.currentTimeMillis() / 1000L);
		// the result shows the honour and the silver the fight gave
		act("tap button_skip_fight");
		assertEquals("Honor: " + (CharacterArea.fame(a).honor - honor), text("fight_result_reward"));
		// The expected text splits silver into gold and silver: 100 silver gives "gold: 1" with no
		// silver part, while 250 would give "gold: 2silver: 50".
		assertEquals((a.silver >= 100 ? "gold: " + a.silver / 100 : "") + (a.silver % 100 > 0 ? "silver: " + a.silver % 100 : ""), text("fight_result_first") + text("fight_result_second"));
	}

	@Test
	public void theNextFightCostsAMushroomAndShowsTheCountdown() throws Exception
	{
		GameServer.Account a = account("Cosima", 10);
		// Puts the next free fight 300 seconds ahead, so any fight now has to be paid.
		CharacterArea.fame(a).nextFreeFight = System.currentTimeMillis() / 1000L + 300;
		a.mushrooms = 2;
		login("Cosima", "secret");
		act("tap goto_screen_arena");
		assertEquals(View.VISIBLE, view("arenaTimeToGo").getVisibility());
		act("tap arena_enemy2");
		assertEquals("Paid fight", text("button_fight_ok"));
		act("tap button_fight_ok");
		// The paid fight takes one mushroom, 2 down to 1.
		assertEquals(1, a.mushrooms);
	}

	@Test
	public void whenTheCountdownEndsTheFightIsFree() throws Exception
	{
		GameServer.Account a = account("Hanna", 10);
		CharacterArea.fame(a).nextFreeFight = System.currentTimeMillis() / 1000L + 300;
		login("Hanna", "secret");
		// "wait 301" lets the 300-second countdown run out before the opponent is picked, so the
		// timer is gone and the fight is free again.
		act("tap goto_screen_arena", "wait 301", "tap arena_enemy1");
		assertEquals(View.GONE, view("arenaTimeToGo").getVisibility());
		assertEquals("Free fight", text("button_fight_ok"));
	}

	@Test
	public void withoutAFreeFightAndMushroomsTheServerRefuses() throws Exception
	{
		GameServer.Account a = account("Detlef", 10);
		CharacterArea.fame(a).nextFreeFight = System.currentTimeMillis() / 1000L + 300;
		a.mushrooms = 0;
		login("Detlef", "secret");
		act("tap goto_screen_arena", "tap arena_enemy1", "tap button_fight_ok");
		assertEquals("arenaView", screen());
		// trim, because only the message text is compared and not the spacing around it.
		assertEquals("You need more mushrooms.", toast().trim());
		// No fight intent was started, so the refused fight leaves the arena on top.
		assertTrue(!host.screen().contains("FIGHT"));
	}

	@Test
	public void backFromAFightTheArenaShowsThreeOpponents() throws Exception
	{
		account("Frieda", 10);
		login("Frieda", "secret");
		act("tap goto_screen_arena", "tap arena_enemy1", "tap button_fight_ok", "tap button_skip_fight");
		assertTrue(!text("fight_result_title").isEmpty());
		act("back");
		assertEquals("arenaView", screen());
		// A name line with "(" carries a level, so the third opponent was loaded again.
		assertTrue(text("arena_enemy3_name").contains("("));
		assertEquals(View.GONE, view("arena_confirmation").getVisibility());
	}

	@Test
	public void reloadedOpponentsAreRedOnlyWhereTheyAreStronger() throws Exception
	{
		GameServer.Account a = account("Ilse", 1);
		// Strength 0 makes every opponent stronger, so its strength shows in opaque red.
		Items.of(a).attribs[0][0] = 0;
		login("Ilse", "secret");
		act("tap goto_screen_arena");
		assertEquals(0xFFFF0000, ((TextView) view("arena_enemy1_strenth")).getCurrentTextColor());
		// Raising strength on the server only shows after a reload, which fetches the opponents
		// again and compares them anew.
		Items.of(a).attribs[0][0] = 100000;
		act("menu reload");
		assertTrue(0xFFFF0000 != ((TextView) view("arena_enemy1_strenth")).getCurrentTextColor());
	}

	@Test
	public void reloadKeepsOneArena() throws Exception
	{
		account("Gunter", 10);
		login("Gunter", "secret");
		// One "back" after the reload must reach the main menu; a second arena left on the stack
		// would be shown instead.
		act("tap goto_screen_arena", "menu reload", "back");
		assertEquals("sfAppActivity", screen());
	}

	@Test
	public void fightingForMushroomsWithoutMushroomsToasts() throws Exception
	{
		GameServer.Account a = account("Edda", 10);
		a.mushrooms = 0;
		login("Edda", "secret");
		act("tap goto_screen_arena");
		((arenaView) host.top()).fightForCoins();
		assertEquals("You need more mushrooms.", toast());
	}

	/** the values of an opponent as the arena shows them */
	private static class GameState3
	{
		final String name;
		final long level;
		final int strength;

		/**
		 * Reads one log entry the way the arena shows it: the level comes from levelData[0], and
		 * the strength is grid[0][0] + grid[0][1], base plus bonus.
		 */
		GameState3(unnamed.GameState s)
		{
			name = s.lookAtName;
			level = s.levelData[0];
			strength = s.grid[0][0] + s.grid[0][1];
		}
	}

	/**
	 * Builds a level-given account and registers it under its lower-cased name. The passwordHash
	 * is the SHA-1 hex of "secret", which login() sends, and gender, race and klasse are fixed.
	 */
	private GameServer.Account account(String name, int level)
	{
		GameServer.Account a = new GameServer.Account();
		a.id = nextId++;
		a.name = name;
		a.passwordHash = sfApplication.sha1Hex("secret");
		a.email = name.toLowerCase() + "@example.org";
		a.gender = 2;
		a.race = 3;
		a.klasse = 3;
		a.level = level;
		a.faces = "1,1,1,1,1,1,1,1,1";
		server.accounts.put(name.toLowerCase(), a);
		return a;
	}
}

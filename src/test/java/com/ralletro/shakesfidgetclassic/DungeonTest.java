/*
 * Tests the dungeons screens: the list, the detail of an enemy, fights and their cooldown, the
 * shadow mode, the grid, the portal and the tower with its copycats. Every test uses the existing
 * account Aldric. Its dungeon state in DungeonArea.states is reset by fresh(), and tests then set
 * levels, shadow levels, timerEnd or the tower directly. After each step they check the views and
 * sfApplication.gameState. timerEnd is in Unix seconds.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;

import standin.DungeonArea;
import standin.GameServer;
import standin.Items;

public class DungeonTest extends AppTest
{
	private GameServer.Account account(String name)
	{
		// Server accounts are keyed by lower-cased name.
		return server.accounts.get(name.toLowerCase());
	}

	/** Aldric's dungeons as new (dungeon 0 at its first enemy, no cooldown), with the given changes */
	private DungeonArea.State fresh()
	{
		// Removing the state lets DungeonArea.state build a new one, with dungeon 0 at its first
		// enemy.
		DungeonArea.states.remove(account("Aldric"));
		account("Aldric").mushrooms = 10;
		// Resets the client to normal mode, so the list opens rather than the shadow view.
		sfApplication.gameState.shadowMode = 0;
		return DungeonArea.state(account("Aldric"));
	}

	/** logs in as Aldric and opens the dungeons from the main menu */
	private void openDungeons() throws Exception
	{
		login("Aldric", "secret");
		act("tap goto_screen_dungeons");
		host.screen();
	}

	/** taps the status image of a grid row (the rows are laid out first, as on a screen) */
	private void tapGridStatus(String grid, int position) throws Exception
	{
		AbsListView g = view(grid);
		// Measuring and laying out the grid makes it create its row views; getChildAt counts from
		// the first visible row, hence the subtraction.
		g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 1080, 1920);
		g.getChildAt(position - g.getFirstVisiblePosition()).findViewById(R.id.dungeon_img_status).performClick();
		act("");
	}

	/** the enemy line of a grid row, as the grid shows it */
	private String gridSubtitle(int position)
	{
		AbsListView grid = view("gridview");
		// Builds the row from the adapter directly, so rows that are not laid out, such as 13 and
		// 14, can be read too.
		return ((android.widget.TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.dungeon_subtitle)).getText().toString();
	}

	private String rowStatus(int position)
	{
		// Each list row is a HashMap, whose "dungeon_status" entry is the shown status text.
		return ((HashMap<?, ?>) ((ListView) view("list")).getAdapter().getItem(position)).get("dungeon_status").toString();
	}

	@Test
	public void dungeonListShowsEachDungeonsStatus() throws Exception
	{
		fresh();
		openDungeons();
		assertEquals("dungeonsView", screen());
		assertEquals("Dungeons", text("dungeons_headline"));
		// 15 dungeons: dungeon 0 is open at enemy 1 of 10, and dungeon 1 is still locked.
		assertEquals(15, ((ListView) view("list")).getAdapter().getCount());
		assertEquals("Enemy 1 of 10", rowStatus(0));
		assertEquals("Locked", rowStatus(1));
		// The shadow coin stays hidden while no shadow dungeon is open.
		assertEquals(View.GONE, view("dungeons_shadow_coin").getVisibility());
	}

	@Test
	public void openDungeonShowsItsNextEnemy() throws Exception
	{
		fresh().levels[0] = 4;
		openDungeons();
		act("tap list 0");
		assertEquals("Dungeon 1: enemy 4", text("detailhead"));
		assertEquals("Skeleton", text("detailimagetext"));
		assertEquals("Enemy 4 of dungeon 1 waits.", text("detailbody"));
	}

	@Test
	public void lockedDungeonOpensNoDetail() throws Exception
	{
		fresh();
		openDungeons();
		act("tap list 1");
		// A locked dungeon opens no detail, so there is no heading view.
		assertNull(view("detailhead"));
	}

	@Test
	public void winningAFightAdvancesTheDungeon() throws Exception
	{
		DungeonArea.State s = fresh();
		long silver = account("Aldric").silver;
		openDungeons();
		act("tap list 0", "tap button_fight");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		assertTrue(sfApplication.gameState.battleReport.isOwnFight);
		// The won fight advances dungeon 0 from enemy 1 to 2, pays 20 silver and starts the
		// cooldown.
		assertEquals(2, s.levels[0]);
		assertEquals(silver + 20, account("Aldric").silver);
		assertTrue(s.timerEnd > System.currentTimeMillis() / 1000L);
		// The client's dungeon rows hold the level as a string.
		assertEquals("2", sfApplication.gameState.dungeons.get(0).get("dungeon_level"));
		act("tap button_skip_fight");
		assertEquals("silver: 20", text("fight_result_second"));
	}

	@Test
	public void aSavedDungeonFightIsStoredOnLeaving() throws Exception
	{
		fresh();
		openDungeons();
		// "wait 2.2" lets 2.2 seconds pass on the result screen; the save box is then expected
		// checked.
		act("tap list 0", "tap button_fight", "tap button_skip_fight", "wait 2.2");
		assertTrue(((android.widget.CheckBox) view("label_save_fight")).isChecked());
		assertFalse(text("fight_result_title").isEmpty());
		act("tap goto_screen_home");
		assertEquals("dungeonsView", screen());
		// Leaving stores the fight without any toast.
		assertNull(toast());
	}

	@Test
	public void aFightShowsTheCharactersOwnAttributes() throws Exception
	{
		fresh();
		int[][] at = Items.of(account("Aldric")).attribs;
		openDungeons();
		act("tap list 0", "tap button_fight");
		android.view.ViewGroup own = view("charData").findViewById(R.id.attribute);
		// Each of the five attribute rows shows base plus bonus in its child 1.
		for (int i = 0; i < 5; i++) assertEquals("" + (at[i][0] + at[i][1]), ((android.widget.TextView) ((android.view.ViewGroup) own.getChildAt(i)).getChildAt(1)).getText().toString());
	}

	@Test
	public void losingAFightKeepsTheEnemy() throws Exception
	{
		DungeonArea.State s = fresh();
		// Level 10 is the last enemy, which the test account loses to; a loss leaves the level as
		// it was.
		s.levels[0] = 10;
		openDungeons();
		act("tap list 0", "tap button_fight");
		assertFalse(sfApplication.gameState.battleReport.isOwnFight);
		assertEquals(10, s.levels[0]);
	}

	@Test
	public void fightDuringTheCooldownCostsAMushroom() throws Exception
	{
		DungeonArea.State s = fresh();
		s.timerEnd = System.currentTimeMillis() / 1000L + 600;
		openDungeons();
		act("tap list 0");
		// The countdown reads like "Free fight in 9:59", with any prefix before the last digit and
		// its minutes and seconds.
		assertTrue(text("countdown").matches("Free fight in \\S*\\d:\\d\\d"));
		act("tap button_fight");
		// During the cooldown the fight costs one mushroom, 10 down to 9, and still advances
		// dungeon 0.
		assertEquals(9, account("Aldric").mushrooms);
		assertEquals(2, s.levels[0]);
	}

	@Test
	public void noFightDuringTheCooldownWithoutMushrooms() throws Exception
	{
		DungeonArea.State s = fresh();
		s.timerEnd = System.currentTimeMillis() / 1000L + 600;
		account("Aldric").mushrooms = 0;
		openDungeons();
		act("tap list 0", "tap button_fight");
		// The toast is text 525, and nothing changed on the server.
		assertEquals(genericView.getTxt(525), toast());
		assertEquals(1, s.levels[0]);
		assertFalse(host.screen().contains("FIGHT"));
	}

	@Test
	public void backFromTheShadowDungeonsTheListShowsTheNewLevels() throws Exception
	{
		DungeonArea.State s = fresh();
		// A shadow level on dungeon 0 makes the shadow coin appear.
		s.shadow[0] = 1;
		openDungeons();
		act("tap dungeons_shadow_coin", "back");
		// The server state changes while the dungeons are closed; on return the list must read
		// level 4.
		s.levels[0] = 4;
		act("tap goto_screen_dungeons", "tap dungeons_shadow_coin");
		assertEquals("Enemy 4 of 10", rowStatus(0));
	}

	@Test
	public void shadowCoinShowsTheShadowDungeonsAndFightsOne() throws Exception
	{
		DungeonArea.State s = fresh();
		// Dungeon 0 is finished at 11, dungeon 1 is open, and shadow levels are set on dungeons 0,
		// 13 and 14.
		s.levels[0] = 11;
		s.levels[1] = 1;
		s.shadow[0] = 1;
		s.shadow[13] = 2;
		s.shadow[14] = 1;
		openDungeons();
		assertEquals(View.VISIBLE, view("dungeons_shadow_coin").getVisibility());
		act("tap dungeons_shadow_coin");
		assertEquals(1, sfApplication.gameState.shadowMode);
		// each row names the enemy its fight is against
		assertEquals("Next: Shadow fiend 2", gridSubtitle(13));
		assertEquals("Next: Monster 141", gridSubtitle(14));
		tapGridStatus("gridview", 0);
		assertTrue(text("detailbody").startsWith("The shadow version of this enemy."));
		act("tap button_fight");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		assertTrue(s.timerEnd > System.currentTimeMillis() / 1000L);
	}

	@Test
	public void gridFromDungeonNineAndReloadAfterTheFight() throws Exception
	{
		DungeonArea.State s = fresh();
		// Dungeons 0 to 8 done and dungeon 9 open switch the screen to the grid, which has the
		// tower's status image at position 4.
		for (int i = 0; i < 9; i++) s.levels[i] = 11;
		s.levels[9] = 1;
		s.levels[13] = 1;
		openDungeons();
		assertNotNull(view("dungeon_img_status_4"));
		tapGridStatus("gridview", 0);
		// Grid position 0 is dungeon index 9, shown as dungeon 10.
		assertTrue(text("detailhead").startsWith("Dungeon 10: enemy 1"));
		act("tap button_fight");
		assertTrue(s.timerEnd > System.currentTimeMillis() / 1000L);
		assertFalse(sfApplication.gameState.battleReport.isOwnFight);
		// the fight screen goes back with action "reload" (3001): the grid shows the new state
		s.levels[10] = 1;
		// Marks an index as pending, as the fight screen does before it returns with "reload".
		sfApplication.gameState.hasPendingIndex = true;
		// CLEAR_TOP with SINGLE_TOP delivers the intent to the dungeons screen already running
		// instead of making a new one.
		host.top().startActivity(new Intent("com.ralletro.shakesfidgetclassic.DUNGEONS").putExtra("action", "reload")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		act("");
		// Android resumes the screen after onNewIntent (the fight screen above it has finished)
		((dungeonsView) host.top()).onResumeFragments();
		act("");
		// After the reload the client holds dungeon 10 at level "1", as just set on the server.
		assertEquals("1", sfApplication.gameState.dungeons.get(10).get("dungeon_level"));
		assertNotNull(view("gridview"));
	}

	@Test
	public void portalFightsOnceADay() throws Exception
	{
		DungeonArea.State s = fresh();
		// With 13 dungeons done and dungeons 13 and 14 open, grid position 4 is the portal; ebene
		// 3 is its floor.
		for (int i = 0; i < 13; i++) s.levels[i] = 11;
		s.levels[13] = 1;
		s.levels[14] = 1;
		s.ebene = 3;
		openDungeons();
		assertEquals("Next: Portal demon 3", gridSubtitle(4));
		tapGridStatus("gridview", 4);
		assertEquals("The portal: act 1, floor 3", text("detailhead"));
		assertEquals("Portal demon 3 has 100% of its life left.", text("detailbody"));
		act("tap button_fight");
		// The opponent is shown as name plus level.
		assertEquals("Portal demon 3 (Level 20)", ((android.widget.TextView) ((View) view("oppData")).findViewById(R.id.text)).getText().toString());
		// back on the dungeons, the portal fought today offers no fight
		act("back");
		tapGridStatus("gridview", 4);
		// After today's portal fight the detail hides the fight button.
		assertEquals(View.GONE, view("button_fight").getVisibility());
	}

	@Test
	public void towerOpensFromTheGridAndFightsTheNextFloor() throws Exception
	{
		DungeonArea.State s = fresh();
		for (int i = 0; i < 9; i++) s.levels[i] = 11;
		s.levels[9] = 1;
		s.levels[13] = 1;
		openDungeons();
		act("tap dungeon_img_status_4");
		assertEquals("dungeonsTowerView", screen());
		// The tower screen pages through 4 pages.
		assertEquals(4, ((android.support.v4.view.ViewPager) view("pager")).getAdapter().getCount());
		assertEquals("Enter the tower", text("label_entertower"));
		act("tap label_entertower");
		assertEquals("The tower: floor 1", text("detailhead"));
		act("tap button_fight");
		// The floor fought is counted both on the server and on the client.
		assertEquals(1, s.towerLevel);
		assertEquals(1, sfApplication.gameState.towerLevel);
	}

	/** Aldric with the tower open (dungeons 0-8 done), on the tower screen */
	private DungeonArea.State openTower() throws Exception
	{
		DungeonArea.State s = fresh();
		for (int i = 0; i < 9; i++) s.levels[i] = 11;
		s.levels[9] = 1;
		s.levels[13] = 1;
		openDungeons();
		act("tap dungeon_img_status_4");
		return s;
	}

	@Test
	public void towerShowsTheCopycatsWithTheirItemsButton() throws Exception
	{
		openTower();
		assertEquals("Copycat Bert", text("charName"));
		assertEquals("Level 1", text("charLevel"));
		// Row 9 of the attributes shows hit points and row 12 the critical hit.
		assertEquals("Hit points", text("attribute/9/2"));
		assertEquals("Critical hit", text("attribute/12/2"));
		((android.support.v4.view.ViewPager) view("pager")).setCurrentItem(1);
		act("tap show_items_screen");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.ITEMSVIEW"));
	}

	@Test
	public void copycatWearsABackpackItem() throws Exception
	{
		String[] boots = Items.item(4, 2, 0, "Soft shoes", 120, 0, 2, 2, 2, 0);
		// Puts the boots into backpack slot 14; the finally block empties it again so Aldric's bag
		// is unchanged for later tests.
		Items.of(account("Aldric")).slots[14] = boots;
		try {
			DungeonArea.State s = openTower();
			((android.support.v4.view.ViewPager) view("pager")).setCurrentItem(1);
			act("tap show_items_screen");
			android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) view("items")).getChildAt(2);
			if ("scroll_container".equals(row.getTag())) row = (android.view.ViewGroup) row.getChildAt(0);
			// Row 2, column 4 is backpack slot 10 + 4 = 14, the boots.
			row.getChildAt(4).performClick();
			act("", "tap button_equip");
			// Copycat 0 now wears that same item in its slot 3, and the backpack slot is empty.
			assertEquals(boots, s.copycatItems[0][3]);
			assertTrue(Items.isEmpty(Items.get(account("Aldric"), 14)));
			assertEquals("boots", sfApplication.gameState.portals[0].levelTexts[3][0]);
		} finally {
			Items.of(account("Aldric")).slots[14] = Items.empty();
		}
	}

	@Test
	public void copycatsOnlyFromTheCharacterScreen() throws Exception
	{
		// Tower level 1 lets the copycats open from the character screen, without the enter-tower
		// label.
		fresh().towerLevel = 1;
		login("Aldric", "secret");
		act("tap goto_screen_charakter", "tap goto_copycats_button");
		assertEquals("dungeonsTowerView", screen());
		assertNull(view("label_entertower"));
		assertEquals("Copycat Bert", text("charName"));
	}
}

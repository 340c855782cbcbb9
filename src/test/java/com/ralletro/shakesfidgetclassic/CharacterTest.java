/*
 * Tests the character sheet, the items screen, potions and other players' sheets. Each test makes
 * its own level-10 account with a sword, armour, boots and a potion, then drives the screens with
 * host commands and direct clicks. Views are reached by position through slot, attributeRow, value
 * and plus. Results are checked in three places: the shown text, the server-side Items bag, and
 * the arrays of sfApplication.gameState that mirror it.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import standin.GameServer;
import standin.Items;

public class CharacterTest extends AppTest
{
	/**
	 * Static so each account of the run gets a new id from 6000 upward, although JUnit makes a new
	 * instance per test.
	 */
	private static int nextId = 6000;

	@Test
	public void sheetShowsNameLevelAttributesGoldAndPotions() throws Exception
	{
		GameServer.Account a = account("Hilda", 1);
		a.silver = 12345;
		Items.of(a).attribs[0][0] = 30;
		Items.of(a).potions[0] = Items.active(Items.potion(1, 10, "Potion of strength"));
		openSheet("Hilda");
		assertEquals("characterView", screen());
		assertEquals("Hilda", text("charName"));
		assertEquals("Hilda", text("info_player"));
		// 12345 silver shows as 123, the whole gold pieces (12345 / 100).
		assertEquals("123", text("info_gold"));
		assertEquals("Hourglasses: 2", text("label_hourglass"));
		assertEquals("Level 10 \u2192", text("XPInfo"));
		// base 30 + sword 5 + the potion's 10% of 35
		assertEquals("39", value(0));
		// hit points: constitution (10 + 3 from the armour) x (level 10 + 1) x 5 for a warrior
		assertEquals("715", ((android.widget.TextView) attributeRow(9).getChildAt(3)).getText().toString());
		// The worn slot 0 holds the sword, made with item type 1, and its name is in
		// heroStats[0][0].
		assertEquals("1", sfApplication.gameState.categoryCodes[0]);
		assertEquals("Short sword", sfApplication.gameState.heroStats[0][0]);
		// effectNames[0] holds the graphic of active potion slot 0.
		assertEquals("res/gfx/itm/12-1/itm12-1-1.png", sfApplication.gameState.effectNames[0]);
		// Only the occupied potion slot takes clicks; the empty slot 1 has no listener.
		assertTrue(((ViewGroup) view("active_potions")).getChildAt(0).hasOnClickListeners());
		assertFalse(((ViewGroup) view("active_potions")).getChildAt(1).hasOnClickListeners());
	}

	@Test
	public void attributeDetailsAndAchievementsCountShowTheirNumbers() throws Exception
	{
		GameServer.Account a = account("Hanno", 1);
		Items.of(a).attribs[0][0] = 30;
		// shadow pets of levels 100 and 3: 10% to strength
		standin.PetArea.of(a).levels[0] = 100;
		openSheet("Hanno");
		attributeRow(0).performClick();
		act("");
		// Strength is shown as base 30 plus 5 from the sword plus 3 from the pets.
		assertTrue(text("attribute_explanation_1").startsWith("Base 30 + 5 from items + 3 from pets\n\nStrength raises the damage"));
		assertEquals("Achievements: 0 of 8", ((android.widget.TextView) ((ViewGroup) view("group_new_achs")).getChildAt(0)).getText().toString());
	}

	@Test
	public void raisingAnAttributePaysItsPriceInGold() throws Exception
	{
		GameServer.Account a = account("Ivo", 1);
		a.silver = 1000;
		// Attribute row 1 (base 10) is replaced, so the price of the next point follows from these
		// values.
		Items.of(a).attribs[1] = new int[] { 10, 0, 2, 0, 0 };
		openSheet("Ivo");
		// Row 3 is the header of attribute 1, since each attribute takes three rows.
		attributeRow(3).performClick();
		act("");
		plus(1).performClick();
		act("");
		assertEquals(11, Items.of(a).attribs[1][0]);
		// One point cost 300 silver, 1000 down to 700, which shows as 7 gold.
		assertEquals(700, a.silver);
		assertEquals("11", value(1));
		assertEquals("7", text("info_gold"));
	}

	@Test
	public void withoutTheGoldThePlusIsHiddenAndTheServerRefuses() throws Exception
	{
		GameServer.Account a = account("Jora", 1);
		a.silver = 50;
		openSheet("Jora");
		// With only 50 silver the plus of strength is hidden.
		assertEquals(View.GONE, plus(0).getVisibility());
		// Sends the raise directly, as the hidden plus would; false means the server refused it,
		// so the base value and the silver stay unchanged.
		assertFalse(sfApplication.gameState.send("PlayerAttributIncrease", new String[] { "1", "11" }));
		assertEquals(10, Items.of(a).attribs[0][0]);
		assertEquals(50, a.silver);
	}

	@Test
	public void itemPopupEquipsAndTakesOff() throws Exception
	{
		GameServer.Account a = account("Kasimir", 1);
		openItems("Kasimir");
		// Row 2 is the backpack and row 0 the worn items. Column c of row 2 is bag slot 10 + c, so
		// (2, 0) is slot 10, the old boots.
		slot(2, 0).performClick();
		act("");
		assertEquals("Old boots", nameInPopup());
		assertEquals(View.VISIBLE, view("button_equip").getVisibility());
		act("tap button_equip");
		// Equipping moves the boots to worn slot 3 and empties backpack slot 10.
		assertEquals("Old boots", Items.get(a, 3)[0]);
		assertTrue(Items.isEmpty(Items.get(a, 10)));
		act("back");
		// Attribute 1 rises from 10 to 12 while the boots are worn and drops back to 10 after they
		// are taken off.
		assertEquals("12", value(1));
		act("tap show_items_screen");
		// Row 0, column 3 is worn slot 3, where the boots now sit.
		slot(0, 3).performClick();
		act("");
		assertEquals("Take off", ((android.widget.Button) view("button_equip")).getText().toString());
		act("tap button_equip");
		assertEquals("Old boots", Items.get(a, 10)[0]);
		// heroStats follows the bag, so index 10 shows the boots back in the backpack.
		assertEquals("Old boots", sfApplication.gameState.heroStats[10][0]);
		act("back");
		assertEquals("10", value(1));
	}

	@Test
	public void backFromTheItemsScreenShowsTheOwnSheetWhole() throws Exception
	{
		account("Yorick", 1);
		openItems("Yorick");
		act("back");
		assertEquals("characterView", screen());
		assertEquals("Level 10 \u2192", text("XPInfo"));
		// The own sheet, reached back from the items screen, is redrawn with its level and ranks,
		// and without the buttons meant for other players.
		assertTrue(text("charRanks").endsWith("Honor: 100"));
		assertFalse(view("otherCharacterButtons").isShown());
	}

	@Test
	public void anEmptySlotOpensNoPopup() throws Exception
	{
		account("Zenzi", 1);
		openItems("Zenzi");
		// (2, 2) is backpack slot 12, which is empty, and (0, 1) is worn slot 1, which account()
		// never fills.
		slot(2, 2).performClick();
		act("");
		assertFalse(view("item_desc").isShown());
		slot(0, 1).performClick();
		act("");
		assertFalse(view("item_desc").isShown());
	}

	@Test
	public void takingOffWithAFullBackpackUsesTheExtendedBackpack() throws Exception
	{
		GameServer.Account a = account("Lotte", 1);
		// Fills all five backpack slots 10 to 14, overwriting the potion, so only the extended
		// backpack has room.
		for (int i = 10; i < 15; i++) Items.of(a).slots[i] = Items.item(7, 1, 0, "Belt " + i, 10, 0, 1, 1, 1, 0);
		Items.of(a).ext.clear();
		// Exactly one free extended slot; it follows the five backpack slots as bag slot 15.
		Items.of(a).ext.add(Items.empty());
		openItems("Lotte");
		slot(0, 0).performClick();
		act("", "tap button_equip");
		assertEquals("Short sword", Items.get(a, 15)[0]);
		assertTrue(Items.isEmpty(Items.get(a, 0)));
		// queueDetails holds the extended backpack, and its entry 0 is bag slot 15.
		assertEquals("Short sword", sfApplication.gameState.queueDetails[0][0]);
		// the extended backpack slot is drawn after the five backpack slots; it goes back on from there
		slot(2, 5).performClick();
		act("", "tap button_equip");
		assertEquals("Short sword", Items.get(a, 0)[0]);
	}

	@Test
	public void takingOffWithNoFreeSlotSendsNothing() throws Exception
	{
		GameServer.Account a = account("Mirko", 1);
		for (int i = 10; i < 15; i++) Items.of(a).slots[i] = Items.item(7, 1, 0, "Belt " + i, 10, 0, 1, 1, 1, 0);
		Items.of(a).ext.clear();
		// The extended backpack is emptied completely, so the sword has nowhere to go and stays
		// worn.
		openItems("Mirko");
		slot(0, 0).performClick();
		act("", "tap button_equip");
		assertEquals("Short sword", Items.get(a, 0)[0]);
	}

	@Test
	public void sellingAnItemGivesItsPrice() throws Exception
	{
		GameServer.Account a = account("Nadja", 1);
		a.silver = 100;
		openItems("Nadja");
		slot(2, 0).performClick();
		act("");
		assertEquals("Sell", ((android.widget.Button) view("button_buy")).getText().toString());
		act("tap button_buy");
		assertTrue(Items.isEmpty(Items.get(a, 10)));
		// The boots were made with value 150, so selling them takes the silver from 100 to 250.
		assertEquals(250, a.silver);
		// expireAt carries the new silver amount on the client side.
		assertEquals(250, sfApplication.gameState.expireAt);
	}

	@Test
	public void wornItemsAreNotSold() throws Exception
	{
		GameServer.Account a = account("Olaf", 1);
		openItems("Olaf");
		((genericView) host.top()).sellOrBuy(0, 0, false);
		act("");
		assertEquals("Worn items cannot be sold.", toast());
		assertEquals("Short sword", Items.get(a, 0)[0]);
	}

	@Test
	public void drinkingAPotionFillsAPotionSlot() throws Exception
	{
		GameServer.Account a = account("Petra", 1);
		openItems("Petra");
		slot(2, 1).performClick();
		act("");
		assertEquals(View.VISIBLE, view("button_drink").getVisibility());
		act("tap button_drink");
		assertTrue(Items.isEmpty(Items.get(a, 11)));
		// The potion now fills potion slot 0 on the server and in effectValues, and backpack slot
		// 11 is empty.
		assertEquals("1", Items.of(a).potions[0][1]);
		assertEquals("1", sfApplication.gameState.effectValues[0][1]);
		assertEquals("Potion of strength", sfApplication.gameState.effectValues[0][0]);
		act("back");
		attributeRow(0).performClick();
		act("");
		assertTrue(text("attribute_explanation_1").startsWith("Base 10 + 5 from items + Potion 2 (until "));
		// 75 hours later the potion has ended: no bonus, no line
		act("wait 270000", "back", "tap goto_screen_charakter");
		attributeRow(0).performClick();
		act("");
		assertTrue(text("attribute_explanation_1").startsWith("Base 10 + 5 from items\n"));
		// Without the potion, strength is 10 plus 5 from the sword.
		assertEquals("15", value(0));
	}

	@Test
	public void aFourthPotionToastsAndTheServerRefuses() throws Exception
	{
		GameServer.Account a = account("Quirin", 1);
		// Fills all three potion slots with potion types 2, 3 and 4.
		for (int i = 0; i < 3; i++) Items.of(a).potions[i] = Items.active(Items.potion(i + 2, 10, "Potion"));
		openItems("Quirin");
		slot(2, 1).performClick();
		act("", "tap button_drink");
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("All potion slots are in use."));
		// The refused potion stays in backpack slot 11.
		assertEquals("Potion of strength", Items.get(a, 11)[0]);
	}

	@Test
	public void removingAnActivePotion() throws Exception
	{
		GameServer.Account a = account("Rasmus", 1);
		Items.of(a).potions[1] = Items.active(Items.potion(2, 10, "Potion of dexterity"));
		openSheet("Rasmus");
		// The dexterity potion lifts attribute 1 from 10 to 11 while it is active.
		assertEquals("11", value(1));
		((ViewGroup) view("active_potions")).getChildAt(1).performClick();
		act("");
		assertEquals(View.VISIBLE, view("item_desc").getVisibility());
		act("tap button_undrink");
		assertNull(Items.of(a).potions[1]);
		// Removing the potion clears the slot on the server and blanks its graphic name on the
		// client.
		assertEquals("", sfApplication.gameState.effectNames[1]);
		assertEquals("10", value(1));
	}

	@Test
	public void lookingAtAnotherPlayerShowsTheirSheetAndItems() throws Exception
	{
		account("Sven", 1);
		GameServer.Account other = account("Tilda", 2);
		// Raised after account() so the other player's level differs from the viewer's 10.
		other.level = 33;
		login("Sven", "secret");
		((genericView) host.top()).startNamedAction("Tilda", "");
		act("");
		assertEquals("characterView", screen());
		assertEquals("Tilda", text("charName"));
		assertEquals(View.VISIBLE, view("otherCharacterButtons").getVisibility());
		assertEquals(View.VISIBLE, view("button_mailChar").getVisibility());
		// neither is in a guild: no invite, no guild button
		assertEquals(View.GONE, view("button_inviteGuildMember").getVisibility());
		assertEquals(View.GONE, view("button_gotoHisGuild").getVisibility());
		assertEquals(View.GONE, view("mainInfobar").getVisibility());
		// A shown player's data go to altGameState, which leaves the own gameState untouched.
		assertEquals(33L, sfApplication.altGameState.levelData[0]);
		act("tap show_items_screen");
		assertEquals("itemsView", screen());
		slot(0, 0).performClick();
		act("");
		assertEquals("Short sword", nameInPopup());
		// Another player's items open their popup with neither equip nor buy.
		assertEquals(View.GONE, view("button_equip").getVisibility());
		assertEquals(View.GONE, view("button_buy").getVisibility());
	}

	@Test
	public void attackingTheShownPlayerOpensTheFight() throws Exception
	{
		GameServer.Account a = account("Vera", 1);
		account("Wendel", 1);
		login("Vera", "secret");
		((genericView) host.top()).startNamedAction("Wendel", "");
		act("");
		assertEquals("Free fight", text("button_fight"));
		act("tap button_fight");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		assertEquals("Wendel", sfApplication.gameState.arenaEnemyName);
		// Exactly one fight is added to the attacker's wins and losses.
		assertEquals(1, standin.CharacterArea.fame(a).wins + standin.CharacterArea.fame(a).losses);
	}

	@Test
	public void savingTheDescriptionStoresIt() throws Exception
	{
		GameServer.Account a = account("Xaver", 1);
		openSheet("Xaver");
		act("type charDesc A quiet man.");
		assertEquals(View.VISIBLE, view("button_charDesc").getVisibility());
		assertEquals("Save", text("button_charDesc"));
		act("tap button_charDesc");
		// The saved text is stored on the server per account.
		assertEquals("A quiet man.", standin.CharacterArea.DESCRIPTIONS.get(a));
	}

	@Test
	public void anUnknownPlayerIsAnError() throws Exception
	{
		account("Uwe", 1);
		login("Uwe", "secret");
		((genericView) host.top()).startNamedAction("Nobody", "");
		act("");
		// An unknown name leaves the main menu on top.
		assertEquals("sfAppActivity", screen());
	}

	// --- helpers

	/** a character of the test's own on the stand-in (password "secret"), level 10, with a sword, armour, boots and a potion; a potion a test makes active lasts */
	private GameServer.Account account(String name, int klasse)
	{
		GameServer.Account a = new GameServer.Account();
		a.id = nextId++;
		a.name = name;
		a.passwordHash = sfApplication.sha1Hex("secret");
		a.email = name.toLowerCase() + "@example.org";
		a.gender = 1;
		a.race = 1;
		a.klasse = klasse;
		a.level = 10;
		a.faces = "1,1,1,1,1,1,1,1,1";
		server.accounts.put(name.toLowerCase(), a);
		Items.Bag bag = Items.of(a);
		bag.slots[0] = Items.item(1, 3, klasse, "Short sword", 500, 0, 1, 5, 4, 8);
		bag.slots[2] = Items.item(3, 2, klasse, "Leather armour", 300, 0, 4, 3, 12, 0);
		bag.slots[10] = Items.item(4, 1, 0, "Old boots", 150, 0, 2, 2, 3, 0);
		bag.slots[11] = Items.potion(1, 10, "Potion of strength");
		// Sets index 4 of every attribute row to Integer.MAX_VALUE.
		for (int[] at : bag.attribs) at[4] = Integer.MAX_VALUE;
		return a;
	}

	private void openSheet(String name) throws Exception
	{
		login(name, "secret");
		// Opens the own sheet from the main menu after logging in.
		act("tap goto_screen_charakter");
	}

	private void openItems(String name) throws Exception
	{
		openSheet(name);
		act("tap show_items_screen");
		// Fails here, with the screen's name, when the items screen did not open, before any slot
		// lookup.
		assertEquals("itemsView", screen());
	}

	private View slot(int row, int column)
	{
		ViewGroup r = (ViewGroup) ((ViewGroup) view("items")).getChildAt(row);
		// A row may be wrapped in a container tagged "scroll_container"; its slots are then
		// children of that container's first child.
		if ("scroll_container".equals(r.getTag())) r = (ViewGroup) r.getChildAt(0);
		return r.getChildAt(column);
	}

	private String nameInPopup()
	{
		ViewGroup popup = view("item_desc");
		// The item's name is the first child of the popup's first child.
		return ((android.widget.TextView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** child i of the attributes fragment (3 per attribute: header, details, footer) */
	private ViewGroup attributeRow(int i)
	{
		return (ViewGroup) ((ViewGroup) ((ViewGroup) view("attributes")).getChildAt(0)).getChildAt(i);
	}

	/** the value of attribute a on the sheet */
	private String value(int a)
	{
		// The value is child 1 of the attribute's header row; attribute 1 is row 3.
		return ((android.widget.TextView) attributeRow(3 * a).getChildAt(1)).getText().toString();
	}

	/** the "+" of attribute a */
	private View plus(int a)
	{
		// The plus is child 2 of the first child of the footer row 3a + 2; attribute 0 is row 2.
		return ((ViewGroup) attributeRow(3 * a + 2).getChildAt(0)).getChildAt(2);
	}
}

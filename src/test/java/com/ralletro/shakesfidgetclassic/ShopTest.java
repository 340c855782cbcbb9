/*
 * Drives the app through the weapon and magic shops, the witch, the blacksmith, the album and the
 * achievements list, and checks each tap against the GameServer account it changes. Every test
 * first calls newCharacter, which creates an account through a reflective call on the server, sets
 * its level and logs in, so each test starts on its own account. Steps run through act and the
 * view, text and screen lookups of AppTest. tapChild and popupName reach views nested deeper than
 * the single index that a tap command takes. ShopArea.of, Items and DungeonArea read and set the
 * server-side state that the assertions compare with the screens.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;

import standin.DungeonArea;
import standin.GameServer;
import standin.Items;
import standin.ShopArea;
import unnamed.GameState;

public class ShopTest extends AppTest
{
	/**
	 * Counts newCharacter calls; together with the nanoTime suffix it keeps names apart within a
	 * run and between runs against the same server.
	 */
	private static int created;

	/** a new character on the stand-in (empty backpack, its own shops), logged in */
	private GameServer.Account newCharacter(int level) throws Exception
	{
		// The third call at a nanoTime ending in 12345 gives "Shopper3n12345".
		String name = "Shopper" + (++created) + "n" + (System.nanoTime() % 100000);
		// answer is not public, so reflection reaches it to send a raw request as the client
		// would.
		Method answer = GameServer.class.getDeclaredMethod("answer", String.class);
		answer.setAccessible(true);
		// The request carries NO_SESSION because no one is logged in yet; the name also builds the
		// mail address, and the password is the "secret" used by login below.
		answer.invoke(server, GameState.NO_SESSION + "|AccountCreate:" + name + "/secret/" + name + "@example.org/1/1/1/1,1,1,1,1,1,1,1,1");
		// The server keys accounts by the lower-cased name.
		GameServer.Account a = server.accounts.get(name.toLowerCase());
		// The level is set before login so the client loads it; the witch tests use 70 and the
		// blacksmith tests 90, and at 50 the blacksmith button is gone.
		a.level = level;
		login(name, "secret");
		return a;
	}

	/** taps the view at child path (index, index ...) below the view named id */
	private void tapChild(String id, int... path) throws Exception
	{
		View v = view(id);
		// Each index steps one ViewGroup down; a step that lands on a plain view fails with a
		// ClassCastException.
		for (int i : path) v = ((ViewGroup) v).getChildAt(i);
		v.performClick();
		// The click goes straight to the view, outside act, so act runs once more with no command
		// before the caller checks.
		act("");
	}

	/** the name line of an item popup */
	private String popupName(String id)
	{
		// The popup's first child is a group whose own first child holds the item name.
		return ((TextView) ((ViewGroup) ((ViewGroup) view(id)).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void weaponShopShowsSixWaresAndBuysOneIntoTheBackpack() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		act("tap goto_screen_waffenladen");
		assertEquals("weaponshopView", screen());
		assertEquals(6, ((ViewGroup) view("items")).getChildCount());
		ShopArea.State s = ShopArea.of(a);
		// ware[0] is the name and ware[7] the price, as the silver check below shows.
		String[] ware = s.weapon[0];
		act("tap items 0");
		assertEquals(ware[0], popupName("item_desc"));
		long silver = a.silver;
		act("tap button_buy");
		assertEquals(silver - Long.parseLong(ware[7]), a.silver);
		// Slot 10 is where the bought item lands.
		assertEquals(ware[0], Items.get(a, 10)[0]);
		assertTrue(Items.isEmpty(s.weapon[0]));
		// heroStats[15][0] mirrors the first ware on the client, so it shows "Leer." once that
		// ware is sold.
		assertEquals("Leer.", sfApplication.gameState.heroStats[15][0]);
	}

	@Test
	public void magicShopGetsNewWaresForAMushroom() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		act("tap goto_screen_zauberladen");
		assertEquals("magicshopView", screen());
		ShopArea.State s = ShopArea.of(a);
		String old = s.magic[0][0];
		// Before any change the client's heroStats[15][0] already equals the shop's first ware.
		assertEquals(old, sfApplication.gameState.heroStats[15][0]);
		long mushrooms = a.mushrooms;
		act("tap label_newwarez");
		assertEquals(mushrooms - 1, a.mushrooms);
		assertFalse(old.equals(s.magic[0][0]));
		assertEquals(s.magic[0][0], sfApplication.gameState.heroStats[15][0]);
		// The label stays enabled after one paid refresh.
		assertTrue(((View) view("label_newwarez")).isEnabled());
	}

	@Test
	public void newWaresWithoutMushroomsOnlyToast() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		a.mushrooms = 0;
		act("tap goto_screen_waffenladen");
		String old = ShopArea.of(a).weapon[0][0];
		act("tap label_newwarez");
		assertEquals("You don't have enough mushrooms.", toast());
		assertEquals(old, ShopArea.of(a).weapon[0][0]);
	}

	@Test
	public void buyingWithoutEnoughGoldIsRefused() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		a.silver = 1;
		act("tap goto_screen_waffenladen", "tap items 1");
		// With one silver the buy button is hidden, so no purchase can be sent.
		assertFalse(view("button_buy").isShown());
		assertEquals(1, a.silver);
		assertTrue(Items.isEmpty(Items.get(a, 10)));
		assertFalse(Items.isEmpty(ShopArea.of(a).weapon[1]));
	}

	@Test
	public void sellsABackpackItemFromTheShop() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		// The boots are put straight into slot 10 on the server before the shop screen loads.
		Items.set(a, 10, Items.item(4, 2, 0, "Old boots", 150, 0, 2, 2, 3, 0));
		act("tap goto_screen_waffenladen", "tap button_charitems");
		long silver = a.silver;
		// After switching to the character's items, the path 2, 0, 0 reaches the cell of slot 10.
		tapChild("items", 2, 0, 0);
		act("tap button_buy");
		assertTrue(Items.isEmpty(Items.get(a, 10)));
		assertTrue(a.silver > silver);
	}

	@Test
	public void witchTakesTheWantedItemsAndBrewsWhenFull() throws Exception
	{
		GameServer.Account a = newCharacter(70);
		// Slots 10, 11 and 12 each get a blade, three gifts of the weapon the witch asks for.
		for (int i = 10; i < 13; i++) Items.set(a, i, Items.item(1, i, 1, "Blade " + i, 100, 0, 1, 3, 4, 8));
		act("tap goto_screen_waffenladen", "tap button_zurHexe");
		assertEquals("I need a weapon for my cauldron.\nBring it to me!", text("splashtext"));
		assertEquals("a weapon", text("hexe_zutat"));
		assertEquals("0% full", text("hexe_gespendet"));
		for (int i = 0; i < 3; i++) {
			tapChild("items", 2, 0, i);
			// Under the witch the popup's button reads "Give to the witch" instead of offering a
			// sale.
			assertEquals("Give to the witch", ((TextView) ((View) view("item_desc")).findViewById(R.id.button_zurHexe)).getText().toString());
			act("tap button_zurHexe");
		}
		ShopArea.State s = ShopArea.of(a);
		// Three gifts fill the cauldron, and it starts brewing.
		assertEquals(3, s.given);
		assertTrue(Items.isEmpty(Items.get(a, 10)));
		assertEquals(View.VISIBLE, ((View) view("hexen_status_kocht")).getVisibility());
		// Collecting fruit 0 sets fruits[0] to 2, adds scroll 11, puts the brew in slot 10 and
		// moves the wish on to a shield.
		act("tap fruitsContainer 0");
		assertEquals(2, s.fruits[0]);
		assertEquals(2, s.wanted);
		assertEquals(11L, s.scrolls.get(0)[0]);
		assertEquals("Witch's brew", Items.get(a, 10)[0]);
		assertEquals(View.VISIBLE, ((View) view("resultPotion")).getVisibility());
		assertEquals("a shield", text("hexe_zutat"));
	}

	@Test
	public void backFromTheItemsScreenKeepsTheWitch() throws Exception
	{
		newCharacter(70);
		// Back from the items list returns to the witch's panel, not to the shop.
		act("tap goto_screen_waffenladen", "tap button_zurHexe", "tap button_charitems", "back");
		assertTrue(view("hexen_status").isShown());
		act("back", "back");
		assertEquals("sfAppActivity", screen());
	}

	@Test
	public void witchRefusesAnItemOfAnotherKind() throws Exception
	{
		GameServer.Account a = newCharacter(70);
		Items.set(a, 10, Items.item(4, 2, 0, "Old boots", 150, 0, 2, 2, 3, 0));
		act("tap goto_screen_waffenladen", "tap button_zurHexe");
		tapChild("items", 2, 0, 0);
		// Boots are not a weapon, so the give button is hidden and nothing leaves the backpack.
		assertFalse(view("button_zurHexe").isShown());
		assertEquals(0, ShopArea.of(a).given);
		assertEquals("Old boots", Items.get(a, 10)[0]);
	}

	@Test
	public void witchEnchantsTheWornItemWithAScroll() throws Exception
	{
		GameServer.Account a = newCharacter(70);
		Items.set(a, 0, Items.item(1, 3, 1, "Short sword", 500, 0, 1, 5, 4, 8));
		// A scroll entry is its id and the current time in seconds; id 11 shows as "Scroll of the
		// weapon".
		ShopArea.of(a).scrolls.add(new long[] { 11, System.currentTimeMillis() / 1000L });
		act("tap goto_screen_waffenladen", "tap button_zurHexe", "tap schriftrollen_container 0");
		assertEquals("Scroll of the weapon", popupName("item_desc"));
		// The price is split over two fields, joined here with a space.
		assertEquals("10 00", text("goldinfos/0") + " " + text("goldinfos/1"));
		long silver = a.silver;
		act("tap button_enchant");
		assertEquals(silver - ShopArea.ENCHANT_PRICE, a.silver);
		// Field 11 of the item in slot 0 holds the enchantment text, and enchanted[0] records the
		// scroll id.
		assertEquals("Enchanted: Scroll of the weapon", Items.get(a, 0)[11]);
		assertEquals(11, ShopArea.of(a).enchanted[0]);
	}

	@Test
	public void blacksmithUpgradesAnItemForMetalAndArcane() throws Exception
	{
		GameServer.Account a = newCharacter(90);
		Items.set(a, 10, Items.item(4, 2, 0, "Old boots", 150, 0, 2, 20, 3, 0));
		act("tap goto_screen_waffenladen", "tap button_schmied");
		assertEquals("schmiedView", screen());
		// A level-90 character starts with 1000 metal, shown grouped, and 200 arcane.
		assertEquals("1,000", text("smithMetal"));
		assertEquals("Upgrade\n(choose an item)", ((TextView) ((ViewGroup) view("button_2")).getChildAt(1)).getText().toString());
		tapChild("items", 2, 0, 0);
		act("tap button_blacksmith_select");
		ShopArea.State s = ShopArea.of(a);
		// The expected cost comes from the same table the screen uses, so the test checks what is
		// paid and kept rather than the prices themselves.
		long[] cost = schmiedView.buildCostTable(Items.get(a, 10)).get("upgradeitem");
		act("tap button_2", "tap dialog_button_ok");
		assertEquals(1000 - cost[0], s.metal);
		assertEquals(200 - cost[1], s.arcane);
		// Field 14 counts upgrades; the socket test reads field 15.
		assertEquals("1", Items.get(a, 10)[14]);
		assertEquals(sfApplication.grouped.format(1000 - cost[0]), text("smithMetal"));
	}

	@Test
	public void blacksmithDismantlesABackpackItemIntoMetalAndArcane() throws Exception
	{
		GameServer.Account a = newCharacter(90);
		Items.set(a, 10, Items.item(4, 2, 0, "Old boots", 150, 0, 2, 20, 3, 0));
		long[] gain = schmiedView.buildCostTable(Items.get(a, 10)).get("dismantle");
		act("tap goto_screen_waffenladen", "tap button_schmied");
		tapChild("items", 2, 0, 0);
		act("tap button_blacksmith_select", "tap button_1", "tap dialog_button_ok");
		ShopArea.State s = ShopArea.of(a);
		assertTrue(Items.isEmpty(Items.get(a, 10)));
		assertEquals(1000 + gain[0], s.metal);
		assertEquals(200 + gain[1], s.arcane);
		// One dismantle takes dismantlesLeft down to 9.
		assertEquals(9, s.dismantlesLeft);
	}

	@Test
	public void blacksmithAddsASocketForMushrooms() throws Exception
	{
		GameServer.Account a = newCharacter(90);
		Items.set(a, 10, Items.item(4, 2, 0, "Old boots", 150, 0, 2, 20, 3, 0));
		long mushrooms = a.mushrooms = 30;
		act("tap goto_screen_waffenladen", "tap button_schmied");
		tapChild("items", 2, 0, 0);
		// The socket is paid and added even though the follow-up dialog is closed with cancel.
		act("tap button_blacksmith_select", "tap button_0", "tap dialog_button_cancel");
		assertEquals(mushrooms - ShopArea.SOCKET_MUSHROOMS, a.mushrooms);
		assertEquals("1", Items.get(a, 10)[15]);
	}

	@Test
	public void blacksmithUpgradesACopycatsItemOnItsPage() throws Exception
	{
		GameServer.Account a = newCharacter(90);
		DungeonArea.State tower = DungeonArea.state(a);
		tower.towerLevel = 1;
		// boots is the array the server holds, so boots[14] shows the upgrade after it happens.
		String[] boots = tower.copycatItems[0][3] = Items.item(4, 2, 0, "Old boots", 150, 0, 2, 20, 3, 0);
		long[] cost = schmiedView.buildCostTable(boots).get("upgradeitem");
		act("tap goto_screen_waffenladen", "tap button_schmied");
		((android.support.v4.view.ViewPager) view("pager_inventory")).setCurrentItem(1);
		act("");
		View page = null;
		// The fragment whose selectedCopycat argument is 0 holds the first copycat's page; without
		// such a fragment page stays null and the next click fails.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
			if (f.getArguments() != null && f.getArguments().getInt("selectedCopycat", -1) == 0) page = f.getView();
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.items)).getChildAt(0)).getChildAt(3).performClick();
		act("");
		page.findViewById(R.id.button_blacksmith_select).performClick();
		act("tap button_2", "tap dialog_button_ok");
		assertEquals("1", boots[14]);
		assertEquals(1000 - cost[0], ShopArea.of(a).metal);
		// The client copy of the copycat's slot 3 in portals[0] shows the upgrade too.
		assertEquals("1", sfApplication.gameState.portals[0].levelTexts[3][14]);
	}

	@Test
	public void blacksmithIsClosedBelowLevel90() throws Exception
	{
		newCharacter(50);
		act("tap goto_screen_waffenladen");
		assertEquals(View.GONE, ((View) view("button_schmied")).getVisibility());
	}

	@Test
	public void albumShowsItsSectionsWithTheOwnedEntries() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		// The two calls mark one entry at 0 and five from 800 on, six in all, as the counts below
		// show.
		ShopArea.of(a).album.set(0, 1);
		ShopArea.of(a).album.set(800, 805);
		act("tap goto_screen_charakter");
		assertTrue(view("group_album").isShown());
		// 6 of 2160 is 0.2777%, shown as 0.28%; the album screen counts 2190 entries, so 0.274%
		// becomes 0.27%.
		assertEquals("6 of 2160 entries = 0.28%", ((TextView) ((ViewGroup) view("group_album")).getChildAt(1)).getText().toString());
		act("tap group_album");
		assertEquals("albumView", screen());
		assertEquals("Album: 6 of 2,190 entries = 0.27%", text("allg_text"));
		// 1 of 552 is 0.18%; after the switch, 5 of 276 is 1.81%.
		assertEquals("Monsters: 1/552 = 0.18%", text("cat_text"));
		assertEquals("Wolf", text("pager/2/0/0"));
		act("tap categoryNav 1");
		assertEquals("Weapons: 5/276 = 1.81%", text("cat_text"));
		ViewGroup pager = view("pager");
		// The pager keeps several pages as children; the loop looks for the one whose left page
		// number is 1 and returns after checking it, and reaching the throw means none was found.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.pagenumber_left)).getText().toString().equals("1")) {
				ViewGroup left = page.findViewById(R.id.leftSideBook);
				assertEquals("Item 8-1", ((TextView) left.getChildAt(0)).getText().toString());
				assertEquals("Unknown", ((TextView) ((ViewGroup) page.findViewById(R.id.rightSideBook)).getChildAt(0)).getText().toString());
				return;
			}
		}
		throw new AssertionError("no first page");
	}

	@Test
	public void achievementsListDoneAndOpenOnesWithTheirTexts() throws Exception
	{
		GameServer.Account a = newCharacter(10);
		ShopArea.of(a).bought = 3;
		act("tap goto_screen_charakter", "tap group_new_achs");
		assertEquals("achievementsView", screen());
		android.support.v7.widget.RecyclerView list = view("achs_recycler_view");
		// Without a measure and layout the RecyclerView creates no holders, and
		// findViewHolderForAdapterPosition would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		assertEquals(8, list.getAdapter().getItemCount());
		View done = list.findViewHolderForAdapterPosition(0).itemView, open = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("First purchase", ((TextView) done.findViewById(R.id.ach_title)).getText().toString());
		assertEquals("Buy an item in a shop.", ((TextView) done.findViewById(R.id.ach_text)).getText().toString());
		assertEquals(View.VISIBLE, done.findViewById(R.id.ach_star).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.ach_bar).getVisibility());
		assertEquals("Good customer", ((TextView) open.findViewById(R.id.ach_title)).getText().toString());
		assertEquals(View.INVISIBLE, open.findViewById(R.id.ach_star).getVisibility());
		assertEquals("3/10", ((TextView) open.findViewById(R.id.ach_bar_text)).getText().toString());
		// 3 of 10 purchases fills the bar to 30.
		assertEquals(30, ((android.widget.ProgressBar) open.findViewById(R.id.ach_bar)).getProgress());
	}
}

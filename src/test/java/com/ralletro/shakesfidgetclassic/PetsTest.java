/*
 * Covers the pets screen for one account already on the server: the slot grid per element, the
 * detail overlay, feeding, habitat fights, pet fights against another player, opening the pets
 * from a backpack fruit, and setting the guild pet. fresh removes the account from PetArea.STATES,
 * takes a new state from PetArea.of, and sets its fruits and mushrooms. Tests then change that
 * state object before logging in, so the server answers with the changed values. Grid cells are
 * read through cell, which lays out the RecyclerView first.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import standin.GameServer;
import standin.GuildArea;
import standin.Items;
import standin.PetArea;
import standin.ShopArea;

public class PetsTest extends AppTest
{
	private GameServer.Account account(String name)
	{
		// Server account keys are lowercase, so the name is lowercased here.
		return server.accounts.get(name.toLowerCase());
	}

	/** Brianna's pets as new (the first two of each element), 15 water fruits, 10 mushrooms */
	private PetArea.State fresh()
	{
		GameServer.Account a = account("Brianna");
		PetArea.STATES.remove(a);
		// Index 4 is the water fruit count that the pets screen shows.
		ShopArea.of(a).fruits[4] = 15;
		a.mushrooms = 10;
		return PetArea.of(a);
	}

	/** logs in as Brianna and opens the pets from the main menu */
	private void openPets() throws Exception
	{
		login("Brianna", "secret");
		act("tap goto_pets");
	}

	/** the cell of a slot position in the grid (laid out as on a screen) */
	private View cell(int position)
	{
		RecyclerView list = view("pets_recycler_view");
		// Forces an exact measure and layout. A RecyclerView creates no view holders before
		// layout, so without it the lookup finds none.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** the fight screen's name and level of a side: charData (own) or oppData */
	private String side(String id)
	{
		return ((TextView) ((View) view(id)).findViewById(R.id.text)).getText().toString();
	}

	/** taps the picture of a slot, as the user does */
	private void tapSlot(int position) throws Exception
	{
		cell(position).findViewById(R.id.pet_img).performClick();
		act("");
	}

	@Test
	public void petsScreenShowsTheSlotsOfAnElementAndSwitchesTabs() throws Exception
	{
		fresh();
		openPets();
		assertEquals("petsView", screen());
		assertEquals("Water", ((TextView) ((ViewGroup) view("tabnav")).getChildAt(0)).getText().toString());
		// Each element has 20 slots. An unowned slot has an empty title.
		assertEquals(20, ((RecyclerView) view("pets_recycler_view")).getAdapter().getItemCount());
		assertEquals("Level 10", ((TextView) cell(0).findViewById(R.id.pet_title)).getText().toString());
		assertEquals("Level 3", ((TextView) cell(1).findViewById(R.id.pet_title)).getText().toString());
		assertEquals("", ((TextView) cell(2).findViewById(R.id.pet_title)).getText().toString());
		assertTrue(text("habitat_infos").contains("Water pets raise your Luck."));
		// the water fruits: 15, shown as a count
		assertEquals("15", ((TextView) ((ViewGroup) ((ViewGroup) view("show_petfood")).getChildAt(4)).getChildAt(3)).getText().toString());
		// The change is made on the server, so it only appears after leaving and reopening the
		// pets screen.
		PetArea.of(account("Brianna")).levels[2] = 7;
		act("back", "tap goto_pets", "tap tabnav 3");
		assertTrue(((ViewGroup) view("tabnav")).getChildAt(3).isSelected());
		assertTrue(text("habitat_infos").contains("Shadow pets raise your Strength."));
		assertEquals("Level 7", ((TextView) cell(2).findViewById(R.id.pet_title)).getText().toString());
	}

	@Test
	public void ownedPetShowsItsDetailAndALockedOneItsOverlay() throws Exception
	{
		fresh();
		openPets();
		tapSlot(0);
		assertEquals(View.VISIBLE, view("overlay_details").getVisibility());
		assertEquals(View.VISIBLE, view("petDetailInfos").getVisibility());
		assertTrue(text("pet_detail_name").matches("Water pet 1\\W.* - Water - Scout"));
		assertEquals("Strength", ((TextView) ((ViewGroup) ((ViewGroup) view("attribute")).getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Hit points", ((TextView) ((ViewGroup) ((ViewGroup) view("attribute")).getChildAt(9)).getChildAt(2)).getText().toString());
		assertEquals("Critical hit", ((TextView) ((ViewGroup) ((ViewGroup) view("attribute")).getChildAt(12)).getChildAt(2)).getText().toString());
		// Slot 0's pet is number 80 in the state arrays. The client's pet80 entry carries its
		// level as a string in field 1.
		assertEquals("10", sfApplication.gameState.itemMap.get("pet80")[1]);
		assertTrue(view("button_feed").isEnabled());
		act("tap overlay_details");
		assertEquals(View.GONE, view("overlay_details").getVisibility());
		// Slot 5 is not owned, so the locked overlay shows in place of the details.
		tapSlot(5);
		assertEquals(View.VISIBLE, view("petDetailInfos_gesperrt").getVisibility());
		assertEquals(View.GONE, view("petDetailInfos").getVisibility());
		assertEquals("Water pet 6", text("pet_detail_name_gesperrt"));
		assertEquals("Common pet. Found by beating enemy 6 of the Water habitat.", text("pet_detail_finding_gesperrt"));
	}

	@Test
	public void feedingUsesAFruitAndRaisesThePet() throws Exception
	{
		PetArea.State s = fresh();
		openPets();
		tapSlot(0);
		act("tap button_feed");
		assertEquals("Feed the pet", text("dialog_title"));
		act("tap dialog_button_ok");
		// Both the server state and the client's copies change: level 10 to 11, fed count 1, and
		// water fruits 15 to 14.
		assertEquals(11, s.levels[80]);
		assertEquals(1, s.fed[80]);
		assertEquals(14, ShopArea.of(account("Brianna")).fruits[4]);
		assertEquals("11", sfApplication.gameState.petLevels[80]);
		assertEquals("14", sfApplication.gameState.fruitCounts[4]);
		assertEquals(View.GONE, view("overlay_details").getVisibility());
		assertEquals("Level 11", ((TextView) cell(0).findViewById(R.id.pet_title)).getText().toString());
	}

	@Test
	public void noFeedingAfterThreeFruitsADayOrWithoutFruits() throws Exception
	{
		PetArea.State s = fresh();
		// Pet 80 has already been fed three times, and there are no fruits. After the fruits are
		// restored to 5, slot 0 stays disabled because of its own count, while slot 1 can be fed.
		s.fed[80] = 3;
		ShopArea.of(account("Brianna")).fruits[4] = 0;
		openPets();
		tapSlot(0);
		assertFalse(view("button_feed").isEnabled());
		ShopArea.of(account("Brianna")).fruits[4] = 5;
		act("tap overlay_details", "back", "tap goto_pets");
		tapSlot(0);
		assertFalse(view("button_feed").isEnabled());
		tapSlot(1);
		assertTrue(view("button_feed").isEnabled());
	}

	@Test
	public void petDungeonFightFindsTheNextPet() throws Exception
	{
		PetArea.State s = fresh();
		openPets();
		tapSlot(0);
		act("tap button_enter_dungeon");
		// Two water pets are found, so the habitat offers enemy 3.
		assertEquals("Water habitat: enemy 3", text("detailhead"));
		assertEquals("Fight in the Water habitat with Water pet 1.", text("detailbody"));
		assertEquals("Water pet 3", text("detailimagetext"));
		act("tap button_fight");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		assertEquals("Water pet 1 (Level 10)", side("charData"));
		assertEquals("Water pet 3 (Level 10)", side("oppData"));
		// Skipping the fight and waiting 2.2 seconds lets the result screen appear.
		act("tap button_skip_fight", "wait 2.2");
		assertEquals("The pet is found! Your pet won the fight.", text("fight_result_title"));
		// The found count goes from 2 to 3, pet 82 starts at level 1, and dungeonEnd moves into
		// the future as the next cooldown.
		assertEquals(3, s.found[4]);
		assertEquals(1, s.levels[82]);
		assertTrue(s.dungeonEnd > System.currentTimeMillis() / 1000L);
	}

	@Test
	public void noPetDungeonFightOnCooldownWithoutMushrooms() throws Exception
	{
		PetArea.State s = fresh();
		// A 600-second cooldown with no mushrooms shows the countdown and refuses the fight with
		// text 525. The found count stays at 2.
		s.dungeonEnd = System.currentTimeMillis() / 1000L + 600;
		account("Brianna").mushrooms = 0;
		openPets();
		tapSlot(0);
		act("tap button_enter_dungeon");
		assertTrue(text("countdown").matches("Free fight in \\S*\\d:\\d\\d"));
		act("tap button_fight");
		assertEquals(genericView.getTxt(525), toast());
		assertEquals(2, s.found[4]);
		assertFalse(host.screen().contains("FIGHT"));
	}

	@Test
	public void petFightAgainstAnotherPlayer() throws Exception
	{
		PetArea.State s = fresh();
		openPets();
		assertEquals("Corvin (level 3) with 2 pets of Fire, levels 13", text("petfight_text"));
		act("tap attack_buttons 4");
		assertEquals("Pet fight", text("dialog_title"));
		assertEquals("Fight with your Water pets?", text("dialog_text"));
		act("tap dialog_button_ok");
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.FIGHT"));
		assertEquals("Water pet 1 (Level 10)", side("charData"));
		assertEquals("Fire pet 1 (Level 10)", side("oppData"));
		// the water habitat behind, as the stand-in's image of it
		assertEquals(0xff000000 | "/cdn/scr/quest/locations/location_pets_water.jpg".hashCode() & 0xffffff, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view("runningquest")).getDrawable()).getBitmap().getPixel(0, 0));
		act("tap button_skip_fight", "wait 2.2");
		assertEquals("Your pets won the pet fight!", text("fight_result_title"));
		assertFalse(view("label_save_fight").isShown());
		assertTrue(s.fought[4]);
		assertTrue(s.nextFreeFight > System.currentTimeMillis() / 1000L);
		// The free fight leaves the mushrooms at 10, marks water as fought, and moves
		// nextFreeFight into the future.
		assertEquals(10, account("Brianna").mushrooms);
	}

	@Test
	public void petFightBeforeTheFreeTimeShowsTheCountdownAndCostsAMushroom() throws Exception
	{
		PetArea.State s = fresh();
		s.nextFreeFight = System.currentTimeMillis() / 1000L + 600;
		// Marking element 0 as fought shows the done mark on the first attack button. With the
		// free time 600 s away, the fight costs a mushroom, 10 down to 9.
		s.fought[0] = true;
		openPets();
		// the element fought today is done
		assertEquals(View.VISIBLE, ((ViewGroup) ((ViewGroup) view("attack_buttons")).getChildAt(0)).findViewById(R.id.element_attack_done).getVisibility());
		act("tap attack_buttons 4");
		assertEquals(View.VISIBLE, view("dialog_countdown").getVisibility());
		act("tap dialog_button_ok");
		assertTrue(s.fought[4]);
		assertEquals(9, account("Brianna").mushrooms);
	}

	@Test
	public void paidPetFightWithoutMushroomsToasts() throws Exception
	{
		PetArea.State s = fresh();
		s.nextFreeFight = System.currentTimeMillis() / 1000L + 600;
		account("Brianna").mushrooms = 0;
		openPets();
		act("tap attack_buttons 4", "tap dialog_button_ok");
		assertEquals("You need more mushrooms.", toast().trim());
		assertFalse(host.screen().contains("FIGHT"));
	}

	@Test
	public void aFruitInTheBackpackOpensThePets() throws Exception
	{
		fresh();
		GameServer.Account a = account("Brianna");
		// Puts a water fruit into backpack slot 12. The finally block empties the slot again so
		// other tests see the usual backpack.
		Items.of(a).slots[12] = Items.item(16, 35, 0, "Water fruit", 10, 0, 1, 0, 0, 0);
		try {
			login("Brianna", "secret");
			act("tap goto_screen_charakter", "tap show_items_screen");
			ViewGroup backpack = (ViewGroup) ((ViewGroup) view("items")).getChildAt(2);
			// The backpack may be wrapped in a scroll container; if so, its first child holds the
			// slots.
			if ("scroll_container".equals(backpack.getTag())) backpack = (ViewGroup) backpack.getChildAt(0);
			backpack.getChildAt(2).performClick();
			act("");
			assertEquals(View.VISIBLE, view("button_pets_use").getVisibility());
			act("tap button_pets_use");
			assertEquals("petsView", screen());
			assertEquals("Level 10", ((TextView) cell(0).findViewById(R.id.pet_title)).getText().toString());
		} finally {
			Items.of(a).slots[12] = Items.empty();
		}
	}

	@Test
	public void guildLeaderMakesAPetOfLevel100TheGuildPet() throws Exception
	{
		PetArea.State s = fresh();
		// The pet reaches level 100 before the guild pet checkbox is used.
		s.levels[80] = 100;
		GameServer.Account a = account("Brianna");
		GuildArea.Guild g = new GuildArea.Guild();
		g.name = "Pet keepers";
		g.members.add(a);
		g.ranks.put(a, 1);
		GuildArea.of(server).guilds.put("pet keepers", g);
		try {
			login("Brianna", "secret");
			act("tap goto_screen_gilde", "back", "tap goto_pets");
			tapSlot(0);
			act("tap checkbox_guildpet");
			// The checkbox on slot 0, pet 80, stores 81 as the guild's petId.
			assertEquals(81, g.petId);
		} finally {
			// The guild is removed in finally so later tests see no extra guild on the server.
			GuildArea.of(server).guilds.remove("pet keepers");
		}
	}
}

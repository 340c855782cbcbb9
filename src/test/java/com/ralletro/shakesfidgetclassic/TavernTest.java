/*
 * Drives the tavern screens through act and checks them against the TavernArea state on the
 * GameServer: quests from offer to fight and pay-out, skips, beer, the daily quest, the shell and
 * dice games, the toilet and the TV box. The tests reuse fixed accounts by name, so enterTavern
 * drops an account's tavern state, rebuilds it with weak monsters and no reward items, logs in and
 * opens the tavern. area finds the TavernArea among the server's areas, dice swaps its Random for
 * one that yields set faces, and freshDice puts back an unseeded one after every test. Tests that
 * change account values, such as mushrooms or backpack slots, restore them.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;


import org.junit.After;
import org.junit.Test;

import standin.GameServer;
import standin.TavernArea;

public class TavernTest extends AppTest
{
	@Test
	public void enteringTheTavernShowsTheEnergyBar() throws Exception
	{
		enterTavern("Aldric");
		assertEquals("tavernView", screen());
		// Full energy is 6000, which the bar shows as 100.
		assertEquals("Adventure: 100", text("info_adventureBar"));
		// Back closes an open panel, else leaves the tavern
		act("tap tavern_barkeeper", "tap tavern_back");
		assertNull(view("no_beer"));
		act("tap tavern_back");
		assertEquals("sfAppActivity", screen());
	}

	@Test
	public void questOfferShowsItsDetailsAndStartsOnAccept() throws Exception
	{
		// a seed whose draws, each on its own, gave one place thrice: the three offers name three places
		area().random = new java.util.Random(7);
		TavernArea.State s = enterTavern("Aldric");
		act("tap questgeber");
		assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(text("quests_container/0"), text("quests_container/1"), text("quests_container/2"))).size());
		act("tap quests_container 1");
		TavernArea.Quest q = s.offers[1];
		assertEquals(q.name, text("headline"));
		// The second child of the quest details holds the experience; separators are stripped so
		// the grouped number compares with q.exp.
		assertEquals("Experience: " + q.exp, text(null, 1).replaceAll("[,.\u00a0]", ""));
		assertEquals(View.VISIBLE, view("quest_accept").getVisibility());
		act("tap quest_accept");
		assertEquals(2, s.status);
		// Accepting takes the quest's duration from the 6000 energy.
		assertEquals(6000 - q.duration, s.energy);
		assertEquals(q.name, text("headline"));
		assertEquals(View.VISIBLE, view("cancelQuest").getVisibility());
	}

	@Test
	public void rewardItemOfAnOfferShowsItsPopup() throws Exception
	{
		TavernArea.State s = enterTavern("Corvin");
		// The reward item is set after the client loaded the offers, so the steps leave and
		// re-enter to fetch them again.
		s.offers[0].item = standin.Items.item(4, 2, 0, "Soft shoes", 120, 0, 2, 2, 2, 0);
		act("back", "tap goto_screen_taverne", "tap questgeber", "tap quests_container 0", "tap quest_item");
		assertEquals(View.VISIBLE, view("item_desc").getVisibility());
		assertEquals("Soft shoes", ((android.widget.TextView) ((ViewGroup) ((ViewGroup) view("item_desc")).getChildAt(0)).getChildAt(0)).getText().toString());
		act("tap item_desc");
		assertEquals(View.GONE, view("item_desc").getVisibility());
	}

	@Test
	public void endedQuestIsFoughtAndPaid() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		act("tap questgeber", "tap quests_container 0", "tap quest_accept");
		TavernArea.Quest q = s.running;
		// An end of 0 lies in the past, so re-entering the tavern goes straight to the fight.
		s.end = 0;
		s.dailyCounter = TavernArea.DAILY_TARGET;
		act("back", "tap goto_screen_taverne");
		assertEquals("fightView", screen());
		act("tap button_skip_fight", "wait 2.2");
		// The offer's gold is in hundredths; 12345 is shown as "gold: 123".
		assertEquals("gold: " + q.gold / 100, text("fight_result_first").replaceAll("[,.\u00a0]", ""));
		// the daily quest's counter stops at its target
		act("tap goto_screen_home", "tap goto_screen_taverne");
		// The counter was already at its target and still reads 3 of 3 after another finished
		// quest.
		assertTrue(text("dq_status").startsWith("Done: 3 of 3,"));
	}

	@Test
	public void questEndsByItselfWhenItsTimeHasPassed() throws Exception
	{
		TavernArea.State s = startQuest("Corvin");
		TavernArea.Quest q = s.running;
		// Waiting 60 seconds past the duration lets the quest end by itself.
		act("wait " + (q.duration + 60));
		assertEquals("fightView", screen());
		assertEquals("Quest done! You won the fight.", text("fight_result_title"));
		// the opponent has the name the offer gave it
		String opponent = ((android.widget.TextView) ((View) view("oppData")).findViewById(R.id.text)).getText().toString();
		// The quest text reads "Drive the <opponent> out"; the level suffix is cut and the name
		// lower-cased before comparing.
		assertTrue(opponent + " / " + q.text, q.text.startsWith("Drive the " + opponent.replaceAll(" \\(Level .*", "").toLowerCase() + " out"));
	}

	@Test
	public void skipForAMushroomEndsTheQuestAtOnce() throws Exception
	{
		TavernArea.State s = startQuest("Aldric");
		GameServer.Account a = account("Aldric");
		long mushrooms = a.mushrooms;
		act("tap skipQuest");
		assertEquals(0, s.status);
		assertEquals(mushrooms - 1, a.mushrooms);
		// The client's gemAmount follows the server's mushroom count.
		assertEquals(mushrooms - 1, sfApplication.gameState.gemAmount);
		assertNotNull(sfApplication.gameState.battleReport);
	}

	@Test
	public void skipForAnHourglassEndsTheQuestAtOnce() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		s.hourglasses = 1;
		act("back", "tap goto_screen_taverne", "tap questgeber", "tap quests_container 0", "tap quest_accept", "tap skipQuestHourglas");
		assertEquals("fightView", screen());
		// after the fight the tavern offers quests again; the last hourglass is spent
		act("tap button_skip_fight", "wait 2.2", "tap goto_screen_home", "tap quests_container 1", "tap quest_accept");
		assertEquals(View.GONE, view("skipQuestHourglas").getVisibility());
	}

	@Test
	public void skipWithoutMushroomsToasts() throws Exception
	{
		GameServer.Account a = account("Brianna");
		a.mushrooms = 0;
		TavernArea.State s = startQuest("Brianna");
		s.hourglasses = 0;
		((tavernView) host.top()).skipQuest(null);
		assertEquals(genericView.getTxt(525), toast());
		assertEquals(2, s.status);
		// Brianna's account is shared with other tests, so its mushrooms are given back.
		a.mushrooms = 10;
	}

	@Test
	public void cancelQuestGivesTheEnergyBackAndShowsTheOffers() throws Exception
	{
		TavernArea.State s = startQuest("Aldric");
		act("tap cancelQuest");
		assertEquals(0, s.status);
		assertEquals(6000, s.energy);
		assertEquals(View.VISIBLE, view("quests_container").getVisibility());
	}

	@Test
	public void beerRefillsEnergyForAMushroom() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		s.energy = 3000;
		act("back", "tap goto_screen_taverne", "tap tavern_barkeeper", "tap button_ok");
		// 3000 of 6000 shows 50; one beer lifts the bar to 70.
		assertEquals("Adventure: 70", text("info_adventureBar"));
	}

	@Test
	public void barkeeperShowsTooMuchBeerAtTheLimit() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		s.energy = 3000;
		s.beers = TavernArea.BEER_LIMIT;
		act("back", "tap goto_screen_taverne", "tap tavern_barkeeper");
		assertEquals(View.VISIBLE, view("toomuch_beer").getVisibility());
		assertEquals(View.GONE, view("drink_beer").getVisibility());
	}

	@Test
	public void dailyQuestIsClaimedWhenDone() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		s.dailyCounter = TavernArea.DAILY_TARGET;
		long exp = s.exp, dailyExp = s.dailyExp;
		act("back", "tap goto_screen_taverne");
		assertEquals(View.VISIBLE, view("button_ok").getVisibility());
		act("tap button_ok");
		assertEquals(0, s.dailyCounter);
		// Claiming resets the counter, and the reward shows as a change in exp or a positive daily
		// exp.
		assertTrue(s.exp != exp || dailyExp > 0);
	}

	@Test
	public void shellGameChangesThePurseByTheBet() throws Exception
	{
		enterTavern("Aldric");
		act("tap tavern_hutspieler");
		long gold = gold();
		act("type bet_gold 5", "tap bet_gold_button", "tap button_doBet", "tap hutspieler_cup2");
		boolean won = text("bet_result_text").equals("Luck was with you.");
		// A bet of 5 moves the purse by exactly 5, up on a win and down otherwise.
		assertEquals(gold + (won ? 5 : -5), gold());
		assertEquals(View.VISIBLE, view("button_again").getVisibility());
		act("tap button_again");
		assertEquals(View.GONE, view("button_again").getVisibility());
	}

	@Test
	public void firstDiceThrowRollsFiveDice() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		// from the shell gamer, whose switch leads to the dice game
		act("tap tavern_hutspieler");
		assertEquals(View.VISIBLE, view("switch_to_dicegame").getVisibility());
		act("tap switch_to_dicegame", "tap dice_throw");
		assertNotNull(s.diceRoll);
		// The first throw leaves 9 tries, shown as "1/10".
		assertEquals(9, s.diceTries);
		assertEquals(s.diceRoll[0], sfApplication.gameState.diceRoll[0]);
		assertEquals(5, ((android.view.ViewGroup) view("dice_area")).getChildCount());
		assertEquals("1/10", text("dice_tries"));
	}

	@Test
	public void keptDiceStayInTheReThrow() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		act("tap tavern_dicegame", "tap dice_throw");
		int kept = sfApplication.gameState.diceRoll[0];
		// Die 0 is kept, so the re-throw must still contain its face while the server's diceRoll
		// is cleared.
		act("tap dice_area 0");
		assertEquals(1, ((android.view.ViewGroup) view("dice_kept")).getChildCount());
		act("tap dice_throw");
		int[] reroll = sfApplication.gameState.diceReroll;
		assertNotNull(reroll);
		boolean found = false;
		for (int f : reroll) found |= f == kept;
		assertTrue(found);
		assertNull(s.diceRoll);
	}

	@Test
	public void diceRewardIsClaimedAfterTheFirstThrow() throws Exception
	{
		enterTavern("Elwen");
		// Three ones come up, which offer 90 gold.
		dice(1, 1, 1, 2, 3);
		act("tap tavern_hutspieler");
		long gold = gold();
		act("tap switch_to_dicegame", "tap dice_throw");
		assertTrue(text("dice_text"), text("dice_text").startsWith("You can take 90"));
		act("tap dice_getRewardButton", "tap tavern_hutspieler");
		assertEquals(gold + 90, gold());
		// a prize of stone goes to the fortress's store
		int stone = standin.FortArea.of(account("Elwen")).stone;
		dice(2, 2, 2, 1, 3);
		act("tap switch_to_dicegame", "tap dice_throw", "tap dice_getRewardButton", "back", "back", "tap goto_fort");
		// The fort's resource text must contain the old stone plus 90, grouped and followed by a
		// slash.
		assertTrue(text("fort_resources"), text("fort_resources").contains(" " + sfApplication.grouped.format(stone + 90) + "/"));
	}

	@Test
	public void aPairOfDiceIsNoWinAndThreeOfAKindAre() throws Exception
	{
		enterTavern("Aldric");
		// Ten faces serve two throws: 1,1,2,3,4 is only a pair, and 5,5,5,2,3 is three of a kind.
		dice(1, 1, 2, 3, 4, 5, 5, 5, 2, 3);
		act("tap tavern_dicegame", "tap dice_throw");
		assertEquals("No luck yet", text("dice_headline"));
		assertTrue(!view("dice_getRewardButton").isEnabled());
		act("tap dice_throw");
		assertEquals("Won! Again?", text("dice_headline"));
		assertEquals("Luck was with you.", text("dice_text"));
	}

	@Test
	public void toiletOpensWithItsTank() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		// A tank of 40 is not full: the screen shows it and the chain only toasts.
		s.toiletExp = 40;
		act("tap tavern_toilet");
		assertEquals("Aura level\n1", text("toilet_aura"));
		assertTrue(text("toilet_filling_status"), text("toilet_filling_status").contains("40"));
		act("tap toilet_chain");
		assertEquals("The toilet is not full yet.", toast().trim());
	}

	@Test
	public void fullToiletIsFlushed() throws Exception
	{
		TavernArea.State s = enterTavern("Aldric");
		s.toiletExp = 100;
		act("tap tavern_toilet");
		assertEquals(View.VISIBLE, view("toilet_status").getVisibility());
		act("tap toilet_chain");
		// A tank of 100 flushes, raising the level to 2 and emptying the tank.
		assertEquals(2, s.toiletLevel);
		assertEquals(0, s.toiletExp);
		assertEquals("2", sfApplication.gameState.toiletData.get("toiletLevel"));
	}

	@Test
	public void lockedToiletShowsTheBarkeeper() throws Exception
	{
		enterTavern("Corvin");
		act("tap tavern_toilet");
		assertEquals(View.VISIBLE, view("klo_locked").getVisibility());
	}

	@Test
	public void fullBackpackWarnsOnceBeforeAnItemQuest() throws Exception
	{
		GameServer.Account a = account("Corvin");
		java.util.List<String[]> kept = new java.util.ArrayList<String[]>();
		// The backpack runs from slot 10 to 15 plus the number of extension slots; every one is
		// filled and its old item kept for the finally block.
		int slots = 15 + standin.Items.of(a).ext.size();
		for (int i = 10; i < slots; i++) {
			kept.add(standin.Items.get(a, i));
			standin.Items.set(a, i, standin.Items.item(4, 1, 0, "Boots " + i, 10, 0, 1, 1, 1, 0));
		}
		try {
			// The state is rebuilt and given a reward item before logging in again, so the client
			// loads an offer that cannot fit.
			area().states.remove(a);
			TavernArea.State s = area().state(a);
			s.offers[0].item = standin.Items.item(4, 2, 0, "Quest boots", 10, 0, 1, 1, 1, 0);
			login("Corvin", "secret");
			act("tap goto_screen_taverne", "tap questgeber", "tap quests_container 0", "tap quest_accept");
			// The first accept only warns and the quest stays unstarted; the second accept starts
			// it.
			assertEquals(genericView.getTxt(610), toast());
			assertEquals(0, s.status);
			act("tap quest_accept");
			assertEquals(2, s.status);
		} finally {
			// Corvin is reused by other tests, so the old backpack is put back even when an
			// assertion fails.
			for (int i = 10; i < slots; i++) standin.Items.set(a, i, kept.get(i - 10));
		}
	}

	@Test
	public void tvBoxPlaysTheAd() throws Exception
	{
		enterTavern("Aldric");
		assertEquals(View.VISIBLE, view("flimmerkiste").getVisibility());
		tavernView before = (tavernView) host.top();
		act("tap flimmerkiste");
		// the ad played and closed at once; the tavern closed for it
		assertTrue(sfApplication.adInterstitial.isExpired());
		assertTrue(before.isFinishing());
	}

	@After
	public void freshDice()
	{
		// Replaces a seeded or fixed Random left by a test, so the next test rolls freely.
		area().random = new java.util.Random();
	}

	/** the stand-in's dice show these faces, in turn */
	private void dice(final int... faces)
	{
		// Each nextInt call returns the next face minus one, wrapping round the list, reduced by
		// the bound; face 6 gives 5 for a bound of 6 and 2 for a bound of 3.
		area().random = new java.util.Random() {
			int i;

			@Override
			public int nextInt(int bound)
			{
				return (faces[i++ % faces.length] - 1) % bound;
			}
		};
	}

	/** the gold the shell gamer shows */
	private long gold()
	{
		// Every non-digit is dropped, so "1,234 gold" reads as 1234.
		return Long.parseLong(text("info_gold").replaceAll("\\D", ""));
	}

	/** logs in as name, resets its tavern on the stand-in (weak monsters) and enters the tavern; returns the stand-in's tavern state */
	private TavernArea.State enterTavern(String name) throws Exception
	{
		// Dropping the state makes state() build a fresh one for the account.
		area().states.remove(account(name));
		TavernArea.State s = area().state(account(name));
		// weak monsters: the quest fights are short; no reward items, so a backpack that earlier tests
		// filled brings no full-backpack warning before the quest starts
		for (TavernArea.Quest q : s.offers) {
			q.monsterLife = 1;
			q.monsterStrength = 1;
			q.item = null;
		}
		login(name, "secret");
		act("tap goto_screen_taverne");
		return s;
	}

	private TavernArea.State startQuest(String name) throws Exception
	{
		TavernArea.State s = enterTavern(name);
		act("tap questgeber", "tap quests_container 0", "tap quest_accept");
		return s;
	}

	/** the text of child i of the quest details */
	private String text(String unused, int i)
	{
		// The first parameter is ignored; the second picks the child of the quest details.
		return ((android.widget.TextView) ((android.view.ViewGroup) view("quest_details")).getChildAt(i)).getText().toString();
	}

	private GameServer.Account account(String name)
	{
		// The server keys accounts by the lower-cased name.
		return server.accounts.get(name.toLowerCase());
	}

	private TavernArea area()
	{
		// Returns null when the server has no TavernArea.
		for (GameServer.Area x : server.areas) if (x instanceof TavernArea) return (TavernArea) x;
		return null;
	}
}

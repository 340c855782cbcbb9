/*
 * Drives the quest fight screen end to end. questFight rigs every tavern offer of a named account
 * with a monster of 1 life and 1 strength, then logs in and accepts the first quest. It skips that
 * quest with the hourglass, which opens the fight screen and leaves the fight's fields in the game
 * state's response map. The tests then let playback run, skip it, leave the screen, replay a
 * three-fight report rebuilt from those recorded fields, open a reward item's popup and store the
 * fight.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import org.junit.Test;

import standin.GameServer;
import standin.Items;
import standin.TavernArea;
import unnamed.FightResult;

public class FightTest extends AppTest
{
	@Test
	public void questFightPlaysAndShowsResultAndRewards() throws Exception
	{
		TavernArea.Quest q = questFight("Aldric");
		assertEquals("fightView", screen());
		FightResult fight = sfApplication.gameState.battleReport;
		// Six seconds on the looper's clock must be enough for playback to reach the round index
		// equal to fighterNames.length.
		wait(6000);
		assertEquals(fight.fighterNames.length, fightView.getRoundIndex((fightView) host.top()));
		assertEquals(View.VISIBLE, view("fightResultContainer").getVisibility());
		assertEquals("Quest done! You won the fight.", text("fight_result_title"));
		// Grouping commas, dots and no-break spaces are stripped before comparing, so a figure
		// shown as "1,234" compares as "1234".
		assertEquals("Experience: " + q.exp, text("fight_result_gold").replaceAll("[,.\u00a0]", ""));
		// Integer division: a quest gold of 250 must show as "gold: 2".
		assertEquals("gold: " + q.gold / 100, text("fight_result_first").replaceAll("[,.\u00a0]", ""));
		assertTrue(text(((View) view("oppData")).findViewById(R.id.lifeTxt)).startsWith("0 / "));
	}

	@Test
	public void skipJumpsToTheEnd() throws Exception
	{
		questFight("Aldric");
		act("tap button_skip_fight");
		// After the skip tap, 2.2 seconds must pass before the result panel is visible and the
		// skip button is gone.
		wait(2200);
		assertEquals(View.VISIBLE, view("fightResultContainer").getVisibility());
		assertEquals(View.GONE, view("button_skip_fight").getVisibility());
	}

	@Test
	public void leavingATavernFightClosesTheFightScreen() throws Exception
	{
		questFight("Aldric");
		wait(6000);
		act("tap goto_screen_home");
		assertEquals("tavernView", screen());
		assertEquals(View.VISIBLE, view("quests_container").getVisibility());
	}

	@Test
	public void replayFinishesAllItsFights() throws Exception
	{
		questFight("Brianna");
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		// Copies the last quest fight's winner, rounds and header into slots 1 to 3, so
		// FightResult gets three identical fights and the one recorded reward.
		for (int i = 1; i <= 3; i++) {
			map.put("winnerid" + i, new String[] { lastWinner });
			map.put("fight" + i, new String[] { lastRounds });
			map.put("fightheader" + i + ".fighters", new String[] { lastHeader });
		}
		map.put("fightresult.battlereward", new String[] { lastResult });
		// battleReport is replaced before the FIGHT intent starts, so the new screen plays this
		// three-fight report.
		sfApplication.gameState.battleReport = new FightResult(sfApplication.gameState, map);
		host.top().startActivity(new Intent("com.ralletro.shakesfidgetclassic.FIGHT").putExtra("parent", "com.ralletro.shakesfidgetclassic.tavernView"));
		act("");
		// While hasNextFight is still true, the skip button's text must equal TXT entry 8400.
		assertEquals(getTxt8400(), text("button_skip_fight"));
		assertTrue(sfApplication.gameState.battleReport.hasNextFight());
		// Finishing all fights is checked only after 1.1 s, an empty act and then 2.2 s more.
		act("tap button_finish_all_fights");
		wait(1100);
		act("");
		wait(2200);
		assertEquals(View.VISIBLE, view("fightResultContainer").getVisibility());
		assertTrue(!sfApplication.gameState.battleReport.hasNextFight());
	}

	@Test
	public void rewardItemShowsItsPopup() throws Exception
	{
		// Set before questFight so that every rigged offer carries this item; otherwise the field
		// is null.
		rewardItem = Items.item(4, 2, 0, "Soft shoes", 120, 0, 2, 2, 2, 0);
		questFight("Corvin");
		wait(6000);
		act("tap quest_item");
		View popup = view("item_desc");
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("boots", text(((android.view.ViewGroup) ((android.view.ViewGroup) popup).getChildAt(0)).getChildAt(0)));
	}

	@Test
	public void savedFightIsStoredOnLeaving() throws Exception
	{
		questFight("Aldric");
		wait(6000);
		assertEquals(View.VISIBLE, view("label_save_fight").getVisibility());
		act("tap label_save_fight", "tap goto_screen_home");
		// Saving and then leaving must put exactly one stored fight into aldric's tavern state.
		assertEquals(1, TavernArea.states.get(server.accounts.get("aldric")).storedFights.size());
		assertEquals("tavernView", screen());
	}

	/**
	 * Every questFight call fills these from the response map; only replayFinishesAllItsFights
	 * reads them back.
	 */
	private String lastWinner, lastRounds, lastHeader, lastResult;
	private String[] rewardItem;

	/** logs in as name, starts a quest against a weak monster and skips it with an hourglass: the fight screen opens */
	private TavernArea.Quest questFight(String name) throws Exception
	{
		GameServer.Account a = server.accounts.get(name.toLowerCase());
		TavernArea area = null;
		// Keeps the last TavernArea among the server's areas; with none, area stays null and the
		// next line fails.
		for (GameServer.Area x : server.areas) if (x instanceof TavernArea) area = (TavernArea) x;
		// Drops the account's earlier tavern state before state(a) is asked for one, so the offers
		// rigged below belong to the state the login sees.
		area.states.remove(a);
		TavernArea.State s = area.state(a);
		// Each offer's monster gets 1 life and 1 strength, so the quest at index 0 is a fight the
		// character wins.
		for (TavernArea.Quest q : s.offers) {
			q.monsterLife = 1;
			q.monsterStrength = 1;
			q.item = rewardItem;
		}
		login(name, "secret");
		act("tap goto_screen_taverne", "tap questgeber", "tap quests_container 0", "tap quest_accept");
		// The accepted quest is read from running before the hourglass tap starts its fight.
		TavernArea.Quest q = s.running;
		act("tap skipQuestHourglas");
		lastWinner = sfApplication.gameState.responseMap.get("winnerid")[0];
		lastRounds = sfApplication.gameState.responseMap.get("fight")[0];
		// fightheader and fightresult arrive as several values; each is joined with "/" into the
		// single string that a replay map slot holds.
		lastHeader = String.join("/", sfApplication.gameState.responseMap.get("fightheader"));
		lastResult = String.join("/", sfApplication.gameState.responseMap.get("fightresult"));
		return q;
	}

	/** lets ms of the main looper's clock pass, then lets the app finish what that started */
	private void wait(int ms) throws Exception
	{
		// Converts to seconds for the act script: 6000 becomes "wait 6.0" and 1100 becomes "wait
		// 1.1".
		act("wait " + ms / 1000.0);
	}

	private static String getTxt8400()
	{
		return genericView.getTxt(8400);
	}

	private static String text(View v)
	{
		return ((android.widget.TextView) v).getText().toString();
	}
}

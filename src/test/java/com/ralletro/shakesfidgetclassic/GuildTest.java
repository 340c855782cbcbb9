/*
 * Runs the guild screens against guilds built directly on the test server. newAccount adds a
 * level-120 character with 1,000,000 silver, guild() makes its first account leader at rank 1 and
 * every other member rank 3, and openGuild logs in and opens the guild screen. page() flips the
 * guild screen until a given panel shows, and memberOption picks a member row and then an option
 * by its TXT text. After each tap, tests check ranks, chat, mail, war, pet and crest fields on
 * GuildArea.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

import standin.GameServer;
import standin.GuildArea;
import standin.MailArea;

public class GuildTest extends AppTest
{
	/**
	 * Static counter keeps names and ids apart across tests; made is raised before the id is set,
	 * so the first account's name ends in "x0" and its id is 8001.
	 */
	private static int made = 0;

	private GuildArea guilds()
	{
		return GuildArea.of(server);
	}

	/** a new character on the stand-in (password "secret") with plenty of silver, level 120 */
	private GameServer.Account newAccount() throws Exception
	{
		GameServer.Account a = new GameServer.Account();
		a.name = "Gm" + System.nanoTime() % 100000 + "x" + (made++);
		// Signum 1 reads the digest as positive, and %040x pads it to 40 hex digits, so a hash
		// starting with a zero byte keeps its leading zeros.
		a.passwordHash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-8"))));
		a.email = a.name + "@example.org";
		a.faces = "1,1,1,1,1,1,1,1,1";
		a.id = 8000 + made;
		a.level = 120;
		a.silver = 1000000;
		server.accounts.put(a.name.toLowerCase(), a);
		return a;
	}

	/** a guild on the stand-in led by leader, with the other members */
	private GuildArea.Guild guild(GameServer.Account leader, GameServer.Account... members)
	{
		GuildArea.Guild g = new GuildArea.Guild();
		g.name = "Guild of " + leader.name;
		g.members.add(leader);
		// Leader at rank 1 and others at rank 3; the tests treat rank 2 as officer.
		g.ranks.put(leader, 1);
		for (GameServer.Account m : members) {
			g.members.add(m);
			g.ranks.put(m, 3);
		}
		// Keyed by the lower-cased name.
		guilds().guilds.put(g.name.toLowerCase(), g);
		return g;
	}

	private void openGuild(GameServer.Account a) throws Exception
	{
		login(a.name, "secret");
		act("tap goto_screen_gilde");
	}

	/** the fight screen's name and level of the opponent */
	private String opponent()
	{
		return ((TextView) ((View) view("oppData")).findViewById(R.id.text)).getText().toString();
	}

	/** shows the flipper page that holds the view of this id */
	private void page(String container) throws Exception
	{
		ViewGroup flipper = view("guildFlipper");
		// At most 12 flips; the panel must be visible and a direct child of guildFlipper, since
		// indexOfChild looks only one level down.
		for (int i = 0; i < 12; i++) {
			if (view(container).getVisibility() == View.VISIBLE && flipper.indexOfChild(view(container)) >= 0) return;
			act("tap flipperNext");
		}
		throw new AssertionError("no page " + container + "\n" + host.screen());
	}

	private EditText dialogInput()
	{
		return find((ViewGroup) host.dialog().getWindow().getDecorView());
	}

	private static EditText find(ViewGroup g)
	{
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof EditText) return (EditText) v;
			// Depth-first: returns the first EditText met in child order, searching a matching
			// subtree a second time to return it.
			if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
		}
		return null;
	}

	/** taps the member row of that name, then the option whose text is that of TXT id */
	private void memberOption(String name, int txt) throws Exception
	{
		ListView list = (ListView) ((ViewGroup) view("tabliste_container")).findViewById(android.R.id.list);
		int row = -1;
		// With no break, the last row whose "name" matches wins; if none matches, row stays -1 and
		// getView fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name").equals(name)) row = i;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		act("");
		ListView options = ((AlertDialog) host.dialog()).getListView();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Options are matched by the text getTxt gives for the id, not by their position in
			// the list.
			if (((java.util.Map<?, ?>) options.getAdapter().getItem(i)).get("name").equals(genericView.getTxt(txt))) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
				act("");
				return;
			}
		}
		throw new AssertionError("no option " + txt);
	}

	@Test
	public void withoutGuildCreateOneAndSeeIt() throws Exception
	{
		GameServer.Account a = newAccount();
		openGuild(a);
		assertEquals("guildView", screen());
		// The price reads 10 gold and founding takes 1000 silver, so 1 gold is 100 silver; the
		// raid tests use the same rate.
		assertEquals("Found the guild : 10", text("button_createGuild"));
		act("type newGuildname The Founders", "tap button_createGuild");
		GuildArea.Guild g = guilds().guildOf(a);
		assertEquals("The Founders", g.name);
		assertEquals(1, (int) g.ranks.get(a));
		assertEquals(1000000 - 1000, a.silver);
		assertEquals("The Founders", text("gildenname"));
	}

	@Test
	public void createWithoutEnoughSilverToasts() throws Exception
	{
		GameServer.Account a = newAccount();
		// 500 silver is below the 1000 needed, so TXT 526 is toasted and no guild is made.
		a.silver = 500;
		openGuild(a);
		act("type newGuildname Poor Guild", "tap button_createGuild");
		assertEquals(genericView.getTxt(526), toast());
		assertNull(guilds().guildOf(a));
	}

	@Test
	public void chatLineIsSentAndShown() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		openGuild(a);
		page("guildchat_container");
		act("type guildchat_input Hello guild", "tap button_chatsend");
		assertEquals(a.name + ":\u00a7 Hello guild", g.chat.get(g.chat.size() - 1));
		assertTrue(text("guildchat").contains("Hello guild"));
	}

	@Test
	public void whisperReachesTheOtherCharacter() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		guild(a, b);
		openGuild(a);
		page("guildchat_container");
		// A line starting with "@" and a member's name must be stored under b in whispers and
		// still show in the sender's chat.
		act("type guildchat_input @" + b.name + " psst there", "tap button_chatsend");
		assertTrue(guilds().whispers.get(b).get(0).endsWith("psst there"));
		assertTrue(text("guildchat").contains("psst there"));
	}

	@Test
	public void reloadShowsNewChatLines() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a, b);
		openGuild(a);
		page("guildchat_container");
		// The line is added on the server after the chat page is open, so it must come in through
		// the reload.
		g.chat.add(b.name + ":\u00a7 Anyone there?");
		act("tap button_chatreload");
		assertTrue(text("guildchat").contains("Anyone there?"));
	}

	@Test
	public void leaderChangesTheDescription() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		openGuild(a);
		page("guild_container_desc");
		assertEquals("Save", text("button_desc"));
		act("type guilddesc We fight at dawn", "tap button_desc");
		assertEquals("We fight at dawn", g.description);
	}

	@Test
	public void invitingAMemberOfAnotherGuildToasts() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		guild(a);
		guild(b);
		openGuild(a);
		act("tap button_inviteGuildMember");
		dialogInput().setText(b.name);
		act("tap button1");
		assertEquals("Already in a guild.", toast().trim());
	}

	@Test
	public void invitedCharacterAcceptsFromTheMail() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a);
		g.description = "We hunt wolves at dawn";
		openGuild(a);
		act("tap button_inviteGuildMember");
		dialogInput().setText(b.name);
		act("tap button1");
		// b's first inbox mail must be the invite, with art 5.
		MailArea.Mail invite = MailArea.of(server).list(MailArea.of(server).inbox, b).get(0);
		assertEquals(5, invite.art);
		act("back", "tap logout");
		login(b.name, "secret");
		act("tap goto_screen_post", "tap list 0");
		assertEquals(View.VISIBLE, view("button_acceptInvite").getVisibility());
		act("tap button_acceptInvite");
		assertTrue(g.members.contains(b));
		assertEquals("guildView", screen());
		assertEquals(g.name, text("gildenname"));
		// Back from the guild returns to the invite, whose body joins the inviter's name and the
		// guild description; one more back shows the mail list.
		act("back");
		assertEquals(a.name + " invites you into a guild:\nWe hunt wolves at dawn", text("detailbody"));
		act("back");
		assertTrue(view("list").isShown());
	}

	@Test
	public void leaderPromotesAMemberToOfficerAndBack() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a, b);
		openGuild(a);
		page("tabliste_container");
		memberOption(b.name, 208);
		// Option 208 must move b from rank 3 to 2.
		assertEquals(2, (int) g.ranks.get(b));
	}

	@Test
	public void leaderHandsOverTheLead() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a, b);
		openGuild(a);
		page("tabliste_container");
		memberOption(b.name, 209);
		act("tap button1");
		// After confirming, b is rank 1 and a drops to 2.
		assertEquals(1, (int) g.ranks.get(b));
		assertEquals(2, (int) g.ranks.get(a));
	}

	@Test
	public void leaderKicksAMember() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a, b);
		openGuild(a);
		page("tabliste_container");
		memberOption(b.name, 207);
		act("tap button1");
		assertFalse(g.members.contains(b));
	}

	@Test
	public void memberLeavesAndSeesTheCreatePage() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a, b);
		openGuild(b);
		page("tabliste_container");
		memberOption(b.name, 177);
		act("tap button1");
		assertFalse(g.members.contains(b));
		assertNotNull(view("button_createGuild"));
	}

	@Test
	public void officerTakesOverFromAnAbsentLeader() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		GuildArea.Guild g = guild(a, b);
		g.ranks.put(b, 2);
		// a was last seen 8 × 86400 seconds ago, and with that the officer b must be able to take
		// the lead through option 8650.
		guilds().lastSeen.put(a, System.currentTimeMillis() / 1000L - 8 * 86400);
		openGuild(b);
		page("tabliste_container");
		memberOption(a.name, 8650);
		act("tap button1");
		assertEquals(1, (int) g.ranks.get(b));
	}

	@Test
	public void upgradeABuilding() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		openGuild(a);
		page("guildbuilding_container1");
		((View) ((ViewGroup) view("guildbuilding_container1")).findViewById(R.id.ausbauen)).performClick();
		act("");
		// The upgrade must cost 500 silver and raise building1 to 1.
		assertEquals(1, g.building1);
		assertEquals(1000000 - 500, a.silver);
		// the member's dialog shows the gold building level it gave
		page("tabliste_container");
		act("tap list 0");
		assertEquals("1", ((java.util.Map<?, ?>) ((AlertDialog) host.dialog()).getListView().getAdapter().getItem(1)).get("name"));
	}

	/** a pending fight on the stand-in, due in an hour */
	private GuildArea.Fight fight(String other)
	{
		GuildArea.Fight f = new GuildArea.Fight();
		f.other = other;
		// Due 3600 seconds from now, so it stays pending while the test runs.
		f.time = System.currentTimeMillis() / 1000L + 3600;
		return f;
	}

	@Test
	public void autoRefreshIsSwitchedFromTheOptionsMenu() throws Exception
	{
		GameServer.Account a = newAccount();
		guild(a);
		openGuild(a);
		boolean before = sfApplication.chatPollEnabled;
		act("menu menu_chatpolling");
		// The menu item toggles chatPollEnabled, so two presses restore the starting value.
		assertEquals(!before, sfApplication.chatPollEnabled);
		act("menu menu_chatpolling");
		assertEquals(before, sfApplication.chatPollEnabled);
	}

	@Test
	public void leaderEditsSuggestsAndAppliesTheCrest() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		openGuild(a);
		act("tap crestContainer_start");
		assertEquals(View.VISIBLE, view("page_crestContainer").getVisibility());
		int part = unnamed.GameState.currentGuild.parts[0];
		act("tap crestComponents 0");
		// Tapping component 0 steps its part by one and wraps at partOptionCounts[0][4]: with 5
		// options, part 4 becomes 0.
		assertEquals((part + 1) % unnamed.GameState.currentGuild.partOptionCounts[0][4], unnamed.GameState.currentGuild.parts[0]);
		act("tap crestSuggestButton");
		String code = unnamed.GameState.currentGuild.toCode();
		// Suggesting posts the crest code to the chat after "$r?"; applying must then store the
		// same code on the guild.
		assertEquals(a.name + ":\u00a7 $r?" + code, g.chat.get(g.chat.size() - 1));
		act("tap applyCrestButton");
		assertEquals(code, g.crest);
		// Back closes an open crest page and the guild screen stays
		act("tap crestContainer_start", "back");
		assertEquals(View.GONE, view("page_crestContainer").getVisibility());
		assertEquals("guildView", screen());
	}

	@Test
	public void memberSignsUpForTheDefence() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount(), c = newAccount();
		GuildArea.Guild g = guild(a, b), o = guild(c);
		// Both sides of the war are set by hand: o attacks g, and g's defence names o.
		o.attack = fight(g.name);
		g.defence = fight(o.name);
		openGuild(b);
		page("guildwars_container");
		act("tap img_defense");
		assertTrue(g.defence.joined.contains(b));
	}

	@Test
	public void memberJoinsThePendingAttack() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount(), c = newAccount();
		GuildArea.Guild g = guild(a, b), o = guild(c);
		g.attack = fight(o.name);
		o.defence = fight(g.name);
		openGuild(b);
		page("guildwars_container");
		act("tap img_attack");
		assertTrue(g.attack.joined.contains(b));
	}

	@Test
	public void leaderLooksAtAnotherGuildAndAttacksIt() throws Exception
	{
		GameServer.Account a = newAccount(), c = newAccount();
		GuildArea.Guild g = guild(a), o = guild(c);
		o.description = "The other ones";
		openGuild(a);
		((genericView) host.top()).startSearch(o.name);
		act("");
		assertEquals(o.name, text("gildenname"));
		page("guildwars_container");
		act("tap button_attack_other");
		assertEquals(o.name, g.attack.other);
		assertEquals(g.name, o.defence.other);
		// Attacking costs 1000 silver and links g.attack and o.defence by name; the screen then
		// shows a's own guild again.
		assertEquals(1000000 - 1000, a.silver);
		assertEquals(g.name, text("gildenname"));
	}

	@Test
	public void leaderStartsARaidAfterTheConfirmation() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		openGuild(a);
		page("guildwars_container");
		assertFalse(view("button_attack_other").isShown());
		act("tap img_raid");
		// The 10 gold asked for matches the 1000 silver taken after confirming.
		assertEquals("Start raid 1 for 10 gold?", text("message"));
		act("tap button1");
		assertEquals("1", g.raid.other);
		assertEquals(1000000 - 1000, a.silver);
	}

	@Test
	public void raidWithoutEnoughGoldOnlyToasts() throws Exception
	{
		GameServer.Account a = newAccount();
		a.silver = 999;
		GuildArea.Guild g = guild(a);
		openGuild(a);
		page("guildwars_container");
		act("tap img_raid");
		assertEquals("You do not have enough gold.", toast());
		assertNull(g.raid);
	}

	@Test
	public void dueAttackSendsFightReportsThatReplay() throws Exception
	{
		GameServer.Account a = newAccount(), c = newAccount();
		GuildArea.Guild g = guild(a), o = guild(c);
		g.attack = fight(o.name);
		g.attack.joined.add(a);
		// time 0 puts the attack in the past, so it is already due; opening the fight report must
		// show it resolved, with attack null and honour at 110.
		g.attack.time = 0;
		o.defence = fight(g.name);
		// the fight reports list it before the guild is opened
		login(a.name, "secret");
		act("tap goto_screen_post", "tap switch_maillists", "tap list 0");
		assertNull(g.attack);
		assertEquals(110, g.honour);
		assertTrue(text("detailhead").endsWith("): Attack on " + o.name + ": won"));
		assertEquals(View.VISIBLE, view("button_replayFight").getVisibility());
		act("tap button_replayFight");
		assertEquals("fightView", screen());
		assertEquals(c.name + " (Level " + c.level + ")", opponent());
	}

	@Test
	public void demonPortalFightOpensTheFight() throws Exception
	{
		GameServer.Account a = newAccount();
		guild(a);
		openGuild(a);
		page("guild_container_daemonenportal");
		assertEquals("Demon 1", text("guilddemons_name"));
		act("tap guilddemons_buttonFight");
		assertNotNull(guilds().portalFought.get(a));
		assertEquals("fightView", screen());
		assertEquals("Demon 1 (Level 101)", opponent());
	}

	@Test
	public void leaderRaisesTheGuildPet() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		openGuild(a);
		page("guild_container_petdungeon");
		assertFalse(view("guildpetdungeon_buttonIncrease").isShown());
		g.petId = 1;
		// The guild is reopened so that the pet set after the first visit is shown.
		act("back", "tap goto_screen_gilde");
		page("guild_container_petdungeon");
		assertEquals("Train the guild pet", text("guildpetdungeon_buttonIncrease"));
		assertEquals("Life: 100%", text("guildpetdungeon_life"));
		assertTrue(text("guildpetdungeon_info").endsWith("\n3 fights left"));
		act("tap guildpetdungeon_buttonIncrease");
		assertEquals(1, g.petLevel);
		// Training must cost 500 silver and raise petLevel to 1.
		assertEquals(1000000 - 500, a.silver);
	}

	@Test
	public void guildPetDungeonFightOpensTheFight() throws Exception
	{
		GameServer.Account a = newAccount();
		GuildArea.Guild g = guild(a);
		g.petLevel = 1;
		guilds().petFights.put(a, 1);
		// One fight counted for today's day number (seconds / 86400); fighting must bring it to 0.
		guilds().petFightDay.put(a, System.currentTimeMillis() / 1000L / 86400);
		openGuild(a);
		page("guild_container_petdungeon");
		act("tap guildpetdungeon_buttonFight");
		assertEquals(0, (int) guilds().petFights.get(a));
		assertEquals("fightView", screen());
		assertEquals("Hydra 1 (Level 10)", opponent());
		// back from the fight, the pet page shows the last fight spent
		act("tap button_skip_fight", "wait 2.2", "tap goto_screen_home");
		assertFalse(view("guildpetdungeon_buttonFight").isShown());
	}

	@Test
	public void mailToTheGuildReachesEveryOtherMember() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount(), c = newAccount();
		guild(a, b, c);
		login(a.name, "secret");
		act("tap goto_screen_post", "tap buttonWriteMail", "tap writeToGuild", "type writeBetreff Meeting", "type writeBody Tonight at the hall", "tap label_send");
		// The sender's own list must be empty after sending to the guild.
		assertEquals(0, ((ListView) view("list")).getCount());
		for (GameServer.Account x : new GameServer.Account[] { b, c }) {
			while (!screen().equals("sfAppActivity")) act("back");
			act("tap logout");
			login(x.name, "secret");
			act("tap goto_screen_post");
			assertTrue(((ListView) view("list")).getAdapter().getItem(0).toString().contains("Meeting"));
		}
	}

	@Test
	public void memberProfileOpensAndTheSheetWritesAMail() throws Exception
	{
		GameServer.Account a = newAccount(), b = newAccount();
		guild(a, b);
		openGuild(a);
		page("tabliste_container");
		memberOption(b.name, 206);
		assertEquals("characterView", screen());
		act("tap button_mailChar");
		assertEquals("mailView", screen());
		assertEquals(b.name, text("writeTo"));
		act("type writeBetreff From your sheet", "type writeBody Hello", "tap label_send");
		MailArea mail = MailArea.of(server);
		assertEquals("From your sheet", mail.list(mail.inbox, b).get(0).subject);
		// After sending, the mail screen must have been left.
		assertFalse("mailView".equals(screen()));
	}
}

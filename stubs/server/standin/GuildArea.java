package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in guilds: members with ranks, description, crest, chat, buildings, attacks and defences, the demon
 * portal and the guild pet. Every answer about the own guild carries the guild lines:
 *   guild:name/honour/rank/description/raids done/attack cost (silver)/next raid/raid cost (gold)/takeover (-1 = the
 *         leader has been away a week)          (empty = no guild)
 *   guildrank:1 leader, 2 officer, 3 member      guildcaninvite:1/0
 *   guildmembers:name/level/in attack x/in defence x/rank text/rank/online/last seen/0/0/building 1 levels paid/building 2 levels paid/...
 *   guildattack, guilddefence, guildraid: other guild (raid number)/time s ("" = none)/ja when signed up
 *   guildwait:-1   guildskills:building 1/building 2/pet skill/dungeon level
 *   guildcosts:silver/mushrooms of building 1, building 2, the pet    guildcrest:code
 *   guildportal:level/life %/akt/ebene/day of the own last fight s    guildpet:id/most skill (10 a member)/boss level/boss life/boss life max
 *   guildpetfights:fights left/next free fight s    guildhop:0
 * Commands: GroupLoad, GroupChatLoad, GroupChat text, PlayerWhisper name/text, GroupFound name (10 gold), GroupSetDescription
 * text, GroupSetCrest code, GroupInviteMember name (an invitation mail), GroupInviteAccept guild, GroupSetOfficer name
 * (toggles), GroupSetLeader name, GroupTakeOver, GroupRemoveMember name (own name = leave), GroupAttack guild ("-1" = raid),
 * GroupReady 1 (attack/raid) or 0 (defence), GroupSkillIncrease kind/level, GroupPortalBattle, GroupPetBattle (fights as
 * DungeonArea.fight answers them),
 * GroupLookAt name. A fight that is due is fought when the guild or a member's mail list is next loaded; its reports go to the members' fight lists.
 */
public class GuildArea implements GameServer.Area
{
	/** seconds from declaring a guild fight until it is fought */
	public static final long FIGHT_DELAY = 3600;

	/** a pending attack, defence or raid */
	public static class Fight
	{
		public String other;
		public long time;
		public final List<GameServer.Account> joined = new ArrayList<GameServer.Account>();
	}

	/** one guild */
	public static class Guild
	{
		public String name, description = "", crest = "";
		/** the last raid, attack or defence fight (its answer lines), null = none */
		public String lastFight;
		public long honour = 100;
		public int raids, building1, building2, petLevel, petId, dungeonLevel, portalLevel = 1, portalLife = 100, petBossLevel = 1, petBossLife = 100;
		/** members in joining order; rank 1 leader, 2 officer, 3 member */
		public final List<GameServer.Account> members = new ArrayList<GameServer.Account>();
		public final Map<GameServer.Account, Integer> ranks = new LinkedHashMap<GameServer.Account, Integer>();
		/** the levels of building 1 (gold) and building 2 (experience) that each member paid for */
		public final Map<GameServer.Account, int[]> given = new HashMap<GameServer.Account, int[]>();
		public final List<String> chat = new ArrayList<String>();
		/** our attack on another guild, the raid, and the defence against another guild's attack */
		public Fight attack, raid, defence;
	}

	/** the guilds by lower-case name */
	public final Map<String, Guild> guilds = new LinkedHashMap<String, Guild>();
	/** open invitations: character to guild names */
	public final Map<GameServer.Account, List<String>> invites = new HashMap<GameServer.Account, List<String>>();
	/** whispers each character received or sent */
	public final Map<GameServer.Account, List<String>> whispers = new HashMap<GameServer.Account, List<String>>();
	/** last time (s) each character acted in its guild */
	public final Map<GameServer.Account, Long> lastSeen = new HashMap<GameServer.Account, Long>();
	/** day (s) of each character's last portal fight, and its guild pet fights left on the day (server days) they were counted */
	public final Map<GameServer.Account, Long> portalFought = new HashMap<GameServer.Account, Long>();
	public final Map<GameServer.Account, Integer> petFights = new HashMap<GameServer.Account, Integer>();
	public final Map<GameServer.Account, Long> petFightDay = new HashMap<GameServer.Account, Long>();

	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		if (!cmd.startsWith("group") && !cmd.equals("playerwhisper")) return null;
		String p0 = p.length > 0 ? p[0] : "";
		Guild g = guildOf(a);
		if (g != null) {
			lastSeen.put(a, GameServer.now());
			resolve(server, g);
		}
		if (cmd.equals("grouplookat")) {
			Guild o = guilds.get(p0.toLowerCase());
			if (o == null) return "error:guild_not_found";
			resolve(server, o);
			return lines(o, null);
		}
		if (cmd.equals("groupfound")) {
			if (g != null) return "error:already_in_guild";
			if (p0.trim().length() < 3) return "error:invalid_name";
			if (guilds.containsKey(p0.toLowerCase())) return "error:name_exists";
			if (a.silver < 1000) return "error:need_more_gold";
			a.silver -= 1000;
			return server.character(a) + lines(found(a, p0.trim()), a);
		}
		if (cmd.equals("groupinviteaccept")) {
			List<String> mine = invites.get(a);
			Guild o = guilds.get(p0.toLowerCase());
			if (o == null || mine == null || !mine.contains(o.name.toLowerCase())) return "error:no_invitation";
			if (g != null) return "error:already_in_guild";
			if (o.members.size() >= 50) return "error:guild_full";
			mine.remove(o.name.toLowerCase());
			o.members.add(a);
			o.ranks.put(a, 3);
			o.chat.add("#join#" + a.name);
			return server.character(a) + lines(o, a) + chat(o, a);
		}
		if (cmd.equals("playerwhisper")) {
			GameServer.Account b = server.accounts.get(p0.toLowerCase());
			if (b == null) return "error:player_not_found";
			String line = a.name + ":\u00a7 @" + b.name + " " + (p.length > 1 ? p[1] : "");
			list(whispers, b).add(line);
			if (b != a) list(whispers, a).add(line);
			return g == null ? "success:\n" : chat(g, a);
		}
		if (g == null) return cmd.equals("groupload") ? server.character(a) + "guild:\n" : "error:no_guild";
		int rank = g.ranks.get(a);
		if (cmd.equals("groupload")) return server.character(a) + lines(g, a);
		if (cmd.equals("groupchatload")) return chat(g, a);
		if (cmd.equals("groupsetpetid")) {
			if (rank != 1) return "error:not_leader";
			g.petId = Integer.parseInt(p0);
			return server.character(a) + lines(g, a);
		}
		if (cmd.equals("groupchat")) {
			if (p0.trim().isEmpty()) return "error:empty_message";
			g.chat.add(a.name + ":\u00a7 " + p0);
			return chat(g, a);
		}
		if (cmd.equals("groupsetdescription")) {
			if (rank != 1) return "error:not_leader";
			g.description = p0;
			return lines(g, a);
		}
		if (cmd.equals("groupsetcrest")) {
			if (rank != 1) return "error:not_leader";
			g.crest = p0;
			return lines(g, a);
		}
		if (cmd.equals("groupinvitemember")) {
			GameServer.Account b = server.accounts.get(p0.toLowerCase());
			if (rank > 2) return "error:not_officer";
			if (b == null) return "error:player_not_found";
			if (guildOf(b) != null) return "error:already_in_guild";
			if (g.members.size() >= 50) return "error:guild_full";
			if (!list(invites, b).contains(g.name.toLowerCase())) list(invites, b).add(g.name.toLowerCase());
			MailArea mail = MailArea.of(server);
			if (mail != null) mail.deliver(b, a.name, g.name, g.description, 5, g.name);
			return lines(g, a);
		}
		GameServer.Account m = server.accounts.get(p0.toLowerCase());
		if (cmd.equals("groupsetofficer")) {
			if (rank != 1) return "error:not_leader";
			if (m == null || !g.members.contains(m) || m == a) return "error:not_member";
			g.ranks.put(m, g.ranks.get(m) == 2 ? 3 : 2);
			return lines(g, a);
		}
		if (cmd.equals("groupsetleader")) {
			if (rank != 1) return "error:not_leader";
			if (m == null || !g.members.contains(m) || m == a) return "error:not_member";
			g.ranks.put(m, 1);
			g.ranks.put(a, 2);
			return lines(g, a);
		}
		if (cmd.equals("grouptakeover")) {
			GameServer.Account leader = leader(g);
			if (rank != 2 || !away(leader)) return "error:not_possible";
			g.ranks.put(leader, 2);
			g.ranks.put(a, 1);
			return lines(g, a);
		}
		if (cmd.equals("groupremovemember")) {
			if (m == null || !g.members.contains(m)) return "error:not_member";
			if (m != a && (rank > 2 || g.ranks.get(m) <= rank)) return "error:not_allowed";
			g.members.remove(m);
			int left = g.ranks.remove(m);
			if (g.members.isEmpty()) guilds.remove(g.name.toLowerCase());
			else if (left == 1) g.ranks.put(g.members.get(0), 1);
			g.chat.add("#leave#" + m.name);
			return m == a ? server.character(a) + "guild:\n" : lines(g, a);
		}
		if (cmd.equals("groupattack")) {
			if (rank > 2) return "error:not_officer";
			if (g.attack != null || g.raid != null) return "error:fight_pending";
			Fight f = new Fight();
			f.time = GameServer.now() + FIGHT_DELAY;
			f.joined.add(a);
			if (p0.equals("-1")) {
				if (g.raids >= 150) return "error:all_raids_done";
				long cost = (g.raids + 1) * 10L * 100L;
				if (a.silver < cost) return "error:need_more_gold";
				a.silver -= cost;
				f.other = String.valueOf(g.raids + 1);
				g.raid = f;
			} else {
				Guild o = guilds.get(p0.toLowerCase());
				if (o == null || o == g) return "error:guild_not_found";
				if (o.defence != null) return "error:target_busy";
				if (a.silver < attackCost(g)) return "error:need_more_gold";
				a.silver -= attackCost(g);
				f.other = o.name;
				g.attack = f;
				Fight d = new Fight();
				d.other = g.name;
				d.time = f.time;
				o.defence = d;
			}
			return server.character(a) + lines(g, a);
		}
		if (cmd.equals("groupready")) {
			Fight f = p0.equals("1") ? (g.attack != null ? g.attack : g.raid) : g.defence;
			if (f == null) return "error:no_fight";
			if (!f.joined.contains(a)) f.joined.add(a);
			return lines(g, a);
		}
		if (cmd.equals("groupskillincrease")) {
			int kind = toInt(p0), level = kind == 0 ? g.building1 : kind == 1 ? g.building2 : g.petLevel;
			if (kind < 0 || kind > 2 || toInt(p.length > 1 ? p[1] : "") != level) return "error:wrong_level";
			if (kind < 2 && level >= 500 + 10 * Math.min(g.dungeonLevel, 50)) return "error:maxed_out";
			long silver = cost(level), mushrooms = (level + 1) / 10;
			if (a.silver < silver || a.mushrooms < mushrooms) return "error:need_more_gold";
			a.silver -= silver;
			a.mushrooms -= mushrooms;
			if (kind == 0) g.building1++;
			else if (kind == 1) g.building2++;
			else g.petLevel++;
			if (kind < 2) g.given.computeIfAbsent(a, x -> new int[2])[kind]++;
			return server.character(a) + lines(g, a);
		}
		if (cmd.equals("groupportalbattle")) {
			if (a.level < 99) return "error:level_too_low";
			Long last = portalFought.get(a);
			if (last != null && last / 86400 == GameServer.now() / 86400) return "error:already_fought";
			portalFought.put(a, GameServer.now());
			String fight = DungeonArea.fight(a, 1200 + g.portalLevel, 100 + g.portalLevel, g.portalLife * g.portalLevel * 50);
			if (DungeonArea.won(fight, a)) {
				g.portalLevel++;
				g.portalLife = 100;
			} else {
				g.portalLife = Math.max(1, g.portalLife - Math.max(1, a.level / g.portalLevel));
			}
			return server.character(a) + lines(g, a) + fight;
		}
		if (cmd.equals("grouppetbattle")) {
			if (g.petLevel <= 0) return "error:no_pet";
			int left = fightsLeft(a);
			if (left <= 0) return "error:no_fights_left";
			petFights.put(a, left - 1);
			petFightDay.put(a, GameServer.now() / 86400);
			String fight = DungeonArea.fight(a, 1300 + g.petBossLevel, 10 * g.petBossLevel, g.petBossLife * g.petBossLevel * 10 / Math.max(1, g.petLevel)).replace("\nfightheader:4/", "\nfightheader:17/");
			if (DungeonArea.won(fight, a)) {
				g.petBossLevel++;
				g.petBossLife = 100;
			} else {
				g.petBossLife = Math.max(1, g.petBossLife - 10 * g.petLevel / g.petBossLevel);
			}
			return server.character(a) + lines(g, a) + fight;
		}
		return null;
	}

	/** a new guild led by a */
	public Guild found(GameServer.Account a, String name)
	{
		Guild g = new Guild();
		g.name = name;
		g.members.add(a);
		g.ranks.put(a, 1);
		guilds.put(name.toLowerCase(), g);
		return g;
	}

	/** the seeded guild: led by leader (so its first member is level 100), his level-100 pet (pet slot 0) its pet */
	public void seed(GameServer.Account leader)
	{
		Guild g = found(leader, "Dorian's Company");
		g.petId = 1;
		g.petLevel = 1;
	}

	/** the guild a is a member of, null = none */
	public Guild guildOf(GameServer.Account a)
	{
		for (Guild g : guilds.values()) if (g.members.contains(a)) return g;
		return null;
	}

	/** the own guild's lines, which the login answer carries too; none without a guild */
	public String own(GameServer.Account a)
	{
		Guild g = guildOf(a);
		return g == null ? "" : lines(g, a);
	}

	/** the area of a server */
	public static GuildArea of(GameServer server)
	{
		for (GameServer.Area area : server.areas) if (area instanceof GuildArea) return (GuildArea) area;
		return null;
	}

	/** fights the guild's due attack, defence and raid; each member of both sides gets a fight report */
	public void resolve(GameServer server, Guild g)
	{
		MailArea mail = MailArea.of(server);
		if (g.raid != null && g.raid.time <= GameServer.now()) {
			Fight f = g.raid;
			g.raid = null;
			boolean won = strength(f.joined) >= 10L * toInt(f.other);
			if (won) g.raids++;
			for (GameServer.Account m : g.members) mail.deliver(m, g.name, "Raid " + f.other + (won ? ": won" : ": lost"), "", 6, "").fight = g.lastFight = DungeonArea.fight(m, 1000 + toInt(f.other), 10 * toInt(f.other), won ? 1 : 1000000);
		}
		Fight f = g.attack;
		Guild o = f == null ? null : guilds.get(f.other.toLowerCase());
		if (f == null && g.defence != null && g.defence.time <= GameServer.now()) {
			o = guilds.get(g.defence.other.toLowerCase());
			if (o == null) g.defence = null;
			else {
				resolve(server, o);
				return;
			}
		}
		if (f == null || f.time > GameServer.now()) return;
		g.attack = null;
		if (o == null) return;
		Fight d = o.defence;
		o.defence = null;
		boolean won = strength(f.joined) > strength(d == null ? new ArrayList<GameServer.Account>() : d.joined);
		g.honour += won ? 10 : -10;
		o.honour += won ? -10 : 10;
		for (GameServer.Account m : g.members) mail.deliver(m, o.name, "Attack on " + o.name + (won ? ": won" : ": lost"), "", 6, "").fight = g.lastFight = DungeonArea.fight(m, m.level, m.level * 100L, o.members.get(0), 0, o.members.get(0).level, won ? 1 : 1000000);
		for (GameServer.Account m : o.members) mail.deliver(m, g.name, "Defence against " + g.name + (won ? ": lost" : ": won"), "", 6, "").fight = o.lastFight = DungeonArea.fight(m, m.level, m.level * 100L, g.members.get(0), 0, g.members.get(0).level, won ? 1000000 : 1);
	}

	private String lines(Guild g, GameServer.Account a)
	{
		StringBuilder s = new StringBuilder("guild:");
		String[] info = { g.name, String.valueOf(g.honour), String.valueOf(place(g)), g.description, String.valueOf(g.raids), String.valueOf(attackCost(g)),
				String.valueOf(g.raids + 1), String.valueOf((g.raids + 1) * 10), away(leader(g)) ? "-1" : "0" };
		for (int i = 0; i < info.length; i++) s.append(i > 0 ? "/" : "").append(GameServer.encode(info[i]));
		int rank = a == null ? 0 : g.ranks.get(a);
		s.append("\nguildrank:").append(a == null ? "" : String.valueOf(rank));
		s.append("\nguildcaninvite:").append(rank == 1 || rank == 2 ? (g.members.size() < 50 ? 1 : 0) : 0);
		s.append("\nguildmembers:");
		boolean first = true;
		for (GameServer.Account m : g.members) {
			int r = g.ranks.get(m);
			int[] given = g.given.getOrDefault(m, new int[2]);
			String[] row = { m.name, String.valueOf(m.level), joined(g.attack, m) || joined(g.raid, m) ? "x" : "", joined(g.defence, m) ? "x" : "",
					r == 1 ? "Leader" : r == 2 ? "Officer" : "Member", String.valueOf(r), "", "", "0", "0", String.valueOf(given[0]), String.valueOf(given[1]) };
			for (String v : row) {
				s.append(first ? "" : "/").append(GameServer.encode(v));
				first = false;
			}
		}
		s.append("\nguildattack:").append(status(g.attack, a)).append("\nguilddefence:").append(status(g.defence, a)).append("\nguildraid:").append(status(g.raid, a));
		s.append("\nguildwait:-1\nguildskills:").append(g.building1).append('/').append(g.building2).append('/').append(g.petLevel).append('/').append(g.dungeonLevel);
		s.append("\nguildcosts:").append(cost(g.building1)).append('/').append((g.building1 + 1) / 10).append('/').append(cost(g.building2)).append('/')
				.append((g.building2 + 1) / 10).append('/').append(cost(g.petLevel)).append('/').append((g.petLevel + 1) / 10);
		s.append("\nguildcrest:").append(GameServer.encode(g.crest));
		Long fought = a == null ? null : portalFought.get(a);
		s.append("\nguildportal:").append(g.portalLevel).append('/').append(g.portalLife).append('/').append((g.portalLevel - 1) / 10 + 1).append('/')
				.append((g.portalLevel - 1) % 10 + 1).append('/').append(fought == null ? 0 : fought);
		s.append("\nguildpet:").append(g.petId > 0 ? g.petId : g.petLevel > 0 ? 1 : 0).append('/').append(10 * g.members.size()).append('/').append(g.petBossLevel).append('/').append(g.petBossLife).append("/100");
		s.append("\nguildpetfights:").append(a == null ? 0 : fightsLeft(a)).append("/0\nguildhop:0\n");
		return s.toString();
	}

	private String chat(Guild g, GameServer.Account a)
	{
		StringBuilder s = new StringBuilder("guildchat:");
		for (int i = 0; i < g.chat.size(); i++) s.append(i > 0 ? "/" : "").append(GameServer.encode(g.chat.get(i)));
		s.append("\nguildwhispers:");
		List<String> w = list(whispers, a);
		for (int i = 0; i < w.size(); i++) s.append(i > 0 ? "/" : "").append(GameServer.encode(w.get(i)));
		return s.append("\nguildchatnotice:\n").toString();
	}

	private static String status(Fight f, GameServer.Account a)
	{
		if (f == null) return "//";
		return GameServer.encode(f.other) + "/" + f.time + "/" + (f.joined.contains(a) ? "ja" : "");
	}

	private static boolean joined(Fight f, GameServer.Account a)
	{
		return f != null && f.joined.contains(a);
	}

	private static long strength(List<GameServer.Account> l)
	{
		long s = 0;
		for (GameServer.Account m : l) s += m.level;
		return s;
	}

	private int place(Guild g)
	{
		int place = 1;
		for (Guild o : guilds.values()) if (o.honour > g.honour) place++;
		return place;
	}

	private static long attackCost(Guild g)
	{
		return 100L * g.members.size() * 10;
	}

	/** silver for raising a skill from level */
	private static long cost(int level)
	{
		return 500L * (level + 1);
	}

	static GameServer.Account leader(Guild g)
	{
		for (Map.Entry<GameServer.Account, Integer> e : g.ranks.entrySet()) if (e.getValue() == 1) return e.getKey();
		return null;
	}

	/** true when the character has not acted in its guild for a week */
	private boolean away(GameServer.Account a)
	{
		Long t = lastSeen.get(a);
		return t != null && GameServer.now() - t > 7 * 86400;
	}

	private int fightsLeft(GameServer.Account a)
	{
		Integer n = petFights.get(a);
		Long day = petFightDay.get(a);
		return n == null || day == null || day != GameServer.now() / 86400 ? 3 : n;
	}

	private static <T> List<String> list(Map<T, List<String>> map, T key)
	{
		List<String> l = map.get(key);
		if (l == null) map.put(key, l = new ArrayList<String>());
		return l;
	}

	private static int toInt(String s)
	{
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The character sheet, items, attributes, potions, other players' looks, the arena and the hall of
 * fame. Commands:
 *   PlayerItemAction from/to/ext/x/copycat  the client's item action on its own slots (0-9 worn, 10-14
 *                        backpack, 15+ extended backpack with ext 1): to >= 0 moves or equips (swap),
 *                        -1 sells (price [7] in silver), -2 drinks a potion or uses an item; shop wares
 *                        (from >= 15 with ext 0), the toilet (-3) and the blacksmith (>= 100) are other
 *                        areas' (answer null). Errors: no_item, wrong_slot, potion_slots_full, cannot_use
 *   PlayerAttributIncrease attr/newBase   attribute 1-5 up by one for 100 * (bought + 1) silver
 *                        (error need_more_gold)
 *   PlayerPotionKill slot                 removes the active potion 1-3
 *   PlayerLookAt nameOrId/guild           another character: ids, name, level and the sheet without backpack
 *                        (error player_not_found)
 *   PlayerArenaEnemy                      arenaenemies: the ids of three other characters nearest in honor
 *   PlayerArenaFight name                 fights (free once the arena time passed, else 1 mushroom; error
 *                        need_more_coins, player_not_found) as DungeonArea.fight plays it: honor and silver
 *                        to the winner, next free fight in 10 minutes; answers the fight (winnerid,
 *                        fightheader, fight, fightresult with the silver and honor it gave) and the character
 *   PlayerGetLastFight kind/name/world    a row of the international hall of fame: the last arena fight of the
 *                        character ("single") or the last fight of the guild ("group"; name = the guild)
 *                        (error no_fight)
 *   PlayerGetHallOfFame, GroupGetHallOfFame, fortressgethalloffame, PetsGetHallOfFame,
 *   underworldgethalloffame, playergethalloffameglobal, groupgethalloffameglobal rank/name/before/after
 *                        a page of the players (by honor; the fortress, pets and underworld lists by the sum
 *                        of their building or pet levels) or guilds (by honour): see hallOfFame
 * Every own-character answer carries sheet(account, true) (GameServer.character appends it).
 */
public class CharacterArea implements GameServer.Area
{
	/** arena and ranking state of a character */
	public static class Fame
	{
		public long honor = 100;
		/** the next free arena fight, server s */
		public long nextFreeFight = 0;
		public int wins, losses;
		/** the last arena fight (its answer lines), null = none */
		public String lastFight;
	}

	private static final Map<GameServer.Account, Fame> FAME = new IdentityHashMap<GameServer.Account, Fame>();

	/** seconds between free arena fights */
	public static final long ARENA_WAIT = 600;

	public CharacterArea(GameServer server)
	{
		CharacterArea.server = server;
		// a few more characters so that the arena and the hall of fame have content
		String[][] more = { { "Elsbeth", "2", "3", "2", "15" }, { "Fenwick", "1", "6", "3", "5" } };
		int id = 1001;
		for (String[] m : more) {
			if (server.accounts.containsKey(m[0].toLowerCase())) continue;
			GameServer.Account a = new GameServer.Account();
			a.id = id++;
			a.name = m[0];
			a.passwordHash = GameServer.sha1("secret");
			a.email = m[0].toLowerCase() + "@example.org";
			a.gender = Integer.parseInt(m[1]);
			a.race = Integer.parseInt(m[2]);
			a.klasse = Integer.parseInt(m[3]);
			a.level = Integer.parseInt(m[4]);
			a.faces = "2,2,2,2,2,2,2,2,2";
			server.accounts.put(a.name.toLowerCase(), a);
			Items.of(a).slots[0] = Items.item(1, 1 + a.id % 5, a.klasse, "Rusty blade", 100, 0, 1, a.level, a.level, 2 * a.level);
			fame(a).honor = 50L * a.level;
		}
	}

	public static synchronized Fame fame(GameServer.Account a)
	{
		Fame f = FAME.get(a);
		if (f == null) {
			FAME.put(a, f = new Fame());
			// the seeded Dorian (level 100) has the honor of his level, as the characters above
			if (a.name.equalsIgnoreCase("dorian")) f.honor = 50L * a.level;
		}
		return f;
	}

	/** the sheet lines of a character: items, potions, attributes, class codes, faces, xp, mount, armour, damage, honor, arena; own = with the backpack */
	public static String sheet(GameServer.Account a, boolean own)
	{
		Items.Bag bag = Items.of(a);
		int[] rank = ranks(a);
		String faces = a.faces == null ? "" : a.faces.replace(",", "/");
		long armour = 0;
		for (int i = 0; i < 10; i++) armour += Items.category(bag.slots[i]) >= 3 ? num(bag.slots[i][13], 2) : 0;
		String[] weapon = bag.slots[0];
		return Items.lines(a, own)
				+ "charinfo:" + a.klasse + "/" + a.race + "/" + a.gender + "/" + fame(a).honor + "/" + rank[0] + "/" + GameServer.encode(description(a)) + "\n"
				+ "faces:" + faces + (faces.split("/").length < 10 ? "/0" : "") + "\n"
				+ TavernArea.sheet(a)
				+ "armour:" + armour + "/" + Math.min(50, armour / Math.max(1, a.level)) + "/50\n"
				+ "damage:" + (Items.isEmpty(weapon) ? "1/2" : num(weapon[13], 2) + "/" + num(weapon[13], 3)) + "\n"
				+ "petbonus:" + PetArea.bonus(a) + "\n"
				+ "guildname:" + GameServer.encode(guildOf(a)) + "\n"
				+ "arena:" + fame(a).nextFreeFight + "/" + Math.min(10, fame(a).wins + fame(a).losses) + "\n";
	}

	/** the name of the character's guild, "" = none */
	static String guildOf(GameServer.Account a)
	{
		GuildArea area = server == null ? null : GuildArea.of(server);
		GuildArea.Guild g = area == null ? null : area.guildOf(a);
		return g == null ? "" : g.name;
	}

	/** the stored descriptions */
	public static final Map<GameServer.Account, String> DESCRIPTIONS = new IdentityHashMap<GameServer.Account, String>();

	private static String description(GameServer.Account a)
	{
		String d = DESCRIPTIONS.get(a);
		return d == null ? "" : d;
	}

	private static long num(String list, int i)
	{
		return Long.parseLong(list.split("/")[i]);
	}

	/** [rank by honor 1..n, number of characters] */
	private static int[] ranks(GameServer.Account a)
	{
		List<GameServer.Account> all = ranked(server.accounts.values());
		return new int[] { all.indexOf(a) + 1, all.size() };
	}

	/** the stand-in this area belongs to (the last one made; one stand-in a JVM runs the areas) */
	private static GameServer server;

	/** the characters by honor (highest first), then by level, then by name */
	static synchronized List<GameServer.Account> ranked(java.util.Collection<GameServer.Account> accounts)
	{
		return ranked(accounts, x -> fame(x).honor);
	}

	/** the characters that have what measure counts (measure >= 0), highest first, then by level, then by name */
	private static List<GameServer.Account> ranked(java.util.Collection<GameServer.Account> accounts, java.util.function.ToLongFunction<GameServer.Account> measure)
	{
		Map<GameServer.Account, Long> m = new IdentityHashMap<GameServer.Account, Long>();
		for (GameServer.Account x : accounts) if (measure.applyAsLong(x) >= 0) m.put(x, measure.applyAsLong(x));
		List<GameServer.Account> all = new ArrayList<GameServer.Account>(m.keySet());
		all.sort((x, y) -> !m.get(x).equals(m.get(y)) ? Long.compare(m.get(y), m.get(x)) : x.level != y.level ? y.level - x.level : x.name.compareToIgnoreCase(y.name));
		return all;
	}

	private static long sum(int[] values)
	{
		long s = 0;
		for (int v : values) s += v;
		return s;
	}

	@Override
	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		CharacterArea.server = server;
		switch (cmd) {
		case "playeritemaction": return itemAction(server, a, p);
		case "playerattributincrease": {
			int attr = toInt(p, 0) - 1;
			if (attr < 0 || attr > 4) return "error:wrong_attribute";
			int[] at = Items.of(a).attribs[attr];
			long price = 100L * (at[2] + 1);
			if (a.silver < price) return "error:need_more_gold";
			a.silver -= price;
			at[0]++;
			at[2]++;
			return server.character(a);
		}
		case "playerpotionkill": {
			int slot = toInt(p, 0) - 1;
			if (slot < 0 || slot > 2) return "error:wrong_slot";
			Items.of(a).potions[slot] = null;
			return server.character(a);
		}
		case "playersetdescription":
			DESCRIPTIONS.put(a, p.length > 0 ? p[0] : "");
			return server.character(a);
		case "playerlookat": {
			GameServer.Account b = find(server, p.length > 0 ? p[0] : "");
			if (b == null) return "error:player_not_found";
			return "ids:" + b.id + "/" + b.id + "/0/0\nname:" + GameServer.encode(b.name) + "\nlevel:" + b.level + "\n" + sheet(b, false) + FortArea.lines(b, false);
		}
		case "playerarenaenemy": {
			List<GameServer.Account> others = ranked(server.accounts.values());
			others.remove(a);
			long honor = fame(a).honor;
			others.sort((x, y) -> Long.compare(Math.abs(fame(x).honor - honor), Math.abs(fame(y).honor - honor)));
			StringBuilder s = new StringBuilder("arenaenemies:");
			for (int i = 0; i < 3 && i < others.size(); i++) s.append(i > 0 ? "/" : "").append(others.get(i).id);
			return s.append('\n').append(server.character(a)).toString();
		}
		case "playerarenafight": return arenaFight(server, a, p.length > 0 ? p[0] : "");
		case "playergetlastfight": {
			// a row of the international hall of fame: "single"/name/world or "group"/guild/world
			String fight = null;
			if (p.length > 1 && p[0].equals("group")) {
				GuildArea area = GuildArea.of(server);
				GuildArea.Guild g = area == null ? null : area.guilds.get(p[1].toLowerCase());
				fight = g == null ? null : g.lastFight;
			} else {
				GameServer.Account b = find(server, p.length > 1 ? p[1] : "");
				fight = b == null ? null : fame(b).lastFight;
			}
			return fight == null ? "error:no_fight" : fight + server.character(a);
		}
		case "playergethalloffame": case "playergethalloffameglobal":
			return hallOfFame(ranked(server.accounts.values()), p, a.name, x -> x.level, x -> fame(x).honor, cmd.endsWith("global"));
		case "fortressgethalloffame":
			return hallOfFame(ranked(server.accounts.values(), x -> x.level < 25 ? -1 : sum(FortArea.of(x).levels)), p, a.name, x -> x.level, x -> sum(FortArea.of(x).levels), false);
		case "petsgethalloffame":
			return hallOfFame(ranked(server.accounts.values(), x -> sum(PetArea.of(x).levels)), p, a.name, x -> sum(PetArea.of(x).levels), x -> fame(x).honor, false);
		case "underworldgethalloffame":
			return hallOfFame(ranked(server.accounts.values(), x -> UnderworldArea.of(x) == null ? -1 : sum(UnderworldArea.of(x).levels)), p, a.name, x -> x.level, x -> sum(UnderworldArea.of(x).levels), false);
		case "groupgethalloffame": case "groupgethalloffameglobal": {
			GuildArea area = GuildArea.of(server);
			List<GuildArea.Guild> guilds = new ArrayList<GuildArea.Guild>(area == null ? new ArrayList<GuildArea.Guild>() : area.guilds.values());
			guilds.sort((x, y) -> x.honour != y.honour ? Long.compare(y.honour, x.honour) : x.name.compareToIgnoreCase(y.name));
			return hallOfFame(guilds, p, guildOf(a), null, null, cmd.endsWith("global"));
		}
		default:
			return null;
		}
	}

	/**
	 * A page of a hall of fame list (players or guilds, best first): params rank/name/before/after. A name
	 * (a player's or guild's, any case) centres the page on it, else the rank; before/after: that many rows
	 * above rank (and the rank row itself when both are 0) or below it (past the end: the last rows); with a name both count around it.
	 * No name and no rank: the page around own (ownName), else from the top. Answer: hofrows:count, then
	 * hof<i>:rank/name/guild/level (the pets list: the pets' level total)/honor (the fortress and underworld lists: their measure)/class/country/members (a guild row: leader/guild/0/honour/0//members);
	 * the international (global) lists have the world (this stand-in's) in place of a player's guild and of a guild's leader.
	 */
	private static String hallOfFame(List<?> list, String[] p, String ownName, java.util.function.ToLongFunction<GameServer.Account> level, java.util.function.ToLongFunction<GameServer.Account> score, boolean global)
	{
		String name = p.length > 1 ? p[1] : "";
		int rank = toInt(p, 0), before = toInt(p, 2), after = toInt(p, 3);
		int from, to;
		if (!name.equals("") || rank <= 0) {
			int at = indexOf(list, name.equals("") ? ownName : name);
			if (!name.equals("") && at < 0) return "error:not_found";
			if (at < 0) at = 0;
			from = at - Math.max(before, 15);
			to = at + Math.max(after, 15);
		} else if (before > 0) {
			from = rank - 1 - before;
			to = rank - 2;
		} else if (after > 0) {
			from = rank < list.size() ? rank : list.size() - after;
			to = rank - 1 + after;
		} else {
			from = to = rank - 1;
		}
		from = Math.max(0, from);
		to = Math.min(list.size() - 1, to);
		StringBuilder s = new StringBuilder("hofrows:" + Math.max(0, to - from + 1) + "\n");
		String world = "127.0.0.1:" + server.port();
		for (int i = from; i <= to; i++) {
			Object o = list.get(i);
			String[] row;
			if (o instanceof GameServer.Account) {
				GameServer.Account x = (GameServer.Account) o;
				row = new String[] { "" + (i + 1), x.name, global ? world : guildOf(x), "" + level.applyAsLong(x), "" + score.applyAsLong(x), "" + x.klasse, "", "" };
			} else {
				GuildArea.Guild g = (GuildArea.Guild) o;
				GameServer.Account leader = GuildArea.leader(g);
				row = new String[] { "" + (i + 1), global ? world : leader == null ? "" : leader.name, g.name, "0", "" + g.honour, "0", "", "" + g.members.size() };
			}
			s.append("hof").append(i - from).append(':');
			for (int k = 0; k < row.length; k++) s.append(k > 0 ? "/" : "").append(GameServer.encode(row[k]));
			s.append('\n');
		}
		return s.toString();
	}

	private static int indexOf(List<?> list, String name)
	{
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			String n = o instanceof GameServer.Account ? ((GameServer.Account) o).name : ((GuildArea.Guild) o).name;
			if (n.equalsIgnoreCase(name)) return i;
		}
		return -1;
	}

	/** a character by name (any case) or by id */
	static GameServer.Account find(GameServer server, String nameOrId)
	{
		GameServer.Account b = server.accounts.get(nameOrId.toLowerCase());
		if (b != null) return b;
		for (GameServer.Account x : server.accounts.values()) if (("" + x.id).equals(nameOrId)) return x;
		return null;
	}

	private String itemAction(GameServer server, GameServer.Account a, String[] p)
	{
		int from = toInt(p, 0), to = toInt(p, 1), ext = toInt(p, 2);
		if (from >= 15 && ext == 0 || to == -3 || to >= 100 || to < -3) return null;
		String[] item = Items.get(a, from);
		if (Items.isEmpty(item)) return "error:no_item";
		Items.Bag bag = Items.of(a);
		if (to >= 0) {
			if (!Items.move(a, from, to)) return "error:wrong_slot";
		} else if (to == -1) {
			Items.take(a, from);
			a.silver += Long.parseLong(item[7]);
		} else {
			if (Items.category(item) != 12) return "error:cannot_use";
			int slot = -1;
			for (int i = 0; i < 3; i++) if (bag.potions[i] != null && bag.potions[i][1].equals(item[12])) slot = i;
			for (int i = 0; slot < 0 && i < 3; i++) if (bag.potions[i] == null) slot = i;
			if (slot < 0) return "error:potion_slots_full";
			Items.take(a, from);
			bag.potions[slot] = Items.active(item);
			if (!item[12].equals("6")) bag.attribs[Integer.parseInt(item[12]) - 1][4] = (int) (GameServer.now() + Items.POTION_TIME);
		}
		return server.character(a);
	}

	private String arenaFight(GameServer server, GameServer.Account a, String name)
	{
		GameServer.Account b = find(server, name);
		if (b == null || b == a) return "error:player_not_found";
		Fame fa = fame(a), fb = fame(b);
		long now = GameServer.now();
		if (fa.nextFreeFight > now) {
			if (a.mushrooms <= 0) return "error:need_more_coins";
			a.mushrooms--;
		}
		fa.nextFreeFight = now + ARENA_WAIT;
		String fight = fa.lastFight = fb.lastFight = DungeonArea.fight(a, a.level, life(a), b, 0, b.level, life(b));
		boolean won = DungeonArea.won(fight, a);
		long honor = won ? Math.min(100, Math.max(10, fb.honor / 10)) : -Math.min(fa.honor, Math.max(10, fa.honor / 10));
		long silver = won ? 10L * b.level : 0;
		fa.honor += honor;
		fb.honor -= Math.min(fb.honor, won ? honor : 0);
		a.silver += silver;
		if (won) fa.wins++; else fa.losses++;
		return DungeonArea.paid(fight, silver, honor) + server.character(a);
	}

	/** hit points: constitution (base + bonus) times level + 1 times the class's factor (class 2: 2, 3: 4, else 5), as the client counts them */
	static long life(GameServer.Account a)
	{
		int[] con = Items.of(a).attribs[3];
		return (long) (con[0] + con[1]) * (a.level + 1) * (a.klasse == 2 ? 2 : (a.klasse == 3 ? 4 : 5));
	}

	private static int toInt(String[] p, int i)
	{
		try {
			return Integer.parseInt(p[i].trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

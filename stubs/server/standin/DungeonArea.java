package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's dungeons and tower: per character the next enemy of each dungeon, the shadow
 * dungeons, the dungeon cooldown, the portal and the tower level with its three copycats.
 *
 * Commands and their answer keys:
 *   PlayerDungeonOpen                 dungeonlevel, dungeonenemy, shadowlevel, shadowenemy, dungeontimer,
 *                                     portal, towerlevel, and the character
 *   PlayerDungeonBattle index         a fight (winnerid, fightheader, fight, fightresult as the tavern's
 *                                     quest fight), then the dungeon keys (errors
 *                                     dungeon_locked, dungeon_done, need_more_mushrooms)
 *   PlayerPortalBattle                the portal fight (once a day), then the dungeon keys (errors
 *                                     dungeon_locked, portal_done_today)
 *   PlayerTowerLoad                   towerlevel, copycats (every character answer carries them too: lines)
 *   playerItemMove table/place/table/place  swaps an item between a copycat's worn slot and the backpack (see move)
 *   PlayerTowerBuyLevel level         raises the copycats' level by one for level x 1000 silver
 *                                     (errors need_more_gold, level_mismatch), answers as the tower
 *
 * Rules: 15 dungeons (13 the tower, 14 the portal) with 10 enemies each; a dungeon's level is its next
 * enemy (0 locked, 11 done). Dungeon 0 is open from the start; beating the tenth enemy opens the next
 * dungeon (dungeon 3 opens the tower, dungeon 12 the portal) and shadow dungeon of the same number.
 * Dungeon i's enemy n is monster 10i + n (shadow dungeon 13's monster 599 + n); the open portal's level is its
 * floor, its enemy monster 550 + floor.
 * The tower's level is the floor to fight (towerLevel + 1), up to 100. A fight starts a cooldown of an
 * hour; a fight during the cooldown costs a mushroom. Enemy n has level 2n; both sides hit in turn for
 * forty times their level until one has no hit points left (level x 100). A win gives 10 x enemy level
 * silver. The portal is fought once a day: its enemy (level 5 + 5 x floor) has the life percent left of
 * its hit points; a win opens the next floor, a loss takes a tenth of its life.
 */
public class DungeonArea implements GameServer.Area
{
	/** the dungeon state of one character */
	public static class State
	{
		/** next enemy per dungeon (0 locked, 11 done); index 13 is the tower's floor to fight */
		public int[] levels = new int[15], shadow = new int[15];
		/** end of the cooldown, server seconds */
		public long timerEnd;
		/** the tower floors cleared, and the copycats' level */
		public int towerLevel, copycatLevel = 1;
		/** the copycats' worn items (Items rows by slot 0-9, null = none) */
		public final String[][][] copycatItems = new String[3][10][];
		/** portal: day of year of the last fight (0 none), act, floor, life percent */
		public long portalDay, akt = 1, ebene = 1, portalLife = 100;
		{
			levels[0] = 1;
		}
	}

	/** the states by character */
	public static final Map<GameServer.Account, State> states = new HashMap<GameServer.Account, State>();

	public static synchronized State state(GameServer.Account a)
	{
		State s = states.get(a);
		if (s == null) {
			states.put(a, s = new State());
			if (a.name.equalsIgnoreCase("dorian")) {
				// the seeded Dorian has done the regular dungeons: the tower, the portal and the shadow dungeons are open
				for (int i = 0; i < 13; i++) {
					s.levels[i] = 11;
					s.shadow[i] = 1;
				}
				s.levels[13] = s.levels[14] = 1;
			}
		}
		return s;
	}

	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		State s = state(a);
		if (cmd.equals("playerdungeonopen")) return dungeons(server, a, s);
		if (cmd.equals("playertowerload")) return lines(a);
		if (cmd.equals("playeritemmove")) return move(server, a, s, p);
		if (cmd.equals("playertowerbuylevel")) {
			if (toInt(p) != s.copycatLevel) return "error:level_mismatch";
			if (a.silver < s.copycatLevel * 1000L) return "error:need_more_gold";
			a.silver -= s.copycatLevel * 1000L;
			s.copycatLevel++;
			return server.character(a);
		}
		if (cmd.equals("playerportalbattle")) {
			if (s.levels[14] == 0) return "error:dungeon_locked";
			int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
			if (s.portalDay == day) return "error:portal_done_today";
			s.portalDay = day;
			int enemyLevel = 5 + 5 * (int) s.ebene;
			String fight = fight(a, 550 + (int) s.ebene, enemyLevel, (int) (enemyLevel * s.portalLife));
			if (won(fight, a)) {
				a.silver += 10L * enemyLevel;
				fight = paid(fight, 10L * enemyLevel, 0);
				s.portalLife = 100;
				s.ebene++;
			} else {
				s.portalLife = Math.max(10, s.portalLife - 10);
			}
			return fight + dungeons(server, a, s);
		}
		if (cmd.equals("playerdungeonbattle")) {
			int index = toInt(p);
			boolean shadow = index < 0;
			int i = shadow ? -index - 1 : index;
			if (i < 0 || i > 14 || (!shadow && i == 14)) return "error:dungeon_locked";
			int[] levels = shadow ? s.shadow : s.levels;
			if (levels[i] == 0) return "error:dungeon_locked";
			boolean tower = !shadow && i == 13;
			if ((tower && s.towerLevel >= 100) || (!tower && levels[i] > 10)) return "error:dungeon_done";
			if (s.timerEnd > GameServer.now()) {
				if (a.mushrooms <= 0) return "error:need_more_mushrooms";
				a.mushrooms--;
			}
			int enemy = tower ? 400 + s.towerLevel : monster(i, levels[i], shadow);
			int enemyLevel = tower ? s.towerLevel + 1 : 2 * (shadow ? enemy(i, levels[i]) + 20 : enemy(i, levels[i]));
			String fight = fight(a, enemy, enemyLevel, enemyLevel * 100);
			s.timerEnd = GameServer.now() + 3600;
			if (won(fight, a)) {
				a.silver += 10L * enemyLevel;
				fight = paid(fight, 10L * enemyLevel, 0);
				if (tower) {
					s.towerLevel++;
					levels[13] = s.towerLevel + 1;
				} else if (++levels[i] > 10) {
					if (shadow && i == 12) s.shadow[13] = s.shadow[14] = 1;
					if (!shadow) {
						if (i < 12 && s.levels[i + 1] == 0) s.levels[i + 1] = 1;
						if (i == 3 && s.levels[13] == 0) s.levels[13] = s.towerLevel + 1;
						if (i == 12 && s.levels[14] == 0) s.levels[14] = 1;
						if (s.shadow[i] == 0) s.shadow[i] = 1;
					}
				}
			}
			return fight + dungeons(server, a, s);
		}
		return null;
	}

	/** the monster number of enemy level (1-10) of dungeon i */
	private static int enemy(int i, int level)
	{
		return i * 10 + Math.min(level, 10);
	}

	/** the monster fought at enemy level (1-10) of dungeon i: shadow dungeon 13's are 600-609, the others the dungeon's own */
	private static int monster(int i, int level, boolean shadow)
	{
		return shadow && i == 13 ? 599 + Math.min(level, 10) : enemy(i, level);
	}

	/** the monster each dungeon's next fight is against (0 for a locked one and the tower; the portal's by its floor) */
	private static int[] enemies(State s, boolean shadow)
	{
		int[] levels = shadow ? s.shadow : s.levels, e = new int[levels.length];
		for (int i = 0; i < levels.length; i++) e[i] = levels[i] == 0 || (!shadow && i == 13) ? 0 : !shadow && i == 14 ? 550 + (int) s.ebene : monster(i, levels[i], shadow);
		return e;
	}

	private static String dungeons(GameServer server, GameServer.Account a, State s)
	{
		StringBuilder b = new StringBuilder();
		int[] levels = s.levels.clone();
		// the open portal's level is its floor
		if (levels[14] > 0) levels[14] = (int) s.ebene;
		b.append(row("dungeonlevel", levels)).append(row("dungeonenemy", enemies(s, false)));
		b.append(row("shadowlevel", s.shadow)).append(row("shadowenemy", enemies(s, true)));
		b.append("dungeontimer:").append(s.timerEnd).append('\n');
		b.append("portal:").append(s.portalDay).append('/').append(s.akt).append('/').append(s.ebene).append('/').append(s.portalLife).append('\n');
		b.append("towerlevel:").append(s.towerLevel).append('\n');
		return "servertime:" + GameServer.now() + "\n" + b + server.character(a);
	}

	private static String row(String key, int[] values)
	{
		StringBuilder b = new StringBuilder(key).append(':');
		for (int i = 0; i < values.length; i++) b.append(i > 0 ? "/" : "").append(values[i]);
		return b.append('\n').toString();
	}

	/** the lines of every character answer: the tower level and the copycats (the character screen shows them) */
	public static String lines(GameServer.Account a)
	{
		return tower(state(a), units(a));
	}

	/** the underworld units' levels (UnderworldArea), 0 while it is closed */
	private static int[] units(GameServer.Account a)
	{
		UnderworldArea.World w = UnderworldArea.of(a);
		return w == null ? new int[3] : w.units;
	}

	/**
	 * the tower answer: the floors cleared and the three copycats, each a 148-field block after 3 leading
	 * fields (level, attributes 4-8, damage 20-21; the block of copycat i also carries underworld unit i's
	 * upgrade level 143, attribute 145 and level 146)
	 */
	static String tower(State s, int[] units)
	{
		String[] f = new String[3 + 3 * 148];
		java.util.Arrays.fill(f, "0");
		for (int c = 0; c < 3; c++) {
			int o = 3 + c * 148;
			f[o] = "" + s.copycatLevel;
			for (int k = 0; k < 5; k++) f[o + 4 + k] = "" + (10 * s.copycatLevel + 5 * (k == c ? 1 : 0));
			f[o + 20] = "" + s.copycatLevel;
			f[o + 21] = "" + 2 * s.copycatLevel;
			for (int k = 0; k < 10; k++) {
				String[] row = s.copycatItems[c][k];
				if (!Items.isEmpty(row)) System.arraycopy(block(row), 0, f, o + 22 + 12 * k, 12);
			}
			f[o + 143] = "" + units[c];
			f[o + 145] = "" + 10 * units[c];
			f[o + 146] = "" + units[c];
		}
		return "towerlevel:" + s.towerLevel + "\ncopycats:" + String.join("/", f) + "\n";
	}

	/** an item's block in the copycats' data: its "/"-list, its price in silver and its upgrade level */
	public static String[] block(String[] row)
	{
		return (row[13] + "/" + row[7] + "/" + row[14]).split("/");
	}

	/**
	 * moves an item between a copycat (table 101-103, place 1-10 = worn slot, below 1 = the item's own) and the backpack (table 2, place 1-5;
	 * 5 = the extended backpack): a copycat's slot takes only an item that belongs there
	 */
	private static String move(GameServer server, GameServer.Account a, State s, String[] p)
	{
		int[] table = new int[2], place = new int[2];
		String[][] items = new String[2][];
		for (int i = 0; i < 2; i++) {
			table[i] = toInt(p.length > 2 * i ? new String[] { p[2 * i] } : p);
			place[i] = toInt(p.length > 2 * i + 1 ? new String[] { p[2 * i + 1] } : p);
			// a copycat's place below 1: the slot the moved item belongs to
			if (i == 1 && table[1] >= 101 && place[1] < 1 && items[0] != null) place[1] = toInt(new String[] { items[0][3] }) + 1;
			items[i] = slot(a, s, table[i], place[i], null, false);
		}
		if (items[0] == null || items[1] == null || Items.isEmpty(items[0])) return "error:no_item";
		for (int i = 0; i < 2; i++) {
			if (table[i] >= 101 && !Items.isEmpty(items[1 - i]) && !items[1 - i][3].equals("" + (place[i] - 1))) return "error:wrong_slot";
		}
		slot(a, s, table[0], place[0], items[1], true);
		slot(a, s, table[1], place[1], items[0], true);
		return server.character(a);
	}

	/** the row at a table and place (an empty row for a free slot, null for none); with put, puts row there first */
	private static String[] slot(GameServer.Account a, State s, int table, int place, String[] row, boolean put)
	{
		if (table >= 101 && table <= 103 && place >= 1 && place <= 10) {
			if (put) s.copycatItems[table - 101][place - 1] = Items.isEmpty(row) ? null : row;
			String[] r = s.copycatItems[table - 101][place - 1];
			return r == null ? Items.empty() : r;
		}
		int index = table == 2 && place >= 1 && place <= 5 ? 9 + place : table == 5 ? 14 + place : -1;
		if (index < 0 || Items.get(a, index) == null) return null;
		if (put) Items.set(a, index, row);
		return Items.get(a, index);
	}

	/**
	 * A fight of the character against monster number enemy (level enemyLevel, hit points hp), in the
	 * form GameState.parseResponse reads into FightResult (keys winnerid, fightheader, fight, fightresult):
	 * the sides hit in turn, each hit forty times the hitter's level.
	 */
	public static String fight(GameServer.Account a, int enemy, int enemyLevel, int hp)
	{
		return fight(a, a.level, a.level * 100L, null, enemy, enemyLevel, hp);
	}

	/** the fight of a (at ownLevel with ownLife hit points) against the character hero, or, when hero is null, monster number enemy; the characters show their own attributes */
	static String fight(GameServer.Account a, int ownLevel, long ownLife, GameServer.Account hero, int enemy, int enemyLevel, long hp)
	{
		return fight(a, ownLevel, ownLife, attributes(a), hero, enemy, enemyLevel, hp, hero != null ? attributes(hero) : null);
	}

	/** the same with the five values each side shows (null: ten times its level, as a monster's) */
	static String fight(GameServer.Account a, int ownLevel, long ownLife, long[] ownValues, GameServer.Account hero, int enemy, int enemyLevel, long hp, long[] enemyValues)
	{
		long[][] values = { ownValues, enemyValues };
		long[] life = { Math.max(ownLife, 1), Math.max(hp, 1) };
		long[] max = { life[0], life[1] };
		int[] level = { ownLevel, enemyLevel };
		String[] ids = { "" + a.id, hero != null ? "" + hero.id : "-" + enemy };
		GameServer.Account[] sides = { a, hero };
		StringBuilder rounds = new StringBuilder();
		int side = 0;
		while (life[0] > 0 && life[1] > 0) {
			life[1 - side] = Math.max(0, life[1 - side] - 40L * level[side]);
			rounds.append(rounds.length() > 0 ? "," : "").append(ids[side]).append(",0,").append(life[1 - side]);
			side = 1 - side;
		}
		boolean won = life[1] == 0;
		String[] h = new String[99];
		java.util.Arrays.fill(h, "0");
		h[0] = "4";
		h[3] = "" + System.nanoTime();
		for (int k = 0; k < 2; k++) {
			int o = 5 + 47 * k;
			h[o] = ids[k];
			h[o + 1] = sides[k] != null ? GameServer.encode(sides[k].name) : "Monster " + enemy;
			h[o + 2] = "" + level[k];
			h[o + 3] = "" + max[k];
			h[o + 4] = "" + max[k];
			for (int j = 0; j < 5; j++) h[o + 5 + j] = "" + (values[k] != null ? values[k][j] : 10 * level[k]);
			h[o + 10] = sides[k] != null ? "1" : "-" + enemy;
			h[o + 20] = sides[k] != null ? "" + sides[k].race : "0";
			h[o + 21] = sides[k] != null ? "" + sides[k].gender : "0";
			h[o + 22] = sides[k] != null ? "" + sides[k].klasse : "1";
		}
		String reward = (won ? "1" : "0") + "/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
		return "winnerid:" + ids[won ? 0 : 1] + "\nfightheader:" + String.join("/", h) + "\nfight:" + GameServer.encode(rounds.toString())
				+ "\nfightresult:" + reward + "\n";
	}

	/** the fight answer with what it gave in its result: silver (field 2) and honour (5) */
	static String paid(String fight, long silver, long honor)
	{
		return fight.replaceFirst("\nfightresult:(\\d)/0/0/0/0/0/", "\nfightresult:$1/0/" + silver + "/0/0/" + honor + "/");
	}

	/** a character's five attributes as its fighter block shows them: base plus bonus */
	static long[] attributes(GameServer.Account x)
	{
		int[][] at = Items.of(x).attribs;
		long[] v = new long[5];
		for (int j = 0; j < 5; j++) v[j] = at[j][0] + at[j][1];
		return v;
	}

	/** did the character win this fight answer */
	public static boolean won(String fight, GameServer.Account a)
	{
		return fight.startsWith("winnerid:" + a.id + "\n");
	}

	private static int toInt(String[] p)
	{
		try {
			return Integer.parseInt(p[0]);
		} catch (Exception e) {
			return 0;
		}
	}
}

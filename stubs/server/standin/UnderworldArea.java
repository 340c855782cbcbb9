package standin;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The stand-in's underworld: it opens once regular dungeon 10 (index 9) is done (DungeonArea). Per
 * character ten buildings with levels (1 heart, 2 gate, 3 gold pit, 4 soul extractor, 5 goblin pit,
 * 6 torture chamber, 7 gladiator trainer, 8 troll block, 9 time machine, 10 keeper), one build at a
 * time, the souls store, what the soul extractor, the gold pit and the time machine have made since
 * the last count, and the levels of the three units (goblins, trolls, keeper). Commands (all answer the
 * character data, which carries the lines below):
 *   UnderworldGather type/amount         takes up to amount of 1 gold (silver), 2 souls (up to the store's room),
 *                                        3 hourglasses from its building (errors nothing_to_gather, storage_full)
 *   UnderworldBuildStart b               pays silver and souls and starts building b (errors worker_busy,
 *                                        heart_level_too_low, need_more_resources)
 *   UnderworldBuildStop b                cancels the build and gives the price back (error not_building)
 *   UnderworldBuildFinished b/blocks     ends the build once its time has passed, or at once for one mushroom a
 *                                        10-minute block still to go (errors not_building, build_not_finished,
 *                                        need_more_mushrooms)
 *   UnderworldUpgradeUnit unit           raises unit 1-3's level for silver and souls (errors no_unit_building,
 *                                        need_more_resources)
 *   UnderworldLoadTimeMachine n          fills the time machine's hourglasses for a mushroom (errors
 *                                        no_time_machine, need_more_mushrooms)
 *   UnderworldAttack playerId            lures that hero: an underworld fight (type 16: winnerid, fightheader,
 *                                        fight, fightresult won/0/0/souls taken/0/0); a won one takes souls
 *                                        (errors no_gate, no_units, max_per_day (the gate's level a day),
 *                                        player_not_found)
 * Lines (server.character adds them once the underworld is open): underworldbuildinglevel 10 levels;
 *   underworldbuildinprogress b/end (0/0 idle); underworldbuildindex, underworldbuildstarttime,
 *   underworldbuildfinishtime; underworldsouls stored/capacity/next capacity; underworldsoulsinstore,
 *   underworldgoldinstore made/capacity; underworldglasesinstore count/capacity; underworldperhour souls/h,
 *   gold/h (silver), hourglasses a day, last count (s); underworldenemylevel; underworldbattlestoday;
 *   underworldbuildprices 10 x seconds/silver/souls; underworldupgradeprices 3 x next level/silver/souls. The
 *   unit levels come in the tower's copycats (DungeonArea.lines).
 * Rules: building b's next level n costs n x 1000 silver and n x 20 souls (the heart no souls) and takes
 * n x 60 s; a first build needs the heart at level 2 (gate, torture chamber), 3 (trainer, troll block), 4
 * (gold pit), 5 (time machine, keeper) or 1, an improvement a heart above the new level's predecessor. The
 * soul extractor makes 10 souls an hour a level (stores 100 a level), the gold pit 500 silver an hour a level
 * (stores 5000 a level), the time machine 2 hourglasses a day a level (stores 10 a level). The souls store
 * holds 200 a heart level. A unit's next level n costs n x 500 silver and n x 20 souls.
 */
public class UnderworldArea implements GameServer.Area
{
	/** the underworld of one character */
	public static class World
	{
		/** levels of buildings 1-10 (index 0-9) */
		public int[] levels = { 1, 0, 0, 1, 0, 0, 0, 0, 0, 0 };
		public int souls = 50, battlesToday, battleDay;
		/** made in the soul extractor, gold pit and time machine since the last count */
		public double soulsMade, goldMade, glassesMade;
		public long lastCount = GameServer.now();
		/** the building at work (1-10, 0 = none), its start and end (s), the price paid (silver, souls) */
		public int building;
		public long buildStart, buildEnd;
		public long[] paid = new long[2];
		/** levels of the goblins, trolls and keeper */
		public int[] units = { 1, 1, 1 };
	}

	/** the worlds by character */
	public static final Map<GameServer.Account, World> worlds = new IdentityHashMap<GameServer.Account, World>();

	/** the underworld of a, null while it is closed */
	public static synchronized World of(GameServer.Account a)
	{
		World w = worlds.get(a);
		if (w == null && DungeonArea.state(a).levels[9] > 10) {
			worlds.put(a, w = new World());
			if (a.name.equalsIgnoreCase("dorian")) {
				// the seeded Dorian's underworld: every building up, souls in store and some souls, gold and hourglasses to gather, the units raised
				w.levels = new int[] { 6, 3, 4, 4, 3, 2, 3, 3, 2, 2 };
				w.souls = 800;
				w.units = new int[] { 4, 3, 2 };
				w.soulsMade = 200;
				w.goldMade = 10000;
				w.glassesMade = 10;
			}
		}
		return w;
	}

	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		if (!cmd.startsWith("underworld") || cmd.equals("underworldgethalloffame")) return null;
		World w = of(a);
		if (w == null) return "error:underworld_closed";
		count(w);
		if (cmd.equals("underworldattack")) return attack(server, a, w, p);
		String error = act(server, a, w, cmd, p);
		return error != null ? "error:" + error : server.character(a);
	}

	private static String act(GameServer server, GameServer.Account a, World w, String cmd, String[] p)
	{
		int n = toInt(p, 0), m = toInt(p, 1);
		if (cmd.equals("underworldgather")) {
			if (n == 1) {
				long take = Math.min(m, (long) w.goldMade);
				if (take <= 0) return "nothing_to_gather";
				w.goldMade -= take;
				a.silver += take;
			} else if (n == 2) {
				int take = (int) Math.min(m, Math.min((long) w.soulsMade, soulsCap(w) - w.souls));
				if ((long) w.soulsMade <= 0) return "nothing_to_gather";
				if (take <= 0) return "storage_full";
				w.soulsMade -= take;
				w.souls += take;
			} else {
				int take = (int) Math.min(m, (long) w.glassesMade);
				if (take <= 0) return "nothing_to_gather";
				w.glassesMade -= take;
				for (GameServer.Area x : server.areas) if (x instanceof TavernArea) ((TavernArea) x).state(a).hourglasses += take;
			}
			return null;
		}
		if (cmd.equals("underworldbuildstart")) {
			if (n < 1 || n > 10) return "not_building";
			if (w.building != 0) return "worker_busy";
			int next = w.levels[n - 1] + 1;
			int need = w.levels[n - 1] > 0 ? next : n == 2 || n == 6 ? 2 : n == 7 || n == 8 ? 3 : n == 3 ? 4 : n == 9 || n == 10 ? 5 : 1;
			if (n != 1 && w.levels[0] < need) return "heart_level_too_low";
			long[] price = price(n, next);
			if (a.silver < price[1] || w.souls < price[2]) return "need_more_resources";
			a.silver -= price[1];
			w.souls -= price[2];
			w.paid = new long[] { price[1], price[2] };
			w.building = n;
			w.buildStart = GameServer.now();
			w.buildEnd = GameServer.now() + price[0];
			return null;
		}
		if (cmd.equals("underworldbuildstop")) {
			if (w.building == 0 || w.building != n) return "not_building";
			a.silver += w.paid[0];
			w.souls += (int) w.paid[1];
			w.building = 0;
			return null;
		}
		if (cmd.equals("underworldbuildfinished")) {
			if (w.building == 0 || w.building != n) return "not_building";
			// the client's countdown is in whole seconds: a free finish in the build's last second is on time
			if (GameServer.now() < w.buildEnd - 1) {
				if (m <= 0) return "build_not_finished";
				long blocks = (w.buildEnd - GameServer.now() + 599) / 600;
				if (a.mushrooms < blocks) return "need_more_mushrooms";
				a.mushrooms -= blocks;
			}
			w.levels[n - 1]++;
			w.building = 0;
			return null;
		}
		if (cmd.equals("underworldupgradeunit")) {
			if (n < 1 || n > 3 || w.levels[new int[] { 4, 7, 9 }[n - 1]] == 0) return "no_unit_building";
			long[] price = unitPrice(w, n - 1);
			if (a.silver < price[1] || w.souls < price[2]) return "need_more_resources";
			a.silver -= price[1];
			w.souls -= price[2];
			w.units[n - 1]++;
			return null;
		}
		if (cmd.equals("underworldloadtimemachine")) {
			if (w.levels[8] == 0) return "no_time_machine";
			if (a.mushrooms < 1) return "need_more_mushrooms";
			a.mushrooms--;
			w.glassesMade = 10 * w.levels[8];
			return null;
		}
		return "unknown_command";
	}

	/** lures the hero with player id p[0] into the underworld: a fight of the units (level: character level plus the unit levels) against the hero; a win takes ten souls a hero level, up to the store */
	private static String attack(GameServer server, GameServer.Account a, World w, String[] p)
	{
		if (w.levels[1] == 0) return "error:no_gate";
		if (w.levels[4] == 0 && w.levels[7] == 0 && w.levels[9] == 0) return "error:no_units";
		int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
		if (w.battleDay != day) {
			w.battleDay = day;
			w.battlesToday = 0;
		}
		if (w.battlesToday >= w.levels[1]) return "error:max_per_day";
		GameServer.Account hero = null;
		for (GameServer.Account x : server.accounts.values()) if (String.valueOf(x.id).equals(p.length > 0 ? p[0] : "") && x != a) hero = x;
		if (hero == null) return "error:player_not_found";
		int level = a.level + w.units[0] + w.units[1] + w.units[2];
		String fight = DungeonArea.fight(a, level, level * 100L, hero, 0, hero.level, hero.level * 100L);
		w.battlesToday++;
		boolean won = DungeonArea.won(fight, a);
		int souls = won ? Math.max(0, Math.min(soulsCap(w) - w.souls, 10 * hero.level)) : 0;
		w.souls += souls;
		fight = fight.replace("\nfightheader:4/", "\nfightheader:16/").replaceFirst("\nfightresult:.*\n", "\nfightresult:" + (won ? 1 : 0) + "/0/0/" + souls + "/0/0\n");
		return fight + server.character(a);
	}

	/** counts what the buildings made since the last count, up to their stores */
	private static void count(World w)
	{
		double hours = (GameServer.now() - w.lastCount) / 3600.0;
		w.soulsMade = Math.min(100.0 * w.levels[3], w.soulsMade + hours * 10 * w.levels[3]);
		w.goldMade = Math.min(5000.0 * w.levels[2], w.goldMade + hours * 500 * w.levels[2]);
		w.glassesMade = Math.min(10.0 * w.levels[8], w.glassesMade + hours / 24 * 2 * w.levels[8]);
		w.lastCount = GameServer.now();
	}

	private static int soulsCap(World w)
	{
		return 200 * w.levels[0];
	}

	/** seconds, silver, souls of building b's level n */
	private static long[] price(int b, int n)
	{
		return new long[] { 60L * n, 1000L * n, b == 1 ? 0 : 20L * n };
	}

	private static long[] unitPrice(World w, int u)
	{
		int n = w.units[u] + 1;
		return new long[] { n, 500L * n, 20L * n };
	}

	/** the underworld lines of a's character data, "" while it is closed */
	public static synchronized String lines(GameServer.Account a)
	{
		World w = of(a);
		if (w == null) return "";
		count(w);
		StringBuilder s = new StringBuilder("underworldbuildinglevel:");
		for (int i = 0; i < 10; i++) s.append(i > 0 ? "/" : "").append(w.levels[i]);
		s.append("\nunderworldbuildinprogress:").append(w.building).append('/').append(w.building == 0 ? 0 : w.buildEnd);
		s.append("\nunderworldbuildindex:").append(w.building);
		s.append("\nunderworldbuildstarttime:").append(w.building == 0 ? 0 : w.buildStart);
		s.append("\nunderworldbuildfinishtime:").append(w.building == 0 ? 0 : w.buildEnd);
		s.append("\nunderworldsouls:").append(w.souls).append('/').append(soulsCap(w)).append('/').append(200 * (w.levels[0] + 1));
		s.append("\nunderworldsoulsinstore:").append((long) w.soulsMade).append('/').append(100 * w.levels[3]);
		s.append("\nunderworldgoldinstore:").append((long) w.goldMade).append('/').append(5000 * w.levels[2]);
		s.append("\nunderworldglasesinstore:").append((long) w.glassesMade).append('/').append(10 * w.levels[8]);
		s.append("\nunderworldperhour:").append(10 * w.levels[3]).append('/').append(500 * w.levels[2]).append('/').append(2 * w.levels[8]).append('/').append(w.lastCount);
		s.append("\nunderworldenemylevel:").append(a.level);
		s.append("\nunderworldbattlestoday:").append(w.battlesToday);
		s.append("\nunderworldbuildprices:");
		for (int b = 1; b <= 10; b++) {
			long[] pr = price(b, w.levels[b - 1] + 1);
			s.append(b > 1 ? "/" : "").append(pr[0]).append('/').append(pr[1]).append('/').append(pr[2]);
		}
		s.append("\nunderworldupgradeprices:");
		for (int u = 0; u < 3; u++) {
			long[] pr = unitPrice(w, u);
			s.append(u > 0 ? "/" : "").append(pr[0]).append('/').append(pr[1]).append('/').append(pr[2]);
		}
		return s.append('\n').toString();
	}

	private static int toInt(String[] p, int i)
	{
		try {
			return Integer.parseInt(p[i]);
		} catch (Exception e) {
			return 0;
		}
	}
}

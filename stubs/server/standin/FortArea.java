package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's fortress (from level 25 on): per character twelve buildings with levels, one build
 * at a time (or the gem harvesting, building 13), the wood and stone stores, what the woodcutter (3),
 * the quarry (4) and the academy (6) have produced since the last count, the gem mine (5), three unit
 * types (soldiers from the barracks 8, mages from the mages' tower 9, archers from the archery guild 7)
 * with their queues and upgrades (smithy 11), the wall (12), the knights hall bonus and the attack
 * target. Commands (all answer the character data, which carries the fortress lines below):
 *   FortressGather type/amount            takes up to amount of 1 wood, 2 stone, 3 experience from its building
 *                                         (errors nothing_to_gather, storage_full)
 *   FortressBuildStart b                  pays silver, wood and stone and starts building b (errors worker_busy,
 *                                         fort_level_too_low, max_level, need_more_resources)
 *   FortressBuildStop b                   cancels the build and gives the price back (error not_building)
 *   FortressBuildFinished b/blocks        ends the build once its time has passed, or at once for one mushroom a
 *                                         10-minute block still to go; b 13 = gem harvesting (errors not_building,
 *                                         build_not_finished, need_more_mushrooms)
 *   FortressGemStoneSearch / ...Cancel    pays for / starts, stops and pays back the gem harvesting in the gem mine
 *                                         (errors worker_busy, no_gem_mine, need_more_resources)
 *   FortressGemStoneSearchFinish blocks   ends it as above; the gem goes to the backpack (error no_backspace_free)
 *   FortressBuildUnitStart unit/amount    pays and queues units of type 1-3 up to the building's room (errors
 *                                         no_room, need_more_resources)
 *   FortressUpgrade unit                  raises a unit type's level for wood and stone (errors blacksmith_too_low,
 *                                         need_more_resources)
 *   FortressGroupBonusUpgrade             raises the knights hall bonus up to the fortress level (errors fort_level_too_low,
 *                                         need_more_resources)
 *   FortressEnemy reroll                  the attack target (another character from level 25 on); reroll 1 picks the
 *                                         next one, for a mushroom while the last pick is younger than an hour
 *                                         (errors no_enemy, need_more_mushrooms)
 *   FortressAttack soldiers               fights the target with that many soldiers: a won fight takes a tenth of
 *                                         its wood and stone; soldiers fall on both sides (errors no_enemy, no_soldiers)
 * Lines (server.character adds them from level 25 on; a look at another player gets the first group only):
 *   fortressbuildinglevel 12 levels and the gem mine's again for the gem harvesting (13); fortresswood, fortressstone stored (a look: what
 *   a won attack takes)/capacity/next capacity; fortressunitsCount 3;
 *   units wall/unit levels 1-3; fortressOtherRank rank; fortressdefenders soldiers;
 *   own only: fortresswoodinstore, fortressstoneinstore, fortressexpinstore produced/capacity; fortressperhour
 *   wood/stone/exp per hour/last count (s); fortressbuildinprogress b/end (0/0 idle); fortressbuildindex,
 *   fortressbuildstarttime, fortressbuildfinishtime; fortressgemstoneindex 1/0, fortressgemstonestarttime,
 *   fortressgemstonefinishtime; fortressunitsQueue, fortressunitsQueueStarttime, fortressunitsQueueFinishtime (the
 *   unit in work), fortressunitsUpgrade 3 each; fortressgroupbonus; fortressEnemy id/end of the free reroll (s);
 *   fortressRanks 0/0/rank; fortressbuildprices 13 x seconds/silver/wood/stone (13 = gem harvesting); fortressunitprices 3 x the same;
 *   fortressupgradeprices 3 x next level/wood/stone; fortressknightsprice 0/0/wood/stone; fortressnextperhour
 *   wood/stone; fortressrerollcost silver (0 = a mushroom); gemstone number/image/name/text/text (a gem just found);
 *   a won or lost attack: winnerid, fightheader, fight, fightresult as the tavern's fights.
 */
public class FortArea implements GameServer.Area
{
	/** the fortress of one character */
	public static class Fort
	{
		/** levels of buildings 1-12 (index 0-11) */
		public int[] levels = { 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
		public int wood = 100, stone = 50;
		/** produced in the woodcutter, quarry and academy since the last count */
		public double woodMade, stoneMade, expMade;
		public long lastCount = GameServer.now();
		/** the building at work (13 = gem harvesting, 0 = none), its start and end (s) */
		public int building;
		public long buildStart, buildEnd;
		/** the price paid for the running build: silver, wood, stone */
		public long[] paid = new long[3];
		/** soldiers, mages, archers: present, queued, start and end of the one in work, upgrades */
		public int[] units = new int[3], queue = new int[3], upgrades = new int[3];
		public long[] queueStart = new long[3], queueEnd = new long[3];
		public int groupBonus;
		/** the experience taken from the academy */
		public long exp;
		/** the attack target (account id, 0 = none) and the end of its free reroll */
		public int enemy;
		public long enemyUntil;
		/** gems found so far, and the one just found that the next answer shows (0 = none) */
		public int gemsFound, lastGem;
	}

	/** a mushroom pays for this many seconds of a build */
	public static final int BLOCK = 600;
	public static final int MAX_LEVEL = 20;
	/** seconds, silver, wood, stone of one unit of each type */
	public static final int[][] UNIT_PRICES = { { 60, 0, 20, 10 }, { 90, 0, 30, 20 }, { 75, 0, 25, 15 } };
	/** the building of each unit type and how many units a level of it houses */
	public static final int[] UNIT_BUILDING = { 8, 9, 7 }, UNIT_ROOM = { 3, 1, 2 };
	private static final String[] GEMS = { "Ruby", "Sapphire", "Emerald", "Topaz", "Amethyst" };

	private static final List<String> COMMANDS = java.util.Arrays.asList("fortressgather", "fortressbuildstart", "fortressbuildstop", "fortressbuildfinished",
			"fortressgemstonesearch", "fortressgemstonesearchcancel", "fortressgemstonesearchfinish", "fortressbuildunitstart", "fortressupgrade",
			"fortressgroupbonusupgrade", "fortressenemy", "fortressattack");

	private static final Map<GameServer.Account, Fort> FORTS = new IdentityHashMap<GameServer.Account, Fort>();
	private static final Random random = new Random();

	/** the character's fortress, made on first use */
	public static synchronized Fort of(GameServer.Account a)
	{
		Fort f = FORTS.get(a);
		if (f == null) {
			FORTS.put(a, f = new Fort());
			if (a.name.equalsIgnoreCase("dorian")) {
				// the seeded Dorian's fortress: every building up, wood and stone in store and some to gather, soldiers, mages and archers with room for more
				f.levels = new int[] { 10, 8, 8, 8, 5, 6, 5, 6, 7, 5, 5, 6 };
				f.wood = 4000;
				f.stone = 3000;
				f.units = new int[] { 12, 4, 6 };
				f.woodMade = 800;
				f.stoneMade = 400;
				f.expMade = 300;
			}
		}
		return f;
	}

	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		if (!COMMANDS.contains(cmd)) return null;
		if (a.level < 25) return "error:level_too_low";
		Fort f = of(a);
		settle(a, f);
		String error;
		switch (cmd) {
		case "fortressgather": error = gather(a, f, num(p, 0), num(p, 1)); break;
		case "fortressbuildstart": error = build(a, f, num(p, 0)); break;
		case "fortressbuildstop": error = stop(a, f, num(p, 0)); break;
		case "fortressbuildfinished": error = finish(a, f, num(p, 0), num(p, 1)); break;
		case "fortressgemstonesearch": error = f.building != 0 ? "worker_busy" : f.levels[4] == 0 ? "no_gem_mine" : startGems(a, f); break;
		case "fortressgemstonesearchcancel": error = f.building != 13 ? "not_building" : stopGems(a, f); break;
		case "fortressgemstonesearchfinish": error = finish(a, f, 13, num(p, 0)); break;
		case "fortressbuildunitstart": error = recruit(a, f, num(p, 0) - 1, num(p, 1)); break;
		case "fortressupgrade": error = upgrade(f, num(p, 0) - 1); break;
		case "fortressgroupbonusupgrade": error = knights(f); break;
		case "fortressenemy": error = enemy(server, a, f, num(p, 0) == 1); break;
		default: return attack(server, a, f, num(p, 0));
		}
		return error != null ? "error:" + error : server.character(a);
	}

	/** counts what was produced since the last count and the units whose time has come */
	static void settle(GameServer.Account a, Fort f)
	{
		long t = GameServer.now();
		double hours = (t - f.lastCount) / 3600.0;
		f.woodMade = Math.min(madeCap(f, 0), f.woodMade + rate(f, 0) * hours);
		f.stoneMade = Math.min(madeCap(f, 1), f.stoneMade + rate(f, 1) * hours);
		f.expMade = Math.min(madeCap(f, 2), f.expMade + rate(f, 2) * hours);
		f.lastCount = t;
		for (int u = 0; u < 3; u++) {
			while (f.queue[u] > 0 && t >= f.queueEnd[u]) {
				f.queue[u]--;
				f.units[u]++;
				f.queueStart[u] = f.queueEnd[u];
				f.queueEnd[u] = f.queueStart[u] + UNIT_PRICES[u][0];
			}
			if (f.queue[u] == 0) f.queueStart[u] = f.queueEnd[u] = 0;
		}
	}

	/** per hour of wood (0), stone (1), experience (2) */
	static int rate(Fort f, int r)
	{
		return new int[] { 50, 25, 20 }[r] * f.levels[new int[] { 2, 3, 5 }[r]];
	}

	/** what the producing building of r holds */
	static int madeCap(Fort f, int r)
	{
		return new int[] { 200, 100, 100 }[r] * f.levels[new int[] { 2, 3, 5 }[r]];
	}

	/** the wood and stone store's capacity at fortress level l */
	static int storeCap(int l)
	{
		return 500 * (1 + l);
	}

	/** seconds, silver, wood, stone of the next level of building b (1-12); zeros at the top level */
	static long[] price(Fort f, int b)
	{
		int n = f.levels[b - 1] + 1;
		if (n > MAX_LEVEL) return new long[4];
		return new long[] { 300L * n, 1000L * n, (b == 1 ? 100L : 80L) * n, (b == 1 ? 50L : 40L) * n };
	}

	/** the fortress level building b needs for its next level; -1 = the four unit buildings and the wall first (smithy) */
	static int needs(Fort f, int b)
	{
		int l = f.levels[b - 1];
		if (b == 1) return 0;
		if (l > 0) return Math.min(MAX_LEVEL, l + 1);
		switch (b) {
		case 5: return 3;
		case 6: return 6;
		case 7: return 5;
		case 8: case 12: return 4;
		case 9: return 7;
		case 10: return 2;
		case 11: return f.levels[6] > 0 && f.levels[7] > 0 && f.levels[8] > 0 && f.levels[11] > 0 ? 0 : -1;
		default: return 1;
		}
	}

	private static String gather(GameServer.Account a, Fort f, int type, int amount)
	{
		if (type == 3) {
			long n = Math.min(amount, (long) f.expMade);
			if (n <= 0) return "nothing_to_gather";
			f.expMade -= n;
			f.exp += n;
			return null;
		}
		int cap = storeCap(f.levels[0]);
		double made = type == 1 ? f.woodMade : f.stoneMade;
		int stored = type == 1 ? f.wood : f.stone;
		if (stored >= cap) return "storage_full";
		int n = (int) Math.min(Math.min(amount, (long) made), cap - stored);
		if (n <= 0) return "nothing_to_gather";
		if (type == 1) { f.woodMade -= n; f.wood += n; } else { f.stoneMade -= n; f.stone += n; }
		return null;
	}

	private static String build(GameServer.Account a, Fort f, int b)
	{
		if (b < 1 || b > 12) return "bad_building";
		if (f.building != 0) return "worker_busy";
		long[] pr = price(f, b);
		if (pr[0] == 0) return "max_level";
		int need = needs(f, b);
		if (need < 0 || f.levels[0] < need) return "fort_level_too_low";
		if (a.silver < pr[1] || f.wood < pr[2] || f.stone < pr[3]) return "need_more_resources";
		a.silver -= pr[1];
		f.wood -= pr[2];
		f.stone -= pr[3];
		f.paid = new long[] { pr[1], pr[2], pr[3] };
		f.building = b;
		f.buildStart = GameServer.now();
		f.buildEnd = f.buildStart + pr[0];
		return null;
	}

	private static String stop(GameServer.Account a, Fort f, int b)
	{
		if (f.building == 0 || f.building == 13 || f.building != b) return "not_building";
		a.silver += f.paid[0];
		f.wood += f.paid[1];
		f.stone += f.paid[2];
		f.building = 0;
		f.buildStart = f.buildEnd = 0;
		return null;
	}

	private static String finish(GameServer.Account a, Fort f, int b, int blocks)
	{
		if (f.building == 0 || f.building != b) return "not_building";
		// the client's countdown is in whole seconds: a free finish in the build's last second is on time
		long left = f.buildEnd - GameServer.now() - 1;
		if (left > 0) {
			if (blocks <= 0 || blocks < (left + BLOCK - 1) / BLOCK) return "build_not_finished";
			if (a.mushrooms < blocks) return "need_more_mushrooms";
		}
		if (b == 13) {
			int gem = 1 + f.gemsFound % GEMS.length;
			String[] row = Items.item(15, gem, 0, GEMS[gem - 1], 500L * gem, 0, 1 + gem % 5, f.levels[4], 0, 0);
			if (Items.give(a, row) < 0) return "no_backspace_free";
			f.gemsFound++;
			f.lastGem = gem;
		} else {
			f.levels[b - 1]++;
		}
		if (left > 0) a.mushrooms -= blocks;
		f.building = 0;
		f.buildStart = f.buildEnd = 0;
		return null;
	}

	/** seconds of a gem harvesting */
	static long gemTime(Fort f)
	{
		return Math.max(BLOCK, 3600 - 60 * f.levels[4]);
	}

	/** silver that a gem harvesting costs */
	static long gemPrice(Fort f)
	{
		return 100L * Math.max(1, f.levels[4]);
	}

	private static String startGems(GameServer.Account a, Fort f)
	{
		if (a.silver < gemPrice(f)) return "need_more_resources";
		a.silver -= gemPrice(f);
		f.paid = new long[] { gemPrice(f), 0, 0 };
		f.building = 13;
		f.buildStart = GameServer.now();
		f.buildEnd = f.buildStart + gemTime(f);
		return null;
	}

	private static String stopGems(GameServer.Account a, Fort f)
	{
		a.silver += f.paid[0];
		f.building = 0;
		f.buildStart = f.buildEnd = 0;
		return null;
	}

	private static String recruit(GameServer.Account a, Fort f, int u, int amount)
	{
		if (u < 0 || u > 2 || amount <= 0) return "bad_unit";
		if (f.units[u] + f.queue[u] + amount > UNIT_ROOM[u] * f.levels[UNIT_BUILDING[u] - 1]) return "no_room";
		int[] pr = UNIT_PRICES[u];
		if (a.silver < (long) pr[1] * amount || f.wood < pr[2] * amount || f.stone < pr[3] * amount) return "need_more_resources";
		a.silver -= (long) pr[1] * amount;
		f.wood -= pr[2] * amount;
		f.stone -= pr[3] * amount;
		if (f.queue[u] == 0) {
			f.queueStart[u] = GameServer.now();
			f.queueEnd[u] = f.queueStart[u] + pr[0];
		}
		f.queue[u] += amount;
		return null;
	}

	/** wood and stone of a unit type's next upgrade; zeros at the top */
	static int[] upgradePrice(Fort f, int u)
	{
		int n = f.upgrades[u] + 1;
		return n > 25 ? new int[2] : new int[] { 100 * n, 50 * n };
	}

	private static String upgrade(Fort f, int u)
	{
		if (u < 0 || u > 2) return "bad_unit";
		int smithy = f.levels[10];
		if (!(smithy >= 20 && f.upgrades[u] < 25) && f.upgrades[u] >= smithy) return "blacksmith_too_low";
		int[] pr = upgradePrice(f, u);
		if (pr[0] == 0 || f.wood < pr[0] || f.stone < pr[1]) return "need_more_resources";
		f.wood -= pr[0];
		f.stone -= pr[1];
		f.upgrades[u]++;
		return null;
	}

	private static String knights(Fort f)
	{
		if (f.groupBonus >= f.levels[0]) return "fort_level_too_low";
		int wood = 100 * (f.groupBonus + 1), stone = 50 * (f.groupBonus + 1);
		if (f.wood < wood || f.stone < stone) return "need_more_resources";
		f.wood -= wood;
		f.stone -= stone;
		f.groupBonus++;
		return null;
	}

	private static String enemy(GameServer server, GameServer.Account a, Fort f, boolean reroll)
	{
		List<GameServer.Account> others = new ArrayList<GameServer.Account>();
		for (GameServer.Account b : server.accounts.values()) if (b != a && b.level >= 25) others.add(b);
		if (others.isEmpty()) return "no_enemy";
		if (f.enemy != 0 && !reroll) return null;
		if (reroll && GameServer.now() < f.enemyUntil) {
			if (a.mushrooms < 1) return "need_more_mushrooms";
			a.mushrooms--;
		}
		int at = -1;
		for (int i = 0; i < others.size(); i++) if (others.get(i).id == f.enemy) at = i;
		f.enemy = others.get((at + 1) % others.size()).id;
		f.enemyUntil = GameServer.now() + 3600;
		return null;
	}

	/** strength of one unit of type u of the character */
	static long strength(GameServer.Account a, Fort f, int u)
	{
		return a.level + f.upgrades[u] + 1;
	}

	private String attack(GameServer server, GameServer.Account a, Fort f, int soldiers)
	{
		GameServer.Account b = null;
		for (GameServer.Account x : server.accounts.values()) if (x.id == f.enemy && f.enemy != 0) b = x;
		if (b == null) return "error:no_enemy";
		if (soldiers <= 0 || soldiers > f.units[0]) return "error:no_soldiers";
		Fort g = of(b);
		settle(b, g);
		long[] power = { soldiers * strength(a, f, 0), g.units[0] * strength(b, g, 0) + (g.levels[11] > 0 ? b.level + g.levels[11] : 0) };
		long[] life = { 10 * power[0], Math.max(1, 10 * power[1]) };
		long[] max = life.clone();
		String[] ids = { String.valueOf(a.id), String.valueOf(b.id) };
		StringBuilder rounds = new StringBuilder();
		int side = 0;
		while (life[0] > 0 && life[1] > 0) {
			long damage = power[side] * (80 + random.nextInt(41)) / 100;
			life[1 - side] = Math.max(0, life[1 - side] - damage);
			rounds.append(rounds.length() > 0 ? "," : "").append(ids[side]).append(",0,").append(life[1 - side]);
			side = 1 - side;
		}
		boolean won = life[0] > 0;
		// the fallen: the share of each side's life that was lost
		int lostA = (int) Math.min(soldiers, Math.round(soldiers * (double) (max[0] - life[0]) / max[0]));
		int lostB = (int) Math.min(g.units[0], Math.round(g.units[0] * (double) (max[1] - life[1]) / max[1]));
		f.units[0] -= lostA;
		g.units[0] -= lostB;
		int wood = 0, stone = 0;
		if (won) {
			int cap = storeCap(f.levels[0]);
			wood = Math.min(g.wood / 10, Math.max(0, cap - f.wood));
			stone = Math.min(g.stone / 10, Math.max(0, cap - f.stone));
			g.wood -= wood; f.wood += wood;
			g.stone -= stone; f.stone += stone;
		}
		f.enemy = 0;
		String[] h = new String[99];
		java.util.Arrays.fill(h, "0");
		h[0] = "8";
		h[3] = "1";
		h[5] = ids[0]; h[6] = GameServer.encode(a.name); h[7] = String.valueOf(a.level); h[8] = h[9] = String.valueOf(max[0]);
		h[25] = String.valueOf(a.race); h[26] = String.valueOf(a.gender); h[27] = String.valueOf(a.klasse);
		long[] va = DungeonArea.attributes(a), vb = DungeonArea.attributes(b);
		for (int i = 0; i < 5; i++) { h[10 + i] = String.valueOf(va[i]); h[57 + i] = String.valueOf(vb[i]); }
		h[52] = ids[1]; h[53] = GameServer.encode(b.name); h[54] = String.valueOf(b.level); h[55] = h[56] = String.valueOf(max[1]);
		h[62] = ids[1];
		h[72] = String.valueOf(b.race); h[73] = String.valueOf(b.gender); h[74] = String.valueOf(b.klasse);
		// a fortress fight (type 8) shows the stone taken (21) and the wood (22)
		StringBuilder result = new StringBuilder(won ? "1" : "0");
		for (int i = 1; i < 21; i++) result.append("/0");
		result.append("/").append(stone).append("/").append(wood);
		return "winnerid:" + ids[won ? 0 : 1] + "\nfightheader:" + String.join("/", h) + "\nfight:" + GameServer.encode(rounds.toString())
				+ "\nfightresult:" + result + "\n" + server.character(a);
	}

	/** the fortress lines of a character from level 25 on (own: all of them; else what a look at it shows) */
	public static synchronized String lines(GameServer.Account a, boolean own)
	{
		if (a.level < 25) return "";
		Fort f = of(a);
		settle(a, f);
		int cap = storeCap(f.levels[0]), next = storeCap(Math.min(MAX_LEVEL, f.levels[0] + 1));
		StringBuilder s = new StringBuilder();
		s.append("fortressbuildinglevel:").append(join(f.levels)).append('/').append(f.levels[4]).append('\n');
		s.append("fortresswood:").append(own ? f.wood : f.wood / 10).append('/').append(cap).append('/').append(next).append('\n');
		s.append("fortressstone:").append(own ? f.stone : f.stone / 10).append('/').append(cap).append('/').append(next).append('\n');
		s.append("fortressunitsCount:").append(join(f.units)).append('\n');
		s.append("units:").append(f.levels[11] > 0 ? a.level + f.levels[11] : 0);
		for (int u = 0; u < 3; u++) s.append('/').append(a.level + f.upgrades[u]);
		s.append("\nfortressOtherRank:").append(a.id).append("\nfortressdefenders:").append(f.units[0]).append('\n');
		if (!own) return s.toString();
		long t = f.lastCount;
		s.append("fortresswoodinstore:").append((int) f.woodMade).append('/').append(madeCap(f, 0)).append('\n');
		s.append("fortressstoneinstore:").append((int) f.stoneMade).append('/').append(madeCap(f, 1)).append('\n');
		s.append("fortressexpinstore:").append((int) f.expMade).append('/').append(madeCap(f, 2)).append('\n');
		s.append("fortressperhour:").append(rate(f, 0)).append('/').append(rate(f, 1)).append('/').append(rate(f, 2)).append('/').append(t).append('\n');
		s.append("fortressbuildinprogress:").append(f.building).append('/').append(f.buildEnd).append('\n');
		s.append("fortressbuildindex:").append(f.building).append("\nfortressbuildstarttime:").append(f.buildStart).append("\nfortressbuildfinishtime:").append(f.buildEnd).append('\n');
		boolean gems = f.building == 13;
		s.append("fortressgemstoneindex:").append(gems ? 1 : 0).append("\nfortressgemstonestarttime:").append(gems ? f.buildStart : 0)
				.append("\nfortressgemstonefinishtime:").append(gems ? f.buildEnd : 0).append('\n');
		s.append("fortressunitsQueue:").append(join(f.queue)).append("\nfortressunitsQueueStarttime:").append(join(f.queueStart))
				.append("\nfortressunitsQueueFinishtime:").append(join(f.queueEnd)).append("\nfortressunitsUpgrade:").append(join(f.upgrades)).append('\n');
		s.append("fortressgroupbonus:").append(f.groupBonus).append("\nfortressEnemy:").append(f.enemy).append('/').append(f.enemyUntil).append('\n');
		s.append("fortressRanks:0/0/").append(a.id).append('\n');
		s.append("fortressbuildprices:");
		for (int b = 1; b <= 12; b++) {
			long[] pr = price(f, b);
			s.append(b > 1 ? "/" : "").append(pr[0]).append('/').append(pr[1]).append('/').append(pr[2]).append('/').append(pr[3]);
		}
		s.append('/').append(gemTime(f)).append('/').append(gemPrice(f)).append("/0/0");
		s.append("\nfortressunitprices:");
		for (int u = 0; u < 3; u++) s.append(u > 0 ? "/" : "").append(join(UNIT_PRICES[u]));
		s.append("\nfortressupgradeprices:");
		for (int u = 0; u < 3; u++) {
			int[] pr = upgradePrice(f, u);
			s.append(u > 0 ? "/" : "").append(a.level + f.upgrades[u] + 1).append('/').append(pr[0]).append('/').append(pr[1]);
		}
		s.append("\nfortressknightsprice:0/0/").append(f.groupBonus >= MAX_LEVEL ? 0 : 100 * (f.groupBonus + 1)).append('/').append(f.groupBonus >= MAX_LEVEL ? 0 : 50 * (f.groupBonus + 1));
		s.append("\nfortressnextperhour:").append(50 * (f.levels[2] + 1)).append('/').append(25 * (f.levels[3] + 1));
		s.append("\nfortressrerollcost:0\n");
		if (f.lastGem > 0) {
			int gem = f.lastGem;
			f.lastGem = 0;
			s.append("gemstone:").append(gem).append('/').append(GameServer.encode("res/gfx/itm/15-1/itm15-" + gem + "-1.png")).append('/').append(GEMS[gem - 1])
					.append('/').append(GameServer.encode("A " + GEMS[gem - 1].toLowerCase() + " from your gem mine.")).append("/\n");
		}
		return s.toString();
	}

	private static String join(int[] v)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.length; i++) s.append(i > 0 ? "/" : "").append(v[i]);
		return s.toString();
	}

	private static String join(long[] v)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < v.length; i++) s.append(i > 0 ? "/" : "").append(v[i]);
		return s.toString();
	}

	private static int num(String[] p, int i)
	{
		try {
			return Integer.parseInt(p[i].trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's tavern, quests, work and stable: per character the action (idle, working, on a
 * quest), the adventure energy, the three quest offers, beer, the shell game, the dice game, the
 * daily quest, the toilet and the mount. Commands and their answer keys:
 *   PlayerTavernPoll                  tavern (+ a finished quest's fight), quests, dice, character data
 *   PlayerAdventureStart n            starts offer n (1-3): energy pays its duration (errors busy, invalid_quest, need_more_energy)
 *   PlayerAdventureCancel             gives the energy back (error no_quest)
 *   PlayerAdventureSkip 1|3           ends the quest now for a mushroom (3: free while free skips last) and fights it
 *   PlayerAdventureSkipHourglass      the same for an hourglass
 *   PlayerBeerBuy                     a mushroom for 20 minutes of energy (errors beer_limit, too_healthy, need_more_mushrooms)
 *   PlayerGambleGold silver / PlayerGambleCoins n   the shell game, won or lost by chance (gamble)
 *   PlayerDiceRoll pay / PlayerDiceReroll d1..d5    the dice game (dice)
 *   PlayerDailyQuestCollect           the daily quest's experience once its target is reached; the next one starts
 *   PlayerToiletOpen / PlayerToiletFlush  the toilet (toilet)
 *   PlayerWorkStart h / PlayerWorkCancel / PlayerWorkFinish   work (work)
 *   PlayerMountBuy n                  mount 1-4 for gold (mount)
 *   PlayerFightStore                  stores the last fight, of any kind (error no_fight)
 * Keys: tavern status/end/energy/beers/beerlimit/freeskipend/mushroombetsleft; hourglasses n; questgiver level/headline/text;
 * quests 3 x (name/text/gold/exp/duration/item image/special); runningquest location/name/duration;
 * fight: winnerid, fightheader (99 fields), fight (attacker,code,life of the one hit ...), fightresult (won/0/gold/exp/0 ...);
 * work payperhour/hours/reward; gamble won/mushroombetsleft; dice roll1-5/reroll1-5 (0 = none)/symbol/amount/triesleft/freetime;
 * dailyquest type/counter/target/exp; toilet level/exp/max/full/locked/itemadded; mount type/end.
 * Times are server seconds; gold is in silver (100 a gold piece).
 */
public class TavernArea implements GameServer.Area
{
	/** one quest offer */
	public static class Quest
	{
		public String name, text;
		public int location, monster, duration;
		public long exp, gold, monsterStrength, monsterLife;
		/** the reward item (an Items row), null = none */
		public String[] item;
	}

	/** the tavern state of one character */
	public static class State
	{
		/** 0 idle, 1 working, 2 on a quest */
		public int status;
		/** end of the work or quest, server seconds */
		public long end;
		/** adventure energy in seconds (6000 = 100 minutes) */
		public int energy = 6000;
		public int beers, hourglasses = 2, mushroomBets = 10, workHours, mount;
		public long exp, workReward, freeSkipEnd, mountEnd, diceFreeTime;
		public Quest[] offers;
		public Quest running;
		public int[] diceRoll, diceReroll;
		public int diceTries = 10, dailyCounter = 0;
		/** the day (server days) the day's energy, beers, bets and dice tries belong to */
		public long day = GameServer.now() / 86400;
		/** the daily quest's experience */
		public long dailyExp;
		public int toiletLevel = 1, toiletExp = 0;
		/** the fights the player stored */
		public final java.util.List<String> storedFights = new java.util.ArrayList<String>();
	}

	public static final int BEER_LIMIT = 10, DAILY_TARGET = 3;
	/** mount prices in gold for mounts 1-4, and their days */
	public static final long[] MOUNT_PRICE = { 0, 1, 5, 10, 0 };
	public static final int[] MOUNT_MUSHROOMS = { 0, 0, 0, 1, 25 };
	public static final int[] MOUNT_DAYS = { 0, 14, 14, 14, 14 };

	private static final String[] PLACES = { "Dark forest", "Old mill", "Swamp", "Ruined tower", "Goblin cave", "Graveyard" };
	private static final String[] MONSTERS = { "Wolf", "Bandit", "Goblin", "Skeleton", "Troll", "Giant rat" };

	public static final Map<GameServer.Account, State> states = new HashMap<GameServer.Account, State>();
	/** random source; tests may replace it with a seeded one */
	public Random random = new Random();

	/** the tavern state of a, made on first use; the day's energy, beers, bets and dice tries start anew on a new day */
	public synchronized State state(GameServer.Account a)
	{
		State s = states.get(a);
		if (s == null) {
			s = new State();
			s.offers = offers(a);
			s.dailyExp = dailyExp(a);
			states.put(a, s);
		}
		if (s.day != GameServer.now() / 86400) {
			s.day = GameServer.now() / 86400;
			s.energy = 6000;
			s.beers = 0;
			s.mushroomBets = 10;
			s.diceTries = 10;
		}
		return s;
	}

	/** pay per work hour in silver */
	public static long payPerHour(GameServer.Account a)
	{
		return 100L * (a.level + 1);
	}

	/** experience needed for the next level */
	public static long expNeeded(int level)
	{
		return 400L * level;
	}

	@Override
	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		State s = state(a);
		long now = GameServer.now();
		switch (cmd) {
			case "playertavernpoll": {
				String fight = s.status == 2 && now >= s.end ? fight(a, s) : "";
				return own(server, a, s) + fight + tavern(s) + quests(s) + dice(s, s.diceReroll != null ? s.diceReroll : s.diceRoll);
			}
			case "playeradventurestart": {
				int n = num(p, 0);
				if (s.status != 0) return "error:busy";
				if (n < 1 || n > 3) return "error:invalid_quest";
				Quest q = s.offers[n - 1];
				if (q.duration > s.energy) return "error:need_more_energy";
				s.energy -= q.duration;
				s.running = q;
				s.status = 2;
				s.end = now + q.duration;
				return tavern(s) + quests(s);
			}
			case "playeradventurecancel": {
				if (s.status != 2) return "error:no_quest";
				s.energy += s.running.duration;
				s.status = 0;
				s.running = null;
				return tavern(s) + quests(s);
			}
			case "playeradventureskip": {
				if (s.status != 2) return "error:no_quest";
				boolean free = num(p, 0) == 3 && now < s.freeSkipEnd;
				if (!free && a.mushrooms < 1) return "error:need_more_mushrooms";
				if (!free) a.mushrooms--;
				// the client takes the mushroom off itself: no mushroom count in this answer
				return fight(a, s) + tavern(s) + quests(s) + "silver:" + a.silver + "\nlevel:" + a.level + "\n";
			}
			case "playeradventureskiphourglass": {
				if (s.status != 2) return "error:no_quest";
				if (s.hourglasses < 1) return "error:need_more_hourglasses";
				s.hourglasses--;
				// the client takes the hourglass off itself: no hourglass count in this answer
				return fight(a, s) + tavern(s) + quests(s) + "silver:" + a.silver + "\nlevel:" + a.level + "\n";
			}
			case "playerbeerbuy": {
				if (s.beers >= BEER_LIMIT) return "error:beer_limit";
				if (s.energy > 4800) return "error:too_healthy";
				if (a.mushrooms < 1) return "error:need_more_mushrooms";
				a.mushrooms--;
				s.beers++;
				s.energy = Math.min(6000, s.energy + 1200);
				return own(server, a, s) + tavern(s);
			}
			case "playergamblegold": {
				long bet = num(p, 0);
				if (bet <= 0 || bet > a.silver) return "error:need_more_gold";
				boolean won = random.nextBoolean();
				a.silver += won ? bet : -bet;
				return own(server, a, s) + "gamble:" + (won ? 1 : 0) + "/" + s.mushroomBets + "\n";
			}
			case "playergamblecoins": {
				long bet = num(p, 0);
				if (bet <= 0 || bet > a.mushrooms) return "error:need_more_mushrooms";
				if (s.mushroomBets < 1) return "error:no_bets_left";
				s.mushroomBets--;
				boolean won = random.nextBoolean();
				a.mushrooms += won ? bet : -bet;
				return own(server, a, s) + "gamble:" + (won ? 1 : 0) + "/" + s.mushroomBets + "\n";
			}
			case "playerdiceroll": {
				int pay = num(p, 0);
				if (s.diceTries < 1) return "error:no_tries_left";
				if (pay == 0 && now < s.diceFreeTime) return "error:not_free_yet";
				if (pay == 1 && a.mushrooms < 1) return "error:need_more_mushrooms";
				if (pay == 2 && s.hourglasses < 1) return "error:need_more_hourglasses";
				if (pay == 1) a.mushrooms--;
				if (pay == 2) s.hourglasses--;
				if (pay == 0) s.diceFreeTime = now + 600;
				s.diceTries--;
				s.diceRoll = new int[5];
				for (int i = 0; i < 5; i++) s.diceRoll[i] = 1 + random.nextInt(6);
				s.diceReroll = null;
				return own(server, a, s) + dice(s, s.diceRoll);
			}
			case "playerdicereroll": {
				if (s.diceRoll == null) return "error:no_roll";
				int[] kept = new int[5];
				boolean claim = true;
				for (int i = 0; i < 5; i++) {
					kept[i] = num(p, i);
					if (kept[i] != 0 && kept[i] != s.diceRoll[i]) return "error:invalid_dice";
					if (kept[i] == 0) claim = false;
				}
				int[] last = s.diceRoll;
				if (!claim) {
					last = new int[5];
					for (int i = 0; i < 5; i++) last[i] = kept[i] != 0 ? kept[i] : 1 + random.nextInt(6);
					s.diceReroll = last;
				}
				int[] reward = diceReward(last);
				payDice(a, s, reward);
				String answer = dice(s, last);
				s.diceRoll = null;
				s.diceReroll = null;
				return own(server, a, s) + answer;
			}
			case "playerdailyquestcollect": {
				if (s.dailyCounter < DAILY_TARGET) return "error:daily_quest_not_done";
				// the next daily quest starts at once
				s.dailyCounter = 0;
				addExp(a, s, s.dailyExp);
				s.dailyExp = dailyExp(a);
				return own(server, a, s) + daily(s) + tavern(s);
			}
			case "playertoiletopen":
				if (a.level < 5) return "toilet:" + toilet(s, true);
				return "toilet:" + toilet(s, false);
			case "playertoiletflush": {
				if (a.level < 5) return "error:toilet_locked";
				if (s.toiletExp < s.toiletLevel * 100) return "error:toilet_not_full";
				s.toiletExp = 0;
				s.toiletLevel++;
				return "toilet:" + toilet(s, false);
			}
			case "playerworkstart": {
				int hours = num(p, 0);
				if (s.status != 0) return "error:busy";
				if (hours < 1 || hours > 10) return "error:invalid_hours";
				s.status = 1;
				s.workHours = hours;
				s.end = now + hours * 3600L;
				return tavern(s) + work(a, s);
			}
			case "playerworkcancel": {
				if (s.status != 1) return "error:not_working";
				s.status = 0;
				s.workHours = 0;
				return tavern(s) + work(a, s);
			}
			case "playerworkfinish": {
				if (s.status == 1 && now >= s.end) {
					s.workReward = payPerHour(a) * s.workHours;
					a.silver += s.workReward;
					s.status = 0;
				}
				String answer = own(server, a, s) + tavern(s) + work(a, s);
				s.workReward = 0;
				return answer;
			}
			case "playermountbuy": {
				int n = num(p, 0);
				if (n < 1 || n > 4) return "error:invalid_mount";
				long price = MOUNT_PRICE[n] * 100L;
				if (a.silver < price) return "error:need_more_gold";
				if (a.mushrooms < MOUNT_MUSHROOMS[n]) return "error:need_more_mushrooms";
				a.silver -= price;
				a.mushrooms -= MOUNT_MUSHROOMS[n];
				s.mountEnd = (s.mount == n && s.mountEnd > now ? s.mountEnd : now) + MOUNT_DAYS[n] * 86400L;
				s.mount = n;
				return own(server, a, s) + mount(s);
			}
			case "playerfightstore":
				if (a.lastFight.isEmpty()) return "error:no_fight";
				s.storedFights.add(a.lastFight);
				return "success:\n";
			case "playermountpoll":
				return own(server, a, s) + mount(s);
		}
		return null;
	}

	/** the own character's answer lines, with the experience and the mount that this area keeps */
	private static String own(GameServer server, GameServer.Account a, State s)
	{
		return server.character(a) + sheet(a);
	}

	/** the character's experience, mount and hourglass lines (xp, mount, hourglasses) as this area keeps them; a new character's before the area knows it */
	public static String sheet(GameServer.Account a)
	{
		State s = states.containsKey(a) ? states.get(a) : new State();
		return "xp:" + s.exp + "/" + expNeeded(a.level) + "\n" + mount(s) + "hourglasses:" + s.hourglasses + "\n";
	}

	/** the three new quest offers for a character of a's level, at three different places */
	private Quest[] offers(GameServer.Account a)
	{
		Quest[] q = new Quest[3];
		for (int i = 0; i < 3; i++) {
			Quest x = new Quest();
			do x.location = 1 + random.nextInt(PLACES.length); while (i > 0 && q[0].location == x.location || i > 1 && q[1].location == x.location);
			x.monster = 1 + random.nextInt(MONSTERS.length);
			x.duration = 300 * (1 + random.nextInt(4));
			x.name = PLACES[x.location - 1];
			x.text = "Drive the " + MONSTERS[x.monster - 1].toLowerCase() + " out of the " + x.name.toLowerCase() + ".";
			x.exp = (long) x.duration / 60 * 5 * a.level;
			x.gold = (long) x.duration / 60 * 20 * (a.level + 1);
			long[] own = values(a);
			x.monsterStrength = Math.max(5, own[0] * (70 + random.nextInt(31)) / 100);
			x.monsterLife = Math.max(5, own[1] * (70 + random.nextInt(31)) / 100);
			if (random.nextInt(3) == 0) {
				int category = 1 + random.nextInt(10);
				x.item = Items.item(category, 1 + random.nextInt(5), category <= 2 ? a.klasse : 0, "Loot of the " + x.name.toLowerCase(), 50L * a.level, 0,
						1 + random.nextInt(5), 1 + a.level / 2, 2 * a.level, 3 * a.level);
			}
			q[i] = x;
		}
		return q;
	}

	/** fights the running quest's monster: rounds computed from both sides' values; a win pays gold and experience; the quest ends */
	private String fight(GameServer.Account a, State s)
	{
		Quest q = s.running;
		int level = a.level;
		long[] own = values(a);
		long[] strength = { own[0], q.monsterStrength };
		long[] life = { 2 * own[1] * (level + 1), 2 * q.monsterLife * (level + 1) };
		long[] max = life.clone();
		String[] ids = { String.valueOf(a.id), String.valueOf(-q.monster) };
		StringBuilder rounds = new StringBuilder();
		int side = 0;
		while (life[0] > 0 && life[1] > 0) {
			int code = 0;
			long damage = strength[side] * (level + 1) / 4 * (80 + random.nextInt(41)) / 100;
			int roll = random.nextInt(10);
			if (roll == 0) { code = 4; damage = 0; }
			else if (roll == 1) { code = 1; damage *= 2; }
			life[1 - side] = Math.max(0, life[1 - side] - damage);
			rounds.append(rounds.length() > 0 ? "," : "").append(ids[side]).append(',').append(code).append(',').append(life[1 - side]);
			side = 1 - side;
		}
		boolean won = life[0] > 0;
		long exp = won ? q.exp : 0, gold = won ? q.gold : 0;
		if (won) {
			a.silver += gold;
			addExp(a, s, exp);
			s.dailyCounter = Math.min(DAILY_TARGET, s.dailyCounter + 1);
			s.toiletExp = Math.min(s.toiletLevel * 100, s.toiletExp + 10);
			// a full backpack loses the item (the client warned before the quest started)
			if (q.item != null) Items.give(a, q.item.clone());
		}
		String[] h = new String[99];
		java.util.Arrays.fill(h, "0");
		h[0] = "1";
		h[3] = String.valueOf(q.location);
		h[5] = ids[0]; h[6] = GameServer.encode(a.name); h[7] = String.valueOf(level); h[8] = h[9] = String.valueOf(max[0]);
		int[][] attribs = Items.of(a).attribs;
		for (int i = 0; i < 5; i++) h[10 + i] = String.valueOf(attribs[i][0] + attribs[i][1]);
		String[] faces = a.faces == null ? new String[0] : a.faces.split(",");
		for (int i = 0; i < 9 && i < faces.length; i++) h[15 + i] = faces[i];
		h[25] = String.valueOf(a.race); h[26] = String.valueOf(a.gender); h[27] = String.valueOf(a.klasse);
		h[52] = ids[1]; h[53] = MONSTERS[q.monster - 1]; h[54] = String.valueOf(level); h[55] = h[56] = String.valueOf(max[1]);
		h[57] = String.valueOf(q.monsterStrength); h[60] = String.valueOf(q.monsterLife);
		h[62] = ids[1];
		h[72] = "1"; h[73] = "1"; h[74] = "1";
		StringBuilder result = new StringBuilder((won ? "1" : "0") + "/0/" + gold + "/" + exp + "/0/0/0/0/0/");
		// 9-20: the reward item's block
		result.append(won && q.item != null ? String.join("/", DungeonArea.block(q.item)) : "0/0/0/0/0/0/0/0/0/0/0/0");
		result.append("/0/0");
		s.status = 0;
		s.running = null;
		s.offers = offers(a);
		return "winnerid:" + ids[won ? 0 : 1] + "\nfightheader:" + String.join("/", h) + "\nfight:" + GameServer.encode(rounds.toString())
				+ "\nfightresult:" + result + "\nxp:" + s.exp + "/" + expNeeded(a.level) + "\n" + Items.lines(a, true);
	}

	/** the character's attack value (main attribute of its class) and constitution, base plus bonus */
	public static long[] values(GameServer.Account a)
	{
		int[][] at = Items.of(a).attribs;
		int main = a.klasse == 2 || a.klasse == 5 ? 2 : a.klasse == 3 || a.klasse == 4 ? 1 : 0;
		return new long[] { at[main][0] + at[main][1], at[3][0] + at[3][1] };
	}

	/** the daily quest's experience for a's level */
	public static long dailyExp(GameServer.Account a)
	{
		return 100L * a.level;
	}

	static void addExp(GameServer.Account a, State s, long exp)
	{
		s.exp += exp;
		while (s.exp >= expNeeded(a.level)) {
			s.exp -= expNeeded(a.level);
			a.level++;
		}
	}

	private static String tavern(State s)
	{
		String line = "tavern:" + s.status + "/" + s.end + "/" + s.energy + "/" + s.beers + "/" + BEER_LIMIT + "/" + s.freeSkipEnd + "/" + s.mushroomBets + "\n";
		if (s.running != null) line += "runningquest:" + s.running.location + "/" + GameServer.encode(s.running.name) + "/" + s.running.duration + "\n";
		return line + daily(s);
	}

	private static String daily(State s)
	{
		return "dailyquest:1/" + s.dailyCounter + "/" + DAILY_TARGET + "/" + s.dailyExp + "\n";
	}

	private static String quests(State s)
	{
		StringBuilder b = new StringBuilder("questgiver:1/" + GameServer.encode("The quest giver") + "/" + GameServer.encode("Adventurer, I have work for you.") + "\nquests:");
		for (int i = 0; i < 3; i++) {
			Quest q = s.offers[i];
			b.append(i > 0 ? "/" : "").append(GameServer.encode(q.name)).append('/').append(GameServer.encode(q.text)).append('/').append(q.gold)
					.append('/').append(q.exp).append('/').append(q.duration).append('/').append(q.item == null ? "" : GameServer.encode(q.item[16])).append("/0");
		}
		b.append('\n');
		for (int i = 0; i < 3; i++) {
			if (s.offers[i].item == null) continue;
			b.append("questitem").append(i).append(':');
			for (int k = 0; k < 17; k++) b.append(k > 0 ? "/" : "").append(GameServer.encode(s.offers[i].item[k]));
			b.append('\n');
		}
		return b.toString();
	}

	private static String work(GameServer.Account a, State s)
	{
		return "work:" + payPerHour(a) + "/" + s.workHours + "/" + s.workReward + "\n";
	}

	private static String dice(State s, int[] last)
	{
		int[] reward = last == null ? new int[] { -1, 0 } : diceReward(last);
		StringBuilder b = new StringBuilder("dice:");
		for (int i = 0; i < 5; i++) b.append(s.diceRoll == null ? 0 : s.diceRoll[i]).append('/');
		for (int i = 0; i < 5; i++) b.append(s.diceReroll == null ? 0 : s.diceReroll[i]).append('/');
		return b.append(reward[0]).append('/').append(reward[1]).append('/').append(s.diceTries).append('/').append(s.diceFreeTime).append('\n').toString();
	}

	/** the reward of five faces: the face seen most often (1 gold ... 6 hourglass) as symbol 0-5, amount by its count; -1 below three equal faces */
	public static int[] diceReward(int[] faces)
	{
		int[] count = new int[7];
		for (int f : faces) count[f]++;
		int best = 1;
		for (int f = 2; f <= 6; f++) if (count[f] >= count[best]) best = f;
		if (count[best] < 3) return new int[] { -1, 0 };
		return new int[] { best - 1, best == 6 ? count[best] - 1 : count[best] * count[best] * 10 };
	}

	/** pays a dice prize where the client shows it: gold, the fortress's stone and wood, the underworld's souls (once open), the smith's arcane, hourglasses */
	private static void payDice(GameServer.Account a, State s, int[] reward)
	{
		if (reward[0] == 0) a.silver += reward[1] * 100L;
		else if (reward[0] == 1) FortArea.of(a).stone += reward[1];
		else if (reward[0] == 2) FortArea.of(a).wood += reward[1];
		else if (reward[0] == 3 && UnderworldArea.of(a) != null) UnderworldArea.of(a).souls += reward[1];
		else if (reward[0] == 4) ShopArea.of(a).arcane += reward[1];
		else if (reward[0] == 5) s.hourglasses += reward[1];
	}

	private static String toilet(State s, boolean locked)
	{
		return s.toiletLevel + "/" + s.toiletExp + "/" + s.toiletLevel * 100 + "/" + (s.toiletExp >= s.toiletLevel * 100 ? 1 : 0) + "/" + (locked ? 1 : 0) + "/-1\n";
	}

	private static String mount(State s)
	{
		return "mount:" + s.mount + "/" + s.mountEnd + "/0\n";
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

package standin;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's fortune wheel, idle game, daily login calendar and subscription offers. Commands
 * and their answer keys:
 *   wheeloffortune kind        one turn of the wheel (turns a day: TURNS): kind 2 the free turn of the day, 0 for
 *                              10 promo coins, 3 free while a subscription runs, 1 for a mushroom; the prize is
 *                              given (wheelresult field/amount; field 5 an amulet in the backpack, amount its
 *                              slot - 9) (errors no_turns_left, no_free_turn,
 *                              need_more_promo_coins, no_subscription, need_more_mushrooms)
 *   BuyProfiPackage n          subscription offer n (1-3) for OFFER_PRICE mushrooms, OFFER_DAYS days
 *                              (errors already_bought, need_more_mushrooms)
 *   PlayerOpenCalender         opens today's calendar door: the next day's reward is given (calendarreward type/amount)
 *   IdleIncrease i/n           buys n (1, 10, 25, 100; -1 = as many as the money pays) of idle item i (1-10)
 *                              (errors idle_locked, need_more_money, maximum_level_reached)
 *   IdlePrestige 0             sacrifices money and items for the pending runes (error no_runes)
 *   IdleMercantBuy i/type/price  merchant offer i (1-3) for its mushrooms while the merchant is open
 *                              (errors merchant_closed, offer_changed, need_more_mushrooms)
 * Keys that come with every own-character answer (keys(a), from GameServer.character):
 *   wheel promo coins/turns today/next free turn (0 = now)/turns a day; wheelversion; subscription
 *   end/end1/end2/end3; calendar door closed 1|0/days collected/20 x (type/value); idlegame (from level
 *   IDLE_LEVEL): the 118 fields of the client's TimerState (see idle()).
 * Times are server seconds, days UTC days; gold is in silver (100 a gold piece).
 */
public class ExtrasArea implements GameServer.Area
{
	/** the extras of one character */
	public static class State
	{
		/** wheel: promo coins, turns taken on turnDay, the day the free turn was taken (-1 never) */
		public long promoCoins = 10;
		public int turns;
		public long turnDay = -1, freeDay = -1;
		/** the last prize: wheel field and amount */
		public int prizeField = -1;
		public long prizeAmount;
		/** subscription offer ends (server s, 0 = never bought) */
		public long[] offerEnd = new long[3];
		/** calendar: days collected (0-20) and the day the last door was opened (-1 never) */
		public int calendarDays;
		public long calendarDay = -1;
		/** the last calendar reward: type and amount */
		public long[] calendarReward;
		/** idle game: null until opened */
		public Idle idle;
	}

	/** the idle game of one character */
	public static class Idle
	{
		public double money = 100, runes, earned;
		public long[] amounts = new long[10], runStart = new long[10], runEnd = new long[10];
		/** merchant boosts bought: speed (runs take half the time), money (runs pay double) */
		public boolean[] speedBoost = new boolean[10], moneyBoost = new boolean[10];
		/** the start of the merchant's cycle */
		public long merchantEpoch;
	}

	public static final int TURNS = 4, PROMO_PRICE = 10, IDLE_LEVEL = 10;
	public static final long[] OFFER_PRICE = { 50, 100, 250 };
	public static final int[] OFFER_DAYS = { 30, 30, 90 };
	/** idle items: price of the first one, money of one run of one, run seconds */
	public static final double[] IDLE_PRICE = { 10, 80, 640, 5120, 40960, 327680, 2621440, 20971520, 167772160, 1342177280 };
	public static final double[] IDLE_INCOME = { 2, 15, 110, 800, 6000, 45000, 330000, 2400000, 18000000, 130000000 };
	public static final long[] IDLE_SECONDS = { 60, 120, 240, 480, 960, 1920, 3840, 7680, 15360, 30720 };
	public static final double IDLE_GROWTH = 1.15;
	public static final long IDLE_MAX = 10000, MERCHANT_CYCLE = 4 * 3600, MERCHANT_OPEN = 3600;
	/** the calendar's 20 days: type (1 gold, 2 mushroom, 3 experience, 4 wood, 5 stone) and size 1-3 */
	private static final int[][] CALENDAR = { { 3, 1 }, { 1, 1 }, { 2, 1 }, { 3, 2 }, { 1, 2 }, { 4, 1 }, { 5, 1 }, { 2, 1 }, { 3, 3 }, { 1, 3 },
			{ 4, 2 }, { 5, 2 }, { 3, 1 }, { 1, 1 }, { 2, 2 }, { 4, 3 }, { 5, 3 }, { 3, 3 }, { 1, 3 }, { 2, 3 } };

	public static final Map<GameServer.Account, State> STATES = new IdentityHashMap<GameServer.Account, State>();
	/** random source of the wheel; tests may replace it with a seeded one */
	public static Random random = new Random();

	/** the extras of a, made on first use */
	public static synchronized State state(GameServer.Account a)
	{
		State s = STATES.get(a);
		if (s == null) {
			s = new State();
			STATES.put(a, s);
		}
		if (s.idle == null && a.level >= IDLE_LEVEL) {
			s.idle = new Idle();
			s.idle.amounts[0] = 1;
			s.idle.merchantEpoch = GameServer.now();
			s.idle.runStart[0] = GameServer.now();
			s.idle.runEnd[0] = GameServer.now() + IDLE_SECONDS[0];
		}
		return s;
	}

	@Override
	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		State s = state(a);
		switch (cmd) {
			case "wheeloffortune": {
				String error = turn(server, a, s, num(p, 0));
				return error != null ? "error:" + error : "wheelresult:" + s.prizeField + "/" + s.prizeAmount + "\n" + server.character(a);
			}
			case "buyprofipackage": {
				int n = num(p, 0) - 1;
				if (n < 0 || n > 2) return "error:invalid_offer";
				if (s.offerEnd[n] > GameServer.now()) return "error:already_bought";
				if (a.mushrooms < OFFER_PRICE[n]) return "error:need_more_mushrooms";
				a.mushrooms -= OFFER_PRICE[n];
				s.offerEnd[n] = GameServer.now() + OFFER_DAYS[n] * 86400L;
				return server.character(a);
			}
			case "playeropencalender": {
				String reward = "";
				if (s.calendarDay != day()) {
					if (s.calendarDays >= CALENDAR.length) s.calendarDays = 0;
					int[] door = door(a, s.calendarDays);
					s.calendarDays++;
					s.calendarDay = day();
					s.calendarReward = new long[] { door[0], give(server, a, door[0], calendarAmount(a, door)) };
					reward = "calendarreward:" + s.calendarReward[0] + "/" + s.calendarReward[1] + "\n";
				}
				return reward + server.character(a);
			}
			case "idleincrease":
			case "idleprestige":
			case "idlemercantbuy": {
				if (s.idle == null) return "error:idle_locked";
				advance(s.idle);
				String error = cmd.equals("idleincrease") ? increase(s.idle, num(p, 0) - 1, num(p, 1))
						: cmd.equals("idleprestige") ? prestige(s.idle) : merchantBuy(a, s.idle, num(p, 0) - 1, num(p, 1), num(p, 2));
				return error != null ? "error:" + error : server.character(a);
			}
		}
		return null;
	}

	/** the answer keys of a's extras, sent with every own-character answer */
	public static synchronized String keys(GameServer.Account a)
	{
		State s = state(a);
		long end = Math.max(s.offerEnd[0], Math.max(s.offerEnd[1], s.offerEnd[2]));
		StringBuilder k = new StringBuilder();
		k.append("wheel:").append(s.promoCoins).append('/').append(s.turnDay == day() ? s.turns : 0).append('/').append(s.freeDay == day() ? (day() + 1) * 86400L : 0).append('/').append(TURNS).append('\n');
		k.append("wheelversion:0\n");
		k.append("subscription:").append(end).append('/').append(s.offerEnd[0]).append('/').append(s.offerEnd[1]).append('/').append(s.offerEnd[2]).append('\n');
		k.append("calendar:").append(s.calendarDay == day() ? 0 : 1).append('/').append(s.calendarDays);
		for (int i = 0; i < CALENDAR.length; i++) {
			int[] door = door(a, i);
			k.append('/').append(door[0]).append('/').append(door[1]);
		}
		k.append('\n');
		if (s.idle != null) {
			advance(s.idle);
			k.append("idlegame:").append(idle(s.idle)).append('\n');
		}
		return k.toString();
	}

	/** one turn of the wheel of the given kind; null, or the error */
	private static String turn(GameServer server, GameServer.Account a, State s, int kind)
	{
		long today = day();
		if (s.turnDay != today) {
			s.turnDay = today;
			s.turns = 0;
		}
		if (s.turns >= TURNS) return "no_turns_left";
		boolean subscription = Math.max(s.offerEnd[0], Math.max(s.offerEnd[1], s.offerEnd[2])) > GameServer.now();
		if (kind == 2) {
			if (s.freeDay == today) return "no_free_turn";
			s.freeDay = today;
		} else if (kind == 0) {
			if (s.promoCoins < PROMO_PRICE) return "need_more_promo_coins";
			s.promoCoins -= PROMO_PRICE;
		} else if (kind == 3) {
			if (!subscription) return "no_subscription";
		} else if (kind == 1) {
			if (a.mushrooms < 1) return "need_more_mushrooms";
			a.mushrooms--;
		} else {
			return "invalid_turn";
		}
		s.turns++;
		s.prizeField = random.nextInt(10);
		int slot = Items.freeBackpackSlot(a);
		// the surprise is an item in backpack slot 10-14 (amount: the slot - 9); with none free the wheel turns on
		if (s.prizeField == 5 && (slot < 10 || slot > 14)) s.prizeField = 6;
		long level = a.level;
		long[] amount = { 1, 10 * level, 100 * level, 5 * level, 500 * level, slot - 9, 50 * level, 25 * level, 25 * level, 100 * level };
		int[] type = { 2, 4, 3, 5, 1, 0, 4, 3, 5, 1 };
		s.prizeAmount = amount[s.prizeField];
		if (s.prizeField == 5) Items.set(a, slot, Items.item(8, 1 + random.nextInt(5), 0, "Lucky amulet", 100 * level, 0, 5, 1 + a.level / 5, 0, 0));
		give(server, a, type[s.prizeField], type[s.prizeField] == 1 ? s.prizeAmount / 100 : s.prizeAmount);
		return null;
	}

	/** gives amount of resource type (1 gold pieces, 2 mushrooms, 3 experience, 4 wood, 5 stone); returns amount */
	private static long give(GameServer server, GameServer.Account a, int type, long amount)
	{
		if (type == 1) a.silver += 100 * amount;
		if (type == 2) a.mushrooms += amount;
		if (type == 3) {
			for (GameServer.Area x : server.areas) if (x instanceof TavernArea) TavernArea.addExp(a, ((TavernArea) x).state(a), amount);
		}
		if (type == 4) FortArea.of(a).wood += amount;
		if (type == 5) FortArea.of(a).stone += amount;
		return amount;
	}

	/** calendar day i of a: wood and stone become gold of size 1 below level 25, as the client shows them */
	private static int[] door(GameServer.Account a, int i)
	{
		int[] d = CALENDAR[i];
		return (d[0] == 4 || d[0] == 5) && a.level < 25 ? new int[] { 1, 1 } : d;
	}

	/** the amount a calendar door of that type and size gives */
	private static long calendarAmount(GameServer.Account a, int[] door)
	{
		long[] perLevel = { 0, 10, 0, 50, 20, 5 };
		return door[0] == 2 ? door[1] : perLevel[door[0]] * door[1] * a.level;
	}

	/** adds the money of the runs that have ended and starts the next ones */
	static void advance(Idle g)
	{
		long now = GameServer.now();
		for (int i = 0; i < 10; i++) {
			if (g.amounts[i] == 0) continue;
			long length = runLength(g, i);
			if (now < g.runEnd[i]) continue;
			long runs = 1 + (now - g.runEnd[i]) / length;
			double money = runs * runMoney(g, i);
			g.money += money;
			g.earned += money;
			g.runStart[i] = g.runEnd[i] + (runs - 1) * length;
			g.runEnd[i] = g.runStart[i] + length;
		}
	}

	static long runLength(Idle g, int i)
	{
		return g.speedBoost[i] ? IDLE_SECONDS[i] / 2 : IDLE_SECONDS[i];
	}

	static double runMoney(Idle g, int i)
	{
		return IDLE_INCOME[i] * g.amounts[i] * (1 + g.runes / 10) * (g.moneyBoost[i] ? 2 : 1);
	}

	/** the price of n more of item i (n < 0: as many as the money pays, at least one); 0 = none can be had */
	static double price(Idle g, int i, long n)
	{
		if (n < 0) n = Math.max(1, affordable(g, i));
		if (g.amounts[i] + n > IDLE_MAX) return 0;
		return IDLE_PRICE[i] * Math.pow(IDLE_GROWTH, g.amounts[i]) * (Math.pow(IDLE_GROWTH, n) - 1) / (IDLE_GROWTH - 1);
	}

	/** how many of item i the money pays */
	static long affordable(Idle g, int i)
	{
		long n = 0;
		while (g.amounts[i] + n < IDLE_MAX && price(g, i, n + 1) <= g.money) n++;
		return n;
	}

	private static String increase(Idle g, int i, int n)
	{
		if (i < 0 || i > 9 || (n != 1 && n != 10 && n != 25 && n != 100 && n != -1)) return "invalid_item";
		long count = n < 0 ? affordable(g, i) : n;
		double price = price(g, i, count);
		if (count == 0 || price <= 0) return g.amounts[i] >= IDLE_MAX ? "maximum_level_reached" : "need_more_money";
		if (price > g.money) return "need_more_money";
		g.money -= price;
		if (g.amounts[i] == 0) {
			g.runStart[i] = GameServer.now();
			g.runEnd[i] = GameServer.now() + runLength(g, i);
		}
		g.amounts[i] += count;
		return null;
	}

	/** runes the money earned since the last sacrifice gives */
	static double pendingRunes(Idle g)
	{
		return Math.floor(Math.sqrt(g.earned / 1000));
	}

	private static String prestige(Idle g)
	{
		double runes = pendingRunes(g);
		if (runes <= 0) return "no_runes";
		g.runes += runes;
		g.earned = 0;
		g.money = 100;
		g.amounts = new long[10];
		g.amounts[0] = 1;
		g.runStart[0] = GameServer.now();
		g.runEnd[0] = GameServer.now() + runLength(g, 0);
		return null;
	}

	/** the merchant's window: [opens, closes] of the current or, when closed, [next opening, last closing] */
	static long[] merchant(Idle g)
	{
		long now = GameServer.now();
		long cycle = (now - g.merchantEpoch) / MERCHANT_CYCLE, start = g.merchantEpoch + cycle * MERCHANT_CYCLE;
		return now < start + MERCHANT_OPEN ? new long[] { start, start + MERCHANT_OPEN } : new long[] { start + MERCHANT_CYCLE, start + MERCHANT_OPEN };
	}

	/** the three offers of the merchant's current cycle: a speed boost (1-10), a money boost (11-20), a time skip (21-23) */
	static int[] offers(Idle g)
	{
		int cycle = (int) ((GameServer.now() - g.merchantEpoch) / MERCHANT_CYCLE);
		return new int[] { 1 + cycle % 10, 11 + (cycle + 3) % 10, 21 + cycle % 3 };
	}

	/** mushrooms an offer costs */
	static long offerPrice(int type)
	{
		return type >= 21 ? 10 * (type - 20) : 5;
	}

	private static String merchantBuy(GameServer.Account a, Idle g, int i, int type, int price)
	{
		long[] window = merchant(g);
		if (!(window[1] > GameServer.now())) return "merchant_closed";
		if (i < 0 || i > 2) return "invalid_offer";
		int offer = offers(g)[i];
		if (offer != type || offerPrice(offer) != price) return "offer_changed";
		if (a.mushrooms < price) return "need_more_mushrooms";
		a.mushrooms -= price;
		if (offer <= 10) g.speedBoost[offer - 1] = true;
		else if (offer <= 20) g.moneyBoost[offer - 11] = true;
		else {
			// a time skip pays the runs of 24 hours, 3 days or 7 days at once
			long seconds = new long[] { 86400, 3 * 86400, 7 * 86400 }[offer - 21];
			for (int k = 0; k < 10; k++) {
				if (g.amounts[k] == 0) continue;
				double money = seconds / runLength(g, k) * runMoney(g, k);
				g.money += money;
				g.earned += money;
			}
		}
		return null;
	}

	/** the idle game as the client's TimerState reads it: 118 "/"-separated fields */
	static String idle(Idle g)
	{
		StringBuilder f = new StringBuilder("1/" + GameServer.now() + "/0");
		for (int i = 0; i < 10; i++) f.append('/').append(g.amounts[i]);
		for (int i = 0; i < 10; i++) f.append('/').append(g.amounts[i] == 0 ? 0 : runMoney(g, i));
		for (int i = 0; i < 10; i++) f.append('/').append(g.runStart[i]);
		for (int i = 0; i < 10; i++) f.append('/').append(g.runEnd[i]);
		for (int i = 0; i < 10; i++) f.append('/').append(g.speedBoost[i] ? 1 : 0);
		for (int i = 0; i < 10; i++) f.append('/').append(g.moneyBoost[i] ? 1 : 0);
		long[] window = merchant(g);
		f.append('/').append(window[0]).append('/').append(window[1]);
		int[] offers = offers(g);
		for (int o : offers) f.append('/').append(o);
		for (int o : offers) f.append('/').append(offerPrice(o));
		// the optional block: [1] money, [4] runes, [5] pending runes; the others are not read
		f.append("/0/").append(g.money).append("/0/0/").append(g.runes).append('/').append(pendingRunes(g));
		f.append("/0");
		long[] levels = { 1, 10, 25, 100 };
		for (long n : levels) for (int i = 0; i < 10; i++) f.append('/').append(price(g, i, n));
		return f.toString();
	}

	private static long day()
	{
		return GameServer.now() / 86400L;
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

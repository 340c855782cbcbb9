package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's pets: per character the levels of the 100 pet slots (20 per element, elements in the
 * order shadow, light, earth, fire, water, as the witch's fruits), the fruits eaten today, the pets found
 * per element (the pet dungeon's progress), the pet dungeon cooldown and the pet fights of the day.
 *
 * Commands and their answer keys:
 *   PlayerPets                        the pets keys (below) and the character
 *   PlayerPetDetail slot              petdetail:slot/level/element/class/5 attributes/5 bonuses/damage min/max,
 *                                     the pets keys (error pet_not_found)
 *   playerpetfeed slot+1/n            feeds one fruit of the pet's element to it: level + 1 (n, the client's
 *                                     total of all fruits, is not used); errors pet_not_found, no_fruits,
 *                                     fed_enough (3 a day), max_level
 *   PlayerPetDungeonBattle el/slot    the pet in slot fights the next pet of element el (a fight as the
 *                                     dungeons', of type 13), a win finds it (level 1); errors pet_not_found,
 *                                     dungeon_done, need_more_mushrooms
 *   PlayerPetBattle el                the pets of element el (their level total) fight the opponent's pets
 *                                     of its element (type 14), each side led by its highest pet, which names it
 *                                     and gives its level; once a day per element; errors already_fought, no_pets,
 *                                     need_more_mushrooms
 * Pets keys: pets (100 levels, 0 = not owned), petsfed (100), petsfound (5), petsdungeonlevel (5),
 * petspvp (5, 1 = fought today), petsinfo:opponent's element/highest level/dungeon cooldown end s,
 * petstable: key/value pairs (nextpvpfreefight, petcount, petcountColor<element>, petlevelColor<element>,
 * pvpenemyid, pvpenemypetcount, pvpenemyleveltotal), fruits (5, ShopArea's fruit store).
 *
 * Rules: a new character owns the first two pets of each element (levels 10 and 3). The pet dungeon
 * enemy of element el is pet 800 + el * 20 + found, at level 5 x found; a fight starts a cooldown of an
 * hour and a fight during it costs a mushroom. The pet fight opponent is the next character by id; its
 * element is its id modulo 5. A pet fight outside the free time costs a mushroom and starts an hour
 * until the next free one. The day's counts (fruits eaten, pet fights) start anew each day.
 * The character sheet (CharacterArea.sheet) carries petbonus: the pets' bonus % by element (see bonus).
 */
public class PetArea implements GameServer.Area
{
	public static final String[] ELEMENTS = { "shadow", "light", "earth", "fire", "water" };
	public static final int MAX_LEVEL = 200, FEED_PER_DAY = 3;

	/** the pets of one character */
	public static class State
	{
		public final int[] levels = new int[100], fed = new int[100], found = new int[5];
		public final boolean[] fought = new boolean[5];
		/** day of year of the day's counts; end of the pet dungeon cooldown and of the pet fight's paid time (server s) */
		public int day;
		public long dungeonEnd, nextFreeFight;
		{
			for (int e = 0; e < 5; e++) {
				levels[e * 20] = 10;
				levels[e * 20 + 1] = 3;
				found[e] = 2;
			}
		}
	}

	public static final Map<GameServer.Account, State> STATES = new IdentityHashMap<GameServer.Account, State>();

	/** the character's pets, made on first use; the day's counts start anew on a new day */
	public static synchronized State of(GameServer.Account a)
	{
		State s = STATES.get(a);
		if (s == null) {
			STATES.put(a, s = new State());
			// the seeded Dorian's first shadow pet is at level 100 (his guild's pet)
			if (a.name.equalsIgnoreCase("dorian")) s.levels[0] = 100;
		}
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR);
		if (s.day != today) {
			s.day = today;
			java.util.Arrays.fill(s.fed, 0);
			java.util.Arrays.fill(s.fought, false);
		}
		return s;
	}

	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		State s = of(a);
		int[] fruits = ShopArea.of(a).fruits;
		if (cmd.equals("playerpets")) return pets(server, a) + server.character(a);
		if (cmd.equals("playerpetdetail")) {
			int slot = toInt(p, 0);
			if (!owned(s, slot)) return "error:pet_not_found";
			int level = s.levels[slot], el = slot / 20;
			String[] d = new String[16];
			d[0] = "" + slot;
			d[1] = "" + level;
			d[2] = "" + el;
			d[3] = "" + (1 + slot % 3);
			long[] values = values(level, el);
			for (int k = 0; k < 5; k++) {
				d[4 + k] = "" + values[k];
				d[9 + k] = "0";
			}
			d[14] = "" + 2 * level;
			d[15] = "" + 4 * level;
			return "petdetail:" + String.join("/", d) + "\n" + pets(server, a);
		}
		if (cmd.equals("playerpetfeed")) {
			int slot = toInt(p, 0) - 1;
			if (!owned(s, slot)) return "error:pet_not_found";
			if (fruits[slot / 20] <= 0) return "error:no_fruits";
			if (s.fed[slot] >= FEED_PER_DAY) return "error:fed_enough";
			if (s.levels[slot] >= MAX_LEVEL) return "error:max_level";
			fruits[slot / 20]--;
			s.fed[slot]++;
			s.levels[slot]++;
			return pets(server, a) + server.character(a);
		}
		if (cmd.equals("playerpetdungeonbattle")) {
			int el = toInt(p, 0), slot = toInt(p, 1);
			if (el < 0 || el > 4 || !owned(s, slot)) return "error:pet_not_found";
			if (s.found[el] >= 20) return "error:dungeon_done";
			if (s.dungeonEnd > GameServer.now()) {
				if (a.mushrooms <= 0) return "error:need_more_mushrooms";
				a.mushrooms--;
			}
			int enemyLevel = 5 * s.found[el];
			String fight = petFight(DungeonArea.fight(a, s.levels[slot], s.levels[slot] * 100L, values(s.levels[slot], el), null, 800 + el * 20 + s.found[el], enemyLevel, enemyLevel * 100L, null), 13, 800 + slot);
			s.dungeonEnd = GameServer.now() + 3600;
			if (DungeonArea.won(fight, a)) s.levels[el * 20 + s.found[el]++] = 1;
			return fight + pets(server, a) + server.character(a);
		}
		if (cmd.equals("playerpetbattle")) {
			int el = toInt(p, 0);
			GameServer.Account b = opponent(server, a);
			if (el < 0 || el > 4 || b == null) return "error:no_pets";
			if (s.fought[el]) return "error:already_fought";
			int own = total(s, el);
			if (own == 0) return "error:no_pets";
			if (s.nextFreeFight > GameServer.now()) {
				if (a.mushrooms <= 0) return "error:need_more_mushrooms";
				a.mushrooms--;
			} else {
				s.nextFreeFight = GameServer.now() + 3600;
			}
			int other = Math.max(1, total(of(b), b.id % 5)), mine = best(s, el), theirs = best(of(b), b.id % 5);
			String fight = petFight(DungeonArea.fight(a, s.levels[mine], own * 100L, values(own, el), null, 800 + theirs, of(b).levels[theirs], other * 100L, values(other, b.id % 5)), 14, 800 + mine);
			s.fought[el] = true;
			return fight + pets(server, a) + server.character(a);
		}
		return null;
	}

	/** the five attributes of a pet (or a pets' team) of that level and element */
	private static long[] values(int level, int el)
	{
		long[] v = new long[5];
		for (int k = 0; k < 5; k++) v[k] = 10 + 2 * level + (k == el ? level : 0);
		return v;
	}

	/** the slot of the highest pet of element el (the first of the highest) */
	private static int best(State s, int el)
	{
		int b = el * 20;
		for (int i = el * 20; i < el * 20 + 20; i++) if (s.levels[i] > s.levels[b]) b = i;
		return b;
	}

	/** a fight answer as the app's pet fight of type 13 (the pet dungeon) or 14 (the pet fight): the own side is pet number pet (800 + slot), which names it (header field 15 negative) */
	private static String petFight(String fight, int type, int pet)
	{
		return fight.replaceFirst("\nfightheader:4/((?:[^/]*/){14})1/", "\nfightheader:" + type + "/$1-" + pet + "/");
	}

	private static boolean owned(State s, int slot)
	{
		return slot >= 0 && slot < 100 && s.levels[slot] > 0;
	}

	/** the level total and count of the owned pets of element el */
	private static int total(State s, int el)
	{
		int t = 0;
		for (int i = el * 20; i < el * 20 + 20; i++) t += s.levels[i];
		return t;
	}

	/** the pets' bonus % to the attribute of each element (shadow strength ... water luck): a tenth of the element's level total */
	static String bonus(GameServer.Account a)
	{
		String[] b = new String[5];
		for (int e = 0; e < 5; e++) b[e] = "" + total(of(a), e) / 10;
		return String.join("/", b);
	}

	private static int count(State s, int el)
	{
		int n = 0;
		for (int i = el * 20; i < el * 20 + 20; i++) n += s.levels[i] > 0 ? 1 : 0;
		return n;
	}

	/** the pet fight opponent: the character after a by id (the first after the last) */
	static GameServer.Account opponent(GameServer server, GameServer.Account a)
	{
		List<GameServer.Account> all = new ArrayList<GameServer.Account>(server.accounts.values());
		all.sort((x, y) -> Integer.compare(x.id, y.id));
		if (all.size() < 2) return null;
		return all.get((all.indexOf(a) + 1) % all.size());
	}

	/** the pets keys of a (see above) */
	static String pets(GameServer server, GameServer.Account a)
	{
		State s = of(a);
		GameServer.Account b = opponent(server, a);
		StringBuilder t = new StringBuilder("petstable:nextpvpfreefight/" + s.nextFreeFight);
		int all = 0;
		for (int e = 0; e < 5; e++) {
			all += count(s, e);
			t.append("/petcountColor").append(ELEMENTS[e]).append('/').append(count(s, e));
			t.append("/petlevelColor").append(ELEMENTS[e]).append('/').append(total(s, e));
		}
		t.append("/petcount/").append(all);
		int enemyElement = b == null ? 0 : b.id % 5;
		t.append("/pvpenemyid/").append(b == null ? "0" : "" + b.id);
		t.append("/pvpenemypetcount/").append(b == null ? 0 : count(of(b), enemyElement));
		t.append("/pvpenemyleveltotal/").append(b == null ? 0 : total(of(b), enemyElement));
		String[] dungeonLevels = new String[5], fought = new String[5];
		for (int e = 0; e < 5; e++) {
			dungeonLevels[e] = "" + 5 * s.found[e];
			fought[e] = s.fought[e] ? "1" : "0";
		}
		int[] fruits = ShopArea.of(a).fruits;
		return "pets:" + join(s.levels) + "\npetsfed:" + join(s.fed) + "\npetsfound:" + join(s.found) + "\npetsdungeonlevel:" + String.join("/", dungeonLevels)
				+ "\npetspvp:" + String.join("/", fought) + "\npetsinfo:" + enemyElement + "/" + MAX_LEVEL + "/" + s.dungeonEnd + "\n" + t + "\nfruits:" + join(fruits) + "\n";
	}

	private static String join(int[] v)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.length; i++) b.append(i > 0 ? "/" : "").append(v[i]);
		return b.toString();
	}

	private static int toInt(String[] p, int i)
	{
		try {
			return Integer.parseInt(p[i]);
		} catch (RuntimeException e) {
			return -1;
		}
	}
}

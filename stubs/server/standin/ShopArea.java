package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's shops, blacksmith, witch, album and achievements: per character the six wares of each
 * shop, the smith's metal and arcane, the witch's wanted item, cauldron and scrolls, the album bits and
 * the counts the achievements are computed from. Items come from and go to the shared Items model.
 * Commands and their answer keys:
 *   PlayerShopWeapon / PlayerShopMagic   the character, item15-item20 (the shop's wares), smith
 *   PlayerNewWares 1|2                   new wares of the weapon (1) or magic (2) shop for a mushroom (error need_more_mushrooms)
 *   PlayerItemAction from/to/ext/code/table   only these two kinds (others are the character area's):
 *                                        buy: from 15-20 magic shop ware, 21-26 weapon shop ware, ext 0, to = a free
 *                                        backpack slot; the price is paid (errors no_item, need_more_gold, need_more_mushrooms,
 *                                        no_backspace_free); answers the character, the shop's wares, smith
 *                                        smith: to 201 dismantle (backpack items only, a few a day; gives metal and arcane),
 *                                        202 add a socket, 203 remove the stone, 204 upgrade (paid in metal and arcane),
 *                                        212 / 213 add a socket / remove the stone for 25 / 10 mushrooms; the character's own
 *                                        items, or with table 101-103 a copycat's worn item (errors no_item, need_more_resources, need_more_mushrooms, max_today, maxed_out,
 *                                        has_socket, no_stone); answers the character and smith
 *   PlayerWitch                          the character, witch, savegame, fruits
 *   PlayerWitchSpendItem table/place     gives the backpack item (table 2 place 1-5, table 5 = extended backpack) of the
 *                                        wanted category to the cauldron (errors no_item, wrong_item, cauldron_full)
 *   PlayerWitchBrewPotion element        when the cauldron is full: 10 fruits of element 0-4 make a potion (into the
 *                                        backpack), the wanted category's scroll is unlocked and she wants the next
 *                                        category (errors not_full, need_fruits, no_backspace_free)
 *   PlayerWitchEnchantItem index         enchants the worn item of scroll index's category for ENCHANT_PRICE silver
 *                                        (errors no_scroll, no_item, already_enchanted, need_more_gold)
 *   PlayerPollScrapbook                  scrapbook: the album bits (ALBUM_BITS, most significant bit first), URL-safe Base64
 * achievementLines(account) (appended to the own character): achievements (per achievement 1/0),
 * achievementprogress (per achievement its progress) and album (10000 + the album's entries).
 * Keys: smith metal/arcane/dismantles left today/highest upgrade/blacksmith id; witch 0/given/needed/wanted category
 * (-1 = full, brewing)/0/all scrolls done 1|0/enchanting price (silver)/scroll count/then per scroll: index/id/unlocked at (server s);
 * savegame: 760 fields, worn item k (category k + 1) at 48 + 12k (its category, 0 = none) and its enchantment at
 * 649 + 12k (scroll id, 0 = none); fruits: 5 counts (shadow, light, earth, fire, water).
 */
public class ShopArea implements GameServer.Area
{
	/** the bits the album reads (positions 0-4202) rounded up to whole bytes */
	public static final int ALBUM_BITS = 4208;
	public static final long ENCHANT_PRICE = 1000, SOCKET_MUSHROOMS = 25, STONE_MUSHROOMS = 10;

	/** the shop, smith and witch state of one character */
	public static class State
	{
		public final String[][] weapon = new String[6][], magic = new String[6][];
		/** ware sets made so far (each set differs) */
		public int generation;
		public long metal = 1000, arcane = 200;
		public int dismantlesLeft = 10, maxUpgrade = 20;
		/** the witch: wanted category 1-10, items given, items the cauldron holds */
		public int wanted = 1, given, needed = 3;
		/** unlocked scrolls: id (category * 10 + 1), unlocked at (server s) */
		public final List<long[]> scrolls = new ArrayList<long[]>();
		/** the enchantment (scroll id, 0 none) of the worn item of category k + 1 */
		public final int[] enchanted = new int[10];
		public final int[] fruits = { 12, 10, 4, 0, 15 };
		public final BitSet album = new BitSet(ALBUM_BITS);
		/** counts of what the character did here, for the achievements */
		public int bought, newWares, witchGiven, brewed, enchants, upgrades, dismantles;
	}

	private static final Map<GameServer.Account, State> STATES = new IdentityHashMap<GameServer.Account, State>();

	private static final String[] WARE_NAMES = { "", "Sword", "Shield", "Breastplate", "Boots", "Gauntlets", "Helmet", "Belt", "Amulet", "Ring", "Talisman" };
	private static final String[] ADJECTIVES = { "Plain", "Sturdy", "Fine", "Gleaming", "Runed", "Ancient", "Noble", "Cursed", "Blessed" };
	private static final String[] SCROLL_TARGETS = { "", "weapon", "shield", "armour", "boots", "gloves", "helmet", "belt", "amulet", "ring", "talisman" };
	/** the potion made from each element's fruit (the witch screen shows picture 14, 12, 13, 15, 11) */
	private static final int[] BREW_TYPES = { 4, 2, 3, 5, 1 };

	/** the character's state, made on first use (seeded characters own a few album entries) */
	public static synchronized State of(GameServer.Account a)
	{
		State s = STATES.get(a);
		if (s == null) {
			s = new State();
			STATES.put(a, s);
			newWares(a, s, true);
			newWares(a, s, false);
			if (a.id <= 3) {
				// the seeded characters have met two monsters and found ten weapons
				s.album.set(0, 2);
				s.album.set(800, 810);
			}
		}
		return s;
	}

	@Override
	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		synchronized (ShopArea.class) {
			State s = of(a);
			if (cmd.equals("playershopweapon")) return shop(server, a, s, true);
			if (cmd.equals("playershopmagic")) return shop(server, a, s, false);
			if (cmd.equals("playernewwares")) {
				if (a.mushrooms < 1) return "error:need_more_mushrooms";
				a.mushrooms--;
				s.newWares++;
				boolean weaponShop = param(p, 0).equals("1");
				newWares(a, s, weaponShop);
				return shop(server, a, s, weaponShop);
			}
			if (cmd.equals("playeritemaction")) {
				int from = toInt(param(p, 0)), to = toInt(param(p, 1)), ext = toInt(param(p, 2)), table = toInt(param(p, 4));
				if (from >= 15 && from <= 26 && ext == 0) return buy(server, a, s, from, to);
				if (to >= 200) return smith(server, a, s, from, to, table);
				return null;
			}
			if (cmd.equals("playerwitch")) return witch(server, a, s);
			if (cmd.equals("playerwitchspenditem")) {
				int slot = (param(p, 0).equals("5") ? 14 : 9) + toInt(param(p, 1));
				if (s.given >= s.needed) return "error:cauldron_full";
				String[] row = Items.get(a, slot);
				if (Items.isEmpty(row)) return "error:no_item";
				if (Items.category(row) != s.wanted) return "error:wrong_item";
				Items.take(a, slot);
				s.given++;
				s.witchGiven++;
				return witch(server, a, s);
			}
			if (cmd.equals("playerwitchbrewpotion")) {
				int element = toInt(param(p, 0));
				if (s.given < s.needed) return "error:not_full";
				if (element < 0 || element > 4 || s.fruits[element] < 10) return "error:need_fruits";
				if (Items.give(a, Items.potion(BREW_TYPES[element], 25, "Witch's brew")) < 0) return "error:no_backspace_free";
				s.fruits[element] -= 10;
				if (scroll(s, s.wanted) < 0) s.scrolls.add(new long[] { s.wanted * 10 + 1, GameServer.now() });
				s.wanted = s.wanted % 10 + 1;
				s.given = 0;
				s.brewed++;
				return witch(server, a, s);
			}
			if (cmd.equals("playerwitchenchantitem")) {
				int index = toInt(param(p, 0));
				if (index < 0 || index >= s.scrolls.size()) return "error:no_scroll";
				int id = (int) s.scrolls.get(index)[0], category = id / 10;
				String[] row = Items.get(a, category - 1);
				if (Items.isEmpty(row)) return "error:no_item";
				if (s.enchanted[category - 1] != 0) return "error:already_enchanted";
				if (a.silver < ENCHANT_PRICE) return "error:need_more_gold";
				a.silver -= ENCHANT_PRICE;
				s.enchanted[category - 1] = id;
				row[11] = "Enchanted: " + scrollName(id);
				s.enchants++;
				return witch(server, a, s);
			}
			if (cmd.equals("playerpollscrapbook")) {
				byte[] bytes = new byte[ALBUM_BITS / 8];
				for (int i = s.album.nextSetBit(0); i >= 0 && i < ALBUM_BITS; i = s.album.nextSetBit(i + 1)) bytes[i / 8] |= 0x80 >> (i % 8);
				return "scrapbook:" + Base64.getUrlEncoder().encodeToString(bytes) + "\n";
			}
			return null;
		}
	}

	/** the achievements: 1 first purchase, 2 ten purchases, 3 ten items for the witch, 4 five new ware sets, 5 a potion brewed, 6 an item enchanted, 7 five upgrades, 8 three items dismantled */
	public static synchronized String achievementLines(GameServer.Account a)
	{
		State s = of(a);
		int[] counts = { s.bought, s.bought, s.witchGiven, s.newWares, s.brewed, s.enchants, s.upgrades, s.dismantles };
		int[] needed = { 1, 10, 10, 5, 1, 1, 5, 3 };
		StringBuilder done = new StringBuilder("achievements:"), progress = new StringBuilder("achievementprogress:");
		for (int i = 0; i < counts.length; i++) {
			done.append(i > 0 ? "/" : "").append(counts[i] >= needed[i] ? 1 : 0);
			progress.append(i > 0 ? "/" : "").append(Math.min(counts[i], needed[i]));
		}
		return done.append('\n').append(progress).append("\nalbum:").append(10000 + s.album.cardinality()).append('\n').toString();
	}

	private static String shop(GameServer server, GameServer.Account a, State s, boolean weaponShop)
	{
		StringBuilder out = new StringBuilder(server.character(a));
		String[][] wares = weaponShop ? s.weapon : s.magic;
		for (int i = 0; i < 6; i++) out.append("item").append(15 + i).append(':').append(row(wares[i])).append('\n');
		return out.append(smithLine(s)).toString();
	}

	/** six new wares for the character's level: the weapon shop sells equipment 1-6, the magic shop jewellery 7-10 and potions */
	private static void newWares(GameServer.Account a, State s, boolean weaponShop)
	{
		int g = s.generation++;
		for (int i = 0; i < 6; i++) {
			int picture = 1 + (g * 7 + i * 3) % 9, attr = 1 + (g + i) % 5, value = a.level + 2 * i + g % 3;
			long price = 100L * a.level + 37L * picture * (i + 1);
			int category = weaponShop ? i + 1 : 7 + i % 4;
			if (!weaponShop && i >= 4) {
				s.magic[i] = Items.potion(1 + (g + i) % 5, 5 * (1 + (g + i) % 3), "Potion");
				continue;
			}
			String name = ADJECTIVES[picture - 1] + " " + WARE_NAMES[category].toLowerCase();
			String[] ware = Items.item(category, picture, category <= 2 ? a.klasse : 0, name, price, i == 5 && g % 2 == 1 ? 1 : 0,
					attr, value, category == 1 ? a.level + picture : category <= 3 ? a.level + 2 * picture : 0, category == 1 ? 2 * a.level + picture : 0);
			(weaponShop ? s.weapon : s.magic)[i] = ware;
		}
	}

	private static String buy(GameServer server, GameServer.Account a, State s, int from, int to)
	{
		boolean weaponShop = from >= 21;
		String[][] wares = weaponShop ? s.weapon : s.magic;
		int index = from - (weaponShop ? 21 : 15);
		String[] ware = wares[index];
		if (Items.isEmpty(ware)) return "error:no_item";
		long silver = Long.parseLong(ware[7]), mushrooms = Long.parseLong(ware[8]);
		if (a.silver < silver) return "error:need_more_gold";
		if (a.mushrooms < mushrooms) return "error:need_more_mushrooms";
		if (to < 10 || !Items.isEmpty(Items.get(a, to))) to = Items.freeBackpackSlot(a);
		if (to < 0) return "error:no_backspace_free";
		a.silver -= silver;
		a.mushrooms -= mushrooms;
		Items.set(a, to, ware);
		wares[index] = Items.empty();
		s.bought++;
		return shop(server, a, s, weaponShop);
	}

	private static String smith(GameServer server, GameServer.Account a, State s, int from, int code, int table)
	{
		String[] row = table >= 101 && table <= 103 && from >= 0 && from < 10 ? DungeonArea.state(a).copycatItems[table - 101][from] : Items.get(a, from);
		if (Items.isEmpty(row) || Items.category(row) > 10) return "error:no_item";
		long[][] costs = costs(row);
		String gem = row[15];
		if (code == 201) {
			if (from < 10) return "error:no_item";
			if (s.dismantlesLeft <= 0) return "error:max_today";
			Items.take(a, from);
			s.metal += costs[0][0];
			s.arcane += costs[0][1];
			s.dismantlesLeft--;
			s.dismantles++;
		} else if (code == 202 || code == 212) {
			if (!gem.equals("0")) return "error:has_socket";
			if (!pay(a, s, code == 212 ? null : costs[2], code == 212 ? SOCKET_MUSHROOMS : 0)) return code == 212 ? "error:need_more_mushrooms" : "error:need_more_resources";
			row[15] = "1";
		} else if (code == 203 || code == 213) {
			if (toInt(gem) <= 1) return "error:no_stone";
			if (!pay(a, s, code == 213 ? null : costs[1], code == 213 ? STONE_MUSHROOMS : 0)) return code == 213 ? "error:need_more_mushrooms" : "error:need_more_resources";
			row[15] = "1";
		} else if (code == 204) {
			int level = toInt(row[14]);
			if (level >= s.maxUpgrade) return "error:maxed_out";
			if (!pay(a, s, costs[3], 0)) return "error:need_more_resources";
			row[14] = "" + (level + 1);
			String[] v = row[13].split("/");
			for (int i = 7; i <= 9; i++) if (toInt(v[i]) > 0) v[i] = "" + (toInt(v[i]) + 1);
			row[13] = String.join("/", v);
			if (!row[2].equals("")) row[2] = row[2].substring(0, row[2].lastIndexOf('+') + 1) + v[7];
			s.upgrades++;
		} else {
			return "error:unknown_action";
		}
		return server.character(a) + smithLine(s);
	}

	/** pays metal and arcane (cost) or mushrooms; false when they do not suffice */
	private static boolean pay(GameServer.Account a, State s, long[] cost, long mushrooms)
	{
		if (cost != null && (cost[0] > s.metal || cost[1] > s.arcane || (cost[0] <= 0 && cost[1] <= 0))) return false;
		if (a.mushrooms < mushrooms) return false;
		if (cost != null) {
			s.metal -= cost[0];
			s.arcane -= cost[1];
		}
		a.mushrooms -= mushrooms;
		return true;
	}

	/**
	 * the smith's prices of an item {metal, arcane}: [0] what dismantling gives, [1] remove the stone, [2] add a socket,
	 * [3] upgrade; the rules of the client's blacksmith screen (schmiedView.buildCostTable), which shows them
	 */
	static long[][] costs(String[] row)
	{
		long[][] c = new long[4][2];
		int category = Items.category(row);
		String[] v = row[13].split("/");
		int quality = toInt(v[7]) > 0 && toInt(v[8]) > 0 && toInt(v[9]) > 0 || v[4].equals("6") ? 3 : toInt(v[7]) > 0 && toInt(v[8]) > 0 ? 2 : 1;
		int base = toInt(v[7]), picture = toInt(v[1]);
		if (v[4].equals("6")) base *= 1.2;
		if (category == 1 && picture > 999) base /= 2;
		if (picture == 52 || picture == 1052 || picture == 2052) {
			if (v[4].equals("5") && toInt(v[5]) <= 0) base /= 5;
		} else if (quality == 1 && base > 66) {
			base *= 0.75;
		}
		base = (int) Math.floor(Math.pow(base, 1.2));
		long metal = quality == 1 ? hash(v, 25) + 75 : quality == 2 ? hash(v, 30) + 50 : hash(v, 25) + 25;
		long arcane = quality == 1 ? hash(v, 1) : quality == 2 ? hash(v, 5) + 5 : hash(v, 50) + 50;
		boolean doubled = category == 1 && picture > 999;
		if (doubled) {
			metal *= 2;
			arcane *= 2;
		}
		c[0] = new long[] { metal * base / 100, arcane * base / 100 };
		long x0 = quality == 1 ? 1 : quality == 2 ? 5 : 50;
		if (category != 2) c[1] = new long[] { Math.max(10 * (25 * base / 100), 10), Math.max(5 * (x0 * base / 100), 5) };
		long x1 = quality == 1 ? 25 : quality == 2 ? 50 : 100;
		if (category != 2) c[2] = new long[] { 500L * base / 100, Math.max(10 * (x1 * base / 100), 10) };
		int y2 = quality == 1 ? 25 : quality == 2 ? 50 : 75, level = toInt(row[14]);
		long m2 = 0, a2 = 0;
		if (level == 0) m2 = 150;
		else if (level == 1) { m2 = 200; a2 = 1; }
		else if (level <= 7) { m2 = 50 * (level + 3); a2 = y2 * (level - 1); }
		else if (level == 8) { m2 = 600; a2 = 8 * y2; }
		else if (level == 9) { m2 = 750; a2 = 10 * y2; }
		else if (level <= 19) { m2 = 50 * (level + 6); a2 = y2 * ((level - 9) * 2 + 10); }
		c[3] = new long[] { m2 * base / 100 * (doubled ? 2 : 1), a2 * base / 100 * (doubled ? 2 : 1) };
		return c;
	}

	private static int hash(String[] v, int modulo)
	{
		int[] m = { 37, 83, 1731, 162 };
		int r = 0;
		for (int i = 0; i < 4; i++) r += toInt(v[i]) * m[i];
		return r % (modulo + 1);
	}

	private static String smithLine(State s)
	{
		return "smith:" + s.metal + "/" + s.arcane + "/" + s.dismantlesLeft + "/" + s.maxUpgrade + "/1\n";
	}

	private static String witch(GameServer server, GameServer.Account a, State s)
	{
		StringBuilder w = new StringBuilder("witch:0/" + s.given + "/" + s.needed + "/" + (s.given >= s.needed ? -1 : s.wanted) + "/0/"
				+ (s.scrolls.size() >= 10 ? 1 : 0) + "/" + ENCHANT_PRICE + "/" + s.scrolls.size());
		for (int i = 0; i < s.scrolls.size(); i++) w.append('/').append(i).append('/').append(s.scrolls.get(i)[0]).append('/').append(s.scrolls.get(i)[1]);
		String[] save = new String[760];
		java.util.Arrays.fill(save, "0");
		for (int k = 0; k < 10; k++) {
			save[48 + 12 * k] = "" + Items.category(Items.get(a, k));
			save[649 + 12 * k] = "" + s.enchanted[k];
		}
		StringBuilder fruits = new StringBuilder("fruits:");
		for (int i = 0; i < 5; i++) fruits.append(i > 0 ? "/" : "").append(s.fruits[i]);
		return server.character(a) + "savegame:" + String.join("/", save) + "\n" + w + "\n" + fruits + "\n";
	}

	/** the index of the unlocked scroll of a category, -1 = none */
	private static int scroll(State s, int category)
	{
		for (int i = 0; i < s.scrolls.size(); i++) if (s.scrolls.get(i)[0] / 10 == category) return i;
		return -1;
	}

	private static String scrollName(int id)
	{
		return "Scroll of the " + SCROLL_TARGETS[id / 10];
	}

	private static String row(String[] values)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.length; i++) s.append(i > 0 ? "/" : "").append(GameServer.encode(values[i]));
		return s.toString();
	}

	private static String param(String[] p, int i)
	{
		return i < p.length ? p[i] : "";
	}

	private static int toInt(String s)
	{
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

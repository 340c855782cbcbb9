package standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared item model of the stand-in: each account's worn items, backpack, extended backpack, active
 * potions and attributes, and the answer lines the client parses into them (see /tmp/team/ITEMS.md).
 * A row is 17 values: the client's 15 item fields, the gem code, the image path.
 */
public class Items
{
	/** one character's items and attributes */
	public static class Bag
	{
		/** slots 0-9 worn, 10-14 backpack */
		public final String[][] slots = new String[15][];
		/** the extended backpack, slot 15 + i */
		public final List<String[]> ext = new ArrayList<String[]>();
		/** active potions 1-3: rows as active(potion) makes them; null = none */
		public final String[][] potions = new String[3][];
		/** str, dex, int, con, luck: base, bonus (lines computes it), bought points, temporary bonus (a drunk potion's %), its end */
		public final int[][] attribs = new int[5][5];
		{
			for (int i = 0; i < slots.length; i++) slots[i] = empty();
			for (int[] a : attribs) a[0] = 10;
		}
	}

	private static final Map<GameServer.Account, Bag> BAGS = new IdentityHashMap<GameServer.Account, Bag>();

	private static final String[] CATEGORY_NAMES = { "", "Sword", "Shield", "Armour", "Boots", "Gloves", "Helmet", "Belt", "Amulet", "Ring", "Talisman" };
	private static final String[] ATTRIBUTE_NAMES = { "", "Strength", "Dexterity", "Intelligence", "Constitution", "Luck", "All attributes" };

	/** the account's bag, made on first use (the seeded characters start with a few items) */
	public static synchronized Bag of(GameServer.Account a)
	{
		Bag bag = BAGS.get(a);
		if (bag == null) {
			bag = new Bag();
			BAGS.put(a, bag);
			seed(a, bag);
		}
		return bag;
	}

	private static void seed(GameServer.Account a, Bag bag)
	{
		int k = a.klasse;
		String n = a.name.toLowerCase();
		if (n.equals("aldric")) {
			bag.slots[0] = item(1, 3, k, "Short sword", 500, 0, 1, 5, 4, 8);
			bag.slots[2] = item(3, 2, k, "Leather armour", 300, 0, 4, 3, 12, 0);
			bag.slots[5] = item(6, 1, 0, "Iron helmet", 200, 0, 4, 2, 6, 0);
			bag.slots[10] = item(4, 1, 0, "Old boots", 150, 0, 2, 2, 3, 0);
			bag.slots[11] = potion(1, 10, "Potion of strength");
			bag.slots[12] = item(9, 4, 0, "Silver ring", 800, 1, 5, 4, 0, 0);
			bag.ext.add(empty());
			bag.ext.add(item(8, 2, 0, "Amulet of luck", 900, 0, 5, 6, 0, 0));
			bag.attribs[0] = new int[] { 20, 5, 3, 0, 0 };
			bag.potions[1] = active(potion(2, 10, "Potion of dexterity"));
			bag.attribs[1][4] = (int) (GameServer.now() + POTION_TIME);
		} else if (n.equals("brianna")) {
			bag.slots[0] = item(1, 5, k, "Oak staff", 400, 0, 3, 6, 3, 7);
			bag.slots[3] = item(4, 2, 0, "Soft shoes", 120, 0, 2, 2, 2, 0);
			bag.slots[10] = item(5, 1, 0, "Wool gloves", 90, 0, 4, 1, 2, 0);
			bag.slots[11] = item(10, 1, 0, "Lucky charm", 700, 2, 5, 3, 0, 0);
			bag.attribs[2] = new int[] { 22, 4, 2, 0, 0 };
		} else if (n.equals("corvin")) {
			bag.slots[0] = item(1, 2, k, "Hunting bow", 250, 0, 2, 3, 2, 5);
			bag.slots[10] = item(7, 1, 0, "Rope belt", 60, 0, 4, 1, 1, 0);
		} else if (n.equals("dorian")) {
			// worn: a full set; the backpack: three swords for the witch (she wants weapons first), a ring and armour for the smith
			String[] names = { "Rune blade", "Tower shield", "Knight's plate", "Iron greaves", "Steel gauntlets", "Great helm", "War belt", "Amulet of might", "Ring of valour", "Dragon talisman" };
			for (int c = 1; c <= 10; c++) bag.slots[c - 1] = item(c, 1 + c % 5, k, names[c - 1], 5000L * c, 0, 1 + c % 5, 40 + c, c == 1 ? 200 : c == 2 ? 25 : 150, c == 1 ? 400 : 0);
			bag.slots[10] = item(1, 2, k, "Broadsword", 4000, 0, 1, 30, 150, 300);
			bag.slots[11] = item(1, 3, k, "Falchion", 4000, 0, 2, 30, 160, 310);
			bag.slots[12] = item(1, 4, k, "Claymore", 4000, 0, 4, 30, 170, 320);
			bag.slots[13] = item(9, 2, 0, "Golden ring", 6000, 0, 5, 35, 0, 0);
			bag.slots[14] = item(3, 3, 0, "Chain mail", 5000, 0, 4, 35, 140, 0);
			bag.ext.add(potion(1, 25, "Potion of strength"));
			bag.ext.add(item(8, 3, 0, "Amulet of wisdom", 7000, 0, 3, 35, 0, 0));
			for (int i = 0; i < 3; i++) bag.ext.add(empty());
			int[] base = { 250, 120, 80, 220, 100 };
			for (int i = 0; i < 5; i++) bag.attribs[i] = new int[] { base[i], 40, 0, 0, 0 };
		}
	}

	/** a new item row: category 1-10 (worn slot category - 1), picture, needed class (0 any), name, prices, one attribute (type 1-6, value), main values (damage min/max for weapons, armour/block otherwise) */
	public static String[] item(int category, int picture, int cls, String name, long priceSilver, long priceMushrooms, int attrType, int attrValue, int main1, int main2)
	{
		String[] r = empty();
		r[0] = name;
		r[2] = attrValue > 0 ? ATTRIBUTE_NAMES[attrType] + " +" + attrValue : "";
		r[3] = category <= 10 ? "" + (category - 1) : "-1";
		if (category == 1) r[4] = "Damage " + main1 + " - " + main2;
		else if (category == 2) r[5] = "Block " + main1 + "%";
		else if (category <= 10 && main1 > 0) r[6] = "Armour " + main1;
		r[7] = "" + priceSilver;
		r[8] = "" + priceMushrooms;
		r[9] = cls > 0 && category <= 2 ? cls + "###For class " + cls : "";
		r[10] = "" + category;
		r[13] = category + "/" + picture + "/" + main1 + "/" + main2 + "/" + attrType + "/0/0/" + attrValue + "/0/0";
		r[16] = "res/gfx/itm/" + category + "-" + (cls > 0 && category <= 2 ? cls : 1) + "/itm" + category + "-" + picture + "-1.png";
		return r;
	}

	/** a potion item: category 12, sub-category type (1-5 an attribute, 6 life), size in % */
	public static String[] potion(int type, int size, String name)
	{
		String[] r = empty();
		r[0] = name;
		r[2] = (type <= 5 ? ATTRIBUTE_NAMES[type] : "Life") + " +" + size + "%";
		r[7] = "" + 25 * size;
		r[10] = "12";
		r[12] = "" + type;
		r[13] = "12/" + type + "/" + size + "/0/" + type + "/0/0/" + size + "/0/0";
		r[16] = potionImage(type);
		return r;
	}

	/** the row of a drunk potion: as the potion's row, with its type in [1] (the client finds a potion of the same type by it) */
	public static String[] active(String[] potion)
	{
		String[] r = potion.clone();
		r[1] = potion[12];
		r[7] = "0";
		return r;
	}

	/** seconds a drunk potion lasts: the end that the attribute details show */
	public static final long POTION_TIME = 3 * 86400;

	/** sets each attribute's bonus from the worn items' values, the pets' % (PetArea.bonus) and an active potion's %, as the client splits the total back: the pets' % of the total, the potion's % of the rest; a potion past its end leaves its slot */
	private static void bonuses(GameServer.Account a, Bag bag)
	{
		String[] pets = PetArea.bonus(a).split("/");
		for (int i = 0; i < 5; i++) {
			int x = bag.attribs[i][0], p = 0;
			for (int s = 0; s < 10; s++) {
				String[] v = bag.slots[s][13].split("/");
				for (int k = 4; k <= 6; k++) x += v[k].equals("" + (i + 1)) || v[k].equals("6") ? Integer.parseInt(v[k + 3]) : 0;
			}
			for (int k = 0; k < 3; k++) if (bag.potions[k] != null && bag.potions[k][12].equals("" + (i + 1)) && bag.attribs[i][4] <= GameServer.now()) bag.potions[k] = null;
			for (String[] q : bag.potions) p = q != null && q[12].equals("" + (i + 1)) ? Integer.parseInt(q[13].split("/")[7]) : p;
			int f = Integer.parseInt(pets[i]) * (100 + p), y = x + x * f / Math.max(1, 10000 - f);
			bag.attribs[i][1] = y + Math.round(y * p / 100f) - bag.attribs[i][0];
			bag.attribs[i][3] = p;
		}
	}

	private static String potionImage(int type)
	{
		return "res/gfx/itm/12-1/itm12-" + type + "-1.png";
	}

	/** a row that holds no item */
	public static String[] empty()
	{
		return new String[] { "", "", "", "-1", "", "", "", "0", "0", "", "0", "", "0", "0/0/0/0/0/0/0/0/0/0", "0", "0", "" };
	}

	public static boolean isEmpty(String[] row)
	{
		return row == null || row[0].equals("");
	}

	/** the category of a row (0 = empty) */
	public static int category(String[] row)
	{
		return isEmpty(row) ? 0 : Integer.parseInt(row[10]);
	}

	/** the first free backpack slot: 10-14, then 15 + i of the extended backpack; -1 = full */
	public static synchronized int freeBackpackSlot(GameServer.Account a)
	{
		Bag bag = of(a);
		for (int i = 10; i < 15; i++) if (isEmpty(bag.slots[i])) return i;
		for (int i = 0; i < bag.ext.size(); i++) if (isEmpty(bag.ext.get(i))) return 15 + i;
		return -1;
	}

	/** puts a row into the first free backpack slot: that slot, -1 when the backpack is full */
	public static synchronized int give(GameServer.Account a, String[] row)
	{
		int slot = freeBackpackSlot(a);
		if (slot >= 0) set(a, slot, row);
		return slot;
	}

	/** the row in slot (0-14, 15+ extended backpack); null when there is no such slot */
	public static synchronized String[] get(GameServer.Account a, int slot)
	{
		Bag bag = of(a);
		if (slot >= 0 && slot < 15) return bag.slots[slot];
		if (slot >= 15 && slot - 15 < bag.ext.size()) return bag.ext.get(slot - 15);
		return null;
	}

	/** puts row into slot (empty when null) */
	public static synchronized void set(GameServer.Account a, int slot, String[] row)
	{
		Bag bag = of(a);
		if (slot < 15) bag.slots[slot] = row == null ? empty() : row;
		else bag.ext.set(slot - 15, row == null ? empty() : row);
	}

	/** takes the item out of slot: the row, null when the slot is empty or does not exist */
	public static synchronized String[] take(GameServer.Account a, int slot)
	{
		String[] row = get(a, slot);
		if (isEmpty(row)) return null;
		set(a, slot, null);
		return row;
	}

	/** swaps the items of two slots; a worn slot takes only items that belong there (and an item moved out of a worn slot is swapped back only with one that fits); false when refused */
	public static synchronized boolean move(GameServer.Account a, int from, int to)
	{
		String[] src = get(a, from), dst = get(a, to);
		if (src == null || dst == null || isEmpty(src) || from == to) return false;
		if (to < 10 && !src[3].equals("" + to)) return false;
		if (from < 10 && !isEmpty(dst) && !dst[3].equals("" + from)) return false;
		set(a, from, dst);
		set(a, to, src);
		return true;
	}

	/** the answer lines of the character's items, potions and attributes (all = with the backpack; another player's look shows the worn items only) */
	public static synchronized String lines(GameServer.Account a, boolean all)
	{
		Bag bag = of(a);
		bonuses(a, bag);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 15; i++) s.append("item").append(i).append(':').append(row(all || i < 10 ? bag.slots[i] : empty())).append('\n');
		s.append("extbackpack:").append(all ? bag.ext.size() : 0).append('\n');
		for (int i = 0; all && i < bag.ext.size(); i++) s.append("extitem").append(i).append(':').append(row(bag.ext.get(i))).append('\n');
		for (int i = 0; i < 3; i++) {
			String[] p = bag.potions[i] == null ? empty() : bag.potions[i];
			s.append("potion").append(i + 1).append(':').append(GameServer.encode(p[16])).append('/').append(row(java.util.Arrays.copyOf(p, 15))).append('\n');
		}
		s.append("attribs:");
		for (int i = 0; i < 25; i++) s.append(i > 0 ? "/" : "").append(bag.attribs[i / 5][i % 5]);
		return s.append('\n').toString();
	}

	private static String row(String[] values)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.length; i++) s.append(i > 0 ? "/" : "").append(GameServer.encode(values[i]));
		return s.toString();
	}
}

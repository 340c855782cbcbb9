package unnamed;

import com.ralletro.shakesfidgetclassic.sfApplication;

import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The client's game model: it sends each request to the game server of the current account, parses
 * the answer into {@link #responseMap} and its fields, and keeps what the screens show.
 *
 * Wire format: a request is "<session id>|<Command>:<p1>/<p2>/...", each parameter escaped with
 * sfApplication.encodeSpecial, sent as the query "req" of https://<server>/req.php. The answer is
 * plain text, one entry a line, "<key>:<v1>/<v2>/...", each value escaped the same way; an error
 * comes as "error:<name>".
 */
public class GameState
{
	/** 32 zeros: the session id before login. */
	public static final String NO_SESSION = "00000000000000000000000000000000";

	private sfApplication app;

	/** the entries of the last answer, key to its values */
	public HashMap<String, String[]> responseMap = new HashMap<String, String[]>();

	public GameState(sfApplication app)
	{
		this.app = app;
	}

	// ===== core: requests, login, server list, language =====

	/** login hand-off: the login screen sets user name, password hash (sfApplication.sha1Hex) and server host before LoginTask runs; each new GameState starts with them */
	public static String loginUser = "", loginHash = "", loginServer = "";

	/** the client config of the current server (key "2" = CDN base, 10-14/35 links, 17 server id, 54 rate flag, 56 pay URL) */
	public static HashMap<String, String> clientConfig = new HashMap<String, String>();

	/** the raw server list text ([servers] [global] [marketing] [paymentmethods] [paymentspecial]) that sfApplication.loadServerList parses */
	public static String loginToken = "";

	/** code of the last failed request: -1 = none, >0 = a TXT id, 0 = no answer, other negatives as genericView.showErrorToast maps them */
	public static int lastErrorCode = -1;

	/** name of the last server error ("wrong_pass" ...), "" = none; read through defaultName() */
	private static String lastErrorName = "";

	/** host of the last server list fetched; the language file comes from there */
	private static String listHost = "";

	/** the session id of the logged-in account; "" = logged out (requests then carry NO_SESSION) */
	public String sessionId = "";

	/** the game server host ("host:port") of this account */
	public String serverName = loginServer;

	/* a state made with the login host sets sfApplication.assetUrl too */
	{
		if (!serverName.equals("")) sfApplication.assetUrl = "https://" + serverName + "/";
	}

	/** the account's user name */
	public String userName = loginUser;

	/** SHA-1 hex of the account's password, sent at login */
	public String passwordHash = loginHash;

	/** the character's name */
	public String lookAtName = "";

	/** the name asked for when this state looks at another player or guild */
	public String lookupName = "";

	/** true when this state holds another player or guild (a lookup) */
	public boolean lookupMode = false;

	/** ids used in the pay and support links */
	public String playerId = "", accountId = "", paymentId = "", eventId = "";

	/** the game server's version number */
	public int serverVersion = 0;

	/** the character's notice count (numeric); "" = no character loaded */
	public String notice = "";

	/** local clock minus server clock in ms: local ms = server s * 1000 + timeOffset */
	public long timeOffset = 0L;

	/** the pending sound event ("DRINK", "SALE" ...), taken by takeMessage() */
	public String lastAction = "";

	/** set when an answer changed the work, quest or fort timers; genericView.updateAlarms clears it */
	public boolean actionPending = false;

	/** sets the game server host, and sfApplication.assetUrl (https://<host>/) that the image loaders read */
	public void setServerAddress(String host)
	{
		serverName = host;
		sfApplication.assetUrl = "https://" + host + "/";
	}

	/** sends a command with its parameters on this session and parses the answer */
	public boolean send(String cmd, String[] params)
	{
		return sendAction(cmd, params, false);
	}

	/** sends a command; lookup = the answer describes another player or guild (this state is a lookup state) */
	public boolean sendAction(String cmd, String[] params, boolean lookup)
	{
		return request("/req.php", cmd, params);
	}

	/** looks at another player by name (or id) and fills this state with that character */
	public boolean sendRequest(String name, String guild)
	{
		return sendAction("PlayerLookAt", new String[] { name, guild }, true);
	}

	/** the login: sends the user name and password hash to path (client_cfg.php) and reads session, time, client config and character */
	public boolean requestPage(String path)
	{
		return request(path, "AccountLogin", new String[] { userName, passwordHash });
	}

	/** fetches the client config of sfApplication.gameState's server without logging in (character creation) */
	public static boolean loadClientConfig(String path)
	{
		return sfApplication.gameState.request(path, "ClientConfig", null);
	}

	/** sends the plain password so the server stores it hashed anew (sfApplication.sha1Hex), then keeps that hash */
	public boolean upgradePassword(String plainPw)
	{
		boolean ok = request("/req.php", "AccountPasswordUpgrade", new String[] { userName, plainPw });
		if (ok) passwordHash = loginHash = sfApplication.sha1Hex(plainPw);
		return ok;
	}

	/** changes the account password */
	public boolean changePassword(String oldPw, String newPw)
	{
		boolean ok = send("AccountPasswordChange", new String[] { sfApplication.sha1Hex(oldPw), sfApplication.sha1Hex(newPw) });
		if (ok) passwordHash = loginHash = sfApplication.sha1Hex(newPw);
		return ok;
	}

	/** deletes the account (password and email as confirmation) and ends the session */
	public boolean deleteAccount(String pw, String email)
	{
		boolean ok = send("AccountDelete", new String[] { sfApplication.sha1Hex(pw), email });
		if (ok) reset();
		return ok;
	}

	/** reloads the own character (level, notices, ... as PlayerPoll answers them) on this session */
	public boolean pollServer()
	{
		return send("PlayerPoll", null);
	}

	/** logs out and ends the session */
	public boolean logout()
	{
		boolean ok = send("AccountLogout", null);
		reset();
		return ok;
	}

	/** clears the session and the character after logout or an invalid session */
	public void reset()
	{
		sessionId = "";
		notice = "";
	}

	/** returns the pending sound event and clears it */
	public String takeMessage()
	{
		String message = lastAction;
		lastAction = "";
		return message;
	}

	/** sends "<session>|<cmd>:<params>" to path on this state's server and parses the answer; false on no answer (lastErrorCode 0) or an "error" entry (its name for defaultName(); sessionid_invalid ends the session) */
	private boolean request(String path, String cmd, String[] params)
	{
		StringBuilder req = new StringBuilder(sessionId.equals("") ? NO_SESSION : sessionId).append('|').append(cmd).append(':');
		for (int i = 0; params != null && i < params.length; i++) {
			req.append(i > 0 ? "/" : "").append(sfApplication.encodeSpecial(params[i] == null ? "" : params[i]));
		}
		String text;
		try {
			text = HttpUtil.fetchUrl(new URL(HttpUtil.buildUrl(serverName, path, req.toString())));
		} catch (Exception e) {
			responseMap.clear();
			lastErrorCode = 0;
			return false;
		}
		parseResponse(text.trim(), cmd);
		String[] error = responseMap.get("error");
		if (error == null) return true;
		lastErrorName = error[0];
		if (error[0].equals("sessionid_invalid")) sessionId = "";
		return false;
	}

	/** parses an answer ("key:v1/v2" lines, values decoded) into responseMap and the fields it names; tag names the request */
	public void parseResponse(String text, String tag)
	{
		responseMap.clear();
		for (String line : text.split("\n")) {
			int colon = line.indexOf(':');
			if (colon <= 0) continue;
			String[] values = line.substring(colon + 1).split("/", -1);
			for (int i = 0; i < values.length; i++) values[i] = sfApplication.decodeSpecial(values[i]);
			responseMap.put(line.substring(0, colon), values);
		}
		String[] v;
		if ((v = responseMap.get("sessionid")) != null) sessionId = v[0];
		if ((v = responseMap.get("servertime")) != null) timeOffset = System.currentTimeMillis() - Long.parseLong(v[0]) * 1000L;
		if ((v = responseMap.get("serverversion")) != null) serverVersion = Integer.parseInt(v[0]);
		if ((v = responseMap.get("clientconfig")) != null) {
			clientConfig.clear();
			for (int i = 0; i + 1 < v.length; i += 2) clientConfig.put(v[i], v[i + 1]);
		}
		if ((v = responseMap.get("ids")) != null) {
			playerId = v[0]; accountId = v[1]; paymentId = v[2]; eventId = v[3];
		}
		if ((v = responseMap.get("name")) != null) lookAtName = v[0];
		if ((v = responseMap.get("notice")) != null) notice = v[0];
		if ((v = responseMap.get("level")) != null) levelData[0] = Long.parseLong(v[0]);
		if ((v = responseMap.get("mailnotice")) != null) mailNotice = v[0];
		if ((v = responseMap.get("dealerspecial")) != null) coinsSpecial = v[0];
		if ((v = responseMap.get("guildnotice")) != null) isLocked = v[0].equals("1");
		if ((v = responseMap.get("autobattle")) != null) isAutoBattle = v[0].equals("1");
		if ((v = responseMap.get("silver")) != null) expireAt = Long.parseLong(v[0]);
		if ((v = responseMap.get("mushrooms")) != null) gemAmount = Long.parseLong(v[0]);
		// ===== answer keys of the areas (one line each) =====
	}

	/** fetches the server list at url into loginToken; false when the answer is no server list */
	public static boolean fetchServerList(String url)
	{
		try {
			String text = HttpUtil.fetchUrl(new URL(url));
			if (!text.contains("[servers]")) return false;
			loginToken = text;
			listHost = new URL(url).getAuthority();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** the language file (JSON of texts) for lang from the server of the last server list, "" when it can't be had */
	public static String fetchLang(String lang)
	{
		String host = listHost.equals("") ? sfApplication.gameState.serverName : listHost;
		try {
			return HttpUtil.fetchUrl(new URL("https://" + host + "/lang.php?lang=" + URLEncoder.encode(lang, "UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	/** returns lastErrorCode and resets it to -1 */
	public static int consumeSavedIndex()
	{
		int code = lastErrorCode;
		lastErrorCode = -1;
		return code;
	}

	/** returns the last error name and resets it to "" */
	public static String defaultName()
	{
		String name = lastErrorName;
		lastErrorName = "";
		return name;
	}

	/** a > b */
	public static boolean isGreater(long a, long b)
	{
		return a > b;
	}

	/** local date and time of a local ms time, short form */
	public static String formatDateTime(long ms)
	{
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(ms));
	}

	/** builds the static lookup tables at app start (none are needed yet) */
	public static void initTables()
	{
	}

	/** opens the tower: loads its data on the current session (the tower area fills in what it reads) */
	public static boolean isBuildEnabled()
	{
		return sfApplication.gameState.send("PlayerTowerLoad", null);
	}

	/** opens the inbox: loads the message list on the current session (the mail area fills in what it reads) */
	public static boolean isFeatureOn()
	{
		return sfApplication.gameState.send("PlayerMailList", null);
	}

	// ===== main menu and character data =====

	/** unread messages in the inbox, a number ("0" = none; the inbox sets "0" once read); answer key "mailnotice" */
	public String mailNotice = "0";

	/** special offers waiting at the mushroom dealer, a number (> 0 makes the dealer blink); answer key "dealerspecial" */
	public String coinsSpecial = "0";

	/** true while the guild has news the player has not looked at (the guild button blinks; leaving the guild screen clears it); answer key "guildnotice" (1/0) */
	public boolean isLocked = false;

	/** true when the work and quest redirects of the main menu and the character screen are off; answer key "autobattle" (1/0) */
	public boolean isAutoBattle = false;

	/** the character's level numbers: [0] the level, [1] experience, [2] experience needed for the next level; answer key "level" (also called bonusLife, stats) */
	public long[] levelData = new long[] { 0L, 0L, 0L };

	/** true when a fortress building is built and waits to be finished (the fort button blinks); set by updateBuildingAvailability() */
	public boolean canBuild = false;

	/** sets canBuild from the fortress build in progress ("fortressbuildinprogress" [building, finish time s]) */
	public void updateBuildingAvailability()
	{
		String[] p = actionResults.get("fortressbuildinprogress");
		canBuild = p != null && p.length > 1 && !p[0].equals("0") && !sfApplication.isTimeReached(Long.parseLong(p[1]));
	}

	/** true while the work runs (working and its end time not reached); isWorking() stays true until finished work is collected */
	public boolean doFortressAction()
	{
		return isWorking() && sfApplication.isTimeReached(Long.parseLong(actionEndTime));
	}

	/** true while the quest runs (questing and its end time not reached); isQuesting() stays true until the quest is finished */
	public boolean doUnderworldAction()
	{
		return isQuesting() && sfApplication.isTimeReached(Long.parseLong(actionEndTime));
	}

	/** true from level 25 on (the fortress opens, calendar doors 4 and 5) */
	public boolean isMidTier()
	{
		return levelData[0] >= 25L;
	}

	/** number of classes that character creation offers (client config "classcount", else 6) */
	public int getCurrentBuildSlot()
	{
		try {
			return Integer.parseInt(clientConfig.get("classcount"));
		} catch (Exception e) {
			return 6;
		}
	}


	// --- daily login calendar, offers, idle game button (sfAppActivity, genericView, DailyLoginFragment; ServerTask 1250, 1130); the calendar and offer issues fill them ---

	/** the calendar reward just granted by PlayerOpenCalender: [type, amount] (types 1-8, 11-15, 21, 23); "" = none; DailyLoginFragment clears it */
	public String[] calenderReward = new String[] { "", "" };

	/** the calendar's days: [type, value] per day (1-8 resources, 11-15 attributes, 16-20 fruits, 21 level up, 22-28 items, 23 hourglass) */
	public String[][] calendarEvents = new String[0][];

	/** number of calendar days already collected */
	public int actionCount;

	/** true while today's calendar door is still closed */
	public boolean calendarDoorClosed = false;

	/** true while today's calendar door is still closed (the main menu then opens it) */
	public boolean hasFreeAction()
	{
		return calendarDoorClosed;
	}

	/** true from level 90 on (the blacksmith opens, whose arcane calendar door 7 gives) */
	public boolean hasHighLevel()
	{
		return levelData[0] >= 90L;
	}

	/** true when the idle game (and its runes) is open; the idle game is not in this build yet, so false */
	public boolean isIdleGameUnlocked()
	{
		return false;
	}

	/** the offer of dialog 101: [6] its name, [7] its price in mushrooms */
	public String[] offerData = new String[] { "", "", "", "", "", "", "", "0" };

	/** end of the subscription offers 1-3 of dialog 116, server seconds (0 = not bought) */
	public long subscriptionEnd1, subscriptionEnd2, subscriptionEnd3;

	/** free turns of the fortune wheel a day (also in the offer texts) */
	public static int luckyTurnsToday = 1;

	// --- character sheet and items (characterView, itemsView, CharItemsFragment, the item popup); the character issue fills them ---

	/** character codes: [0] class "1".."7" (1 warrior, 2 mage, 3 scout, 4 assassin, 5 battle mage, 6 berserker, 7 demon hunter), [1] race "1".."8" (below 5 good), [2] gender ("2" female), [3] rank for text 56, [4] rank for text 52, [5] description (genericView calls it characterClass) */
	public String[] categoryCodes = new String[] { "", "", "", "", "", "" };

	/** portrait part codes (PortraitLoader; a negative [9] = special portrait) */
	public String[] faceParts = new String[10];

	/** the character's guild, "" = none */
	public String guildName = "";

	/** gold in silver units (100 silver = 1 gold) (also called money, gold) */
	public long expireAt;

	/** mushrooms (also called mushrooms) */
	public long gemAmount;

	/** mount: [0] mount type (0 none), [1] mount end (server s), [2] promotion-mount count */
	public long[] bonusStats = new long[3];

	/** armour: [0] armour, [1] damage reduction %, [2] maximum % */
	public long[] capacityLimits = new long[3];

	/** active potions: image path per slot 1-3, "" = empty (genericView: potions) */
	public String[] effectNames = new String[] { "", "", "" };

	/** active potions: item row per slot 1-3 ([1] potion type) (genericView: potionData) */
	public String[][] effectValues = new String[3][];

	/** which mirror pieces the character has (piece i = mirror(i+1).png) */
	public boolean[] featureFlags = new boolean[0];

	/** mirror state: the overlay shows when above 0 and not in auto battle */
	public int activeTab;

	/** the portrait frame shows when bit 32 of coinValue is set and coinText is "0" */
	public int coinValue;
	public String coinText = "";

	/** highest tower level reached; above 0 the copycats are unlocked */
	public int towerLevel;

	/** album entries + 10000 (0 = no album yet) */
	public int bonusPower;

	/** per achievement: "0" locked, else unlocked; null = not loaded */
	public String[] hintTexts;

	/** ids of newly reached achievements; the achievements screen clears it */
	public java.util.ArrayList<String> achievementList = new java.util.ArrayList<String>();

	/** number of unlocked achievements and the bonus they give ("(+x)") */
	public int activeCount, activeBonus;

	/** remaining cooldown of the paid arena fight in ms (0 = the next fight is free) */
	public long durationMs;

	/** the arena opponent's name for the next fight (ServerTask 155) */
	public String arenaEnemyName = "";

	/** per attribute (strength, dexterity, intelligence, constitution, luck): [base, bonus, bought points, temporary bonus (up to 25 = %), temporary bonus end (server s)] */
	public int[][] grid = new int[5][5];

	/** weapon damage [min, max] */
	public int[] resourceCounts = new int[2];

	/** group bonuses in %: "DamageBonusGroup", "LifeBonusSingle" */
	public HashMap<String, Long> bonusMap2 = new HashMap<String, Long>();
	{
		bonusMap2.put("DamageBonusGroup", 0L);
		bonusMap2.put("LifeBonusSingle", 0L);
	}

	/** forge and pet bonus % per element, in the order of elementNames; null = none */
	public String[] familyIds;

	/** the packed save data ("/"-separated) that unpackStats reads; "" = none */
	public String rawData = "";

	/** splits rawData at "/" */
	public java.util.regex.Pattern slashPattern = java.util.regex.Pattern.compile("/");

	/** item rows by slot: 0-9 worn, 10-14 backpack, 15-20 the open shop's wares. [0] name ("" or "Leer." = empty), [1] epic text, [2] attribute text, [3] worn slot or "-1", [4]-[6] damage / block / armour lines, [7] price silver, [8] price mushrooms, [9] "class###hint", [10] category 1-16, [11] enchantment, [12] sub-category, [13] "/"-list ([1] picture, [2]-[3] main values, [4]-[6] attribute types 1-5 or 6 = all, [7]-[9] their values), [14] upgrade level (genericView: items) */
	public String[][] heroStats = new String[21][];

	/** per slot as heroStats: [0] gem code ("0" none, "1" empty socket, NN gem) (genericView: itemExtras) */
	public String[][] heroStatValues = new String[21][];

	/** per slot as heroStats: the item's image path (genericView: itemImages) */
	public String[] heroSkills = new String[21];

	/** extended backpack (slot 15 + i): item rows, gem rows and image paths (genericView: extBackpackItems) */
	public String[][] queueDetails = new String[0][];
	public String[][] queueSpecs = new String[0][];
	public String[] queueNames = new String[0];

	/** the three copycats (genericView: companions; levelText is their class) */
	public UnitData[] portals = new UnitData[3];

	/** true when items missing from the album may be marked */
	public boolean hasBonus;

	/** the album (scrapbook) state; null until loaded */
	public AlbumStats adventure;

	/** fruit counts by element, in the order of elementNames (numbers) */
	public String[] dropNames;

	/** the world number (numeric) */
	public String serverNumber = "0";

	/** stores a new description (categoryCodes[5]); ServerTask 171 sends it */
	public void setDescription(String text)
	{
		categoryCodes[5] = text;
	}

	/** true once the album is unlocked (bonusPower holds its entries + 10000) */
	public boolean hasMinimumGold()
	{
		return bonusPower >= 10000;
	}

	/** hit points: constitution (base + bonus) times level + 1 */
	public long computeLifeBonus()
	{
		return (long)(grid[3][0] + grid[3][1]) * (levelData[0] + 1L);
	}

	/** called before the item screen draws; the item arrays are kept filled by the answers, so nothing is rebuilt */
	public void refreshInventory()
	{
	}

	/** number of backpack slots: 5 plus the extended backpack */
	public int getLevelCount()
	{
		return 5 + queueDetails.length;
	}

	/** the slot-9 image shown for the demon hunter (the image of its slot-9 row) */
	public String getDisplayName()
	{
		return heroSkills[9];
	}

	/** the first empty backpack slot (10-14, then with ext the extended backpack 15+), -1 = none */
	public int getFreeSlot(boolean ext)
	{
		for (int i = 10; i < 15; i++) {
			if (isEmptyItem(heroStats[i])) return i;
		}
		for (int i = 0; ext && i < queueDetails.length; i++) {
			if (isEmptyItem(queueDetails[i])) return 15 + i;
		}
		return -1;
	}

	/** true when an item that needs class need (any class when "") can be worn by class cls; the category does not change that */
	public boolean canWear(String cls, String need, String cat)
	{
		return need.equals("") || need.equals(cls);
	}

	/** an item row that holds no item */
	private static boolean isEmptyItem(String[] item)
	{
		return item == null || item[0] == null || item[0].equals("") || item[0].equals("Leer.");
	}

	// ===== later areas (declared for ServerTask and the screens; each area's issue makes them work) =====

	// --- fortress and underworld (fortView, underworldView, ServerTask 1004-1018; the fortress issue fills and sends them) ---

	/** fortress numbers by key ("fortresswood" [stored, capacity, next capacity], "fortressbuildindex", "units", "gemstoneSlot" ...) */
	public HashMap<String, int[]> fortressData = new HashMap<String, int[]>();

	/** fortress texts by key ("fortressbuildinglevel" [12 levels], "fortressbuildinprogress" [bld, finish s], "fortressperhour", "fortressRanks", "actionResult" ...) */
	public HashMap<String, String[]> actionResults = new HashMap<String, String[]>();

	/** underworld numbers by key ("underworldsouls", "underworldsoulsinstore", "underworldgoldinstore", "underworldglasesinstore", "underworldbuildindex" ...) */
	public HashMap<String, int[]> underworldData = new HashMap<String, int[]>();

	/** underworld texts by key ("underworldbuildinglevel" [10], "underworldbuildinprogress", "underworldperhour", "underworldenemylevel", "underworldbattlestoday", "actionResult") */
	public HashMap<String, String[]> underworldStrings = new HashMap<String, String[]>();

	/** fortress build price per building: [seconds, silver, wood, stone] */
	public int[][] buildingLevels2;

	/** underworld build price per building: [seconds, silver, souls] */
	public int[][] troopCounts;

	/** fortress unit recruit cost per unit: [seconds, silver, wood, stone] */
	public int[][] researchCosts;

	/** fortress unit upgrade price per unit: [shown value, wood, stone] */
	public int[][] buildingCosts;

	/** underworld unit upgrade price per unit: [?, silver, souls] */
	public int[][] bonusTable;

	/** knights hall upgrade price: [2] wood, [3] stone */
	public int[] knightsUpgradeCost;

	/** next-level wood and stone per hour: [0] wood, [1] stone */
	public String[] hourlyProduction;

	/** gem image paths and texts [name, desc, desc2] by gem number; numbers from 15 on use the extra tables at n-15 */
	public String[] gemImagePaths, extraGemImagePaths;
	public String[][] gemTexts, extraGemTexts;

	/** underworld gold bonus in 1/100 % */
	public int goldBonus;

	/** fortress enemy reroll cost in silver, 0 = one mushroom */
	public int rerollCost;

	/** underworld capability values (texts %5$s and %15$s) */
	public String displayName = "";
	public long extraTime;

	/** best fortress rank (read on the loaded fortress enemy) */
	public int bestRank;

	/** own guild's level, shown in the fortress knights hall text */
	public String guildLevel = "";

	/** true once the underworld is unlocked (its levels have come) */
	public boolean hasUnderworld()
	{
		return underworldStrings.get("underworldbuildinglevel") != null;
	}

	/** is fortress building bld (1-based, 13 = gem harvesting) under construction; -1 = any */
	public boolean isFortressUpgradeRunning(int bld)
	{
		String[] p = actionResults.get("fortressbuildinprogress");
		return p != null && !p[0].equals("0") && (bld == -1 || p[0].equals("" + bld));
	}

	/** is underworld building bld (1-based) under construction; -1 = any */
	public boolean isEnabledAt(int bld)
	{
		String[] p = underworldStrings.get("underworldbuildinprogress");
		return p != null && !p[0].equals("0") && (bld == -1 || p[0].equals("" + bld));
	}

	/** collects amount of resource type (fort 1 wood, 2 stone, 3 exp; underworld 1 gold, 2 souls, 3 hourglasses) on side (0 fort, 1 underworld); not sent yet */
	public boolean gather(int type, int amount, int side)
	{
		return false;
	}

	/** starts (start) or cancels a build of building bld on side; not sent yet */
	public boolean toggleBuild(boolean start, int bld, int cost, int side)
	{
		return false;
	}

	/** starts (start) or stops gem harvesting; not sent yet */
	public boolean toggleGemstone(boolean start)
	{
		return false;
	}

	/** finishes gem harvesting, paid with cost mushrooms when cost > 0, and sets fortressData "gemstoneSlot"; not sent yet */
	public boolean canAfford(int cost)
	{
		return false;
	}

	/** finishes the build of bld on side, paid when cost > 0 (10-minute blocks); not sent yet */
	public boolean finishBuild(int bld, int cost, int side)
	{
		return false;
	}

	/** queues amount units of unit (1-based); not sent yet */
	public boolean startBuildUnit(int unit, int amount)
	{
		return false;
	}

	/** fetches the fortress attack target into fortressData "fortressEnemy" (reroll 1 = a new one); not sent yet */
	public boolean isUnlocked(int reroll)
	{
		return false;
	}

	// --- tavern, quests, work (tavernView, workView, their fragments; ServerTask 100-103, 200-231, 1110, 1115, 1270-1271; the tavern issue fills and sends them) ---

	/** action status: "0" idle, "1" working, "2" on a quest */
	public String cachedName = "0";

	/** end of the running work or quest, server seconds */
	public String actionEndTime = "0";

	/** true while the character works */
	public boolean isWorking()
	{
		return cachedName.equals("1");
	}

	/** true while the character is on a quest */
	public boolean isQuesting()
	{
		return cachedName.equals("2");
	}

	/** the end of the running work or quest as local date and time */
	public String getTimeLeftText()
	{
		return formatDateTime(Long.parseLong(actionEndTime) * 1000L + timeOffset);
	}

	/** hourglasses (skip a quest, pay a dice throw) */
	public int adventureCount;

	/** adventure energy in seconds (100 minutes = 6000) */
	public int energy;

	/** quest giver: [0] image level, [1] headline, [2] text */
	public String[] tavernInfo = new String[3];

	/** the 3 quest offers: [0] name, [1] text, [2] exp, [3] gold (copper), [4] duration s, [5] reward image path or "", [6] "1" = special */
	public String[][] quests;

	/** the item data of each offer's reward (for the item popup) */
	public String[][] questItems;

	/** each offer's reward extras: [0] gem info, "0" = none */
	public String[][] questItemInfo;

	/** the running quest: [0] location id, [1] name, [2] duration s */
	public String[] runningQuest = new String[3];

	/** "1" = start the chosen quest although the backpack is full (its reward item is lost) */
	public String adventureCode = "";

	/** end of the free quest skips, server seconds; 0 = none */
	public long lastBuildTime;

	/** set by checkAdventure when a quest ended with a fight (battle report) */
	public boolean cooldownActive;

	/** event of the tavern: "0" none, "5" anniversary, "9" beer fest, "11" St Patrick's day, others by overlay image */
	public String displayTag = "0";

	/** "1" = beer fest */
	public String oktoberfestInfo = "0";

	/** true while ads must not be shown */
	public boolean isEditing;

	/** the daily quest: "dailyquesttype", "dailyquestcounter", "dailyquesttarget", "dailyquestexp" */
	public HashMap<String, Long> dailyQuest = new HashMap<String, Long>();

	/** set once the daily quest's target was seen reached */
	public boolean dailyQuestReady;

	/** beers bought today and the daily beer limit */
	public int minEnergy, pageLimit;

	/** end of the subscription (free beer), server seconds; 0 = none */
	public long lastSeenTime;

	/** the last shell game was won; hasGambleValue = it changed gold or mushrooms */
	public boolean shellGameWon, hasGambleValue;

	/** mushroom bets left today */
	public int mushroomBetsLeft;

	/** dice: first roll and re-throw (faces 1-6, null = none), reward [symbol 0-5 or -1, amount], throws left of 10, next free throw (server s) */
	public int[] diceRoll, diceReroll;
	public int[] diceReward = { -1, 0 };
	public int diceTriesLeft;
	public long diceFreeTime;

	/** toilet: "toiletLevel", "toiletExp", "toiletMaxExp", "isFull", "isLocked", "itemAdded" */
	public HashMap<String, String> toiletData = new HashMap<String, String>();

	/** pay per work hour in copper, the hours of the running work, and the reward of finished work not yet shown (copper) */
	public long workState;
	public String workHours = "0";
	public long workReward;

	/** the player id that the next underworld attack (1110) targets; "" = none */
	public String rankText = "";

	/** true when the daily quest's target is reached */
	public boolean isDailyQuestComplete()
	{
		Long counter = dailyQuest.get("dailyquestcounter"), target = dailyQuest.get("dailyquesttarget");
		return counter != null && target != null && counter >= target;
	}

	/** true when the next dice throw is free */
	public boolean hasFreeDiceThrow()
	{
		return !sfApplication.isTimeReached(diceFreeTime);
	}

	/** true when the dice game is open to the character; not known yet */
	public boolean isDiceGameUnlocked()
	{
		return false;
	}

	/** true when a quest can be skipped for a mushroom */
	public boolean canSkipQuest()
	{
		return gemAmount > 0;
	}

	/** clears the dice of the last game */
	public void resetDice()
	{
		diceRoll = null;
		diceReroll = null;
		diceReward[0] = -1;
	}

	/** drops the mark of the item just thrown into the toilet */
	public void clearToiletItemAdded()
	{
		toiletData.remove("itemAdded");
	}

	/** polls the quest state; a finished quest sets the battle report and cooldownActive; not sent yet */
	public boolean checkAdventure()
	{
		return false;
	}

	/** starts quest 1-3 (adventureCode "1" = despite a full backpack); not sent yet */
	public boolean startAdventure(int quest)
	{
		return false;
	}

	/** cancels the running quest; not sent yet */
	public boolean cancelQuest()
	{
		return false;
	}

	/** finishes the running quest now (1 = for a mushroom, 3 = free); not sent yet */
	public boolean skipQuest(int mode)
	{
		return false;
	}

	/** finishes the running quest now for an hourglass; not sent yet */
	public boolean skipQuestHourglas()
	{
		return false;
	}

	/** claims the daily quest reward; not sent yet */
	public boolean collectDailyQuest()
	{
		return false;
	}

	/** first dice throw (0 free, 1 mushroom, 2 hourglass); not sent yet */
	public boolean rollDiceDefault(int payMode)
	{
		return false;
	}

	/** re-throw: faces to keep (1-6, "0" = throw again); all five as rolled = claim; not sent yet */
	public boolean rollDice(int mode, String d1, String d2, String d3, String d4, String d5)
	{
		return false;
	}

	/** checks whether the toilet can be used and loads toiletData; not sent yet */
	public boolean canUseToilet()
	{
		return false;
	}

	/** flushes the full toilet; not sent yet */
	public boolean flushToilet()
	{
		return false;
	}

	/** starts work for hours hours; not sent yet */
	public boolean doWork(int hours)
	{
		return false;
	}

	/** cancels the running work; not sent yet */
	public boolean cancelWork()
	{
		return false;
	}

	/** polls the work; finished work sets workReward and ends the working state; not sent yet */
	public boolean finishWork()
	{
		return false;
	}

	/** for the fortress alarms (genericView.updateAlarms): end of the fortress build (0), the underworld build (1) or the gem harvesting (5, fortress building 13), server seconds; -1 = none */
	public long getCooldown(int kind)
	{
		String[] p = kind == 1 ? underworldStrings.get("underworldbuildinprogress") : actionResults.get("fortressbuildinprogress");
		if (p == null || p.length < 2 || p[0].equals("0") || (kind == 0 && p[0].equals("13")) || (kind == 5 && !p[0].equals("13"))) return -1L;
		return Long.parseLong(p[1]);
	}

	// --- ServerTask branches of screens outside the build (guild, mail, hall of fame, arena, dungeons, pets, stable, fights) and of the shops, witch and character screens; each area's issue fills and sends them ---

	/** the last fight (fight screen reads it) */
	public FightResult battleReport;

	/** true while the character is in a guild (the guild screen then also loads the chat) */
	public boolean inGroup = false;

	/** name of the guild member picked in the member list (officer, leader, kick: ServerTask 608-610) */
	public String coinLabel = "";

	/** the last whisper sent, "@name text" */
	public String displayTitle = "";

	/** loads the guild chat; not sent yet */
	public void pollOnce()
	{
	}

	/** sends a guild chat message; not sent yet */
	public boolean sendChatMsg(String msg)
	{
		return false;
	}

	/** founds a guild with this name; not sent yet */
	public boolean createGuild(String name)
	{
		return false;
	}

	/** stores the guild description; not sent yet */
	public void changeGuildDesc()
	{
	}

	/** stores the guild crest; not sent yet */
	public boolean setGuildInfo(CrestGenerator crest)
	{
		return false;
	}

	/** joins the guild that invited the character; not sent yet */
	public boolean acceptGroupInvite()
	{
		return false;
	}

	/** changes the rank of the member coinLabel; not sent yet */
	public boolean updateSelectedMember()
	{
		return false;
	}

	/** removes the member coinLabel from the guild (leaves it when it is the character); not sent yet */
	public boolean removeSelectedMember()
	{
		return false;
	}

	/** declares a guild attack on the named guild ("-1" = the raid); not sent yet */
	public boolean attackGroup(String target)
	{
		return false;
	}

	/** joins (true) or leaves (false) the next guild fight; not sent yet */
	public boolean setReady(boolean ready)
	{
		return false;
	}

	/** raises a guild building or skill (kind, index); not sent yet */
	public boolean increaseGroupSkill(int kind, int index)
	{
		return false;
	}

	/** fights the guild pet dungeon; not sent yet */
	public boolean sendGroupPetBattle()
	{
		return false;
	}

	/** opens message index of list type (0 inbox, 1 fights); not sent yet */
	public boolean viewMessage(int index, int type)
	{
		return false;
	}

	/** deletes message index of list type (0 inbox, 1 fights); not sent yet */
	public boolean canAffordAt(int index, int type)
	{
		return false;
	}

	/** sends a message; not sent yet */
	public boolean writeAMail(String to, String subject, String body)
	{
		return false;
	}

	/** loads the hall of fame list type around a rank; not sent yet */
	public boolean fetchHallOfFameRank(int type, int rank)
	{
		return false;
	}

	/** loads the hall of fame list type around a searched name; not sent yet */
	public boolean fetchHallOfFame(int type, String search)
	{
		return false;
	}

	/** the arena opponents (up to 3 looked-up states) */
	public ArrayList<GameState> logEntries = new ArrayList<GameState>();

	/** ids of the 3 arena opponents */
	public long[] scoreValues = new long[3];

	/** loads the last fight of { kind, name, guild } from the global hall of fame; not sent yet */
	public boolean getLastFight(String[] ids)
	{
		return false;
	}

	/** fights the arena opponent of this name; not sent yet */
	public boolean fight(String enemyName)
	{
		return false;
	}

	/** keeps the last fight; not sent yet */
	public boolean storeLastFight()
	{
		return false;
	}

	/** loads the dungeon states; not sent yet */
	public boolean openDungeon()
	{
		return false;
	}

	/** fights the next level of dungeon index; not sent yet */
	public boolean fightDungeon(int index)
	{
		return false;
	}

	/** raises a tower companion level; not sent yet */
	public boolean buyTowerLevel(int level)
	{
		return false;
	}

	/** pet data by key ("pvpenemyid", "nextpvpfreefight" ...); null until the pets are loaded */
	public HashMap<String, String> dropTable = null;

	/** loads the pets; not sent yet */
	public boolean gotoPets()
	{
		return false;
	}

	/** loads the details of pet slot; not sent yet */
	public boolean hasActivePet(int slot)
	{
		return false;
	}

	/** fights a pet dungeon (element, pet); not sent yet */
	public boolean fightPetsDungeon(int element, int pet)
	{
		return false;
	}

	/** fights the pet arena opponent with element; not sent yet */
	public boolean fightPetPvp(int element)
	{
		return false;
	}

	/** buys mount 1-4; not sent yet */
	public boolean buyMount(int mount)
	{
		return false;
	}

	/** buys subscription offer index; not sent yet */
	public boolean buyProfiPackage(int index)
	{
		return false;
	}

	/** loads the album; not sent yet */
	public boolean pollScrapbook()
	{
		return false;
	}

	/** loads the weapon shop wares; not sent yet */
	public boolean sendShakesAction()
	{
		return false;
	}

	/** loads the magic shop wares; not sent yet */
	public boolean sendFidgetAction()
	{
		return false;
	}

	/** moves an item (source slot, target slot, extended backpack, companion slot, count); not sent yet */
	public boolean moveItem(int source, int target, int ext, int slot, int count)
	{
		return false;
	}

	/** loads the witch; not sent yet */
	public boolean gotoHexe()
	{
		return false;
	}

	/** has the witch enchant item index; not sent yet */
	public boolean witchEnchant(int index)
	{
		return false;
	}

	/** stores the character description; not sent yet */
	public boolean refreshSilently()
	{
		return false;
	}

	// --- shops, blacksmith, witch and the item statics (weaponshopView, magicshopView, schmiedView, WitchFragment, the item popup) ---

	/** blacksmith stock: metal, arcane (-1 = unknown), dismantles left today, highest upgrade level */
	public long pendingAction, pendingTarget = -1L;
	public int pendingSlot, maxUpgradeLevel;

	/** the blacksmith: id (-1 = none) and its data (null = none) */
	public int blacksmithId = -1;
	public String[] blacksmithData;

	/** the attribute i order of the elements, and the element names in the order of familyIds and dropNames (fruit i = image itm16-(31+i)) */
	public static final String[] elementNames = new String[] { "shadow", "light", "earth", "fire", "water" };
	public static final String[] elementOrder = new String[] { "shadow", "light", "earth", "fire", "water" };

	/** the blacksmith actions by button: 0 add socket, 1 dismantle, 2 upgrade, 3 remove stone, 4 change look */
	public static final String[] actionNames = new String[] { "addsocket", "dismantle", "upgradeitem", "removestone", "look" };

	/** after an item change the shop's wares stay in rows 15-20 as the last answer left them */
	public void rebuildWeaponShop()
	{
	}

	/** after an item change the shop's wares stay in rows 15-20 as the last answer left them */
	public void rebuildMagicShop()
	{
	}

	/** the witch's wanted item and cauldron (the witch screen reads it) */
	public ServerEntryParser eventHandler = new ServerEntryParser(this);

	/** item category of each worn item block 0-9 in the save data (block i holds category i + 1); the witch finds a scroll's item by its id / 10 */
	public static java.util.List<Integer> orderIds = java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

	/** true when the character has fruit counts for all five elements (the witch then takes fruits) */
	public boolean isLevelEligible()
	{
		return dropNames != null && dropNames.length >= 5;
	}

	/** the blacksmith's change of look is a test-build feature; this client is no test build */
	public boolean isDevBuild()
	{
		return false;
	}

	/** true when the blacksmith shows the copycats' pages too (tower reached) */
	public boolean hasPendingItems()
	{
		return towerLevel > 0;
	}

	/** true when the mounts have their own text ids for good and evil (client config "40" = "1") */
	public static boolean isFeature40On()
	{
		return "1".equals(clientConfig.get("40"));
	}

	/** price in silver of the next attribute point after bought points: 100 * (bought + 1) */
	public static long attributePrice(int bought)
	{
		return 100L * (bought + 1);
	}

	/** unpacks the 12-field item block at offset of split save data; the answers send the blocks unpacked, so the fields stay as they are */
	public static String[] unpackStats(String[] fields, int offset)
	{
		return fields;
	}

	/** the album key of an item: "type-picture-color-class" (class "" = "0") */
	public static String buildLabel(int type, int index, int color, String cls)
	{
		return type + "-" + index + "-" + color + "-" + (cls.equals("") ? "0" : cls);
	}

	/** the parts of an album key: "type", "index", "color", "class" (Integer; 0 where missing) */
	public static HashMap parseItemSpec(String key)
	{
		String[] p = key.split("-");
		String[] names = new String[] { "type", "index", "color", "class" };
		HashMap<String, Integer> spec = new HashMap<String, Integer>();
		for (int i = 0; i < names.length; i++) {
			int v = 0;
			try { v = Integer.parseInt(p[i]); } catch (Exception e) {}
			spec.put(names[i], v);
		}
		return spec;
	}

	/** the picture number of an album key */
	public static int parseItemIndex(String key)
	{
		return (Integer) parseItemSpec(key).get("index");
	}

	/** the image path of an album key: res/gfx/itm/<type>-<class>/itm<type>-<picture>-<color>.png (class and color 0 count as 1) */
	public static String itemImagePath(String key)
	{
		HashMap spec = parseItemSpec(key);
		int type = (Integer) spec.get("type"), index = (Integer) spec.get("index"), color = (Integer) spec.get("color"), cls = (Integer) spec.get("class");
		return "res/gfx/itm/" + type + "-" + (cls == 0 ? 1 : cls) + "/itm" + type + "-" + index + "-" + (color <= 0 ? 1 : color) + ".png";
	}

	/** the image path of a monster or character picture by number */
	public static String monsterImagePath(int id)
	{
		return "monster/monster" + id + ".png";
	}

	/** the album key of an item row (category 1-10, picture, color 1, needed class), "" for none */
	public static String buildDescription(String[] item)
	{
		if (isEmptyItem(item) || item[10] == null || item[13] == null) return "";
		try {
			int type = Integer.parseInt(item[10]);
			if (type < 1 || type > 10) return "";
			return buildLabel(type, Integer.parseInt(item[13].split("/")[1]), 1, item[9] == null ? "" : item[9].split("###")[0]);
		} catch (Exception e) {
			return "";
		}
	}

	/** true for an epic item (its epic text is set) */
	public static boolean isSpecialItem(String[] item)
	{
		return !isEmptyItem(item) && item[1] != null && !item[1].equals("");
	}

	/** true when the blacksmith can change the look: the item's picture is one of the looks 50-99 it offers */
	public static boolean isBeginnerItem(String[] item)
	{
		String key = buildDescription(item);
		if (key.equals("")) return false;
		int index = parseItemIndex(key);
		return index >= 50 && index < 100;
	}

	/** field i of an item row's "/"-list as a number, 0 when missing */
	private static long itemValue(String[] item, int i)
	{
		try {
			return Long.parseLong(item[13].split("/")[i]);
		} catch (Exception e) {
			return 0L;
		}
	}

	/** number of attributes the item gives (values [13][7]-[9] above 0) */
	public static int countValid(String[] item)
	{
		int n = 0;
		for (int i = 7; i <= 9; i++) if (itemValue(item, i) > 0) n++;
		return n;
	}

	/** the item's main value (damage min + max, block or armour) against the compared item's; the attribute counts do not change it */
	public static String formatDiff(String[] item, String[] other, int count, int otherCount)
	{
		return formatDiffWithSuffix(item, other, count, otherCount, "");
	}

	/** as formatDiff with a unit after the numbers ("%") */
	public static String formatDiffWithSuffix(String[] item, String[] other, int count, int otherCount, String suffix)
	{
		long a = itemValue(item, 2) + itemValue(item, 3), b = itemValue(other, 2) + itemValue(other, 3);
		return a + suffix + diffText(a - b, suffix);
	}

	/** the item's value per attribute 1-5 (type 6 adds to all) */
	public static long[] computeCosts(String[] item)
	{
		long[] values = new long[5];
		for (int i = 0; i < 3; i++) {
			int type = (int) itemValue(item, 4 + i);
			long v = itemValue(item, 7 + i);
			for (int a = 0; a < 5; a++) if (type == a + 1 || type == 6) values[a] += v;
		}
		return values;
	}

	/** one attribute's value against the compared item's */
	public static String formatAttributeDiff(String[] item, String[] other, long value, long otherValue)
	{
		return value + diffText(value - otherValue, "");
	}

	/** " +d" in green or " -d" in red, "" for 0 */
	private static String diffText(long d, String suffix)
	{
		return d == 0 ? "" : (d > 0 ? " <green>+" + d + suffix + "</green>" : " <red>" + d + suffix + "</red>");
	}

	/** the class number of the character (categoryCodes[0], 0 when unknown); classes above 3 get separate weapon and armour class hints in the item popup */
	public int getClassHintMode()
	{
		try {
			return Integer.parseInt(categoryCodes[0]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// --- item blocks of split save data (UnitData copycats, FightResult rewards); the tower and fight issues build the rows ---

	/** the gem row of the 12-field item block at offset ([0] gem code, as heroStatValues); no block carries gems yet: "0" (none) */
	public String[] extractItemIds(int offset, String[] fields)
	{
		return new String[] { "0", "", "", "", "", "", "" };
	}

	/** the item row (as heroStats) of the 12-field item block at offset with its gem row; not built yet: an empty row */
	public String[] extractItemNamesArray(int offset, String[] fields, boolean own, String[] gems)
	{
		return new String[] { "", "", "", "-1", "", "", "", "0", "0", "", "0", "", "0", "", "0" };
	}

	/** the image path of item index of the item blocks from offset (mode -2 = the plain picture); not built yet: "" */
	public String extractItemAttributeByIndex(int offset, int index, String[] fields, int mode)
	{
		return "";
	}

	/** the image path of item index of the item blocks from offset for a special look (value picks it); not built yet: "" */
	public String getSpellAttackText(int offset, int index, String[] fields, boolean own, int value)
	{
		return "";
	}

	/** the image path of the revival potion a side of class code cls drinks in a fight; not known yet: "" (the fight screen then shows none) */
	public String getRevivalPotionIcon(String cls)
	{
		return "";
	}

	/** the sound path of a fight animation (cls group, id weapon or item, kind 0-3, item = an item's sound); not known yet: "" (the fight screen's sound queue skips it) */
	public String getEffectAnimPath(int cls, int id, int kind, boolean item)
	{
		return "";
	}

	/** the name of monster id: the text "monster name <id>" up to its first "|" (the description follows it); what flag selects is not known (FightResult passes true), it is ignored */
	public static String getPsnLevel(int id, boolean flag)
	{
		return com.ralletro.shakesfidgetclassic.genericView.getStringTrimmed("monster name " + id).split("\\|")[0];
	}

	/** true when a slot code of an item block is a special look (40-42 have a hit image and sounds in FightResult); not known yet: false (fights use the plain looks) */
	public static boolean isSpecialLevel(String code)
	{
		return false;
	}
}

package unnamed;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.net.URL;
import java.net.URLEncoder;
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

	/** reloads the own character (level, notices, ... as PlayerPoll answers them), the inbox and the guild on this session */
	public boolean pollServer()
	{
		return send("PlayerPoll", null) && send("PlayerMailList", null) && send("GroupLoad", null);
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
		if (responseMap.containsKey("fortressbuildinglevel")) readFortress();
		if (responseMap.containsKey("underworldbuildinglevel")) readUnderworld();
		if (responseMap.containsKey("copycats") || responseMap.containsKey("towerlevel")) readTower();
		if ((v = responseMap.get("wheel")) != null) { for (int i = 0; i < 3; i++) wheelInfo[i] = Long.parseLong(v[i]); luckyTurnsToday = Integer.parseInt(v[3]); }
		if ((v = responseMap.get("wheelresult")) != null) wheelResult = v;
		if ((v = responseMap.get("wheelversion")) != null) wheelVersion = Integer.parseInt(v[0]);
		if ((v = responseMap.get("tutorialstep")) != null) tutorialStep = v[0];
		if ((v = responseMap.get("subscription")) != null) { lastSeenTime = Long.parseLong(v[0]); subscriptionEnd1 = Long.parseLong(v[1]); subscriptionEnd2 = Long.parseLong(v[2]); subscriptionEnd3 = Long.parseLong(v[3]); }
		if ((v = responseMap.get("idlegame")) != null) timers = new TimerState(this, android.text.TextUtils.join("/", v));
		if ((v = responseMap.get("calendar")) != null) { calendarDoorClosed = v[0].equals("1"); actionCount = Integer.parseInt(v[1]); calendarEvents = new String[(v.length - 2) / 2][]; for (int i = 0; i < calendarEvents.length; i++) calendarEvents[i] = new String[] { v[2 + 2 * i], v[3 + 2 * i] }; }
		if ((v = responseMap.get("calendarreward")) != null) calenderReward = v;
		if ((v = responseMap.get("savegame")) != null) rawData = android.text.TextUtils.join("/", v);
		if ((v = responseMap.get("witch")) != null) eventHandler.parse(android.text.TextUtils.join("/", v));
		if ((v = responseMap.get("fruits")) != null) fruitCounts = v;
		if (responseMap.containsKey("pets")) readPets();
		if ((v = responseMap.get("smith")) != null) { pendingAction = Long.parseLong(v[0]); pendingTarget = Long.parseLong(v[1]); pendingSlot = Integer.parseInt(v[2]); maxUpgradeLevel = Integer.parseInt(v[3]); blacksmithId = Integer.parseInt(v[4]); blacksmithData = v; }
		if ((v = responseMap.get("achievements")) != null) { hintTexts = v; activeCount = 0; for (String f : v) activeCount += f.equals("0") ? 0 : 1; }
		if ((v = responseMap.get("achievementprogress")) != null) achievementMaxValues = v;
		if ((v = responseMap.get("album")) != null) bonusPower = Integer.parseInt(v[0]);
		if (responseMap.containsKey("tavern") || responseMap.containsKey("fortressbuildinprogress") || responseMap.containsKey("underworldbuildinprogress")) actionPending = true;
		for (int i = 0; i < 21; i++) if ((v = responseMap.get("item" + i)) != null) { heroStats[i] = itemRow(v); heroStatValues[i] = new String[] { v[15] }; heroSkills[i] = v[16]; }
		if ((v = responseMap.get("extbackpack")) != null) { int n = Integer.parseInt(v[0]); queueDetails = new String[n][]; queueSpecs = new String[n][]; queueNames = new String[n]; for (int i = 0; i < n; i++) { String[] e = responseMap.get("extitem" + i); queueDetails[i] = itemRow(e); queueSpecs[i] = new String[] { e[15] }; queueNames[i] = e[16]; } }
		for (int i = 0; i < 3; i++) if ((v = responseMap.get("potion" + (i + 1))) != null) { effectNames[i] = v[0]; effectValues[i] = java.util.Arrays.copyOfRange(v, 1, 16); }
		if ((v = responseMap.get("attribs")) != null) for (int i = 0; i < 25; i++) grid[i / 5][i % 5] = Integer.parseInt(v[i]);
		if ((v = responseMap.get("petbonus")) != null) familyIds = v;
		if ((v = responseMap.get("charinfo")) != null) categoryCodes = v;
		if ((v = responseMap.get("faces")) != null) faceParts = v;
		if ((v = responseMap.get("guildname")) != null) guildName = v[0];
		if ((v = responseMap.get("xp")) != null) { levelData[1] = Long.parseLong(v[0]); levelData[2] = Long.parseLong(v[1]); }
		if ((v = responseMap.get("mount")) != null) for (int i = 0; i < 3; i++) bonusStats[i] = Long.parseLong(v[i]);
		if ((v = responseMap.get("armour")) != null) for (int i = 0; i < 3; i++) capacityLimits[i] = Long.parseLong(v[i]);
		if ((v = responseMap.get("damage")) != null) { resourceCounts[0] = Integer.parseInt(v[0]); resourceCounts[1] = Integer.parseInt(v[1]); }
		if ((v = responseMap.get("arena")) != null) { startTime = Long.parseLong(v[0]) * 1000L; durationMs = Math.max(0L, startTime + timeOffset - System.currentTimeMillis()); battleStart = Integer.parseInt(v[1]); }
		if ((v = responseMap.get("arenaenemies")) != null) for (int i = 0; i < 3 && i < v.length; i++) scoreValues[i] = Long.parseLong(v[i]);
		if ((v = responseMap.get("hofrows")) != null) { hallOfFameEntries = new ArrayList<HashMap<String, String>>(); String[] keys = { "rang", "name", "gilde", "lvl", "ehre", "art", "country", "members" }; for (int i = 0; i < Integer.parseInt(v[0]); i++) { String[] r = responseMap.get("hof" + i); HashMap<String, String> row = new HashMap<String, String>(); for (int k = 0; k < keys.length; k++) row.put(keys[k], r[k]); row.put("art", "" + sfApplication.punktClassDrawable(r[5])); hallOfFameEntries.add(row); } }
		if ((v = responseMap.get("mails")) != null) readMails(mails, v);
		if ((v = responseMap.get("combatmails")) != null) readMails(combatMails, v);
		if ((v = responseMap.get("mailcount")) != null) { mailCount = Integer.parseInt(v[0]); combatMailCount = Integer.parseInt(v[1]); totalMailCount = Integer.parseInt(v[2]); }
		if ((v = responseMap.get("guild")) != null) { busy = v.length >= 9; if (busy) labels = v; }
		if ((v = responseMap.get("guildrank")) != null) description = v[0];
		if ((v = responseMap.get("guildcaninvite")) != null) inGroup = v[0].equals("0");
		if ((v = responseMap.get("guildmembers")) != null) readMembers(v);
		if ((v = responseMap.get("guildattack")) != null) { atkStatus = readStatus(v); groupAttack = v[0]; }
		if ((v = responseMap.get("guilddefence")) != null) { defStatus = readStatus(v); dataKey = v[0]; }
		if ((v = responseMap.get("guildraid")) != null) dungeonStatus = readStatus(v);
		if ((v = responseMap.get("guildwait")) != null) remainingTime = v[0];
		if ((v = responseMap.get("guildskills")) != null) readSkills(v);
		if ((v = responseMap.get("guildcosts")) != null) upgradeCosts = v;
		if ((v = responseMap.get("guildportal")) != null) readPortal(v);
		if ((v = responseMap.get("guildpet")) != null) readPet(v);
		if ((v = responseMap.get("guildpetfights")) != null) { petFights = Integer.parseInt(v[0]); petFightTime = Long.parseLong(v[1]); }
		if ((v = responseMap.get("guildhop")) != null) guildHopEnd = Long.parseLong(v[0]);
		if ((v = responseMap.get("guildinfo")) != null) { iconName = v[0]; iconPath = v[1]; }
		if ((v = responseMap.get("guildcrest")) != null) currentGuild = new CrestGenerator(this, v[0], false);
		if ((v = responseMap.get("guildchat")) != null) chatHistory = v[0].equals("") ? new String[0] : v;
		if ((v = responseMap.get("guildwhispers")) != null) chatWhisper = v[0].equals("") ? new String[0] : v;
		if ((v = responseMap.get("guildchatnotice")) != null) guildNotice = v[0];
		if ((v = responseMap.get("tavern")) != null) { cachedName = v[0]; actionEndTime = v[1]; energy = Integer.parseInt(v[2]); minEnergy = Integer.parseInt(v[3]); pageLimit = Integer.parseInt(v[4]); lastBuildTime = Long.parseLong(v[5]); mushroomBetsLeft = Integer.parseInt(v[6]); }
		if ((v = responseMap.get("hourglasses")) != null) adventureCount = Integer.parseInt(v[0]);
		if ((v = responseMap.get("questgiver")) != null) tavernInfo = v;
		if ((v = responseMap.get("quests")) != null) { quests = new String[3][]; questItems = new String[3][]; questItemInfo = new String[3][]; for (int i = 0; i < 3; i++) { quests[i] = java.util.Arrays.copyOfRange(v, i * 7, i * 7 + 7); String[] e = responseMap.get("questitem" + i); questItems[i] = e == null ? null : java.util.Arrays.copyOf(e, 15); questItemInfo[i] = new String[] { e == null ? "0" : e[15] }; } }
		if ((v = responseMap.get("runningquest")) != null) runningQuest = v;
		if ((v = responseMap.get("fightheader")) != null) battleReport = new FightResult(this, android.text.TextUtils.join("/", responseMap.get("fightresult")), responseMap.get("winnerid")[0], responseMap.get("fight")[0], android.text.TextUtils.join("/", v));
		if ((v = responseMap.get("work")) != null) { workState = Long.parseLong(v[0]); workHours = v[1]; workReward = Long.parseLong(v[2]); }
		if ((v = responseMap.get("gamble")) != null) { shellGameWon = v[0].equals("1"); hasGambleValue = true; mushroomBetsLeft = Integer.parseInt(v[1]); }
		if ((v = responseMap.get("dice")) != null) { diceRoll = v[0].equals("0") ? null : new int[5]; diceReroll = v[5].equals("0") ? null : new int[5]; for (int i = 0; i < 5; i++) { if (diceRoll != null) diceRoll[i] = Integer.parseInt(v[i]); if (diceReroll != null) diceReroll[i] = Integer.parseInt(v[5 + i]); } diceReward = new int[] { Integer.parseInt(v[10]), Integer.parseInt(v[11]) }; diceTriesLeft = Integer.parseInt(v[12]); diceFreeTime = Long.parseLong(v[13]); }
		if ((v = responseMap.get("dailyquest")) != null) { String[] k = { "dailyquesttype", "dailyquestcounter", "dailyquesttarget", "dailyquestexp" }; for (int i = 0; i < 4; i++) dailyQuest.put(k[i], Long.parseLong(v[i])); }
		if ((v = responseMap.get("toilet")) != null) { String[] k = { "toiletLevel", "toiletExp", "toiletMaxExp", "isFull", "isLocked", "itemAdded" }; for (int i = 0; i < 6; i++) toiletData.put(k[i], i == 3 || i == 4 ? String.valueOf(v[i].equals("1")) : v[i]); }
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

	/** local date and time of a local ms time, in the game language's short forms */
	public static String formatDateTime(long ms)
	{
		Date d = new Date(ms);
		return sfApplication.dateFormat.format(d) + " " + sfApplication.timeFormat.format(d);
	}

	/** builds the static lookup tables at app start (none are needed yet) */
	public static void initTables()
	{
	}

	/** opens the tower: loads the tower level and the three copycats (portals) on the current session */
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
		canBuild = p != null && p.length > 1 && !p[0].equals("0") && !sfApplication.isInFuture(Long.parseLong(p[1]));
	}

	/** true while the work runs (working and its end time not reached); isWorking() stays true until finished work is collected */
	public boolean doFortressAction()
	{
		return isWorking() && sfApplication.isInFuture(Long.parseLong(actionEndTime));
	}

	/** true while the quest runs (questing and its end time not reached); isQuesting() stays true until the quest is finished */
	public boolean doUnderworldAction()
	{
		return isQuesting() && sfApplication.isInFuture(Long.parseLong(actionEndTime));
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


	// --- daily login calendar, offers, idle game button (sfAppActivity, genericView, DailyLoginFragment; ServerTask 1250, 1130) ---

	/** the calendar reward just granted by PlayerOpenCalender: [type, amount] (types 1-8, 11-15, 21, 23); "" = none; DailyLoginFragment clears it; answer key "calendarreward" */
	public String[] calenderReward = new String[] { "", "" };

	/** the calendar's days: [type, value] per day (1-8 resources, 11-15 attributes, 16-20 fruits, 21 level up, 22-28 items, 23 hourglass) */
	public String[][] calendarEvents = new String[0][];

	/** number of calendar days already collected; answer key "calendar" [1] (door closed 1/0, days collected, then 20 x type/value) */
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

	/** true when the idle game (and its runes) is open: its data has come (answer key "idlegame") */
	public boolean isIdleGameUnlocked()
	{
		return timers != null;
	}

	/** the offer of dialog 101: [6] its name, [7] its price in mushrooms */
	public String[] offerData = new String[] { "", "", "", "", "", "", "", "0" };

	/** end of the subscription offers 1-3 of dialog 116, server seconds (0 = not bought); answer key "subscription" [1]-[3] */
	public long subscriptionEnd1, subscriptionEnd2, subscriptionEnd3;

	/** turns of the fortune wheel a day (also in the offer texts); answer key "wheel" [3] */
	public static int luckyTurnsToday = 1;

	/** fortune wheel: [0] promo coins, [1] turns taken today, [2] next free turn (server s, 0 = free now); answer key "wheel" */
	public long[] wheelInfo = new long[3];

	/** the last wheel turn: [0] the prize's field (0-9), [1] its amount (gold in silver); answer key "wheelresult" */
	public String[] wheelResult = new String[] { "0", "0" };

	/** which wheel (0-2, the prize rows of fortuneWheelView); answer key "wheelversion" */
	public int wheelVersion;

	/** the tutorial step reached ("5" shows the subscription offers on the wheel of a test build); answer key "tutorialstep" */
	public String tutorialStep = "";

	/** per pet: its image path and its gem values (the wheel's pet prizes) */
	public String[] petImages = new String[0];
	public String[][] petGems = new String[0][];

	/** the idle game (money, runes, items and their runs, merchant); null = locked; answer key "idlegame" */
	public TimerState timers;

	/** true when a character is loaded (notice came) */
	public boolean isLoaded()
	{
		return !notice.equals("");
	}

	// --- character sheet and items (characterView, itemsView, CharItemsFragment, the item popup) ---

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

	/** level of the arena opponent picked for the next fight */
	public int arenaEnemyLevel;

	/** arena fights done today (the texts show 10 - battleStart as the fights left) */
	public int battleStart;

	/** the next free arena fight, server time in ms (the paid text shows it); answer key "arena" */
	public long startTime;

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

	/** forge and pet bonus % per element, in the order of elementNames; null = none; answer key "petbonus" */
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
	public String[] fruitCounts;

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

	/** hit points: constitution (base + bonus) times level + 1 times the class's factor (class 2: 2, 3: 4, else 5), as fillUnitStats counts them */
	public long computeLifeBonus()
	{
		return (long)(grid[3][0] + grid[3][1]) * (levelData[0] + 1L) * (categoryCodes[0].equals("2") ? 2 : (categoryCodes[0].equals("3") ? 4 : 5));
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

	/** the row of an answer's item line (its first 15 fields); an empty row is named "Leer.", as the screens test it */
	private static String[] itemRow(String[] v)
	{
		String[] row = java.util.Arrays.copyOf(v, 15);
		if (row[0].equals("")) row[0] = "Leer.";
		return row;
	}

	/** an item row that holds no item */
	private static boolean isEmptyItem(String[] item)
	{
		return item == null || item[0] == null || item[0].equals("") || item[0].equals("Leer.");
	}

	// ===== later areas (declared for ServerTask and the screens) =====

	// --- fortress and underworld (fortView, underworldView, ServerTask 1004-1018) ---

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

	/** the soldiers that defend this character's fortress, which the attack advice compares with (read on the loaded fortress enemy); answer key "fortressdefenders" */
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

	/** collects amount of resource type (fort 1 wood, 2 stone, 3 exp; underworld 1 gold, 2 souls, 3 hourglasses) on side (0 fort, 1 underworld) */
	public boolean gather(int type, int amount, int side)
	{
		return send(side == 1 ? "UnderworldGather" : "FortressGather", new String[] { type + "", amount + "" });
	}

	/** starts (start) or cancels a build of building bld on side (the price is the server's) */
	public boolean toggleBuild(boolean start, int bld, int cost, int side)
	{
		return send((side == 1 ? "Underworld" : "Fortress") + (start ? "BuildStart" : "BuildStop"), new String[] { bld + "" });
	}

	/** starts (start) or stops gem harvesting */
	public boolean toggleGemstone(boolean start)
	{
		return send(start ? "FortressGemStoneSearch" : "FortressGemStoneSearchCancel", null);
	}

	/** finishes gem harvesting, paid with cost mushrooms when cost > 0, and sets fortressData "gemstoneSlot" */
	public boolean canAfford(int cost)
	{
		return send("FortressGemStoneSearchFinish", new String[] { cost + "" });
	}

	/** finishes the build of bld on side (13 = gem harvesting), paid when cost > 0 (10-minute blocks, a mushroom each) */
	public boolean finishBuild(int bld, int cost, int side)
	{
		return send((side == 1 ? "Underworld" : "Fortress") + "BuildFinished", new String[] { bld + "", cost + "" });
	}

	/** queues amount units of unit (1-based) */
	public boolean startBuildUnit(int unit, int amount)
	{
		return send("FortressBuildUnitStart", new String[] { unit + "", amount + "" });
	}

	/** fetches the fortress attack target into fortressData "fortressEnemy" (reroll 1 = a new one) */
	public boolean isUnlocked(int reroll)
	{
		return send("FortressEnemy", new String[] { reroll + "" });
	}

	/** reads the fortress keys of an answer: numbers into fortressData, texts into actionResults, prices into the tables, a found gem into "gemstoneSlot" and the gem tables */
	private void readFortress()
	{
		for (String key : new String[] { "fortressbuildinglevel", "fortressbuildinprogress", "fortressperhour", "fortressRanks", "fortressOtherRank" }) {
			if (responseMap.containsKey(key)) actionResults.put(key, responseMap.get(key));
		}
		for (String key : new String[] { "fortresswood", "fortressstone", "fortresswoodinstore", "fortressstoneinstore", "fortressexpinstore", "fortressbuildindex",
				"fortressbuildstarttime", "fortressbuildfinishtime", "fortressgemstoneindex", "fortressgemstonestarttime", "fortressgemstonefinishtime", "fortressunitsCount",
				"fortressunitsQueue", "fortressunitsQueueStarttime", "fortressunitsQueueFinishtime", "fortressunitsUpgrade", "fortressgroupbonus", "fortressEnemy", "units" }) {
			if (responseMap.containsKey(key)) fortressData.put(key, toInts(responseMap.get(key)));
		}
		buildingLevels2 = rows("fortressbuildprices", 4);
		researchCosts = rows("fortressunitprices", 4);
		buildingCosts = rows("fortressupgradeprices", 3);
		knightsUpgradeCost = toInts(responseMap.get("fortressknightsprice"));
		hourlyProduction = responseMap.get("fortressnextperhour");
		rerollCost = toInts(responseMap.get("fortressrerollcost"))[0];
		bestRank = toInts(responseMap.get("fortressdefenders"))[0];
		String[] v = responseMap.get("gemstone");
		if (v != null) {
			int n = Integer.parseInt(v[0]);
			if (gemImagePaths == null) { gemImagePaths = new String[15]; gemTexts = new String[15][]; extraGemImagePaths = new String[15]; extraGemTexts = new String[15][]; }
			(n >= 15 ? extraGemImagePaths : gemImagePaths)[n % 15] = v[1];
			(n >= 15 ? extraGemTexts : gemTexts)[n % 15] = new String[] { v[2], v[3], v[4] };
			fortressData.put("gemstoneSlot", new int[] { n });
		}
	}

	/** reads the underworld keys of an answer: numbers into underworldData, texts into underworldStrings, the build and unit upgrade prices into troopCounts and bonusTable */
	private void readUnderworld()
	{
		java.util.List<String> texts = java.util.Arrays.asList("underworldbuildinglevel", "underworldbuildinprogress", "underworldperhour", "underworldenemylevel", "underworldbattlestoday");
		for (java.util.Map.Entry<String, String[]> e : responseMap.entrySet()) {
			String key = e.getKey();
			if (texts.contains(key)) underworldStrings.put(key, e.getValue());
			else if (key.startsWith("underworld") && !key.endsWith("prices")) underworldData.put(key, toInts(e.getValue()));
		}
		troopCounts = rows("underworldbuildprices", 3);
		bonusTable = rows("underworldupgradeprices", 3);
	}

	/** the numbers of an answer key cut into rows of width numbers */
	private int[][] rows(String key, int width)
	{
		int[] p = toInts(responseMap.get(key));
		int[][] r = new int[p.length / width][];
		for (int i = 0; i < r.length; i++) r[i] = java.util.Arrays.copyOfRange(p, width * i, width * i + width);
		return r;
	}

	/** the values as ints; a missing entry gives { 0 } */
	private static int[] toInts(String[] v)
	{
		if (v == null) return new int[1];
		int[] n = new int[v.length];
		for (int i = 0; i < v.length; i++) n[i] = Integer.parseInt(v[i]);
		return n;
	}

	// --- tavern, quests, work (tavernView, workView, their fragments; ServerTask 100-103, 200-231, 1110, 1115, 1270-1271) ---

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

	/** the 3 quest offers: [0] name, [1] text, [2] gold (copper), [3] experience, [4] duration s, [5] reward image path or "", [6] "1" = special */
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

	/** end of the subscription (free beer, wheel promo turns), server seconds; 0 = none; answer key "subscription" [0] (the latest end of the offers of dialog 116) */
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
		return !sfApplication.isInFuture(diceFreeTime);
	}

	/** true when the dice game is open to the character: the tavern always offers it */
	public boolean isDiceGameUnlocked()
	{
		return true;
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

	/** polls the quest state; a finished quest sets the battle report and cooldownActive */
	public boolean checkAdventure()
	{
		boolean ok = send("PlayerTavernPoll", null);
		cooldownActive = ok && responseMap.containsKey("fightheader");
		return ok;
	}

	/** starts quest 1-3 (adventureCode "1" = despite a full backpack) */
	public boolean startAdventure(int quest)
	{
		String code = adventureCode;
		adventureCode = "";
		return send("PlayerAdventureStart", new String[] { "" + quest, code });
	}

	/** cancels the running quest */
	public boolean cancelQuest()
	{
		return send("PlayerAdventureCancel", null);
	}

	/** finishes the running quest now (1 = for a mushroom, 3 = free) */
	public boolean skipQuest(int mode)
	{
		return send("PlayerAdventureSkip", new String[] { "" + mode });
	}

	/** finishes the running quest now for an hourglass */
	public boolean skipQuestHourglas()
	{
		return send("PlayerAdventureSkipHourglass", null);
	}

	/** claims the daily quest reward */
	public boolean collectDailyQuest()
	{
		return send("PlayerDailyQuestCollect", null);
	}

	/** first dice throw (0 free, 1 mushroom, 2 hourglass) */
	public boolean rollDiceDefault(int payMode)
	{
		return send("PlayerDiceRoll", new String[] { "" + payMode });
	}

	/** re-throw: faces to keep (1-6, "0" = throw again); all five as rolled = claim */
	public boolean rollDice(int mode, String d1, String d2, String d3, String d4, String d5)
	{
		return send("PlayerDiceReroll", new String[] { d1, d2, d3, d4, d5 });
	}

	/** checks whether the toilet can be used and loads toiletData */
	public boolean canUseToilet()
	{
		return send("PlayerToiletOpen", null);
	}

	/** flushes the full toilet */
	public boolean flushToilet()
	{
		return send("PlayerToiletFlush", null);
	}

	/** starts work for hours hours */
	public boolean doWork(int hours)
	{
		return send("PlayerWorkStart", new String[] { "" + hours });
	}

	/** cancels the running work */
	public boolean cancelWork()
	{
		return send("PlayerWorkCancel", null);
	}

	/** polls the work; finished work sets workReward and ends the working state */
	public boolean finishWork()
	{
		return send("PlayerWorkFinish", null);
	}

	/** for the fortress alarms (genericView.updateAlarms): end of the fortress build (0), the underworld build (1) or the gem harvesting (5, fortress building 13), server seconds; -1 = none */
	public long getCooldown(int kind)
	{
		String[] p = kind == 1 ? underworldStrings.get("underworldbuildinprogress") : actionResults.get("fortressbuildinprogress");
		if (p == null || p.length < 2 || p[0].equals("0") || (kind == 0 && p[0].equals("13")) || (kind == 5 && !p[0].equals("13"))) return -1L;
		return Long.parseLong(p[1]);
	}

	// --- ServerTask branches of the screens (guild, mail, hall of fame, arena, dungeons, pets, stable, fights) and of the shops, witch and character screens ---

	/** the last fight (fight screen reads it) */
	public FightResult battleReport;

	/** the dungeon of the last dungeon fight, for the fight screen's location image; -1 = none (the fight screen resets it) */
	public int battleId = -1;

	/** true while the fight shown is a stored one: the fight screen then offers no save checkbox; leaving the fight clears it */
	public boolean isEnabled;

	/** true while this state's character is in a guild (a looked-up guild sets it too); answer key "guild" */
	public boolean busy = false;

	/** true while the character may not invite into its guild (a plain member, or the guild is full); answer key "guildcaninvite" (1/0) */
	public boolean inGroup = false;

	/** name of the guild member picked in the member list (officer, leader, kick: ServerTask 608-610) */
	public String coinLabel = "";

	/** the last whisper sent, "@name text" */
	public String displayTitle = "";

	/** loads the guild chat (chatHistory, chatWhisper, guildNotice) */
	public void pollOnce()
	{
		send("GroupChatLoad", null);
	}

	/** sends a guild chat message; the answer carries the chat */
	public boolean sendChatMsg(String msg)
	{
		return send("GroupChat", new String[] { msg });
	}

	/** founds a guild with this name (costs 10 gold); the answer carries the new guild */
	public boolean createGuild(String name)
	{
		return send("GroupFound", new String[] { name });
	}

	/** stores the guild description labels[3] */
	public void changeGuildDesc()
	{
		send("GroupSetDescription", new String[] { labels[3] });
	}

	/** stores the guild crest and makes it currentGuild */
	public boolean setGuildInfo(CrestGenerator crest)
	{
		boolean ok = send("GroupSetCrest", new String[] { crest.toCode() });
		if (ok) currentGuild = crest;
		return ok;
	}

	/** joins the guild that invited the character (inviteGuild); the answer carries the guild */
	public boolean acceptGroupInvite()
	{
		return send("GroupInviteAccept", new String[] { inviteGuild });
	}

	/** takes over the guild from a leader who has been away too long (labels[8] < 0) */
	public boolean updateSelectedMember()
	{
		return send("GroupTakeOver", null);
	}

	/** removes the member coinLabel from the guild (leaves it when it is the character) */
	public boolean removeSelectedMember()
	{
		return send("GroupRemoveMember", new String[] { coinLabel });
	}

	/** declares a guild attack on the named guild ("-1" = starts the next raid) */
	public boolean attackGroup(String target)
	{
		return send("GroupAttack", new String[] { target });
	}

	/** signs up for the pending attack or raid (true) or for the defence (false) */
	public boolean setReady(boolean ready)
	{
		return send("GroupReady", new String[] { ready ? "1" : "0" });
	}

	/** raises guild skill kind (0, 1 buildings, 2 the guild pet) from its current level index */
	public boolean increaseGroupSkill(int kind, int index)
	{
		return send("GroupSkillIncrease", new String[] { kind + "", index + "" });
	}

	/** guild info: [0] name, [1] rank (text 56), [2] honour (text 52), [3] description, [4] raids done, [5] attack cost (silver), [6] next raid, [7] raid cost (gold), [8] < 0 = the leader may be taken over; answer key "guild" (empty = no guild) */
	public String[] labels = new String[] { "", "", "", "", "0", "0", "", "0", "0" };

	/** own rank in this state's guild: "1" leader, "2" officer, "3" member; answer key "guildrank" */
	public String description = "";

	/** members: name, lvl, at, def, role, role_int, online, last_online, spent_gold, spent_mush, skill_gold, skill_xp; answer key "guildmembers" (12 values a member) */
	public ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();

	/** pending attack, defence and raid: [0] the other guild (raid number), [1] its time (null = none), [2] "ja" once signed up; answer keys "guildattack", "guilddefence", "guildraid" */
	public String[] atkStatus = new String[3], defStatus = new String[3], dungeonStatus = new String[3];

	/** the guild that attacks us, and the one we attack */
	public String dataKey = "", groupAttack = "";

	/** "-1" = the guild may attack or raid now, else the time until then; answer key "guildwait" */
	public String remainingTime = "-1";

	/** levels of the guild buildings 1 and 2 at [1], [2] (at most 500); answer key "guildskills" (building 1, building 2, guild pet, dungeon level) */
	public double[] skillValues = new double[3];

	/** levels of buildings 1 and 2 ([0], [1]) shown in the building text, and sent with an upgrade */
	public int[] buildingLevels = new int[2], pairValues = new int[2];

	/** upgrade costs, silver and mushrooms for skill 0, 1 and the guild pet (2); answer key "guildcosts" */
	public String[] upgradeCosts = new String[] { "0", "0", "0", "0", "0", "0" };

	/** "dungeonlevel" (Long): the guild's dungeon level, raising the building cap */
	public HashMap<String, Object> properties = new HashMap<String, Object>();

	/** demon portal: "level", "lifePercent" (Long), "akt", "ebene"; answer key "guildportal" (level, life %, akt, ebene, day of the last own fight s) */
	public HashMap<String, Object> bonusMap = new HashMap<String, Object>();

	/** server time (s) of the character's last portal fight, 0 = never */
	public long expireTime;

	/** guild pet skill level */
	public int category;

	/** guild pet: grouppetid, grouppetlevel, grouppetbosslevel, grouppetbosslife, grouppetbosslifemax; answer key "guildpet" */
	public HashMap<String, String> groupPet = new HashMap<String, String>();

	/** levels of the character's pets (the guild pet needs one of 100) */
	public String[] petLevels = new String[0];

	/** guild pet fights left, and the time (server s) of the next free one; answer key "guildpetfights" */
	public int petFights;
	public long petFightTime;

	/** end (server s) of the wait after changing guilds; answer key "guildhop" */
	public long guildHopEnd;

	/** title and text of a guild notice shown once (dialog 102); answer key "guildinfo" */
	public String iconName = "", iconPath = "";

	/** average level of the guild's members */
	public double averageLevel;

	/** guild notice shown under the chat; answer key "guildchatnotice" */
	public String guildNotice = "";

	/** the chat text shown, kept while the chat page is rebuilt */
	public CharSequence savedChatText = "";

	/** guild chat lines ("name:\247 text" or coded "#type#..."), and whispers; answer keys "guildchat", "guildwhispers" */
	public static String[] chatHistory = new String[0], chatWhisper = new String[0];

	/** crest of the guild shown; answer key "guildcrest" */
	public static CrestGenerator currentGuild = new CrestGenerator(null, "", false);

	/** crest opened from a chat suggestion (loadSuggestedCrest) */
	public static CrestGenerator suggestedCrest;

	/** true while the wait after changing guilds runs (no guild fights then) */
	public boolean hasGuildHopDelay()
	{
		return sfApplication.isInFuture(guildHopEnd);
	}

	/** opens a crest code suggested in the chat as suggestedCrest */
	public void loadSuggestedCrest(String code)
	{
		suggestedCrest = new CrestGenerator(this, code, false);
	}

	/** the guild notice of dialog 102 has been read */
	public void confirmPendingAction()
	{
		iconPath = "";
	}

	/** fills friendList and averageLevel from "guildmembers" */
	private void readMembers(String[] v)
	{
		String[] keys = { "name", "lvl", "at", "def", "role", "role_int", "online", "last_online", "spent_gold", "spent_mush", "skill_gold", "skill_xp" };
		friendList.clear();
		double sum = 0;
		for (int i = 0; i + 12 <= v.length; i += 12) {
			HashMap<String, String> m = new HashMap<String, String>();
			for (int k = 0; k < 12; k++) m.put(keys[k], v[i + k]);
			friendList.add(m);
			sum += Long.parseLong(v[i + 1]);
		}
		averageLevel = friendList.isEmpty() ? 0 : Math.round(sum / friendList.size());
	}

	/** a fight status from "name/time s/ja" ("" time = none), the time as local date and time */
	private String[] readStatus(String[] v)
	{
		return new String[] { v[0], v[1].equals("") ? null : formatDateTime(Long.parseLong(v[1]) * 1000L + timeOffset), v[2] };
	}

	/** fills the skills, building levels and dungeon level from "guildskills" */
	private void readSkills(String[] v)
	{
		skillValues[1] = Double.parseDouble(v[0]);
		skillValues[2] = Double.parseDouble(v[1]);
		buildingLevels[0] = pairValues[0] = Integer.parseInt(v[0]);
		buildingLevels[1] = pairValues[1] = Integer.parseInt(v[1]);
		category = Integer.parseInt(v[2]);
		properties.put("dungeonlevel", Long.valueOf(v[3]));
	}

	/** fills bonusMap and expireTime from "guildportal" */
	private void readPortal(String[] v)
	{
		bonusMap.put("level", Long.valueOf(v[0]));
		bonusMap.put("lifePercent", Long.valueOf(v[1]));
		bonusMap.put("akt", v[2]);
		bonusMap.put("ebene", v[3]);
		expireTime = Long.parseLong(v[4]);
	}

	/** fills groupPet from "guildpet" */
	private void readPet(String[] v)
	{
		String[] keys = { "grouppetid", "grouppetlevel", "grouppetbosslevel", "grouppetbosslife", "grouppetbosslifemax" };
		groupPet.clear();
		for (int k = 0; k < keys.length; k++) groupPet.put(keys[k], v[k]);
	}

	/** fights the guild pet dungeon (the hydra); the answer carries the fight and the guild */
	public boolean sendGroupPetBattle()
	{
		return send("GroupPetBattle", null);
	}

	/** opens message index of list type (0 inbox: its text into mailText, an invitation into inviteGuild/inviteSender; 1 fights: the report's fight for the fight screen) */
	public boolean viewMessage(int index, int type)
	{
		ArrayList<HashMap<String, String>> list = type == 1 ? combatMails : mails;
		if (index < 0 || index >= list.size()) return false;
		boolean ok = send(type == 1 ? "PlayerMailFight" : "PlayerMailRead", new String[] { list.get(index).get("id") });
		String[] v;
		if (ok && (v = responseMap.get("mailtext")) != null) mailText = v[0];
		if (ok && (v = responseMap.get("invite")) != null) {
			inviteGuild = v[0];
			inviteSender = v[1];
		}
		return ok;
	}

	/** deletes message index of list type (0 inbox, 1 fights) and reloads the lists */
	public boolean canAffordAt(int index, int type)
	{
		ArrayList<HashMap<String, String>> list = type == 1 ? combatMails : mails;
		if (index < 0 || index >= list.size()) return false;
		return send("PlayerMailDelete", new String[] { list.get(index).get("id") });
	}

	/** sends a message (to "GUILD" = to every member of the own guild) and reloads the lists */
	public boolean writeAMail(String to, String subject, String body)
	{
		return send("PlayerMailSend", new String[] { to, subject, body });
	}

	/** inbox rows (mail_name, mail_betreff - in <white> while unread -, mail_time, mail_art "0"-"9", id); answer key "mails" (6 values a mail: sender, subject, time s, art, id, read 1/0) */
	public ArrayList<HashMap<String, String>> mails = new ArrayList<HashMap<String, String>>();

	/** fight report rows, as mails (the subject never in <white>: only the inbox list strips it on opening); answer key "combatmails" */
	public ArrayList<HashMap<String, String>> combatMails = new ArrayList<HashMap<String, String>>();

	/** number of mails, of fight reports, and the most the inbox holds; answer key "mailcount" */
	public int mailCount, combatMailCount, totalMailCount;

	/** text of the mail opened last (viewMessage; the detail screen rewrites it); answer key "mailtext" */
	public String mailText = "";

	/** text and id of the guild invitation opened last (the detail screen sets them) */
	public String savedMailText = "", replyMailId = "";

	/** guild and sender of the guild invitation opened last; answer key "invite" */
	public String inviteGuild = "", inviteSender = "";

	/** fills a mail list from an answer's values, 6 a mail (sender, subject, time s, art, id, read 1/0) */
	private void readMails(ArrayList<HashMap<String, String>> list, String[] v)
	{
		list.clear();
		for (int i = 0; i + 6 <= v.length; i += 6) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("mail_name", v[i]);
			m.put("mail_betreff", v[i + 5].equals("1") || list == combatMails ? v[i + 1] : "<white>" + v[i + 1] + "</white>");
			m.put("mail_time", formatDateTime(Long.parseLong(v[i + 2]) * 1000L + timeOffset));
			m.put("mail_art", v[i + 3]);
			m.put("id", v[i + 4]);
			list.add(m);
		}
	}

	/** the rows of the hall of fame page shown: "rang", "name", "gilde", "lvl", "ehre", "art" (the class's dot, a drawable id), "country", "members"; answer keys "hofrows" and "hof<i>" */
	public ArrayList<HashMap<String, String>> hallOfFameEntries = new ArrayList<HashMap<String, String>>();

	/** the hall of fame requests by list type: players, guilds, fortress, pets, underworld, international players and guilds */
	private static final String[] HALL_OF_FAME = { "PlayerGetHallOfFame", "GroupGetHallOfFame", "fortressgethalloffame", "PetsGetHallOfFame", "underworldgethalloffame", "playergethalloffameglobal", "groupgethalloffameglobal" };

	/** loads the page of hall of fame list type around the own entry (the server centres it; rank, the offset the screen keeps, is not sent) */
	public boolean fetchHallOfFameRank(int type, int rank)
	{
		return type >= 0 && type < HALL_OF_FAME.length && send(HALL_OF_FAME[type], new String[] { "", "", "15", "15" });
	}

	/** loads the page of hall of fame list type around a searched name */
	public boolean fetchHallOfFame(int type, String search)
	{
		return type >= 0 && type < HALL_OF_FAME.length && send(HALL_OF_FAME[type], new String[] { "", search, "15", "15" });
	}

	/** the arena opponents (up to 3 looked-up states) */
	public ArrayList<GameState> logEntries = new ArrayList<GameState>();

	/** ids of the 3 arena opponents */
	public long[] scoreValues = new long[3];

	/** loads the last fight of a row of the international hall of fame, { kind ("single" or "group"), name, guild }: true when a fight came (battleReport) */
	public boolean getLastFight(String[] ids)
	{
		battleReport = null;
		return send("PlayerGetLastFight", ids) && battleReport != null;
	}

	/** fights the arena opponent of this name (free or for a mushroom, as the server decides); the answer carries the fight (battleReport) and the character */
	public boolean fight(String enemyName)
	{
		return send("PlayerArenaFight", new String[] { enemyName });
	}

	/** keeps the last fight on the server (the stored fights) */
	public boolean storeLastFight()
	{
		return send("PlayerFightStore", null);
	}

	// --- dungeons and tower (dungeonsView, dungeonsTowerView and their fragments; ServerTask 300, 301, 3001, 822, 823) ---

	/** the regular dungeons by number (13 = tower, 14 = portal), one row each: dungeon_idx, dungeon_level (next enemy, 0 = locked, 11 = done), dungeon_enemy (monster number), dungeon_img, dungeon_img_status (a drawable id), dungeon_title, dungeon_subtitle, dungeon_status */
	public ArrayList<HashMap<String, Object>> dungeons = new ArrayList<HashMap<String, Object>>();

	/** the shadow dungeons, rows as in dungeons; row i is shadow dungeon -(i+1) */
	public ArrayList<HashMap<String, Object>> shadowDungeons = new ArrayList<HashMap<String, Object>>();

	/** regular dungeons reached (open or done); 9 or more shows the grid */
	public int dungeonProgress;

	/** the shadow world is open (a shadow dungeon is reached) */
	public boolean shadowUnlocked;

	/** 1 = the shadow dungeons are shown (kept on the client) */
	public int shadowMode;

	/** end of the dungeon cooldown in server seconds; a fight before it costs a mushroom */
	public long dungeonTimerEnd;

	/** first visible grid row, kept while a detail or a fight is shown */
	public int gridScrollPosition;

	/** set by the fight screen on the way back: the grid returns to gridScrollPosition once */
	public boolean hasPendingIndex;

	/** the grid row to return to after a fight (and clears the mark), -1 for none */
	public int getPendingIndex()
	{
		int index = hasPendingIndex ? gridScrollPosition : -1;
		hasPendingIndex = false;
		return index;
	}

	/** the name of monster number id (its "monster name NNN" text up to the first "|") */
	public static String monsterName(int id)
	{
		return genericView.getStringTrimmed("monster name " + String.format("%03d", id)).split("\\|", 2)[0];
	}

	/** loads the dungeons, shadow dungeons, cooldown and portal (answer keys dungeonlevel, dungeonenemy, shadowlevel, shadowenemy, dungeontimer, portal; towerlevel is read with every answer) */
	public boolean openDungeon()
	{
		return send("PlayerDungeonOpen", null) && readDungeons();
	}

	/** fights the next enemy of dungeon index (13 tower, negative = shadow -1..-15): sets battleReport, the dungeons and the cooldown */
	public boolean fightDungeon(int index)
	{
		return send("PlayerDungeonBattle", new String[] { "" + index }) && readDungeons();
	}

	/** raises the tower companions' level (no screen sends it); answer as the tower's */
	public boolean buyTowerLevel(int level)
	{
		return send("PlayerTowerBuyLevel", new String[] { "" + level });
	}

	/** reads the dungeon answer keys into the rows and fields */
	private boolean readDungeons()
	{
		String[] v;
		if ((v = responseMap.get("dungeonlevel")) != null) dungeons = dungeonRows(v, responseMap.get("dungeonenemy"), false);
		if ((v = responseMap.get("shadowlevel")) != null) shadowDungeons = dungeonRows(v, responseMap.get("shadowenemy"), true);
		if ((v = responseMap.get("dungeontimer")) != null) dungeonTimerEnd = Long.parseLong(v[0]);
		if ((v = responseMap.get("portal")) != null) {
			String[] keys = { "LastDevilFightDungeonDay", "akt", "ebene", "DevilEnemyLifePercent" };
			for (int i = 0; i < keys.length; i++) bonusMap2.put(keys[i], Long.parseLong(v[i]));
		}
		dungeonProgress = 0;
		for (HashMap<String, Object> row : dungeons) if (!row.get("dungeon_level").equals("0")) dungeonProgress++;
		shadowUnlocked = false;
		for (HashMap<String, Object> row : shadowDungeons) if (!row.get("dungeon_level").equals("0")) shadowUnlocked = true;
		return true;
	}

	/** one row per dungeon from its next-enemy level (0 locked, 11 done) and monster number */
	private static ArrayList<HashMap<String, Object>> dungeonRows(String[] levels, String[] enemies, boolean shadow)
	{
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < levels.length; i++) {
			int level = Integer.parseInt(levels[i]);
			boolean tower = i == 13 && !shadow;
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("dungeon_idx", "" + i);
			row.put("dungeon_level", "" + level);
			row.put("dungeon_enemy", enemies[i]);
			row.put("dungeon_img", "" + (shadow ? R.drawable.dungeon_img_shadow : R.drawable.dungeon_img));
			row.put("dungeon_img_status", "" + (level == 0 ? R.drawable.dungeon_status_locked : tower ? R.drawable.dungeon_status_tower : level > 10 ? R.drawable.dungeon_status_done : R.drawable.dungeon_status_open));
			row.put("dungeon_title", genericView.getStringTrimmed("dungeon " + String.format("%02d", i + 1) + " title").replace("|", " "));
			row.put("dungeon_subtitle", level == 0 || tower || level > 10 ? "" : genericView.getStringTrimmed("dungeon enemy subtitle").replace("%1$s", monsterName(Integer.parseInt(enemies[i]))));
			row.put("dungeon_status", genericView.getStringTrimmed(level == 0 ? "dungeon status locked" : level > 10 && !tower ? "dungeon status done" : "dungeon status level").replace("%1$s", "" + level));
			rows.add(row);
		}
		return rows;
	}

	/** reads the tower answer keys: towerlevel, and copycats (the 3 companions' UnitData blocks, which also carry the underworld units) into portals */
	private void readTower()
	{
		String[] v;
		if ((v = responseMap.get("towerlevel")) != null) towerLevel = Integer.parseInt(v[0]);
		if ((v = responseMap.get("copycats")) != null) {
			for (int i = 0; i < 3; i++) portals[i] = new UnitData(this, i, v.clone());
		}
	}

	/** pet data by key: nextpvpfreefight (server s), petcount, petcountColor<element>, petlevelColor<element>, pvpenemyid, pvpenemypetcount, pvpenemyleveltotal; answer key "petstable" (key/value pairs); null until the pets are loaded */
	public HashMap<String, String> dropTable = null;

	/** fruits eaten today per pet slot (100, 20 per element in the order of elementNames); answer key "petsfed" */
	public String[] petEquipment = new String[0];

	/** pets found per element (the pet dungeon's progress, its next enemy is 800 + element * 20 + found); answer key "petsfound" */
	public String[] companionIds = new String[0];

	/** the pet dungeon enemy's level per element; answer key "petsdungeonlevel" */
	public String[] itemNames = new String[0];

	/** per element: not "0" once the pet fight with that element was fought today; answer key "petspvp" */
	public String[] gearNames = new String[0];

	/** the pet fight opponent's element (index in elementNames), the highest pet level (no feeding at it) and the end of the pet dungeon cooldown (server s); answer key "petsinfo" */
	public int bonusLevel;
	public int maxHp;
	public long endTime;

	/** a pet's values by "pet" + slot: [0] slot, [1] level, [2] element, [3] class id, [4..8] attributes, [9..13] attribute bonuses, [14..15] damage; answer key "petdetail" of hasActivePet */
	public HashMap<String, String[]> itemMap = new HashMap<String, String[]>();

	/** fruits a pet can eat a day */
	public static int petFeedPerDay = 3;

	/** the colour of each element, in the order of elementNames */
	public static final int[] elementColors = new int[] { 0xFF6A2C9A, 0xFFE8D44A, 0xFF8A5A2B, 0xFFD2372A, 0xFF2F6FD0 };

	/** reads the pets answer keys: pets (levels of the 100 slots), petsfed, petsfound, petsdungeonlevel, petspvp, petsinfo, petstable */
	private void readPets()
	{
		String[] v;
		petLevels = responseMap.get("pets");
		if ((v = responseMap.get("petsfed")) != null) petEquipment = v;
		if ((v = responseMap.get("petsfound")) != null) companionIds = v;
		if ((v = responseMap.get("petsdungeonlevel")) != null) itemNames = v;
		if ((v = responseMap.get("petspvp")) != null) gearNames = v;
		if ((v = responseMap.get("petsinfo")) != null) { bonusLevel = Integer.parseInt(v[0]); maxHp = Integer.parseInt(v[1]); endTime = Long.parseLong(v[2]); }
		if ((v = responseMap.get("petstable")) != null) { dropTable = new HashMap<String, String>(); for (int i = 0; i + 1 < v.length; i += 2) dropTable.put(v[i], v[i + 1]); }
	}

	/** loads the pets */
	public boolean gotoPets()
	{
		return send("PlayerPets", null);
	}

	/** loads the details of pet slot into itemMap["pet" + slot] */
	public boolean hasActivePet(int slot)
	{
		boolean ok = send("PlayerPetDetail", new String[] { "" + slot });
		if (ok) itemMap.put("pet" + slot, responseMap.get("petdetail"));
		return ok;
	}

	/** fights the pet dungeon of element (100 + element index) with pet (800 + slot) */
	public boolean fightPetsDungeon(int element, int pet)
	{
		return send("PlayerPetDungeonBattle", new String[] { element - 100 + "", pet - 800 + "" });
	}

	/** fights the pet fight opponent with the pets of element (index in elementNames) */
	public boolean fightPetPvp(int element)
	{
		return send("PlayerPetBattle", new String[] { "" + element });
	}

	/** buys mount 1-4 */
	public boolean buyMount(int mount)
	{
		return send("PlayerMountBuy", new String[] { "" + mount });
	}

	/** buys subscription offer index (0-2) with mushrooms; the answer sets the subscription ends */
	public boolean buyProfiPackage(int index)
	{
		return send("BuyProfiPackage", new String[] { index + 1 + "" });
	}

	/** loads the album: answer key "scrapbook" (URL-safe Base64 of the album bits) into adventure */
	public boolean pollScrapbook()
	{
		boolean ok = send("PlayerPollScrapbook", null);
		String[] v = responseMap.get("scrapbook");
		if (ok && v != null) adventure = new AlbumStats(this, v[0]);
		return ok;
	}

	/** loads the weapon shop: its six wares into rows 15-20 (answer keys item15-item20) and the smith's stock */
	public boolean sendShakesAction()
	{
		return send("PlayerShopWeapon", null);
	}

	/** loads the magic shop: its six wares into rows 15-20 (answer keys item15-item20) and the smith's stock */
	public boolean sendFidgetAction()
	{
		return send("PlayerShopMagic", null);
	}

	/** item action on own slots (target: a slot, -1 sell, -2 use/drink, -3 toilet, 201-213 blacksmith; ext 1 = source in the extended backpack; slot, count as the callers pass them); the answer carries the character */
	public boolean moveItem(int source, int target, int ext, int slot, int count)
	{
		return send("PlayerItemAction", new String[] { source + "", target + "", ext + "", slot + "", count + "" });
	}

	/** loads the witch: wanted item, cauldron and scrolls (answer keys witch, savegame, fruits) */
	public boolean gotoHexe()
	{
		return send("PlayerWitch", null);
	}

	/** has the witch enchant the worn item of scroll index's category with that scroll (the price is paid in silver) */
	public boolean witchEnchant(int index)
	{
		return send("PlayerWitchEnchantItem", new String[] { index + "" });
	}

	/** sends the description stored by setDescription (categoryCodes[5]); the answer carries the character */
	public boolean refreshSilently()
	{
		return send("PlayerSetDescription", new String[] { categoryCodes[5] });
	}

	// --- shops, blacksmith, witch and the item statics (weaponshopView, magicshopView, schmiedView, WitchFragment, the item popup) ---

	/** blacksmith stock: metal, arcane (-1 = unknown), dismantles left today, highest upgrade level */
	public long pendingAction, pendingTarget = -1L;
	public int pendingSlot, maxUpgradeLevel;

	/** the blacksmith: id (-1 = none) and its data (null = none) */
	public int blacksmithId = -1;
	public String[] blacksmithData;

	/** per achievement (number - 1): its progress value, the bar's value while hintTexts shows it open; answer key "achievementprogress" */
	public String[] achievementMaxValues;

	/** the achievement numbers in the order the achievements screen lists them */
	public static final int[] skillIds = new int[] { 1, 2, 3, 4, 5, 6, 7, 8 };

	/** the progress an achievement needs, by its number (0 = no bar, -1 = an empty bar) */
	public static final int[] skillSlots = new int[] { 0, 0, 10, 10, 5, 0, 0, 5, 3 };

	/** an item's name and subtitle for the album: the language text "item <category> <picture>", else "Item <category>-<picture>"; no subtitle */
	public static String[] buildItemName(int type, String[] idx, int cls)
	{
		String name = genericView.getStringTrimmed("item " + type + " " + idx[0]);
		return new String[] { name.equals("") ? "Item " + type + "-" + idx[0] : name, "" };
	}

	/** the image path of a parsed album key (parseItemSpec) */
	public static String itemImagePathFromMap(HashMap spec)
	{
		return itemImagePath(buildLabel((Integer) spec.get("type"), (Integer) spec.get("index"), (Integer) spec.get("color"), "" + spec.get("class")));
	}

	/** the attribute i order of the elements, and the element names in the order of familyIds and fruitCounts (fruit i = image itm16-(31+i)) */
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
		return fruitCounts != null && fruitCounts.length >= 5;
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

	/** the base price of a level (index = level 0-1000) in silver: level squared gold; the stable's premium offer is computed from it */
	public static final long[] costTable = new long[1001];
	static {
		for (int i = 0; i < costTable.length; i++) costTable[i] = 100L * i * i;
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
		return item == null || item[13] == null ? 0L : blockValue(item[13].split("/"), i);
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

	// --- item blocks of split save data (UnitData copycats, FightResult rewards) ---

	/** the gem row of the 12-field item block at offset ([0] gem code, as heroStatValues); no block carries gems yet: "0" (none) */
	public String[] extractItemIds(int offset, String[] fields)
	{
		return new String[] { "0", "", "", "", "", "", "" };
	}

	/** the item row (as heroStats) of the 12-field item block at offset: category, picture, two main values, three attribute types and their values (the "/"-list [13]), price in silver, upgrade level; category 0 = "Leer." */
	public String[] extractItemNamesArray(int offset, String[] fields, boolean own, String[] gems)
	{
		String[] row = { "Leer.", "", "", "-1", "", "", "", "0", "0", "", "0", "", "0", "0/0/0/0/0/0/0/0/0/0", "0" };
		long[] b = new long[12];
		for (int i = 0; i < 12; i++) b[i] = blockValue(fields, offset + i);
		if (b[0] < 1 || b[0] > 10) return row;
		row[0] = genericView.getTxt(9919 + (int) b[0]);
		for (int i = 4; i <= 6; i++) if (b[i] >= 1 && b[i] <= 5 && b[i + 3] > 0) row[2] += (row[2].equals("") ? "" : "\n") + genericView.getTxt(1030 + (int) b[i]) + " +" + b[i + 3];
		row[3] = String.valueOf(b[0] - 1);
		if (b[0] == 1) row[4] = genericView.getTxt(160) + " " + b[2] + " - " + b[3];
		else if (b[0] == 2) row[5] = genericView.getTxt(164) + " " + b[2] + "%";
		else if (b[2] > 0) row[6] = genericView.getTxt(9118) + " " + b[2];
		row[7] = String.valueOf(b[10]);
		row[14] = String.valueOf(b[11]);
		row[10] = String.valueOf(b[0]);
		row[13] = android.text.TextUtils.join("/", java.util.Arrays.copyOfRange(fields, offset, offset + 10));
		return row;
	}

	/** the image path of item index of the item blocks from offset ("" for none); mode -2 (the plain picture) and -1 give the same */
	public String extractItemAttributeByIndex(int offset, int index, String[] fields, int mode)
	{
		int at = offset + 12 * index;
		long type = blockValue(fields, at);
		return type < 1 || type > 10 ? "" : itemImagePath(buildLabel((int) type, (int) blockValue(fields, at + 1), 1, ""));
	}

	/** field i of split item blocks as a number, 0 when missing */
	private static long blockValue(String[] fields, int i)
	{
		try {
			return Long.parseLong(fields[i]);
		} catch (Exception e) {
			return 0L;
		}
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

	/** the name of monster id (monsterName); what flag selects is not known (FightResult passes true), it is ignored */
	public static String getPsnLevel(int id, boolean flag)
	{
		return monsterName(id);
	}

	/** true when a slot code of an item block is a special look (40-42 have a hit image and sounds in FightResult); not known yet: false (fights use the plain looks) */
	public static boolean isSpecialLevel(String code)
	{
		return false;
	}
}

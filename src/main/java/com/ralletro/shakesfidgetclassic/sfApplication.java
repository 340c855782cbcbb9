/*
 * The Application subclass sets up attribution tracking, analytics, display metrics, fonts, locale
 * formats, the downloaded language text, storage, saved settings, the server list and the alarm
 * PendingIntents when the process starts. It holds app-wide state in static fields: the current
 * GameState, a second GameState for looking at other players and guilds, the parsed server config,
 * settings flags, and request parameters that screens fill in before server calls. Static helpers
 * format gold, times and dates using the server's time offset, escape text for the server
 * protocol, and read and write one private preferences file. onCreate must have run before any
 * helper that reads appContext, resources, assets or gameState.
 */
package com.ralletro.shakesfidgetclassic;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.MediaReleaseListener;
import unnamed.AllMediaReleaseListener;
import unnamed.AnimationLoaderTask;
import unnamed.GameState;
import unnamed.CrestGenerator;

public class sfApplication extends Application {
	public static Animation fadeAnim;
	public Animation pushLeftIn, pushLeftOut, pushRightIn, pushRightOut, fadeOut, fadeAway, fadeAwayInstant, bulletAnimation, bulletInverseAnimation;
	public Animation flashAnim, rotateAnim;
	// locale used for the number and date formats
	private static Locale locale;
	
	/**
	 * Created from assets in onCreate and used as the first typeface; setLanguage switches back to
	 * it for languages mapped to "gorilla".
	 */
	private static Typeface gorillaFont;
	/**
	 * Loaded from assets only the first time setLanguage picks "komika", then reused.
	 */
	private static Typeface komikaFont;
	public static String[] fallbackNames;
	public static String fallbackTag = "";
	public static String placeholderId = "";
	/**
	 * Filled by loadCryptoKeys from a Base64 string XORed with a key string; if decoding throws,
	 * it keeps its earlier value, so it stays "" when the first call fails.
	 */
	public static String decryptedKey = "";
	public static CrestGenerator crestGenerator;
	/**
	 * A second GameState for looking at other players and guilds, sharing the main state's server
	 * and session id; loadClientConfig sets it to null so a new login starts without the old
	 * lookup.
	 */
	public static GameState altGameState = null;
	public static String paymentMethods = "";
	public static String paymentSpecial = "";
	public static String language = "";
	public static boolean enabled = true;
	/**
	 * After a successful loadClientConfig this is replaced by the value under key "2" of
	 * GameState.clientConfig.
	 */
	public static String cdnBase = "https://cdn.studio.example/res/sfgame/";
	public static String cdnBaseNew = "https://cdn.studio.example/res/sfgame_new/";
	public static AdColonyInterstitial adInterstitial = null;
	public static String scratchQ = "";
	public static String scratchR = "";
	public static String scratchS = "";
	public static String scratchT = "";
	public static String scratchU = "";
	public static String scratchV = "";
	public static float scale = 1.0f;
	/**
	 * Reset to null whenever initGame or loadClientConfig creates a new GameState.
	 */
	public static Bitmap cachedBitmap = null;
	
	protected static SparseArray sparseCache;
	public static TreeMap treeCache;
	public static HashMap mapCache;
	public static String[] languages;
	public static String dataUrl, assetUrl;
	// use decimal numbers, for quantities and monetary values
	public static DecimalFormat decimal2, decimal1, grouped;
	public static DateFormat dateFormat, timeFormat;

	/**
	 * Set by parseServerConfig; text that fails to parse as JSON leaves the previous object in
	 * place, so it is null until the first good parse.
	 */
	protected static JSONObject serverConfig;
	/**
	 * Starts as the gorilla typeface in onCreate; setLanguage may switch it to komika, and
	 * isCustomFont requires it to be non-null.
	 */
	protected static Typeface currentTypeface;
	
	public PendingIntent workIntent = null;
	public PendingIntent questIntent = null;
	/**
	 * Slot i is created with broadcast request code i + 1, so the eight fort alarms never share
	 * request code 0 with the work and quest alarms.
	 */
	protected final PendingIntent[] fortIntents = new PendingIntent[8];

	protected final static int[] mountIconsA = new int[] {
		R.drawable.stall_mount_tiger, R.drawable.stall_mount_kuh,
		R.drawable.stall_mount_pferd, R.drawable.stall_mount_greif
	};
	protected final static int[] mountIconsB = new int[] {
		R.drawable.stall_mount_schwein, R.drawable.stall_mount_wolf,
		R.drawable.stall_mount_raptor, R.drawable.stall_mount_drache
	};
	// indices are mount types, values reference the respective mount's raw sound resource
	static final int[] mountRaws = {
		0, R.raw.mount1, R.raw.mount2, R.raw.mount3, R.raw.mount4,
		R.raw.mount5, R.raw.mount6, R.raw.mount7, R.raw.mount8
	};

	/**
	 * Index 0 is empty so the numeric race ids 1 to 8 index the array directly; the names match
	 * the prefixes buildUnitImageName produces.
	 */
	public static final String[] raceNames = { "", "human", "elf", "dwarf", "gnome", "orc", "dunkelelf", "goblin", "demon" };

	public static final Animation[] weaponAnimations = new Animation[] { null, null, null, null };
	public static final Animation[] weaponInverseAnimations = new Animation[] { null, null, null, null };
	
	/**
	 * Stored inverted: the preference "sounds_" holds whether sounds are enabled, this field
	 * whether they are muted.
	 */
	public static boolean soundsMuted = false;
	public static boolean animationsOff = false;
	
	public static String hintW = "";
	public static String hintX = "";
	public static String hintY = "";
	public static String hintAa = "";
	public static String hintAb = "";
	public static String hintAc = "";

	public static AssetManager assets;
	public static DisplayMetrics displayMetrics = null;
	public static GameState gameState;
	public static Context appContext;
	public static Resources resources;
	public static File filesDir;
	public static boolean storageAvailable = false;
	public static boolean storageWritable = false;
	public static boolean chatPollEnabled = false;
	protected static boolean notificationsOn = true;
	protected static boolean fortNotificationsOn = true;
	protected static boolean systemFont = false;
	// extracted from server list
	public static String googlePlayCid = "";
	/** marketing settings from the server list, keyed by their first column */
	public static final HashMap marketingMap = new HashMap();
	/**
	 * Set by setLanguage; the value "default", chosen for unlisted languages, makes isCustomFont
	 * false even though currentTypeface is kept.
	 */
	private static String fontName = "gorilla";

	/**
	 * Set by loadServerList when a payment method line begins with id 46.
	 */
	protected static boolean paymentFlag46 = false;
	public static boolean tubeOff;
	protected static HashMap mccCountries = null;
	/**
	 * Reset to false on every loadServerList and set only by a global line whose second column is
	 * exactly "on".
	 */
	public static boolean killSwitch = false;
	public static MediaPlayer sfxPlayer = null;
	/**
	 * Upper-case digits, but sha1Hex lower-cases its whole result.
	 */
	private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
	/** class name of the activity in front, "PAUSED" between two (genericView.onResume/onPause set it) */
	public static String currentActivity = "";
	/** notification ids: work (EventAlarm posts 1) and quest (2) */
	public static final int workNotificationId = 1, questNotificationId = 2;
	/** alarm notifications come without sound */
	public static boolean silentNotifications = false;
	/** the client id at the end of the account creation request: platform and version (set in onCreate) */
	public static String clientInfo = "";
	/** language to the serversByCountry key of its region, for the server list fallback of ServerTask */
	public static final HashMap languageRegions = new HashMap();
	/** the main menu's bottom-left panel has been shown */
	public static boolean bottomLeftVisible = false;
	/** screen the main menu opens when it resumes ("" = none) */
	public static String pendingScreen = "";
	// request parameters: a screen sets them before its ServerTask, which reads and clears them
	public static String password = "", newPassword = "", deletionConfirm = "";
	public static String otherPlayerName = "", otherGuildName = "", inviteName = "", attackTarget = "";
	public static String hallOfFameSearch = "", chatMessage = "", newGuildName = "";
	public static String mailRecipient = "", mailSubject = "", mailBody = "";
	/** the three values of the global hall of fame lookup (ServerTask 157) */
	public static String[] fightIds = null;

	/**
	 * Math.min caps at mMax, then Math.max lifts to mMin, so clamp(15, 0, 10) is 10 and clamp(-3,
	 * 0, 10) is 0; if mMin exceeds mMax the result is always mMin.
	 */
	protected static int clamp(int x, int mMin, int mMax) {
		return Math.max(mMin, (Math.min(x, mMax)));
	}
	
	public static int minOf(int x, int y) {
		return Math.min(x, y);
	}

	/** format gold in the form x<gold> x<silver> */
	public static String formatGold(long gold, boolean forTemplate) {
		// The amount is in silver, 100 silver to a gold. 0 gives "", values strictly between -100
		// and 100 give silver only, and larger ones give gold by integer division plus a silver
		// part unless the remainder is 0. Example 12345: grouped.format(123) is "123", the
		// remainder 45 adds " 45<silver>", giving "123<gold> 45<silver>"; 500 gives "5<gold>".
		// With forTemplate the tags become a space and localized text 75 or 76.
		return gold == 0 ? "" :
		gold < 100L && gold > -100L ? (gold + (forTemplate ? " " + genericView.getTxt(76) : "<silver>")) :
		sfApplication.grouped.format(gold / 100) + (forTemplate ? " " + genericView.getTxt(75) : "<gold>")
				+ (gold % 100 == 0 ? "" : " " + (gold % 100) + (forTemplate ? " " + genericView.getTxt(76) : "<silver>"));
	}

	public static String formatGoldPlain(final long gold) {
		return formatGold(gold, false);
	}
	
	public static long serverTimeSeconds() {
		// timeOffset is in milliseconds and is subtracted from local time to reach server time;
		// isInFuture, formatRemaining and dateParts add it back to go the other way. Example: an
		// offset of 5000 and a local clock of 1,000,005,000 ms give server second 1,000,000.
		return (System.currentTimeMillis() - gameState.timeOffset) / 1000;
	}
	
	/** fraction of the time span from start to end (server time in seconds) that has passed */
	public static float fractionBetween(final long start, final long end) {
		// Example: start 100, end 200 and server time 150 give 0.5. Before start the result is
		// negative and after end it is above 1, since nothing clamps it; start equal to end
		// divides by zero in float, giving an infinite value or NaN.
		return ((float) (serverTimeSeconds() - start)) / (end - start);
	}

	private static String readAll(BufferedReader r) {
		// readLine strips line endings, so every line, the last included, ends with a single "\n";
		// a read error stops reading and returns what was read so far.
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (Exception e) {}
		return sb.toString();
	}

	public static String pluralText(String id, int amount) {
		// Only an amount of exactly 1 uses the "<id> singular" text; 0, negatives and all other
		// values use "<id> plural", and %1$s in the text is replaced by the number.
		return amount == 1 ?
				genericView.getStringTrimmed(id + " singular").replace("%1$s", "" + amount) :
				genericView.getStringTrimmed(id + " plural").replace("%1$s", "" + amount);
	}

	/** Builds a unit ID in the image filename style, of the given race, gender and class (as string IDs). */
	public static String buildUnitImageName(String race, String gender, String classId) {
		// Both chains end in a catch-all: any race other than "1" to "7" yields "demon_", any
		// class other than "1" to "6" yields "assassin", and only gender "2" adds "female_".
		// Example: race "2", gender "2", class "3" gives "elf_female_body_warrior"; classes 1 to 3
		// carry a "body_" prefix, classes 4 to 6 do not.
		String imageId;
		if (race.equals("1")) imageId = "human_"; else
			if (race.equals("2")) imageId = "elf_"; else
				if (race.equals("3")) imageId = "dwarf_"; else
					if (race.equals("4")) imageId = "gnome_"; else
						if (race.equals("5")) imageId = "orc_"; else
							if (race.equals("6")) imageId = "dunkelelf_"; else
								if (race.equals("7")) imageId = "goblin_"; else
									imageId = "demon_";
		if (gender.equals("2")) imageId += "female_";
		if (classId.equals("1")) imageId += "body_hunter"; else 
				if (classId.equals("2")) imageId += "body_mage"; else
					if (classId.equals("3")) imageId += "body_warrior"; else
						if (classId.equals("4")) imageId += "assassin"; else
							if (classId.equals("5")) imageId += "battlemage"; else
								if (classId.equals("6")) imageId += "berserker"; else
									imageId += "assassin"; 
        return imageId;
	}
	
	public static String formatSafe(String pattern, Object... values) {
		// on an invalid pattern, fall back to replacing the numbered placeholders directly
		try {
			// Example: "%1$s of %2$s" with "a" and "b" gives "a of b". The fallback casts every
			// value to String, so it throws ClassCastException for a value of another type.
			pattern = String.format(pattern, values);
		} catch (Exception formatError) {
			Log.e("SF", "wrong replacement pattern: " + pattern);
			for (int i = 0; i < values.length; i++) {
				pattern = pattern.replace("%" + (i + 1) + "$s", (String) values[i]);
			}
		}
		return pattern;
	}

	/**
	 * The replacements run in order, and the order matters. Numbered placeholders such as %3 get
	 * their "$s" suffix before %hours and %reward become %1$s and %2$s, because otherwise the
	 * numbered rule would turn those into %1$s$s. After the suffix, a percent sign that follows a
	 * placeholder and blanks is doubled so String.format prints it literally; for example "%2 %"
	 * becomes "%2$s %%". Line break tags, with or without a number, become "\n", and tab tags lose
	 * their offset.
	 */
	public static void parseServerConfig(String text) {
		// remove some simple remaining HTML styling, while keeping or replacing inserted data
		// also remove empty placeholders like %supportemail%
		String tsConf = text.replaceAll("</?u>|%supportemail%|%gamestaffemail%|1~P", "")
				// rewrite any remaining %link to a string format
				.replaceAll("%link", "%s")
				// rewrite numbered placeholders to string format patterns and escape following %
				.replaceAll("(%[1-9][0-9]*)", "$1\\$s").replaceAll("\\$s[ \t]+%", "\\$s %%")
				// rewrite named placeholders to numbered string format patterns
				.replaceAll("%hours", "%1\\$s").replaceAll("%reward", "%2\\$s")
				// cut off color codes and other unnecessary codes
				.replaceAll("<(\\\\/)?(grey|blue|yellow|readable|attribbonus)>", "")
				.replaceAll("<tab:-?[0-9]+>", "<tab>")
				.replaceAll("<(\\\\/)?toilet item hint>", "")
				.replaceAll("<(\\\\/)?chat sys message>", "")
				// translate line breaks to Android format
				.replaceAll("<br(:[0-9]+)?>", "\n");
		// prepare JSON map
		try {
			// On a parse error the stack trace is printed and serverConfig is not touched.
			serverConfig = new JSONObject(tsConf);
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	static void saveString(String key, String value) {
		// All preferences live in one private file named after the package; commit writes
		// synchronously, so a value saved here is stored by the time the call returns.
		SharedPreferences prefs = sfApplication.appContext.getSharedPreferences("com.ralletro.shakesfidgetclassic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String loadString(String key) {
		SharedPreferences prefs = sfApplication.appContext.getSharedPreferences("com.ralletro.shakesfidgetclassic",
				Context.MODE_PRIVATE);
		// A missing key reads as "", which onCreate uses to detect a first start without a saved
		// language.
		String stringVal = prefs.getString(key, "");
		return stringVal;
	}

	protected static boolean isCustomFont() {
		// True only when the user has not chosen the system font, a typeface is loaded, and
		// setLanguage last picked gorilla or komika.
		return !systemFont && (currentTypeface != null)
				&& (fontName.equals("gorilla") || fontName.equals("komika"));
	}

	public static void setSoundsEnabled(boolean enabled) {
		// Each of these setters writes the preference before updating its field, so the stored
		// value and the field agree after the call; sounds and animations are stored as enabled
		// while their fields hold the inverse.
		saveBoolean("sounds_", enabled);
		soundsMuted = !enabled;
	}

	public static void setAnimationsEnabled(boolean enabled) {
		saveBoolean("animations_", enabled);
		animationsOff = !enabled;
	}

	public static void setSystemFont(boolean enabled) {
		saveBoolean("sysfont_", enabled);
		systemFont = enabled;
	}

	public static void setChatPoll(boolean enabled) {
		saveBoolean("chatpoll_", enabled);
		chatPollEnabled = enabled;
	}

	public static void setNotifications(boolean enabled) {
		saveBoolean("notifications_", enabled);
		notificationsOn = enabled;
	}

	public static void setFortNotifications(boolean enabled) {
		saveBoolean("notifications_fort_", enabled);
		fortNotificationsOn = enabled;
	}

	public static void setTubeOff(boolean enabled) {
		saveBoolean("tubeoff_", enabled);
		tubeOff = enabled;
	}

	public static void saveBoolean(String key, boolean value) {
		SharedPreferences prefs = sfApplication.appContext.getSharedPreferences("com.ralletro.shakesfidgetclassic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static boolean readBoolean(String key, boolean defaultValue) {
		return sfApplication.appContext.getSharedPreferences("com.ralletro.shakesfidgetclassic", 
				Context.MODE_PRIVATE).getBoolean(key, false);
	}

	static boolean loadBooleanDefaultTrue(String key) {
		// A missing key reads as true, so sounds, animations, chat polling and both kinds of
		// notification start enabled on a fresh install.
		return sfApplication.appContext.getSharedPreferences("com.ralletro.shakesfidgetclassic",
				Context.MODE_PRIVATE).getBoolean(key, true);
	}

	protected static void setLocaleFormats(String newLanguage) {
		// The number formats use the locale's separators. decimal2 pads to at least two integer
		// digits, so 5 prints "05" and 3.14159 prints "03.14"; decimal1 prints 2.5 as "2.5";
		// grouped prints 1234567 as "1,234,567" in English and with dots in German. Dates and
		// times use the locale's short styles.
		language = newLanguage;
		locale = new Locale(newLanguage);
		decimal2 = (DecimalFormat) NumberFormat.getNumberInstance(locale);
		decimal2.applyPattern("00.##");
		decimal1 = (DecimalFormat) NumberFormat.getNumberInstance(locale);
		decimal1.applyPattern("0.##");
		grouped = (DecimalFormat) NumberFormat.getNumberInstance(locale);
		grouped.applyPattern("###,##0.##");
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
	}

	public static Context getAppContext() {
		return appContext;
	}

	protected static Drawable loadPunktDrawable(String playerClass) {
		return resources.getDrawable(punktClassDrawable(playerClass));
	}

	public static int punktClassDrawable(String playerClass) {
		// Class ids "1" to "7" each have their own dot drawable; any other string, "" included,
		// gets punkt_unknown.
		if (playerClass.equals("1")) return R.drawable.punkt_class_1; else 
				if (playerClass.equals("2")) return R.drawable.punkt_class_2; else 
					if (playerClass.equals("3")) return R.drawable.punkt_class_3; else
						if (playerClass.equals("4")) return R.drawable.punkt_class_4; else
							if (playerClass.equals("5")) return R.drawable.punkt_class_5; else 
								if (playerClass.equals("6")) return R.drawable.punkt_class_6; else
									if (playerClass.equals("7")) return R.drawable.punkt_class_7; else 
										return R.drawable.punkt_unknown;
	}

	public static boolean isInFuture(long time) {
		// The server time in seconds is turned into local milliseconds by adding timeOffset, then
		// compared with the local clock through GameState.isGreater.
		return GameState.isGreater(1000L * time + gameState.timeOffset, System.currentTimeMillis());
	}

	public static String formatRemaining(long time) {
		// Example: a time 3725 seconds ahead gives value 3725, which DateUtils.formatElapsedTime
		// prints as "1:02:05"; a time that is now or past gives "".
		int value = (int) ((1000L * time + gameState.timeOffset - System.currentTimeMillis()) / 1000);
		return value <= 0 ? "" : DateUtils.formatElapsedTime(value);
	}

	public static String formatRemainingInt(int time) {
		return formatRemaining((long) time);
	}

	/** date fields (seconds, minutes, hours, day, month, year, weekday) of the given server time in seconds */
	public static int[] dateParts(long time) {
		// Uses the deprecated Date getters, which work in the device's default time zone; the
		// month counts from 0 for January and the weekday from 0 for Sunday, while the year is
		// made absolute by adding 1900.
		final Date when = new Date(1000L * time + gameState.timeOffset);
		return new int[] { when.getSeconds(), when.getMinutes(), when.getHours(),
				when.getDate(), when.getMonth(), when.getYear() + 1900, when.getDay()
		};
	}

	private static byte[] xorBytes(byte[] first, byte[] xors) {
		// The second array repeats cyclically, so byte i uses xors[i % xors.length], and the
		// result is as long as the first array. An empty second array with a non-empty first one
		// throws ArithmeticException.
		byte[] result = new byte[first.length];
		for (int i = 0; i < first.length; i++) {
			result[i] = (byte) (first[i] ^ xors[i % xors.length]);
		}
		return result;
	}

	public static void loadCryptoKeys() {
		// placeholderId is reset on every call, and any exception while decoding leaves
		// decryptedKey as it was. loadClientConfig calls this again when the server reports the
		// crypto id as not found.
		placeholderId = "0-00000000000000";
		try {
			// get the encrypted key, with Base64 decoding
			byte[] encoded = Base64.decode("LypuQhs/VFgEFVJMAQ0KEg==", 0);
			// XOR the decoded bytes with the key string
			decryptedKey = new String(xorBytes(encoded, "tuAfMirrUrtes2".getBytes()));
		} catch (Exception exc) {}
	}

	/**
	 * "$" is escaped first so the "$" of every escape added after it is not escaped a second time;
	 * newlines travel as "$b".
	 */
	public static String encodeSpecial(final String s) {
		// carriage returns are dropped
		return s.replace("$", "$d").replace("%", "$P").replace(":", "$c").replace(";", "$S").replace("|", "$p")
				.replace("/", "$s").replace("&", "$+").replace("\"", "$q").replace("#", "$r").replace(",", "$C")
				.replace("\r", "").replace("\n", "$b");
	}
	/**
	 * "$d" is undone last for the same reason. Example: "a:b$c" encodes to "a$cb$dc" and decodes
	 * back to "a:b$c", whereas undoing "$d" first would give "a$cb$c" and then "a:b:".
	 */
	public static String decodeSpecial(final String s) {
		return s.replace("$b", "\n").replace("$c", ":").replace("$s", "/").replace("$p", "|").replace("$+", "&")
				.replace("$q", "\"").replace("$r", "#").replace("$P", "%").replace("$C", ",").replace("$S", ";")
				.replace("$d", "$");
	}

	public static String getPlatformName() {
		return "android_classic";
	}

	public static String getPermissionDeniedKey() {
		return "permission_denied";
	}

	public static String sha1Hex(String input) {
		// Hashes the UTF-8 bytes and writes two hex digits per byte, 40 digits for SHA-1. Masking
		// with 0xFF keeps a negative byte from sign-extending, so 0xAF gives left 10 and right 15,
		// "AF", lower-cased to "af". On any exception the result is "".
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] text = input.getBytes("UTF-8");
			digest.update(text, 0, text.length);
			byte[] bytes = digest.digest();
			char[] chars = new char[2 * bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				int left = (bytes[i] & 0xFF) >>> 4;
				int right = bytes[i] & 0x0F;
				chars[2 * i] = hexDigits[left];
				chars[2 * i + 1] = hexDigits[right];
			}
			result = new String(chars);
		} catch (Exception e) {}
		return result.toLowerCase();
	}

	public static String[] copyWithLength(String[] arr, int newLen) {
		// newLen must be at least arr.length, otherwise System.arraycopy throws
		// IndexOutOfBoundsException; slots past the old length are null.
		String[] newArr = new String[newLen];
		System.arraycopy(arr, 0, newArr, 0, arr.length);
		return newArr;
	}

	public static void setLanguage(String newLang) {
		// The code is lower-cased, so "DE" and "de" pick the same font. Languages missing from the
		// list, such as "ru", get "default", which keeps the current typeface but makes
		// isCustomFont false.
		newLang = newLang.toLowerCase();
		String newFont = "default";
		if (newLang.equals("cs")) newFont = "komika";
		else if (newLang.equals("da")) newFont = "komika";
		else if (newLang.equals("de")) newFont = "gorilla";
		else if (newLang.equals("en")) newFont = "gorilla";
		else if (newLang.equals("es")) newFont = "komika";
		else if (newLang.equals("fi")) newFont = "gorilla";
		else if (newLang.equals("fr")) newFont = "komika";
		else if (newLang.equals("hr")) newFont = "komika";
		else if (newLang.equals("hu")) newFont = "komika";
		else if (newLang.equals("it")) newFont = "komika";
		else if (newLang.equals("nl")) newFont = "komika";
		else if (newLang.equals("pl")) newFont = "komika";
		else if (newLang.equals("pt")) newFont = "komika";
		else if (newLang.equals("pt-br")) newFont = "komika";
		else if (newLang.equals("sv")) newFont = "komika";
		fontName = newFont;
		if (newFont.equals("komika")) {
			if (komikaFont == null) {
				komikaFont = Typeface.createFromAsset(assets, "fonts/komtxt-5-2-7-scaled.otf");
			}
			currentTypeface = komikaFont;
		} else if (newFont.equals("gorilla")) {
			currentTypeface = gorillaFont;
		}
	}

	protected static String loadServerList() {
		// GameState.loginToken holds the raw server list text that onCreate reads. If it contains
		// a "[servers]" marker, it is cut at every "[", so no section body may contain that
		// character, and each piece is matched by its section name; without the marker the whole
		// text is the server list.
		String serverList = "";
		String globalConfig = "";
		String marketingConfig = "";
		googlePlayCid = "";
		if (!GameState.loginToken.equals("")) {
			if (GameState.loginToken.contains("[servers]")) {
				for (final String line : GameState.loginToken.split("\\[")) {
					if (line.startsWith("servers]")) {
						serverList = line.replace("servers]", "").trim();
					} else if (line.startsWith("global]")) {
						globalConfig = line.replace("global]", "").trim();
					} else if (line.startsWith("marketing]")) {
						marketingConfig = line.replace("marketing]", "").trim();
					} else if (line.startsWith("paymentmethods]")) {
						paymentMethods = line.replace("paymentmethods]", "").trim();
					} else if (line.startsWith("paymentspecial]")) {
						paymentSpecial = line.replace("paymentspecial]", "").trim();
					}
				}
			} else {
				serverList = GameState.loginToken;
			}
		}
		// googlePlayCid, killSwitch, marketingMap and paymentFlag46 are reset on each call, while
		// paymentMethods, paymentSpecial and languages keep their old values when their section or
		// line is absent.
		killSwitch = false;
		if (!globalConfig.equals("")) {
			// Global lines are tab-separated: "cid", "googleplay" and an id set googlePlayCid,
			// "languages" with a comma list sets languages, and "killswitch" with "on" sets
			// killSwitch; other lines are ignored.
			for (final String line : globalConfig.split("\n")) {
				final String[] parts = line.split("\t");
				if (parts.length > 2 && parts[0].trim().equals("cid")) {
					if (parts[1].trim().equals("googleplay")) {
						googlePlayCid = parts[2].trim();
					}
				} else if (parts.length > 1 && parts[0].trim().equals("languages")) {
					languages = parts[1].split(",");
				} else if (parts.length > 1 && parts[0].trim().equals("killswitch")) {
					killSwitch = parts[1].equals("on");
				}
			}
		}
		// key to a list of { value, optional third column }
		marketingMap.clear();
		if (!marketingConfig.equals("")) {
			// marketing config is a list of tab-separated key-value lines with an optional third column
			for (final String line : marketingConfig.split("\n")) {
				final String[] parts = line.split("\t");
				if (parts.length > 1) {
					final String key = parts[0].trim();
					final String value = parts[1].trim();
					String exclusion = "";
					if (parts.length > 2) exclusion = parts[2].trim();
					final String[] element = new String[] { value, exclusion };
					List mapList = (List) marketingMap.get(key);
					// A key seen before adds another entry to its list, so "banner\tx\ty" followed
					// by "banner\tz" maps "banner" to [["x", "y"], ["z", ""]].
					if (mapList == null || !(mapList instanceof ArrayList)) mapList = new ArrayList();
					mapList.add(element);
					marketingMap.put(key, mapList);
				}
			}
		}

		// flag whether payment method 46 is listed
		paymentFlag46 = false;
		if (!paymentMethods.equals("")) {
			// Only the untrimmed first column is compared, and the line needs at least two
			// columns.
			for (final String line : paymentMethods.split("\n")) {
				final String[] parts = line.split("\t");
				if (parts.length >= 2 && parts[0].equals("46")) paymentFlag46 = true;
			}
		}
		return serverList;
	}

	// maps mobile country codes to ISO country codes
	protected static void initMccMap() {
		// Built in a local map and published at the end, so mccCountries goes from null straight
		// to the full map. Keys are three-digit mobile country codes as strings, and values are
		// two-letter ISO country codes.
		HashMap res = new HashMap(240);
		res.put("202", "GR");
		res.put("204", "NL");
		res.put("206", "BE");
		res.put("208", "FR");
		res.put("212", "MC");
		res.put("213", "AD");
		res.put("214", "ES");
		res.put("216", "HU");
		res.put("218", "BA");
		res.put("219", "HR");
		res.put("220", "RS");
		res.put("222", "IT");
		res.put("225", "VA");
		res.put("226", "RO");
		res.put("228", "CH");
		res.put("230", "CZ");
		res.put("231", "SK");
		res.put("232", "AT");
		res.put("234", "GB");
		res.put("235", "GB");
		res.put("238", "DK");
		res.put("240", "SE");
		res.put("242", "NO");
		res.put("244", "FI");
		res.put("246", "LT");
		res.put("247", "LV");
		res.put("248", "EE");
		res.put("250", "RU");
		res.put("255", "UA");
		res.put("257", "BY");
		res.put("259", "MD");
		res.put("260", "PL");
		res.put("262", "DE");
		res.put("266", "GI");
		res.put("268", "PT");
		res.put("270", "LU");
		res.put("272", "IE");
		res.put("274", "IS");
		res.put("276", "AL");
		res.put("278", "MT");
		res.put("280", "CY");
		res.put("282", "GE");
		res.put("283", "AM");
		res.put("284", "BG");
		res.put("286", "TR");
		res.put("288", "FO");
		res.put("290", "GL");
		res.put("292", "SM");
		res.put("293", "SI");
		res.put("294", "MK");
		res.put("295", "LI");
		res.put("297", "ME");
		res.put("302", "CA");
		res.put("308", "PM");
		res.put("310", "US");
		res.put("311", "US");
		res.put("312", "US");
		res.put("313", "US");
		res.put("314", "US");
		res.put("315", "US");
		res.put("316", "US");
		res.put("330", "PR");
		res.put("332", "VI");
		res.put("334", "MX");
		res.put("338", "JM");
		res.put("340", "GP");
		res.put("340", "MQ");
		res.put("342", "BB");
		res.put("344", "AG");
		res.put("346", "KY");
		res.put("348", "VG");
		res.put("350", "BM");
		res.put("352", "GD");
		res.put("354", "MS");
		res.put("356", "KN");
		res.put("358", "LC");
		res.put("360", "VC");
		res.put("362", "CW");
		res.put("363", "AW");
		res.put("364", "BS");
		res.put("365", "AI");
		res.put("366", "DM");
		res.put("368", "CU");
		res.put("370", "DO");
		res.put("372", "HT");
		res.put("374", "TT");
		res.put("376", "TC");
		res.put("400", "AZ");
		res.put("401", "KZ");
		res.put("402", "BT");
		res.put("404", "IN");
		res.put("405", "IN");
		res.put("406", "IN");
		res.put("410", "PK");
		res.put("412", "AF");
		res.put("413", "LK");
		res.put("414", "MM");
		res.put("415", "LB");
		res.put("416", "JO");
		res.put("417", "SY");
		res.put("418", "IQ");
		res.put("419", "KW");
		res.put("420", "SA");
		res.put("421", "YE");
		res.put("422", "OM");
		res.put("424", "AE");
		res.put("425", "IL");
		res.put("425", "PS");
		res.put("426", "BH");
		res.put("427", "QA");
		res.put("428", "MN");
		res.put("429", "NP");
		res.put("430", "AE");
		res.put("431", "AE");
		res.put("432", "IR");
		res.put("434", "UZ");
		res.put("436", "TJ");
		res.put("437", "KG");
		res.put("438", "TM");
		res.put("440", "JP");
		res.put("441", "JP");
		res.put("450", "KR");
		res.put("452", "VN");
		res.put("454", "HK");
		res.put("455", "MO");
		res.put("456", "KH");
		res.put("457", "LA");
		res.put("460", "CN");
		res.put("461", "CN");
		res.put("466", "TW");
		res.put("467", "KP");
		res.put("470", "BD");
		res.put("472", "MV");
		res.put("502", "MY");
		res.put("505", "AU");
		res.put("510", "ID");
		res.put("514", "TL");
		res.put("515", "PH");
		res.put("520", "TH");
		res.put("525", "SG");
		res.put("528", "BN");
		res.put("530", "NZ");
		res.put("534", "MP");
		res.put("535", "GU");
		res.put("536", "NR");
		res.put("537", "PG");
		res.put("539", "TO");
		res.put("540", "SB");
		res.put("541", "VU");
		res.put("542", "FJ");
		res.put("543", "WF");
		res.put("544", "AS");
		res.put("545", "KI");
		res.put("546", "NC");
		res.put("547", "PF");
		res.put("548", "CK");
		res.put("549", "WS");
		res.put("550", "FM");
		res.put("551", "MH");
		res.put("552", "PW");
		res.put("555", "NU");
		res.put("602", "EG");
		res.put("603", "DZ");
		res.put("604", "MA");
		res.put("605", "TN");
		res.put("606", "LY");
		res.put("607", "GM");
		res.put("608", "SN");
		res.put("609", "MR");
		res.put("610", "ML");
		res.put("611", "GN");
		res.put("612", "CI");
		res.put("613", "BF");
		res.put("614", "NE");
		res.put("615", "TG");
		res.put("616", "BJ");
		res.put("617", "MU");
		res.put("618", "LR");
		res.put("619", "SL");
		res.put("620", "GH");
		res.put("621", "NG");
		res.put("622", "TD");
		res.put("623", "CF");
		res.put("624", "CM");
		res.put("625", "CV");
		res.put("626", "ST");
		res.put("627", "GQ");
		res.put("628", "GA");
		res.put("629", "CG");
		res.put("630", "CD");
		res.put("631", "AO");
		res.put("632", "GW");
		res.put("633", "SC");
		res.put("634", "SD");
		res.put("635", "RW");
		res.put("636", "ET");
		res.put("637", "SO");
		res.put("638", "DJ");
		res.put("639", "KE");
		res.put("640", "TZ");
		res.put("641", "UG");
		res.put("642", "BI");
		res.put("643", "MZ");
		res.put("645", "ZM");
		res.put("646", "MG");
		res.put("647", "RE");
		res.put("648", "ZW");
		res.put("649", "NA");
		res.put("650", "MW");
		res.put("651", "LS");
		res.put("652", "BW");
		res.put("653", "SZ");
		res.put("654", "KM");
		res.put("655", "ZA");
		res.put("657", "ER");
		res.put("702", "BZ");
		res.put("704", "GT");
		res.put("706", "SV");
		res.put("708", "HN");
		res.put("710", "NI");
		res.put("712", "CR");
		res.put("714", "PA");
		res.put("716", "PE");
		res.put("722", "AR");
		res.put("724", "BR");
		res.put("730", "CL");
		res.put("732", "CO");
		res.put("734", "VE");
		res.put("736", "BO");
		res.put("738", "GY");
		res.put("740", "EC");
		res.put("742", "GF");
		res.put("744", "PY");
		res.put("746", "SR");
		res.put("748", "UY");
		res.put("750", "FK");
		mccCountries = res;
	}

	public static void prepareStorage() {
		// Mounted means read and write, mounted read-only means read only, and any other state
		// means neither; filesDir is set only when storage is available and otherwise keeps its
		// earlier value.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// save stuff on SD card
			storageAvailable = storageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// just read stuff from SD card
			storageAvailable = true;
			storageWritable = false;
		} else {
			storageAvailable = storageWritable = false;
		}
		if (storageAvailable) {
			filesDir = new File(Environment.getExternalStorageDirectory(), 
					"/Android/data/com.ralletro.shakesfidgetclassic/files/");
			try {
				filesDir.mkdirs();
				// mkdirs creates the whole path; createNewFile then finds the directory already
				// there and returns false. Failures are only logged.
				filesDir.createNewFile();
			} catch (Exception e) {
				Log.i("SF", "couldnt create files:" + e);
			}
			if (storageWritable) {
				// An empty .nomedia file tells the Android media scanner to skip the folder, so
				// files kept here are not indexed as media.
				try {
					new File(Environment.getExternalStorageDirectory(), 
							"/Android/data/com.ralletro.shakesfidgetclassic/files/.nomedia").createNewFile();
				} catch (Exception e) {
					Log.i("SF", "couldnt place .nomedia:" + e);
				}
			}
		}
	}

	public final boolean lookupPlayer(String request, String name) {
		// An empty request sends nothing and returns false. The lookup state is rebuilt when there
		// is none or the name differs ignoring case, and is reused otherwise; a new one takes the
		// server and session id of gameState, which must be non-null. The result is whatever
		// sendRequest returns.
		boolean result;
		if (!request.equals("")) {
			// reuse the lookup state only for the same name
			if (altGameState == null || !altGameState.lookupName.toLowerCase().equals(name.toLowerCase())) {
				altGameState = new GameState(this);
				altGameState.setServerAddress(gameState.serverName);
				altGameState.sessionId = gameState.sessionId;
			}
			altGameState.lookupName = name;
			if (!altGameState.lookupName.equals("")) {
				altGameState.lookupMode = true;
			}
			result = altGameState.sendRequest(request, "");
		} else {
			result = false;
		}
		return result;
	}

	public final boolean lookupGuild(String name) {
		// Same reuse rule as lookupPlayer; the request is the "GroupLookAt" action with the guild
		// name, and an empty name returns false without a request.
		boolean result = false;
		if (!name.equals("")) {
			if (altGameState == null || !altGameState.lookupName.toLowerCase().equals(name.toLowerCase())) {
				altGameState = new GameState(this);
				altGameState.setServerAddress(gameState.serverName);
				altGameState.sessionId = gameState.sessionId;
			}
			altGameState.lookupName = name;
			altGameState.lookupMode = true;
			result = altGameState.sendAction("GroupLookAt", new String[] { name, "" }, true);
		}
		return result;
	}

	public final String getVersionPart(int part) {
		// part counts from 1 over the dot-separated versionName: for "1.4.2", part 2 gives "4",
		// while part 0 or less and part 5 give "1.4.2". If the package info can't be read, the
		// result is "unknown".
		String version = "unknown";
		PackageManager packageManager = getPackageManager();
		try {
			version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {}
		// part is 1-based; 0 or less returns the full version name
		if (part > 0) {
			String[] parts = version.split("\\.");
			if (parts.length >= part) {
				version = parts[part - 1];
			}
		}
		return version;
	}

	/** a fresh GameState for character creation */
	public static void initGame() {
		// Casts appContext to this class, so it may only run after onCreate has set appContext.
		gameState = new GameState((sfApplication) appContext);
		cachedBitmap = null;
	}

	/** loads the client configuration, retrying after handling known server errors */
	public final boolean loadClientConfig(String password) {
		// The new GameState replaces the previous one for every screen that reads gameState.
		gameState = new GameState(this);
		// a lookup state of an earlier login holds that login's session
		altGameState = null;
		cachedBitmap = null;
		boolean loaded = gameState.requestPage("/client_cfg.php");
		// Only a failure that carries an error entry is handled. Each known error triggers a
		// retry, and the later checks look at the newest error, so one call can pass through
		// several cases in order: outdated password, crypto id not found, login count too low, and
		// outdated password once more. At most five requests are sent.
		if (!loaded && gameState.responseMap.containsKey("error")) {
			String error = gameState.responseMap.get("error")[0];
			if (error.equals("password_security_is_outdated")) {
				if (gameState.upgradePassword(password)) {
					loaded = gameState.requestPage("/client_cfg.php");
				}
				if (gameState.responseMap.containsKey("error")) {
					error = gameState.responseMap.get("error")[0];
				}
			}
			if (error.equals("cryptoid_not_found")) {
				// Reloads the key material before retrying.
				loadCryptoKeys();
				loaded = gameState.requestPage("/client_cfg.php");
				if (gameState.responseMap.containsKey("error")) {
					error = gameState.responseMap.get("error")[0];
				}
			}
			if (error.equals("login_count_too_low")) {
				// This error is answered with one plain retry; nothing else changes.
				loaded = gameState.requestPage("/client_cfg.php");
				if (gameState.responseMap.containsKey("error")) {
					error = gameState.responseMap.get("error")[0];
				}
			}
			// A second chance to upgrade the password, for example when an earlier retry brought
			// the outdated-password error back.
			if (error.equals("password_security_is_outdated") && gameState.upgradePassword(password)) {
				loaded = gameState.requestPage("/client_cfg.php");
			}
		}
		// Only a successful load moves cdnBase to the configured address.
		if (loaded) {
			cdnBase = GameState.clientConfig.get("2");
		}
		return loaded;
	}

	public final void playFlush(boolean success) {
		// A muted app plays nothing, and any error creating or starting the player is swallowed.
		// success picks flush, otherwise flush_try; each call makes its own MediaPlayer with a
		// MediaReleaseListener for completion.
		if (!soundsMuted) {
			try {
				MediaPlayer mp = MediaPlayer.create(this, success ? R.raw.flush : R.raw.flush_try);
				mp.setOnCompletionListener(new MediaReleaseListener(this));
				mp.start();
			} catch (Exception e) {}
		}
	}

	public final void playJingle() {
		if (!soundsMuted) {
			try {
				MediaPlayer mp = MediaPlayer.create(this, R.raw.jingle);
				mp.setOnCompletionListener(new MediaReleaseListener(this));
				mp.start();
			} catch (Exception e) {}
		}
	}

	/** Plays the sound of the pending sound event, if there is one. */
	public final void playSound() {
		// The message is taken before the mute check, so an event that arrives while muted is
		// consumed and never played later. Unknown events leave rawRes at 0 and play nothing.
		String soundEvent = gameState.takeMessage();
		if (!(soundsMuted || soundEvent.equals(""))) {
			int rawRes = 0;
			if (soundEvent.equals("SHARD")) rawRes = R.raw.shard; else
				if (soundEvent.equals("MIRRORCOMPLETE")) rawRes = R.raw.mirror; else
					if (soundEvent.equals("SALE")) rawRes = R.raw.sale; else
						if (soundEvent.equals("DRINK")) rawRes = R.raw.drink; else
							if (soundEvent.equals("XMAS")) rawRes = R.raw.jingle_xmas; else
								if (soundEvent.equals("DICE_RANDOM")) {
									// Each of the four dice sounds is picked with equal chance.
									switch (new Random().nextInt(4)) {
									case 0: rawRes = R.raw.dice_impact1; break;
									case 1: rawRes = R.raw.dice_impact2; break;
									case 2: rawRes = R.raw.dice_impact3; break;
									default: rawRes = R.raw.dice_impact4;
									}
								}
			if (rawRes != 0) {
				try {
					// Only one effect player exists at a time: the previous one is released before
					// a new one starts, so a new effect cuts off one still playing.
					if (sfxPlayer != null) {
						try {
							sfxPlayer.release();
							sfxPlayer = null;
						} catch (Exception disposalProblem) {}
					}
					sfxPlayer = MediaPlayer.create(this, rawRes);
					sfxPlayer.setOnCompletionListener(new AllMediaReleaseListener(this));
					sfxPlayer.start();
				} catch (Exception e) {
					// no audio for whatever reason
				}
			}
		}
	}

	private void initFortIntents() {
		// Request codes 1 to 8 keep the fort alarms apart from each other and from the work and
		// quest alarms; FLAG_CANCEL_CURRENT replaces any earlier intent so the extras carry the
		// current user and server. gameState must exist before this runs.
		for (int i = 0; i < fortIntents.length; i++) {
			fortIntents[i] = PendingIntent.getBroadcast(appContext, i + 1,
					new Intent(appContext, EventAlarm.class)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_user", gameState.userName)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_server", gameState.serverName)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_subtype", i)
						.setAction("com.ralletro.shakesfidgetclassic.ALARM_FORT"),
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
	}

	protected final PendingIntent workAlarmIntent() {
		// Work and quest both use request code 0 but different actions, and Android tells
		// PendingIntents apart by action and request code, not by extras, so the two stay
		// separate. FLAG_CANCEL_CURRENT makes a changed user or server name reach the alarm.
		workIntent = PendingIntent.getBroadcast(appContext, 0,
				new Intent(appContext, EventAlarm.class)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_user", gameState.userName)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_server", gameState.serverName)
						.setAction("com.ralletro.shakesfidgetclassic.ALARM_WORK"), 
				PendingIntent.FLAG_CANCEL_CURRENT);
		return workIntent;
	}

	protected final PendingIntent questAlarmIntent() {
		// Same pattern as workAlarmIntent with the quest action; the result is also kept in
		// questIntent.
		questIntent = PendingIntent.getBroadcast(appContext, 0,
				new Intent(appContext, EventAlarm.class)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_user", gameState.userName)
						.putExtra("com.ralletro.shakesfidgetclassic.alarm_server", gameState.serverName)
						.setAction("com.ralletro.shakesfidgetclassic.ALARM_QUEST"), 
				PendingIntent.FLAG_CANCEL_CURRENT);
		return questIntent;
	}

	protected final PendingIntent fortAlarmIntent(int subtype) {
		// Passes an empty message text as the extra parameter.
		return fortAlarmIntentWithParam(subtype, "");
	}

	protected final PendingIntent fortAlarmIntentWithParam(int subtype, String msgText) {
		// subtype must lie between 0 and 7, the slots of fortIntents; outside that range the array
		// access throws.
		fortIntents[subtype] = PendingIntent.getBroadcast(appContext, subtype + 1,
				new Intent(appContext, EventAlarm.class)
					.putExtra("com.ralletro.shakesfidgetclassic.alarm_user", gameState.userName)
					.putExtra("com.ralletro.shakesfidgetclassic.alarm_server", gameState.serverName)
					.putExtra("com.ralletro.shakesfidgetclassic.alarm_subtype", subtype)
					.putExtra("com.ralletro.shakesfidgetclassic.alarm_param", msgText)
					.setAction("com.ralletro.shakesfidgetclassic.ALARM_FORT"),
				PendingIntent.FLAG_CANCEL_CURRENT);
		return fortIntents[subtype];
	}

	/** initialises tracking, resources, fonts, language and settings, the server list and the alarm intents */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// init Adjust
		int debugFlag = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		boolean isDebug = debugFlag != 0;
		loadCryptoKeys();
		String adjustAppToken = "YOUR_ADJUST_APP_TOKEN";
		String adjustEnv = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX 
				: AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(this, adjustAppToken, adjustEnv);
		if (isDebug) config.setLogLevel(LogLevel.VERBOSE);
		else config.setLogLevel(LogLevel.ASSERT);
		Adjust.onCreate(config);
		
		// From here on the preference helpers and static accessors work, since they all go through
		// appContext.
		appContext = this;
		Analytics.init(this);
		// For example "android_classic_1.4.2", since part 0 returns the full version name.
		clientInfo = getPlatformName() + "_" + getVersionPart(0);
		
		resources = getResources();
        assets = getAssets();
        displayMetrics = resources.getDisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        // create font object(s)
        gorillaFont = Typeface.createFromAsset(getAssets(), "fonts/gm-scaled.otf");
        currentTypeface = gorillaFont;

        // load custom settings
        language = loadString("language_");
        // On a first start the device's language is taken and stored, so later starts read it
        // back.
        if (language.equals("")) {
        	language = resources.getConfiguration().locale.getLanguage().toLowerCase();
        	saveString("language_", language); 
        }
        setLocaleFormats(language);
        // load a previously downloaded language file
        FileInputStream in = null;
        try {
        	in = appContext.openFileInput("sfgame_" + language);
        	BufferedReader reader = new BufferedReader(new InputStreamReader(in), 16192);
    		String html = readAll(reader);
    		reader.close();
    		parseServerConfig(html);
    		setLanguage(language);
    		Log.i("SF", "downloaded language found! " + language);
        } catch (Exception e) {
    		Log.i("SF", "selected language not found as downloaded file! " + language);
        }
        // reader.close closes this stream on the success path; this close covers the path where
        // reading threw.
        if (in != null) {
        	try {
        		in.close();
        	} catch (Exception e) {}
        }
        prepareStorage();

        // mute sounds when the ringer is not in normal mode
        AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The saved preference itself is overwritten, so sounds stay off on later starts until the
        // user turns them on again.
        if (audioMgr.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        	saveBoolean("sounds_", false);
        }

        soundsMuted = !loadBooleanDefaultTrue("sounds_");
        animationsOff = !loadBooleanDefaultTrue("animations_");
        chatPollEnabled = loadBooleanDefaultTrue("chatpoll_");
        notificationsOn = loadBooleanDefaultTrue("notifications_");
        fortNotificationsOn = loadBooleanDefaultTrue("notifications_fort_");
        // The system font and tube settings read as false when never saved.
        systemFont = readBoolean("sysfont_", false);
		// Created before the alarm intents at the end, which read gameState.userName and
		// gameState.serverName.
		gameState = new GameState(this);
		tubeOff = readBoolean("tubeoff_", false);

        new AnimationLoaderTask(this, (byte) 0).execute(new Integer[] { 1 });
        
    	// load server list
    	FileInputStream fin = null;
        InputStream stis = null;
    	// The downloaded "serverlist_cfg" wins over the copy bundled as a raw resource; if both
    	// fail, GameState.loginToken keeps its value. loadServerList parses this text.
    	try {
	        fin = appContext.openFileInput("serverlist_cfg");
	        BufferedReader reader = new BufferedReader(new InputStreamReader(fin), 8192);
	        GameState.loginToken = readAll(reader);
	        reader.close();
    	} catch (Exception e) {
	    	try {
	    		stis = resources.openRawResource(R.raw.serverlist_cfg);
		        final BufferedReader reader = new BufferedReader(new InputStreamReader(stis), 8192);
		        GameState.loginToken = readAll(reader);
		        reader.close();
	    	} catch (Exception f) {
	    		Log.e("SF", "no built-in serverlist found!");
	    	}
    	}
    	// These closes cover the paths where reading threw before reader.close ran.
    	if (stis != null) {
    		try {
    			stis.close();
    		} catch (Exception e) {}
    	}
    	if (fin != null) {
    		try {
    			fin.close();
    		} catch (Exception e) {}
    	}
        
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
    	flashAnim = AnimationUtils.loadAnimation(this, R.anim.flash);
    	
        new AnimationLoaderTask(this, (byte) 0).execute(new Integer[] { 2 });

        // init alarms
        workAlarmIntent();
        questAlarmIntent();
        initFortIntents();
	}
}

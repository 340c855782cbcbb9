package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the game server, for tests and local runs: it is not a second game. It answers the
 * client's requests over https on 127.0.0.1 (port: system property "standin.port", default 8443) with
 * the certificate in the PKCS12 key store named by "standin.keystore" (default target/standin.p12,
 * password "standin", made by the build), keeps accounts and characters in memory and answers each
 * command by doing the plain thing to them.
 *
 * Paths:
 *   /serverlist_cfg.php  the server list: sections [servers] (lines "country TAB host"), [global]
 *                        ("cid TAB googleplay TAB id", "languages TAB en,de"), [marketing],
 *                        [paymentmethods], [paymentspecial]
 *   /client_cfg.php?req= login (AccountLogin) or the bare client config (ClientConfig)
 *   /req.php?req=        every other command
 *   /lang.php?lang=xx    the language file: a JSON object of texts (German for "de", else English)
 *   /cdn/..., *.png, *.jpg  a solid-colour PNG whose colour follows the path
 *
 * A request is "<session id>|<Command>:<p1>/<p2>/..." (32 zeros before login), the parameters escaped
 * as sfApplication.encodeSpecial does. The answer is text, one entry a line, "<key>:<v1>/<v2>/...",
 * values escaped the same way; a failure is the single line "error:<name>".
 *
 * Commands and their answer keys:
 *   AccountLogin user/passwordHash      sessionid, servertime, serverversion, clientconfig, ids, name,
 *                                       notice, level, mailnotice, dealerspecial, guildnotice,
 *                                       autobattle (error wrong_pass)
 *   ClientConfig                        servertime, serverversion, clientconfig
 *   AccountCreate user/pw/email/gender/race/class/f1,..,f9//source/clientinfo
 *                                       success (errors name_exists, invalid_name, invalid_email,
 *                                       invalid_password)
 *   PlayerPoll                          servertime, name, notice, level, mailnotice, dealerspecial,
 *                                       guildnotice, autobattle
 *   AccountLogout                       success (ends the session)
 *   AccountPasswordChange oldHash/newHash   success (error wrong_pass)
 *   AccountPasswordUpgrade user/password    success (error wrong_pass)
 *   AccountDelete passwordHash/email    success (errors wrong_pass, wrong_email)
 *   AccountValidationAgain              success (counts the mails sent)
 * A command that needs a session answers "error:sessionid_invalid" without a valid one; an unknown
 * command answers "error:unknown_command".
 *
 * Values: clientconfig is key/value pairs (2 CDN base, 10 forum, 11-13 imprint/terms/privacy paths
 * on the server, 14 forum thread, 17 server id, 35 support link, 54 rate prompt flag, 56 pay link,
 * classcount: classes offered at creation); ids is playerId/accountId/paymentId/eventId; guildnotice and
 * autobattle are 1/0.
 * Seeded accounts (password "secret"): Aldric, Brianna, Corvin, and Dorian (level 100, with gold and mushrooms,
 * leader of the guild Dorian's Company, whom every screen admits: each area seeds his state on first use), and
 * Elwen (level 30: a fortress for Dorian's to attack).
 */
public class GameServer
{
	/** an account with its character */
	public static class Account
	{
		public String name, passwordHash, email, faces;
		public int id, gender, race, klasse, level = 1, unreadMails = 0, validationMailsSent = 0;
		/** gold (in silver, 100 a gold piece) and mushrooms */
		public long silver = 100000, mushrooms = 10;
		/** the answer of the last fight, of any kind (PlayerFightStore stores it), empty before the first */
		public String lastFight = "";
	}

	/** the commands of one area of the game: an answer, or null when the command is not its own */
	public interface Area
	{
		String answer(GameServer server, Account account, String command, String[] params);
	}

	/** the areas asked in turn for a command that the core does not know */
	public final List<Area> areas = new ArrayList<Area>();

	/** the accounts by lower-case name, in creation order */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** the open sessions: session id to account */
	public final Map<String, Account> sessions = new LinkedHashMap<String, Account>();

	private final HttpsServer server;
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;

	private GameServer(int port) throws Exception
	{
		String path = System.getProperty("standin.keystore", "target/standin.p12");
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		// the areas (one line each)
		areas.add(new FortArea());
		areas.add(new DungeonArea());
		areas.add(new UnderworldArea());
		areas.add(new ShopArea());
		areas.add(new TavernArea());
		areas.add(new CharacterArea(this));
		areas.add(new MailArea());
		areas.add(new GuildArea());
		areas.add(new ExtrasArea());
		areas.add(new PetArea());
		seed("Aldric", 1, 1, 1, 12);
		seed("Brianna", 2, 2, 2, 7);
		seed("Corvin", 1, 5, 3, 3);
		Account dorian = seed("Dorian", 1, 4, 1, 100);
		dorian.silver = 10000000;
		dorian.mushrooms = 1000;
		GuildArea.of(this).seed(dorian);
		seed("Elwen", 2, 3, 2, 30);
		server.start();
	}

	/** starts a stand-in on 127.0.0.1:port (0 = any free port) */
	public static GameServer start(int port) throws Exception
	{
		return new GameServer(port);
	}

	/** the port it listens on */
	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		GameServer s = start(Integer.getInteger("standin.port", 8443));
		System.out.println("stand-in game server on https://127.0.0.1:" + s.port() + "/");
	}

	private Account seed(String name, int gender, int race, int klasse, int level)
	{
		Account a = addAccount(name, sha1("secret"), name.toLowerCase() + "@example.org", gender, race, klasse, "1,1,1,1,1,1,1,1,1");
		a.level = level;
		return a;
	}

	private synchronized Account addAccount(String name, String hash, String email, int gender, int race, int klasse, String faces)
	{
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.passwordHash = hash;
		a.email = email;
		a.gender = gender;
		a.race = race;
		a.klasse = klasse;
		a.faces = faces;
		accounts.put(name.toLowerCase(), a);
		return a;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String part : query.split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		if (path.startsWith("/cdn/") || path.endsWith(".png") || path.endsWith(".jpg")) {
			body = png(path);
			type = "application/octet-stream"; // as bytes: the JVM hands an image/* body to URL.getContent as a decoded image, Android as the stream
		} else if (path.equals("/serverlist_cfg.php")) {
			body = text(serverList());
		} else if (path.equals("/payment/googlecheckoutandroid.php")) {
			body = text(PayArea.handle(this, ex));
		} else if (path.equals("/lang.php")) {
			body = text("de".equals(q.get("lang")) ? LANG_DE : LANG);
			type = "application/json; charset=utf-8";
		} else if ((path.equals("/client_cfg.php") || path.equals("/req.php")) && q.containsKey("req")) {
			body = text(answer(q.get("req")));
		} else {
			body = text("not found");
			status = 404;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String serverList()
	{
		return "[servers]\ninternational\t127.0.0.1:" + port() + "\neurope\tlocalhost:" + port() + "\n[global]\ncid\tgoogleplay\tgoogle-play\nlanguages\ten,de\n"
				+ "[marketing]\n[paymentmethods]\n46\tIn-app purchase\n12\tWeb payment\n[paymentspecial]\n";
	}

	/** answers one request "<session>|<Command>:<params>" */
	synchronized String answer(String req)
	{
		int bar = req.indexOf('|');
		int colon = req.indexOf(':', bar + 1);
		if (bar < 0 || colon < 0) return "error:bad_request";
		String session = req.substring(0, bar);
		String cmd = req.substring(bar + 1, colon).toLowerCase();
		String[] p = req.substring(colon + 1).split("/", -1);
		for (int i = 0; i < p.length; i++) p[i] = decode(p[i]);
		if (cmd.equals("clientconfig")) return config();
		if (cmd.equals("accountlogin")) {
			Account a = accounts.get(param(p, 0).toLowerCase());
			if (a == null || !a.passwordHash.equals(param(p, 1))) return "error:wrong_pass";
			String id = newSession();
			sessions.put(id, a);
			return "sessionid:" + id + "\n" + config() + "ids:" + a.id + "/" + a.id + "/" + a.id + "/0\n" + character(a) + GuildArea.of(this).own(a);
		}
		if (cmd.equals("accountcreate")) return create(p);
		if (cmd.equals("accountpasswordupgrade")) {
			Account a = accounts.get(param(p, 0).toLowerCase());
			if (a == null || !a.passwordHash.equals(sha1(param(p, 1)))) return "error:wrong_pass";
			return "success:";
		}
		// a logout ends the session, and one that has already ended is logged out too
		if (cmd.equals("accountlogout")) {
			sessions.remove(session);
			return "success:";
		}
		Account a = sessions.get(session);
		if (a == null) return "error:sessionid_invalid";
		if (cmd.equals("playerpoll")) return "servertime:" + now() + "\n" + character(a);
		if (cmd.equals("accountpasswordchange")) {
			if (!a.passwordHash.equals(param(p, 0))) return "error:wrong_pass";
			a.passwordHash = param(p, 1);
			return "success:";
		}
		if (cmd.equals("accountdelete")) {
			if (!a.passwordHash.equals(param(p, 0))) return "error:wrong_pass";
			if (!a.email.equalsIgnoreCase(param(p, 1))) return "error:wrong_email";
			accounts.remove(a.name.toLowerCase());
			sessions.values().removeIf(x -> x == a);
			return "success:";
		}
		if (cmd.equals("accountvalidationagain")) {
			a.validationMailsSent++;
			return "success:";
		}
		for (Area area : areas) {
			String answer = area.answer(this, a, cmd, p);
			if (answer != null && answer.contains("\nfightheader:")) a.lastFight = answer;
			if (answer != null) return answer;
		}
		return "error:unknown_command";
	}

	private String create(String[] p)
	{
		String name = param(p, 0), pw = param(p, 1), email = param(p, 2);
		if (name.trim().isEmpty()) return "error:invalid_name";
		if (accounts.containsKey(name.toLowerCase())) return "error:name_exists";
		if (pw.isEmpty()) return "error:invalid_password";
		if (!email.contains("@")) return "error:invalid_email";
		addAccount(name, sha1(pw), email, toInt(param(p, 3), 1), toInt(param(p, 4), 1), toInt(param(p, 5), 1), param(p, 6));
		return "success:";
	}

	private String config()
	{
		String base = "https://127.0.0.1:" + port();
		String[] cfg = {
			"2", base + "/cdn/",
			"10", base + "/forum/",
			"11", "legal/index.php?type=imprint",
			"12", "legal/index.php?type=terms",
			"13", "legal/index.php?type=privacy",
			"14", base + "/forum/thread",
			"17", "1",
			"35", base + "/support/index.php?playerid=<playerid>&playername=<playername>&paymentid=<paymentid>",
			"54", "0",
			"56", base + "/pay/index.php?player=<player>&playerid=<playerid>&server=<server>&serverid=<serverid>&session=<sessionid>",
			"classcount", "6",
		};
		StringBuilder s = new StringBuilder("servertime:" + now() + "\nserverversion:1700\nclientconfig:");
		for (int i = 0; i < cfg.length; i++) s.append(i > 0 ? "/" : "").append(encode(cfg[i]));
		return s.append('\n').toString();
	}

	/** the character data that every answer about the own character carries */
	public String character(Account a)
	{
		return "name:" + encode(a.name) + "\nnotice:0\nlevel:" + a.level + "\nmailnotice:" + a.unreadMails + "\ndealerspecial:0\n"
				+ "guildnotice:0\nautobattle:0\nsilver:" + a.silver + "\nmushrooms:" + a.mushrooms + "\n" + CharacterArea.sheet(a, true) + FortArea.lines(a, true) + DungeonArea.lines(a) + UnderworldArea.lines(a) + ExtrasArea.keys(a) + ShopArea.achievementLines(a) + PetArea.pets(this, a);
	}

	private String newSession()
	{
		StringBuilder s = new StringBuilder();
		while (s.length() < 32) s.append(Integer.toHexString(random.nextInt(16)));
		return s.toString();
	}

	/** the server clock, seconds: under Robolectric the app's clock too (robolectric.properties instruments this class), which the host's wait moves on */
	static long now()
	{
		return System.currentTimeMillis() / 1000L;
	}

	private static String param(String[] p, int i)
	{
		return i < p.length ? p[i] : "";
	}

	private static int toInt(String s, int fallback)
	{
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static byte[] text(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** the client's escapes (sfApplication.encodeSpecial / decodeSpecial) */
	public static String encode(String s)
	{
		return s.replace("$", "$d").replace("%", "$P").replace(":", "$c").replace(";", "$S").replace("|", "$p")
				.replace("/", "$s").replace("&", "$+").replace("\"", "$q").replace("#", "$r").replace(",", "$C")
				.replace("\r", "").replace("\n", "$b");
	}

	static String decode(String s)
	{
		return s.replace("$b", "\n").replace("$c", ":").replace("$s", "/").replace("$p", "|").replace("$+", "&")
				.replace("$q", "\"").replace("$r", "#").replace("$P", "%").replace("$C", ",").replace("$S", ";")
				.replace("$d", "$");
	}

	static String sha1(String s)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a 32x32 PNG in one colour taken from the path's hash */
	private static byte[] png(String path) throws IOException
	{
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
		for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** the language files: the texts the start screens read by key, in English and (for "de") in German */
	private static final String LANG = language(false), LANG_DE = language(true);

	private static String language(boolean de)
	{
		List<String> t = new ArrayList<String>();
		String[][] nav = { { "arena", "Arena", "Arena" }, { "weapon shop", "Weapon shop", "Waffenladen" }, { "magic shop", "Magic shop", "Zauberladen" },
				{ "stable", "Stable", "Stall" }, { "pets", "Pets", "Haustiere" }, { "dealer", "Dealer", "Händler" }, { "tavern", "Tavern", "Taverne" },
				{ "work", "Work", "Arbeit" }, { "options", "Options", "Optionen" }, { "character", "Character", "Charakter" }, { "inbox", "Inbox", "Posteingang" },
				{ "guild", "Guild", "Gilde" }, { "hall of fame", "Hall of fame", "Ruhmeshalle" }, { "dungeons", "Dungeons", "Verliese" },
				{ "fort", "Fortress", "Festung" }, { "logout", "Log out", "Abmelden" } };
		for (String[] n : nav) t.add("navigation button " + n[0] + "\t" + n[de ? 2 : 1]);
		String[] races = de ? new String[] { "Mensch", "Elf", "Zwerg", "Gnom", "Ork", "Dunkelelf", "Goblin", "Dämon" }
				: new String[] { "Human", "Elf", "Dwarf", "Gnome", "Orc", "Dark elf", "Goblin", "Demon" };
		String[] peoples = { "Menschen", "Elfen", "Zwerge", "Gnome", "Orks", "Dunkelelfen", "Goblins", "Dämonen" };
		for (int i = 0; i < races.length; i++) {
			t.add("folk name " + (i + 1) + "\t" + races[i]);
			t.add("folk info " + (i + 1) + "\t" + (de ? "Das Volk der " + peoples[i] + "." : "The " + races[i].toLowerCase() + " people."));
		}
		String[] classes = de ? new String[] { "Krieger", "Magier", "Kundschafter", "Assassine", "Kampfmagier", "Berserker", "Druide" }
				: new String[] { "Warrior", "Mage", "Scout", "Assassin", "Battle mage", "Berserker", "Druid" };
		String[] kinds = { "Krieger", "Magier", "Kundschafter", "Assassinen", "Kampfmagier", "Berserker", "Druiden" };
		for (int i = 0; i < classes.length; i++) {
			t.add("class name " + (i + 1) + "\t" + classes[i]);
			t.add("class info " + (i + 1) + "\t" + (de ? "Die Klasse der " + kinds[i] + "." : "The " + classes[i].toLowerCase() + " class."));
		}
		t.add("signup error name exists title\t" + (de ? "Dieser Name ist schon vergeben." : "This name is already taken."));
		t.add("signup error invalid name title\t" + (de ? "Bitte gib einen Namen ein." : "Please enter a name."));
		t.add("signup error invalid email title\t" + (de ? "Bitte gib eine gültige E-Mail-Adresse ein." : "Please enter a valid email address."));
		t.add("signup error invalid password title\t" + (de ? "Bitte gib ein Passwort ein." : "Please enter a password."));
		t.add("legal checkbox\t" + (de ? "Ich akzeptiere die Nutzungsbedingungen." : "I accept the terms of use."));
		t.add("push title work finished\t" + (de ? "Arbeit beendet" : "Work finished"));
		t.add("push title quest finished\t" + (de ? "Auftrag beendet" : "Quest finished"));
		t.add("push title fortress building finished\t" + (de ? "Gebäude fertig" : "Building finished"));
		t.add("push text fortress building finished\t" + (de ? "Ein Gebäude deiner Festung ist fertig." : "A building in your fortress is finished."));
		StringBuilder s = new StringBuilder("{");
		for (String line : t) {
			String[] kv = line.split("\t");
			s.append(s.length() > 1 ? ",\n" : "\n").append('"').append(kv[0]).append("\": \"").append(kv[1]).append('"');
		}
		return s.append("\n}\n").toString();
	}
}

package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in mail: each character's inbox and fight reports.
 *   PlayerMailList                      the character, mails, combatmails, mailcount (the own guild's due
 *                                       fights fought first, GuildArea.resolve)
 *   PlayerMailRead id                   mailtext (invite: guild/sender for an invitation); marks it read
 *   PlayerMailFight id                  the fight of a fight report (as DungeonArea.fight answers it)
 *   PlayerMailDelete id                 removes it from inbox or fight reports; the lists
 *   PlayerMailSend to/subject/text      to a character by name, or "GUILD" = every other member of the own
 *                                       guild (error player_not_found, no_guild, inbox_full); the lists
 * Mails: "mails:sender/subject/time s/art/id/read 1|0/..." (art 0 a mail, 5 a guild invitation, 6 a fight
 * report); mailcount is mails/fight reports/most mails an inbox holds.
 */
public class MailArea implements GameServer.Area
{
	/** the most mails an inbox holds */
	public static final int MAX = 100;

	/** one mail or fight report */
	public static class Mail
	{
		public int id, art;
		public String sender, subject, text, inviteGuild = "";
		/** a fight report's fight (winnerid, fightheader, fight, fightresult lines) */
		public String fight = "";
		public long time = GameServer.now();
		public boolean read;
	}

	/** inbox and fight reports of each character */
	public final Map<GameServer.Account, List<Mail>> inbox = new HashMap<GameServer.Account, List<Mail>>();
	public final Map<GameServer.Account, List<Mail>> fights = new HashMap<GameServer.Account, List<Mail>>();
	private int nextId = 1;

	public String answer(GameServer server, GameServer.Account a, String cmd, String[] p)
	{
		if (cmd.equals("playermaillist")) {
			GuildArea guilds = GuildArea.of(server);
			if (guilds.guildOf(a) != null) guilds.resolve(server, guilds.guildOf(a));
			return lists(server, a);
		}
		if (cmd.equals("playermailread")) {
			Mail m = find(a, p[0]);
			if (m == null) return "error:mail_not_found";
			m.read = true;
			count(a);
			String s = server.character(a) + "mailtext:" + GameServer.encode(m.text) + "\n";
			if (m.art == 5) s += "invite:" + GameServer.encode(m.inviteGuild) + "/" + GameServer.encode(m.sender) + "\n";
			return s;
		}
		if (cmd.equals("playermailfight")) {
			Mail m = find(a, p[0]);
			if (m == null || m.fight.equals("")) return "error:mail_not_found";
			return m.fight;
		}
		if (cmd.equals("playermaildelete")) {
			Mail m = find(a, p[0]);
			if (m == null) return "error:mail_not_found";
			list(inbox, a).remove(m);
			list(fights, a).remove(m);
			count(a);
			return lists(server, a);
		}
		if (cmd.equals("playermailsend")) {
			String to = p.length > 0 ? p[0] : "", subject = p.length > 1 ? p[1] : "", text = p.length > 2 ? p[2] : "";
			List<GameServer.Account> whom = new ArrayList<GameServer.Account>();
			if (to.equals("GUILD")) {
				GuildArea guilds = GuildArea.of(server);
				GuildArea.Guild g = guilds == null ? null : guilds.guildOf(a);
				if (g == null) return "error:no_guild";
				for (GameServer.Account m : g.members) if (m != a) whom.add(m);
			} else {
				GameServer.Account b = server.accounts.get(to.toLowerCase());
				if (b == null) return "error:player_not_found";
				if (list(inbox, b).size() >= MAX) return "error:inbox_full";
				whom.add(b);
			}
			for (GameServer.Account b : whom) deliver(b, a.name, subject, text, 0, "");
			return lists(server, a);
		}
		return null;
	}

	/** puts a new mail (art 0 mail, 5 guild invitation, 6 fight report) into to's inbox or fight reports */
	public Mail deliver(GameServer.Account to, String sender, String subject, String text, int art, String inviteGuild)
	{
		Mail m = new Mail();
		m.id = nextId++;
		m.sender = sender;
		m.subject = subject;
		m.text = text;
		m.art = art;
		m.inviteGuild = inviteGuild;
		list(art == 6 ? fights : inbox, to).add(0, m);
		count(to);
		return m;
	}

	/** the mail of a with this id (inbox or fight reports) */
	public Mail find(GameServer.Account a, String id)
	{
		for (Mail m : list(inbox, a)) if (String.valueOf(m.id).equals(id)) return m;
		for (Mail m : list(fights, a)) if (String.valueOf(m.id).equals(id)) return m;
		return null;
	}

	public List<Mail> list(Map<GameServer.Account, List<Mail>> lists, GameServer.Account a)
	{
		List<Mail> l = lists.get(a);
		if (l == null) lists.put(a, l = new ArrayList<Mail>());
		return l;
	}

	/** the area of a server */
	public static MailArea of(GameServer server)
	{
		for (GameServer.Area area : server.areas) if (area instanceof MailArea) return (MailArea) area;
		return null;
	}

	private void count(GameServer.Account a)
	{
		int unread = 0;
		for (Mail m : list(inbox, a)) if (!m.read) unread++;
		a.unreadMails = unread;
	}

	private String lists(GameServer server, GameServer.Account a)
	{
		return server.character(a) + "mails:" + rows(list(inbox, a)) + "\ncombatmails:" + rows(list(fights, a)) + "\nmailcount:"
				+ list(inbox, a).size() + "/" + list(fights, a).size() + "/" + MAX + "\n";
	}

	private static String rows(List<Mail> l)
	{
		StringBuilder s = new StringBuilder();
		for (Mail m : l) {
			if (s.length() > 0) s.append('/');
			s.append(GameServer.encode(m.sender)).append('/').append(GameServer.encode(m.subject)).append('/').append(m.time).append('/')
					.append(m.art).append('/').append(m.id).append('/').append(m.read ? 1 : 0);
		}
		return s.toString();
	}
}

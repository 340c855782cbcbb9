/*
 * Tests of the mail screen against the server's MailArea. openInbox clears the user's inbox and
 * fight reports, delivers the given subjects from Brianna, then logs in and opens the inbox. Rows
 * come from the list adapter as maps, and an unread subject is wrapped in <white> tags. inboxOf
 * backs out to the main menu, logs out and logs in as another user, which lets a sent mail be
 * checked from the receiver's side.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import standin.GameServer;
import standin.MailArea;

public class MailTest extends AppTest
{
	private MailArea mail()
	{
		return MailArea.of(server);
	}

	private GameServer.Account account(String name)
	{
		// Accounts are keyed by lower-cased name.
		return server.accounts.get(name.toLowerCase());
	}

	/** logs in with an empty inbox and the given mails from Brianna (newest last), and opens the inbox */
	private void openInbox(String user, String... subjects) throws Exception
	{
		// Clearing both stores first makes the row counts equal the number of seeded subjects.
		mail().inbox.remove(account(user));
		mail().fights.remove(account(user));
		for (String s : subjects) mail().deliver(account(user), "Brianna", s, "Text of " + s, 0, "");
		login(user, "secret");
		act("tap goto_screen_post");
	}

	private int rows()
	{
		return ((ListView) view("list")).getAdapter().getCount();
	}

	/** a row of the list as shown: "mail_name", "mail_betreff" (an unread mail's subject in <white>), "mail_time" */
	private java.util.Map<?, ?> row(int i)
	{
		return (java.util.Map<?, ?>) ((ListView) view("list")).getAdapter().getItem(i);
	}

	/** logs out, logs in as user and opens the inbox */
	private void inboxOf(String user) throws Exception
	{
		while (!screen().equals("sfAppActivity")) act("back");
		act("tap logout");
		login(user, "secret");
		act("tap goto_screen_post");
	}

	@Test
	public void inboxListsTheMails() throws Exception
	{
		openInbox("Aldric", "Hello there", "Second one");
		assertEquals("mailView", screen());
		assertEquals(2, rows());
		// The last delivered mail comes first, and the tags are stripped because it is still
		// unread.
		assertEquals("Second one", ((java.util.HashMap<?, ?>) ((ListView) view("list")).getAdapter().getItem(0)).get("mail_betreff").toString().replaceAll("</?white>", ""));
		// Shows the mail count against the inbox limit.
		assertEquals("2/100", text("info_mailcount"));
	}

	@Test
	public void reloadShowsANewMail() throws Exception
	{
		openInbox("Aldric", "Hello there");
		mail().deliver(account("Aldric"), "Corvin", "Fresh news", "Just now", 0, "");
		act("menu reload");
		assertEquals(2, rows());
	}

	@Test
	public void openingAMailShowsItsTextAndMarksItRead() throws Exception
	{
		openInbox("Aldric", "Hello there");
		act("tap list 0");
		assertTrue(text("detailbody").contains("Text of Hello there"));
		assertTrue(text("detailhead").contains("Brianna"));
		act("back", "menu reload");
		// After the mail is opened and the list reloaded, the subject is no longer wrapped in
		// <white>, so it counts as read.
		assertEquals("Hello there", row(0).get("mail_betreff"));
	}

	@Test
	public void deletingAMailRemovesIt() throws Exception
	{
		openInbox("Aldric", "Hello there", "Second one");
		act("tap list 0", "tap button_101");
		assertEquals(1, rows());
		// Deleting the top mail leaves the older one, still unread.
		assertEquals("<white>Hello there</white>", row(0).get("mail_betreff"));
	}

	@Test
	public void replyPrefillsRecipientAndSubjectAndSends() throws Exception
	{
		openInbox("Aldric", "Hello there");
		// Brianna's inbox is emptied so that the reply is the only mail she has later.
		mail().inbox.remove(account("Brianna"));
		act("tap list 0", "tap button_reply");
		assertEquals("Brianna", text("writeTo"));
		assertEquals("Re: Hello there", text("writeBetreff"));
		act("back");
		// Going back from the reply form returns to the open mail, whose body starts with the
		// sender line.
		assertEquals("Brianna writes:\nText of Hello there", text("detailbody"));
		act("tap button_reply", "type writeBody Thanks", "tap label_send");
		// After sending, the inbox still holds only Aldric's one mail.
		assertEquals(1, rows());
		act("back");
		assertEquals("sfAppActivity", screen());
		inboxOf("Brianna");
		assertEquals("Aldric", row(0).get("mail_name"));
		assertEquals("<white>Re: Hello there</white>", row(0).get("mail_betreff"));
		act("tap list 0");
		assertTrue(text("detailbody").contains("Thanks"));
	}

	@Test
	public void writtenMailReachesTheOtherCharacter() throws Exception
	{
		openInbox("Corvin");
		mail().inbox.remove(account("Brianna"));
		act("tap buttonWriteMail", "type writeTo Brianna", "type writeBetreff Greetings", "type writeBody See you at the tavern", "tap label_send", "back");
		assertEquals("sfAppActivity", screen());
		inboxOf("Brianna");
		assertEquals(1, rows());
		assertEquals("<white>Greetings</white>", row(0).get("mail_betreff"));
		act("tap list 0");
		assertTrue(text("detailbody").contains("See you at the tavern"));
	}

	@Test
	public void shortSubjectOnlyToasts() throws Exception
	{
		openInbox("Corvin");
		mail().inbox.remove(account("Brianna"));
		act("tap buttonWriteMail", "type writeTo Brianna", "type writeBetreff Hi", "type writeBody Text", "tap label_send");
		// "Hi" has 2 letters, one below the minimum, so only a toast appears and the form stays
		// open.
		assertEquals("The subject must have at least 3 letters.", toast());
		assertEquals(View.VISIBLE, view("writeTo").getVisibility());
	}

	@Test
	public void mailToAnUnknownPlayerIsNotDelivered() throws Exception
	{
		openInbox("Corvin");
		act("tap buttonWriteMail", "type writeTo Nobodyhere", "type writeBetreff Greetings", "type writeBody Text", "tap label_send");
		assertEquals("There is no character of that name.", toast().trim());
		assertEquals(View.VISIBLE, view("writeTo").getVisibility());
	}

	@Test
	public void switchShowsTheFightReports() throws Exception
	{
		openInbox("Aldric", "Hello there");
		// This is delivered with a different type argument, and the switch below shows it on its
		// own in the fight-report list.
		mail().deliver(account("Aldric"), "Brianna", "Fight against Brianna", "", 6, "");
		act("menu reload", "tap switch_maillists");
		assertEquals(1, rows());
		assertEquals("Inbox", text("switch_maillists"));
		act("tap switch_maillists");
		assertEquals(1, rows());
		assertEquals("Fight reports", text("switch_maillists"));
	}
}

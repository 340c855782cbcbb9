/*
 * Exercises the options screen, password change and account deletion, the extras list, the
 * killswitch migration screen, the rating prompt, work, quest and fortress alarms with their
 * notifications, and the install-referrer receiver. Tests that change an account or start timers
 * make a new account through newAccount, so the shared logins keep their passwords and carry no
 * pending alarms. Tests that flip global settings restore them in finally blocks. Preferences are
 * read straight from the app's private SharedPreferences file, and alarms, notifications and
 * started activities are read through Robolectric shadows.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.GameState;
import unnamed.HttpUtil;
import standin.GameServer;

/** Options, account settings, extras, migration, the rating prompt, alarms and notifications. */
public class OptionsTest extends AppTest
{
	/**
	 * Static, so it keeps counting across every test in the class. It keeps generated account
	 * names and the fortress account's ids distinct.
	 */
	private static int accounts = 0;

	private Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	private SharedPreferences prefs()
	{
		// The app's private preferences file, named after the package. Tests both seed settings
		// here (the rater_ keys) and read back what the app wrote (sounds_, gacid and others).
		return app().getSharedPreferences("com.ralletro.shakesfidgetclassic", Context.MODE_PRIVATE);
	}

	/** a fresh account on the stand-in (password "secret", email <name>@mail.example), made with AccountCreate */
	private String newAccount() throws Exception
	{
		// Counter plus the last five digits of nanoTime, so names differ across runs against the
		// same server. For example, the third call with nanoTime ending in 01234 gives "Opt3" +
		// "1234" = "Opt31234".
		String name = "Opt" + (++accounts) + (System.nanoTime() % 100000);
		String req = "00000000000000000000000000000000|AccountCreate:" + name + "/secret/" + name + "@mail.example/1/1/1/1,1,1,1,1,1,1,1,1//test/test";
		// Sends the request straight to the server's req.php, URL-encoded, without going through
		// the UI. Only a reply that trims to exactly "success:" lets the test continue.
		assertEquals("success:", HttpUtil.fetchUrl(new URL("https://127.0.0.1:" + server.port() + "/req.php?req=" + URLEncoder.encode(req, "UTF-8"))).trim());
		return name;
	}

	/** taps a view without the host, and returns the activity intent that the tap started */
	private Intent tapForIntent(View v)
	{
		v.performClick();
		// Idling the main looper runs any work the click posted, so the started intent is recorded
		// before it is read. getNextStartedActivity yields null when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** the scheduled alarm of that action (and fort subtype, -1 for work and quest), or null */
	private ShadowAlarmManager.ScheduledAlarm alarm(String action, int subtype)
	{
		// Matches on the intent saved in each alarm's PendingIntent: its action plus the
		// alarm_subtype extra. A missing extra reads as -1, so work and quest alarms match with
		// -1, and fort alarms match by their building number.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (action.equals(i.getAction()) && subtype == i.getIntExtra("com.ralletro.shakesfidgetclassic.alarm_subtype", -1)) return a;
		}
		return null;
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action)
	{
		return alarm(action, -1);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private Notification notification(String tag, int id)
	{
		// The tag may be null. Work notifications use id 1 and quest notifications id 2, while the
		// fort notification uses tag "fort0" with id 3, as the tests below check.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, id);
	}

	/** starts work for hours on the work screen, then goes back to the main menu */
	private void startWork(int hours) throws Exception
	{
		act("tap goto_stadtwache");
		((SeekBar) view("workHoursBar")).setProgress(hours);
		act("tap work_start", "back");
		// The callers tap main-menu ids next, so the back step must land on the main menu.
		assertEquals("sfAppActivity", screen());
	}

	// --- options checkboxes

	@Test
	public void eachCheckboxChangesAndStoresItsSetting() throws Exception
	{
		login("Aldric", "secret");
		act("tap goto_options");
		assertEquals("optionsView", screen());
		// Each row pairs a checkbox id with the preference key it writes. The row order must match
		// the order of the flags in now below, because a row's index picks its flag.
		String[][] boxes = { { "option_sounds", "sounds_" }, { "option_animations", "animations_" }, { "option_chatpoll", "chatpoll_" },
				{ "option_notifications", "notifications_" }, { "option_notifications_fort", "notifications_fort_" }, { "option_tubeoff", "tubeoff_" } };
		for (String[] box : boxes) {
			// Two rounds per box flip the setting and then flip it back, so every setting ends as
			// it started.
			for (int round = 0; round < 2; round++) {
				boolean was = ((CheckBox) view(box[0])).isChecked();
				act("tap " + box[0]);
				assertEquals(box[0], !was, ((CheckBox) view(box[0])).isChecked());
				// The default passed to getBoolean is the old value. So a key the tap never wrote
				// also fails this check, not only a wrong value.
				assertEquals(box[1], !was, prefs().getBoolean(box[1], was));
				// The sound and animation flags are negated so that every entry reads true when
				// its feature is on, matching the checkbox state.
				boolean[] now = { !sfApplication.soundsMuted, !sfApplication.animationsOff, sfApplication.chatPollEnabled,
						sfApplication.notificationsOn, sfApplication.fortNotificationsOn, sfApplication.tubeOff };
				// indexOf on a list of arrays compares by identity, which works here because box
				// is the very array taken from boxes.
				assertEquals(box[0], !was, now[java.util.Arrays.asList(boxes).indexOf(box)]);
			}
		}
	}

	@Test
	public void systemFontBoxStoresItAndRedrawsTheMainMenu() throws Exception
	{
		login("Aldric", "secret");
		act("tap goto_options", "tap option_sysfont");
		try {
			assertTrue(sfApplication.systemFont);
			assertTrue(prefs().getBoolean("sysfont_", false));
			assertFalse(sfApplication.isCustomFont());
			assertEquals("sfAppActivity", screen());
			// The Tavern label is read after the redraw, showing that the main menu was rebuilt
			// with the new font setting.
			assertEquals("Tavern", text("goto_screen_taverne"));
		} finally {
			// Reset in finally so later tests run with the custom font, whatever the assertions
			// did.
			sfApplication.setSystemFont(false);
		}
	}

	@Test
	public void languageSpinnerChangesAndStoresTheLanguageAndRedrawsTheMainMenu() throws Exception
	{
		login("Aldric", "secret");
		act("tap goto_options");
		String was = sfApplication.language;
		// Spinner position 0 must mean "en" and position 1 "de", as the next assertion requires.
		// The test picks whichever of the two is not current.
		int other = "de".equals(was) ? 0 : 1;
		try {
			act("select options_language " + other);
			assertEquals(other == 1 ? "de" : "en", sfApplication.language);
			assertEquals(sfApplication.language, sfApplication.loadString("language_"));
			assertEquals("sfAppActivity", screen());
		} finally {
			// Restores the starting language, using "en" when none was stored. The empty act lets
			// the resulting redraw run.
			genericView.changeLanguage((genericView) host.top(), was.equals("") ? "en" : was);
			act("");
		}
	}

	@Test
	public void notificationsBoxOffCancelsTheWorkAlarm() throws Exception
	{
		login(newAccount(), "secret");
		startWork(1);
		act("tap goto_options");
		assertNotNull(alarm("com.ralletro.shakesfidgetclassic.ALARM_WORK"));
		// Unchecking notifications must cancel the pending work alarm. The finally block checks
		// the box again, and the last assertion shows that turning notifications back on
		// reschedules the alarm.
		act("tap option_notifications");
		try {
			assertNull(alarm("com.ralletro.shakesfidgetclassic.ALARM_WORK"));
		} finally {
			act("tap option_notifications");
		}
		assertNotNull(alarm("com.ralletro.shakesfidgetclassic.ALARM_WORK"));
	}

	// --- change password (805)

	@Test
	public void goodPasswordChangeIsStoredAndNeededForTheNextLogin() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		act("tap goto_options", "tap button_changepw", "type oldPW secret", "type newPW0 better", "type newPW1 better", "tap button_changepw_ok");
		assertEquals("Your password has been changed.", toast());
		// The server keeps the SHA-1 hex of the password, so the expected hash is computed with
		// the app's own sha1Hex.
		assertEquals(sfApplication.sha1Hex("better"), server.accounts.get(name.toLowerCase()).passwordHash);
		act("back", "tap logout");
		login(name, "secret");
		// Logging in with the old password must fail and leave the login screen showing.
		assertEquals("sfLoginActivity", screen());
		login(name, "better");
		assertEquals("sfAppActivity", screen());
	}

	@Test
	public void emptyOrMismatchedNewPasswordGetsItsToastAndSendsNothing() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		// The empty check comes before the mismatch check. Both are caught in the app before any
		// request, which is why the stored hash stays the one for "secret".
		act("tap goto_options", "tap button_changepw", "type oldPW secret", "tap button_changepw_ok");
		assertEquals("Please enter a password.", toast());
		act("type newPW0 better", "type newPW1 butter", "tap button_changepw_ok");
		assertEquals("The passwords do not match.", toast());
		// After a mismatch, the dialog with its fields stays open.
		assertNotNull(view("newPW0"));
		assertEquals(sfApplication.sha1Hex("secret"), server.accounts.get(name.toLowerCase()).passwordHash);
	}

	@Test
	public void wrongOldPasswordGetsTheErrorToast() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		act("tap goto_options", "tap button_changepw", "type oldPW nope", "type newPW0 better", "type newPW1 better", "tap button_changepw_ok");
		assertEquals("Wrong name or password.", toast().trim());
		assertEquals(sfApplication.sha1Hex("secret"), server.accounts.get(name.toLowerCase()).passwordHash);
		// After the server's error, the dialog closes and the options screen remains.
		assertEquals("optionsView", screen());
	}

	// --- delete the account (802)

	@Test
	public void accountDeletionInTwoStepsRemovesTheAccountAndReturnsToLogin() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		act("tap goto_options", "tap button_deleteaccount", "type oldPW0 secret", "type oldPW1 secret", "type email " + name + "@mail.example", "tap button_delete_next");
		assertFalse(view("formular").isShown());
		assertTrue(view("confirmation").isShown());
		// The first step only validates and switches views. The account still exists until the
		// confirmation is sent.
		assertTrue(server.accounts.containsKey(name.toLowerCase()));
		act("tap button_delete_confirm");
		assertFalse(server.accounts.containsKey(name.toLowerCase()));
		assertEquals("sfLoginActivity", screen());
	}

	@Test
	public void mismatchedPasswordsStayOnTheFirstStep() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		act("tap goto_options", "tap button_deleteaccount", "type oldPW0 secret", "type oldPW1 other", "type email " + name + "@mail.example", "tap button_delete_next");
		assertEquals("The passwords do not match.", toast());
		assertTrue(view("formular").isShown());
		assertFalse(view("confirmation").isShown());
	}

	@Test
	public void deletionWithAWrongPasswordGetsTheErrorAndKeepsTheAccount() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		act("tap goto_options", "tap button_deleteaccount", "type oldPW0 nope", "type oldPW1 nope", "type email " + name + "@mail.example",
				"tap button_delete_next", "tap button_delete_confirm");
		assertEquals("Wrong name or password.", toast().trim());
		assertTrue(server.accounts.containsKey(name.toLowerCase()));
		assertEquals("optionsView", screen());
	}

	// --- extras

	@Test
	public void extrasRowsOpenTheirAddressesFromTheClientConfig() throws Exception
	{
		login("Aldric", "secret");
		act("menu extras");
		assertEquals("extrasView", screen());
		ListView list = view("list");
		// Seven rows: six links and a trailing version row.
		assertEquals(7, list.getCount());
		assertTrue(list.getItemAtPosition(6).toString().startsWith("Version: "));
		String base = "https://127.0.0.1:" + server.port();
		// Expected addresses, in row order, all built on the server's own host and port. The
		// support link carries the player and payment fields.
		String[] links = { base + "/forum/thread", base + "/legal/index.php?type=terms&mobile=1", base + "/legal/index.php?type=privacy&mobile=1",
				base + "/legal/index.php?type=imprint&mobile=1", base + "/forum/", base + "/support/index.php?playerid=1&playername=Aldric&paymentid=1&mode=1" };
		for (int i = 0; i < links.length; i++) {
			// Each click is followed by popping the started intent, so every check sees only that
			// row's intent.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Intent intent = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i], intent.getDataString());
		}
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		// The version row starts nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// --- migration

	@Test
	public void killswitchInTheServerListOpensTheMigrationScreenWithItsStoreLink() throws Exception
	{
		login("Aldric", "secret");
		String list = HttpUtil.fetchUrl(new URL("https://127.0.0.1:" + server.port() + "/serverlist_cfg.php"));
		// The fetched server list text is placed in GameState.loginToken with a killswitch line
		// added under its [global] header. loadServerList then reparses it, turning killSwitch on.
		GameState.loginToken = list.replace("[global]\n", "[global]\nkillswitch\ton\n");
		sfApplication.loadServerList();
		try {
			act("tap goto_options");
			assertEquals("migrateView", screen());
			TextView t = view("textMigrate");
			assertTrue(t.getText().toString().startsWith("The summer update contains"));
			ClickableSpan[] links = ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class);
			assertEquals(1, links.length);
			// Clicking the single link span must open the store page given in the migration text.
			links[0].onClick(t);
			Intent intent = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://details?id=com.example.successorapp", intent.getDataString());
		} finally {
			// Restoring the unmodified list and reparsing it must clear killSwitch again, as the
			// final assertion checks.
			GameState.loginToken = list;
			sfApplication.loadServerList();
		}
		assertFalse(sfApplication.killSwitch);
	}

	// --- rating prompt

	private void launches(long count, long daysAgo)
	{
		// Seeds the rater state: prompt allowed, the given launch count, and a first launch
		// daysAgo days back. The L suffixes keep the product in long, since 30 days is
		// 2,592,000,000 ms, which would overflow an int. Eight days gives 691,200,000 ms.
		prefs().edit().putBoolean("rater_dontshowagain", false).putLong("rater_launch_count", count)
				.putLong("rater_date_firstlaunch", System.currentTimeMillis() - daysAgo * 24L * 3600L * 1000L).commit();
	}

	/** logs in, and lets the main menu's delayed rating check run */
	private void openMainMenu(String user) throws Exception
	{
		login(user, "secret");
		// Advances the main looper two seconds so the main menu's delayed rating check runs. The
		// empty act then lets the host pick up any dialog it opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		act("");
	}

	@Test
	public void ratingDialogShowsOnTheSeventhLaunchAfterSevenDaysAndRateOpensTheStore() throws Exception
	{
		// Five seeded launches: the first open makes six and shows nothing, and the second makes
		// seven and shows the prompt.
		launches(5, 8);
		openMainMenu("Aldric");
		assertNull(host.find("button_rate"));
		assertEquals(6, prefs().getLong("rater_launch_count", 0));
		act("tap logout");
		openMainMenu("Aldric");
		assertEquals("Do you like the game? Please rate it.", text("label_9327"));
		Intent intent = tapForIntent(view("button_rate"));
		assertEquals("market://details?id=com.ralletro.shakesfidgetclassic", intent.getDataString());
		// Rating sets rater_dontshowagain, so the third open shows no prompt even though the count
		// keeps rising.
		assertTrue(prefs().getBoolean("rater_dontshowagain", false));
		act("tap logout");
		openMainMenu("Aldric");
		assertNull(host.find("button_rate"));
	}

	@Test
	public void ratingDialogWaitsForSevenDays() throws Exception
	{
		// Ten launches become eleven, but six days is under the seven-day threshold, so the count
		// alone does not bring the prompt.
		launches(10, 6);
		openMainMenu("Aldric");
		assertNull(host.find("button_rate"));
		assertEquals(11, prefs().getLong("rater_launch_count", 0));
	}

	@Test
	public void ratingLaterAsksAgainAndNoNeverAgain() throws Exception
	{
		// Six launches dated seven days back: the next open makes seven and shows the prompt,
		// which the Later tap requires.
		launches(6, 7);
		openMainMenu("Aldric");
		act("tap button_later");
		assertNull(host.find("button_rate"));
		// Later leaves the prompt allowed, so it shows again on the next open. No sets the
		// never-again flag, and neither button starts an activity.
		assertFalse(prefs().getBoolean("rater_dontshowagain", false));
		act("tap logout");
		openMainMenu("Aldric");
		act("tap button_no");
		assertNull(host.find("button_rate"));
		assertTrue(prefs().getBoolean("rater_dontshowagain", false));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// --- alarms and notifications

	@Test
	public void workStartSetsTheAlarmAndItsBroadcastPostsTheNotification() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		startWork(2);
		ShadowAlarmManager.ScheduledAlarm work = alarm("com.ralletro.shakesfidgetclassic.ALARM_WORK");
		// The trigger is actionEndTime in seconds, times 1000, plus timeOffset in milliseconds.
		// For example, an end of 1,000,000 s with a 500 ms offset gives 1,000,000,500.
		assertEquals(Long.parseLong(sfApplication.gameState.actionEndTime) * 1000L + sfApplication.gameState.timeOffset, work.triggerAtTime);
		// Two hours of work must end within a minute of now plus 7,200,000 ms.
		assertTrue(Math.abs(work.triggerAtTime - System.currentTimeMillis() - 2 * 3600000L) < 60000L);
		// Delivers the alarm's broadcast. The empty act runs the receiver before the notification
		// is read.
		alarms().fireAlarm(work);
		act("");
		Notification n = notification(null, 1);
		assertEquals("Work finished", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your work is done. Collect your pay. (" + name + ", 127.0.0.1:" + server.port() + ")", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(sfAppActivity.class.getName(), tap.getComponent().getClassName());
		// Tapping the notification reopens sfAppActivity with the action extra "alarm".
		assertEquals("alarm", tap.getStringExtra("action"));
	}

	@Test
	public void questStartSetsTheAlarmAndAfterLogoutItsNotificationOpensTheLogin() throws Exception
	{
		String name = newAccount();
		login(name, "secret");
		act("tap goto_screen_taverne", "tap questgeber", "tap quests_container 0", "tap quest_accept", "back");
		ShadowAlarmManager.ScheduledAlarm quest = alarm("com.ralletro.shakesfidgetclassic.ALARM_QUEST");
		assertEquals(Long.parseLong(sfApplication.gameState.actionEndTime) * 1000L + sfApplication.gameState.timeOffset, quest.triggerAtTime);
		// The alarm fires after logout, so its notification leads to the login screen and names
		// the account in alarm_user.
		act("tap logout");
		alarms().fireAlarm(quest);
		act("");
		Notification n = notification(null, 2);
		assertEquals("Quest finished", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(sfLoginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(name, tap.getStringExtra("com.ralletro.shakesfidgetclassic.alarm_user"));
	}

	@Test
	public void noNotificationWhenNotificationsAreOff() throws Exception
	{
		login(newAccount(), "secret");
		startWork(1);
		ShadowAlarmManager.ScheduledAlarm work = alarm("com.ralletro.shakesfidgetclassic.ALARM_WORK");
		// Switches notifications off through the application rather than the checkbox, so the
		// alarm stays scheduled and only posting is suppressed. It is restored in finally.
		sfApplication.setNotifications(false);
		try {
			alarms().fireAlarm(work);
			act("");
			assertNull(notification(null, 1));
		} finally {
			sfApplication.setNotifications(true);
		}
	}

	@Test
	public void fortressBuildSetsItsAlarmAndItsBroadcastPostsTheFortNotification() throws Exception
	{
		GameServer.Account a = new GameServer.Account();
		// Ids start at 4401 and use the shared counter.
		a.id = 4400 + ++accounts;
		a.name = "Builder" + a.id;
		a.passwordHash = sfApplication.sha1Hex("secret");
		a.email = a.name + "@mail.example";
		a.gender = a.race = a.klasse = 1;
		a.faces = "1,1,1,1,1,1,1,1,1";
		a.level = 30;
		// Stored under the lowercased name, the same key the other lookups use.
		server.accounts.put(a.name.toLowerCase(), a);
		login(a.name, "secret");
		act("tap goto_fort");
		ViewGroup slots = view("mainContainer");
		for (int i = 0; i < slots.getChildCount(); i++) {
			// Finds the slot whose item_index tag is 2 and calls clickedBuilding on its image
			// directly, without performing a click.
			if (Integer.valueOf(2).equals(slots.getChildAt(i).getTag(R.id.item_index))) ((fortView) host.top()).clickedBuilding(slots.getChildAt(i).findViewById(R.id.bld_image));
		}
		act("", "tap fort_bld_button_1");
		ShadowAlarmManager.ScheduledAlarm build = alarm("com.ralletro.shakesfidgetclassic.ALARM_FORT", 0);
		// The fort alarm of subtype 0 fires at getCooldown(0) seconds times 1000, plus timeOffset.
		assertEquals(sfApplication.gameState.getCooldown(0) * 1000L + sfApplication.gameState.timeOffset, build.triggerAtTime);
		act("back");
		alarms().fireAlarm(build);
		act("");
		Notification n = notification("fort0", 3);
		assertEquals("Building finished", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(sfAppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// --- install referrer

	@Test
	public void installReferrerBroadcastStoresItsSettings() throws Exception
	{
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
				.putExtra("referrer", "utm_source=ads&utm_medium=banner");
		// Exactly one receiver in the app's package must be registered for the referrer action.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(referrer).size());
		app().sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		// gacid keeps the utm_source value from the referrer, and gareferrer keeps the whole
		// string.
		assertEquals("ads", prefs().getString("gacid", ""));
		assertEquals("utm_source=ads&utm_medium=banner", prefs().getString("gareferrer", ""));
	}
}

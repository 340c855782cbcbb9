/*
 * Drives the main menu through the shared AppTest harness. Each test logs in, sends command
 * strings through act (tap, menu, wait, restart), and then checks the resulting screen, the
 * application's flags, stored preferences or the server's session table. The rating test carries
 * state across iterations: its repeated logins and restarts build up the launch counter that the
 * prompt depends on.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends AppTest
{
	@Test
	public void buildingButtonSendsItsRequestAndOpensItsScreen() throws Exception
	{
		login("Aldric", "secret");
		act("tap goto_screen_charakter");
		// Which building screen opened is read from the host's screen description, which includes
		// the started intent's action.
		assertTrue(host.screen().contains("act=com.ralletro.shakesfidgetclassic.CHARACTER"));
	}

	@Test
	public void optionsMenuTogglesAndStoresSoundsAndAnimations() throws Exception
	{
		login("Aldric", "secret");
		// Both flags are captured before toggling, so the test holds whatever the stored settings
		// were at the start.
		boolean muted = sfApplication.soundsMuted, animationsOff = sfApplication.animationsOff;
		act("menu sounds", "menu animations");
		assertEquals(!muted, sfApplication.soundsMuted);
		assertEquals(!animationsOff, sfApplication.animationsOff);
		// The stored value means sounds are on, the inverse of the new muted flag, so it equals
		// the old one. For example, starting unmuted (false), the toggle mutes, and false is
		// stored.
		assertEquals(muted, sfApplication.loadBooleanDefaultTrue("sounds_"));
	}

	@Test
	public void ratingPromptComesOnTheSeventhLaunchAfterAWeek() throws Exception
	{
		// Six login and restart rounds raise the launch count. The jump of 604800 seconds (7 ×
		// 86400) then ages the first launch past a week, so the seventh login meets both
		// conditions.
		for (int i = 0; i < 6; i++) {
			login("Corvin", "secret");
			act("wait 1", "restart");
		}
		act("wait 604800");
		login("Corvin", "secret");
		act("wait 1");
		assertEquals("Do you like the game? Please rate it.", text("label_9327"));
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToLogin() throws Exception
	{
		login("Aldric", "secret");
		String session = sfApplication.gameState.sessionId;
		act("tap logout");
		assertEquals("sfLoginActivity", screen());
		assertFalse(server.sessions.containsKey(session));
	}

	@Test
	public void invalidSessionToastsAndReturnsToLogin() throws Exception
	{
		login("Aldric", "secret");
		// Emptying the server's session table makes the next request carry an unknown session id,
		// which the app must treat as expired.
		server.sessions.clear();
		act("tap goto_screen_charakter");
		assertEquals("Your session has expired. Please log in again.", toast());
		assertEquals("sfLoginActivity", screen());
	}

	@Test
	public void emailReminderResendsTheConfirmation() throws Exception
	{
		login("Brianna", "secret");
		act("tap button_emailnag");
		assertEquals("Please confirm your email address.", text("label_9328"));
		act("tap button_resend");
		assertEquals("OK", toast());
	}
}

/*
 * Tests character creation on the create screen. A test picks gender, race and class, pages on
 * with flipperNext and flipperNext2, types name, password and email, and accepts the terms. Then
 * it checks the account stored on GameServer and which screen follows. Further cases cover the
 * install referrer, an unreachable server, the missing terms checkbox, a taken name, and the body
 * image drawn from race, gender and class.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

import standin.GameServer;

public class CreateCharacterTest extends AppTest
{
	@Test
	public void createdAccountIsStoredAndLogsIn() throws Exception
	{
		act("tap button_newcharacter");
		assertEquals("createCharacterView", screen());
		// Index 1 of the evil races and index 1 of the classes give race 6 and klasse 2 in the
		// stored account.
		act("tap button_female", "tap buttons_evil 1", "tap buttons_classes 1", "tap flipperNext", "tap flipperNext2",
			"type pref_user Daria", "type pref_pw pass1", "type pref_email daria@example.org", "tap pref_agb", "tap createAccount");
		GameServer.Account a = server.accounts.get("daria");
		assertEquals(2, a.gender);
		assertEquals(6, a.race);
		assertEquals(2, a.klasse);
		assertEquals("sfAppActivity", screen());
	}

	@Test
	public void installReferrerSourceGoesWithANewAccount() throws Exception
	{
		// a broadcast without a referrer string is passed on and stores nothing
		act("broadcast com.android.vending.INSTALL_REFERRER campaign spring", "broadcast com.android.vending.INSTALL_REFERRER referrer utm_source=store", "tap button_newcharacter", "tap flipperNext", "tap flipperNext2",
			"type pref_user Fenna", "type pref_pw pass1", "type pref_email fenna@example.org", "tap pref_agb", "tap createAccount");
		assertEquals("sfAppActivity", screen());
		// The second broadcast's referrer "utm_source=store" is kept under "gacid" as its source
		// value "store".
		assertEquals("store", sfApplication.loadString("gacid"));
	}

	@Test
	public void unreachableServerToastsAnError() throws Exception
	{
		act("tap button_newcharacter", "tap flipperNext", "tap flipperNext2", "type pref_user Gerda", "type pref_pw pass1", "type pref_email gerda@example.org", "tap pref_agb");
		// Stops the shared server so that creating the account fails.
		server.stop();
		try {
			act("tap createAccount");
			assertEquals("createCharacterView", screen());
			assertEquals("An unknown error occurred.", toast());
		} finally {
			// Starts the server again on 8443, because AppTest only starts it while the static
			// field is null and later tests need it.
			server = GameServer.start(8443);
		}
	}

	@Test
	public void withoutTheLegalCheckboxNothingIsSent() throws Exception
	{
		act("tap button_newcharacter", "tap flipperNext", "tap flipperNext2", "type pref_user Egon", "type pref_pw pass1", "type pref_email egon@example.org", "tap createAccount");
		assertEquals("Please accept the terms first.", toast());
		// Nothing was stored under the lower-cased name.
		assertFalse(server.accounts.containsKey("egon"));
	}

	@Test
	public void takenNameShowsTheServersError() throws Exception
	{
		// "Aldric" is already an account on the server, so the name is taken.
		act("tap button_newcharacter", "tap flipperNext", "tap flipperNext2", "type pref_user Aldric", "type pref_pw pass1", "type pref_email a@example.org", "tap pref_agb", "tap createAccount");
		assertEquals("createCharacterView", screen());
		assertTrue(toast().contains("taken"));
	}

	@Test
	public void raceAndGenderRedrawTheBody() throws Exception
	{
		act("tap button_newcharacter", "tap button_female", "tap buttons_evil 3", "tap buttons_classes 1", "tap flipperNext");
		// Female, evil race 3 and class 1 select the demon female mage body.
		assertEquals("demon_female_body_mage", body());
	}

	private String body()
	{
		// Maps the shown drawable back to the resource it was made from, then to that resource's
		// name.
		int id = shadowOf(((ImageView) view("charImage")).getDrawable()).getCreatedFromResId();
		return host.top().getResources().getResourceEntryName(id);
	}
}

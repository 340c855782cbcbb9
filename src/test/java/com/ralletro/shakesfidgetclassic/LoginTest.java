/*
 * Tests of the login activity. They cover the country and server spinners, the server-list
 * refresh, password login, saved profiles and the language switch. Some checks read
 * sfLoginActivity's static selection fields and server.sessions directly instead of the UI.
 */
package com.ralletro.shakesfidgetclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class LoginTest extends AppTest
{
	@Test
	public void opensWithTheServerList() throws Exception
	{
		assertEquals("sfLoginActivity", screen());
		assertEquals("Log in", text("button_login"));
		Spinner countries = view("spinner_country");
		// Before a refresh there is only one country. After button_serverlist there are two.
		assertEquals(1, countries.getCount());
		assertEquals("international", countries.getSelectedItem().toString());
		assertEquals("127.0.0.1:8443", ((Spinner) view("spinner_server")).getSelectedItem().toString());
	}

	@Test
	public void refreshedListFromTheServerAndChoosingACountryRefillsTheServers() throws Exception
	{
		act("tap button_serverlist");
		Spinner countries = view("spinner_country");
		assertEquals(2, countries.getCount());
		act("select spinner_country 1");
		assertEquals("europe", sfLoginActivity.selectedCountry);
		assertEquals("localhost:8443", ((Spinner) view("spinner_server")).getSelectedItem().toString());
		assertEquals("localhost:8443", sfLoginActivity.selectedServer);
	}

	@Test
	public void goodPasswordOpensTheMainMenu() throws Exception
	{
		login("Aldric", "secret");
		assertEquals("sfAppActivity", screen());
		assertEquals("Tavern", text("goto_screen_taverne"));
		// A successful login leaves a session for the account on the server.
		assertTrue(server.sessions.containsValue(server.accounts.get("aldric")));
	}

	@Test
	public void wrongPasswordToastsAndClearsTheField() throws Exception
	{
		login("Aldric", "wrong");
		assertEquals("sfLoginActivity", screen());
		assertEquals("Wrong name or password.", toast().trim());
		assertEquals("", text("login_password"));
	}

	@Test
	public void savedAccountFillsTheFieldsAndALongPressDeletesIt() throws Exception
	{
		login("Brianna", "secret");
		// Junk is typed into both fields so the test can show that choosing the saved account
		// overwrites them.
		act("tap logout", "type login_user x", "type login_password y", "tap button_accounts");
		ListView list = view("select_dialog_listview");
		assertEquals(1, list.getCount());
		act("tap select_dialog_listview 0");
		assertEquals("Brianna", text("login_user"));
		act("tap button_login");
		assertEquals("sfAppActivity", screen());
		act("tap logout", "tap button_accounts", "longtap select_dialog_listview 0");
		// The toast names both the character and its server.
		assertEquals("deleted Brianna (127.0.0.1:8443)", toast());
		act("tap button_accounts");
		assertEquals(0, ((ListView) view("select_dialog_listview")).getCount());
	}

	@Test
	public void withoutSavePasswordTheHashIsNotStored() throws Exception
	{
		// This tap unticks save-password before logging in, so the stored profile must not contain
		// the password hash.
		act("tap login_savepw");
		login("Corvin", "secret");
		act("tap logout");
		String profile = sfLoginActivity.getProfiles((sfLoginActivity) host.top()).get(0);
		assertTrue(profile.startsWith("Corvin ("));
		assertFalse(profile.contains(sfApplication.sha1Hex("secret")));
	}

	@Test
	public void changingTheLanguageShowsTheMainMenuInIt() throws Exception
	{
		act("select spinner_language 1");
		assertEquals("sfLoginActivity", screen());
		try {
			login("Aldric", "secret");
			assertEquals("Taverne", text("goto_screen_taverne"));
		} finally {
			// Runs in finally, so English is restored even if the login or the assertion fails.
			genericView.changeLanguage((genericView) host.top(), "en");
			act("");
		}
	}
}

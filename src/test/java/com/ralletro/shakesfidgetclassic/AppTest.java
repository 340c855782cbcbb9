package com.ralletro.shakesfidgetclassic;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.Host;

/** The tests' one helper: the stand-in game server, and the app run by the host from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected static GameServer server;
	protected final Host host = new Host();

	@Before
	public void startApp() throws Exception
	{
		if (server == null) server = GameServer.start(8443);
		host.begin();
	}

	/** host commands, one a line: tap, type, select, menu, back */
	protected void act(String... lines) throws Exception
	{
		for (String line : lines) host.act(line);
	}

	protected void login(String user, String password) throws Exception
	{
		act("type login_user " + user, "type login_password " + password, "tap button_login");
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(String id)
	{
		return (T) host.find(id);
	}

	protected String text(String id)
	{
		return ((TextView) host.find(id)).getText().toString();
	}

	protected String screen()
	{
		return host.top().getClass().getSimpleName();
	}

	protected String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}
}

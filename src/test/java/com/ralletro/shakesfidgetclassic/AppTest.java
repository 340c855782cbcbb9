package com.ralletro.shakesfidgetclassic;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.Host;

/** The tests' one helper: the stand-in game server, and the app run by the host from its launcher. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest
{
	/** Robolectric leaving org.apache.http to httpclient: android-all's old copies of a few of its classes do not fit it */
	public static class Runner extends RobolectricTestRunner
	{
		public Runner(Class<?> test) throws InitializationError
		{
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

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

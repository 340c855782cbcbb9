/*
 * Runnable that looks up the AppRater class by name and calls its static app_launched(Context)
 * with the stored activity. Any lookup or invocation failure is printed instead of thrown.
 */
package unnamed;

import android.content.Context;

import com.ralletro.shakesfidgetclassic.sfAppActivity;

import java.lang.reflect.Method;

public final class AppRaterLauncher implements Runnable {
	private sfAppActivity activity;
	
	public AppRaterLauncher(sfAppActivity appActivity) {
		activity = appActivity;
	}
	
	@Override
	public final void run() {
		try {
			Class raterClass = Class.forName("com.ralletro.shakesfidgetclassic.AppRater");
			Method launchMethod = raterClass.getMethod("app_launched", Context.class);
			// The null receiver works only because app_launched is static.
			launchMethod.invoke(null, activity);
		} catch(Exception e) { e.printStackTrace(); }
	}
}

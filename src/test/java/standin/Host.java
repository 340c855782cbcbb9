package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host: it does Android's part so that the app runs here, and no more. It starts the stand-in game
 * server, creates the application and the launcher activity under Robolectric, then reads commands
 * from standard input, one a line, and acts on the screen in front (the top activity, or its open
 * dialog):
 *   tap <view> [position]      click a view or dialog button (button1 = positive), or an item of a list/grid
 *   longtap <view> [position]  long-press a view, or an item of a list
 *   type <view> <text>         set the text of a text field
 *   seek <view> <value>        drag a seek bar to a value
 *   select <view> <position>   choose a spinner entry
 *   swipe <view> <left|right>  swipe a pager to its next (left) or previous (right) page
 *   menu <id-name>             choose an options menu item (a hidden or disabled one, after onPrepareOptionsMenu, is refused)
 *   back                       the back key, down and up to the activity (a dialog's onBackPressed)
 *   wait <seconds>             time passes: the one clock of the app and the stand-in moves on, and the
 *                              app's delayed work and timers that come due run
 *   alarm                      fire the app's alarms whose time has come
 *   broadcast <action> [<extra-key> <value>]  send a broadcast to the app's receivers
 *   restart                    close the app and start it again from its launcher; what it stored stays
 *   screen                     print the activity, its shown views (id name or path, type, text, disabled),
 *                              an open dialog, the toasts and started intents since the last screen and
 *                              the notifications
 * A <view> is an id name, or for a view without one the path that screen prints: the nearest parent's id
 * name, then child indexes, a list's being the row's position (attributes/0/2/0/2). A view that is not
 * shown (hidden, in a hidden parent or on a pager's page not shown) is refused, as no user reaches it, and so
 * is a disabled one, which Android gives no click.
 * The clock: robolectric.properties has the app and the stand-in's GameServer instrumented, so their
 * System.currentTimeMillis reads Robolectric's SystemClock, which begin sets to the real time.
 * Activities stack as on Android (finish, CLEAR_TOP, singleTop with onNewIntent). The two shadows at the end
 * (named in robolectric.properties) do what Android does where Robolectric's own differ.
 * After each command it runs the main looper and waits until the running AsyncTasks are done or one sleeps (a
 * fight's rounds), as a user may act meanwhile; wait lets them end too.
 * Run it from the project root with the test class path: java -cp <test class path> standin.Host
 * (main runs the one method below with JUnit, which gives it Robolectric's sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Host
{
	public static void main(String[] args)
	{
		setDefault("javax.net.ssl.trustStore", "target/standin.p12");
		setDefault("javax.net.ssl.trustStorePassword", "standin");
		setDefault("robolectric.usePreinstrumentedJars", "false");
		setDefault("robolectric.useRealSpinnerSelection", "true");
		// drawn pixels, as a building's touch needs (its clear pixels let the touch through); Robolectric ships no native graphics for Linux on Arm
		if (!System.getProperty("os.arch").equals("aarch64") || System.getProperty("os.name").startsWith("Mac")) setDefault("robolectric.graphicsMode", "NATIVE");
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static void setDefault(String key, String value)
	{
		if (System.getProperty(key) == null) System.setProperty(key, value);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> started = new ArrayList<>();
	private final AtomicInteger running = new AtomicInteger();
	/** the AsyncTasks' thread, and whether settle waits for a task that sleeps (while time passes) */
	private Thread worker;
	private boolean patient;
	private Application app;
	private int toastsShown = 0;

	@Test
	public void run() throws Exception
	{
		GameServer server = GameServer.start(Integer.getInteger("standin.port", 8443));
		try {
			begin();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null; ) {
				try {
					act(line);
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
				if (line.trim().equals("screen")) System.out.print(screen());
			}
		} finally {
			server.stop();
		}
	}

	/** creates the application and the launcher activity */
	public void begin() throws Exception
	{
		// AsyncTasks run one at a time on a background thread, as Android's execute() does, and are counted
		ExecutorService pool = Executors.newSingleThreadExecutor(r -> { Thread t = worker = new Thread(r, "AsyncTask"); t.setDaemon(true); return t; });
		ShadowPausedAsyncTask.overrideExecutor(r -> { running.incrementAndGet(); pool.execute(() -> { try { r.run(); } finally { running.decrementAndGet(); } }); });
		CountDownLatch earlier = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(earlier::countDown); // tasks the application started before
		earlier.await(60, TimeUnit.SECONDS);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		app = RuntimeEnvironment.getApplication();
		launch();
		settle();
	}

	private void launch()
	{
		open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
	}

	/** runs one command line, then lets the app finish what it started */
	public void act(String line) throws InterruptedException
	{
		try {
			command(line.trim().split("\\s+", 3));
		} finally {
			settle();
		}
	}

	private void command(String[] w) throws InterruptedException
	{
		switch (w[0]) {
			case "": return;
			case "screen": return;
			case "wait": {
				// step from one due task of the main looper to the next, letting the app act on each
				long end = SystemClock.uptimeMillis() + Math.round(Double.parseDouble(w[1]) * 1000);
				patient = true;
				try {
					settle();
					while (SystemClock.uptimeMillis() < end) {
						long now = SystemClock.uptimeMillis(), next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
						shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((next > now && next < end ? next : end) - now));
						settle();
					}
				} finally {
					patient = false;
				}
				return;
			}
			case "alarm": {
				ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
				for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) if (a.triggerAtTime <= SystemClock.uptimeMillis()) alarms.fireAlarm(a);
				return;
			}
			case "broadcast": {
				Intent intent = new Intent(w[1]);
				String[] extra = w.length > 2 ? w[2].split("\\s+", 2) : null;
				if (extra != null) intent.putExtra(extra[0], extra[1]);
				app.sendBroadcast(intent);
				return;
			}
			case "restart":
				for (ActivityController<? extends Activity> c : stack) c.get().finish();
				settle();
				launch();
				return;
			case "back":
				Dialog d = dialog();
				// as a device delivers the Back key: down and up to the activity's window, whose onKeyDown may take it; else onKeyUp calls onBackPressed
				if (d != null) d.onBackPressed();
				else for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) top().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				return;
			case "menu": {
				RoboMenu menu = new RoboMenu(top());
				top().onCreateOptionsMenu(menu);
				top().onPrepareOptionsMenu(menu);
				MenuItem item = menu.findItem(id(w[1]));
				if (item == null) throw new IllegalArgumentException("no menu item " + w[1]);
				if (!item.isVisible()) throw new IllegalArgumentException("not shown: " + w[1]);
				if (!item.isEnabled()) throw new IllegalArgumentException("disabled: " + w[1]);
				top().onOptionsItemSelected(item);
				return;
			}
		}
		View v = find(w[1]);
		if (v == null) {
			throw new IllegalArgumentException("no view " + w[1]);
		} else if (!shown(v) || !shown(find(w[1].split("/")[0]))) {
			throw new IllegalArgumentException("not shown: " + w[1]);
		} else if (!v.isEnabled()) {
			throw new IllegalArgumentException("disabled: " + w[1]);
		} else if (w[0].equals("swipe")) {
			// a swipe to the left brings the next page, which settles as after a swipe
			((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + (w[2].equals("left") ? 1 : -1), false);
		} else if (w[0].equals("type")) {
			((EditText) v).setText(w.length > 2 ? w[2] : "");
		} else if (w[0].equals("select")) {
			((AdapterView<?>) v).setSelection(Integer.parseInt(w[2]));
		} else if (w[0].equals("seek")) {
			// as a drag: the listener hears the touch start, the change from the user, the touch end
			ReflectionHelpers.callInstanceMethod(v, "onStartTrackingTouch");
			ReflectionHelpers.callInstanceMethod(ProgressBar.class, v, "setProgressInternal", ClassParameter.from(int.class, Integer.parseInt(w[2])), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
			ReflectionHelpers.callInstanceMethod(v, "onStopTrackingTouch");
		} else if (w[0].equals("tap") && w.length < 3 && shadowOf(v).getOnTouchListener() != null) {
			// a view that hears touches (a building whose clear pixels let the touch through): touched at its centre
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			}
		} else if (w[0].equals("tap") && w.length < 3) {
			v.performClick();
		} else if (w[0].equals("longtap") && w.length < 3) {
			v.performLongClick();
		} else if (w[0].equals("tap") || w[0].equals("longtap")) {
			int pos = Integer.parseInt(w[2]);
			AdapterView<?> av = v instanceof AdapterView ? (AdapterView<?>) v : null;
			if (av != null && w[0].equals("tap")) av.performItemClick(child(av, pos), pos, av.getItemIdAtPosition(pos));
			else if (av != null) av.getOnItemLongClickListener().onItemLongClick(av, child(av, pos), pos, av.getItemIdAtPosition(pos));
			else if (w[0].equals("tap")) child(v, pos).performClick();
			else child(v, pos).performLongClick();
		} else {
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	/** runs the main looper, opens started activities, closes finished ones, until all is still */
	private void settle() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean acted = false;
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; acted = true) {
				started.add(next);
				open(next);
			}
			ActivityController<? extends Activity> oldTop = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					ActivityController<? extends Activity> c = stack.remove(i);
					if (c == oldTop) c.pause();
					c.stop().destroy();
					acted = true;
				}
			}
			if (!stack.isEmpty() && stack.get(stack.size() - 1) != oldTop) stack.get(stack.size() - 1).restart().resume();
			boolean sleeps = running.get() == 1 && !patient && worker.getState() == Thread.State.TIMED_WAITING && worker.getStackTrace().length > 0 && worker.getStackTrace()[0].getMethodName().equals("sleep");
			if (!acted && (running.get() == 0 || sleeps) && shadowOf(Looper.getMainLooper()).isIdle()) return;
			if (System.currentTimeMillis() > end) {
				System.out.println("busy: " + running.get() + " tasks still running");
				return;
			}
			Thread.sleep(10);
		}
	}

	/** starts the app activity an intent names; CLEAR_TOP finishes those above an open one, which gets onNewIntent when singleTop, else is started anew */
	@SuppressWarnings("unchecked")
	private void open(Intent intent)
	{
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) return;
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
		} catch (ClassNotFoundException e) {
			System.out.println("no class " + ri.activityInfo.name);
			return;
		}
		boolean singleTop = ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		int top = stack.size() - 1; // the top that is not finishing, as Android has cleared those already
		while (top >= 0 && stack.get(top).get().isFinishing()) top--;
		for (int i = top; i >= 0; i--) {
			boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			if (stack.get(i).get().getClass() == cls && (clear || (singleTop && i == top))) {
				for (int j = i + 1; j < stack.size(); j++) stack.get(j).get().finish();
				if (singleTop) {
					// a resumed activity is paused for its new intent, and resumed after it
					boolean resumed = i == stack.size() - 1;
					if (resumed) stack.get(i).pause();
					stack.get(i).newIntent(intent);
					if (resumed) stack.get(i).resume();
					return;
				}
				stack.get(i).get().finish();
				break;
			}
		}
		ActivityController<? extends Activity> old = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (old != null) old.pause();
		try {
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (RuntimeException e) {
			System.out.println("could not open " + cls.getSimpleName() + ": " + e);
			if (old != null) old.resume();
			return;
		}
		if (old != null) old.stop();
	}

	public Activity top()
	{
		return stack.get(stack.size() - 1).get();
	}

	public Dialog dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && (d.getOwnerActivity() == null || (!stack.isEmpty() && d.getOwnerActivity() == top()))) return d;
		}
		return null;
	}

	private int id(String name)
	{
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	/** the view of that id or path in the open dialog, else in the top activity (android ids too: button1, select_dialog_listview) */
	public View find(String name)
	{
		String[] path = name.split("/");
		Dialog d = dialog();
		View v = d == null ? null : d.getWindow().getDecorView().findViewById(id(path[0]));
		if (v == null) v = top().getWindow().getDecorView().findViewById(id(path[0]));
		for (int i = 1; v != null && i < path.length; i++) v = child(v, Integer.parseInt(path[i]));
		return v;
	}

	/** whether a user sees it: it and its parents are visible and on the page their pager shows (a list's row made for its position counts as shown) */
	private static boolean shown(View v)
	{
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v.getVisibility() != View.VISIBLE || offPage(v)) return false;
		return true;
	}

	/** a page of a pager other than the one it shows */
	private static boolean offPage(View v)
	{
		return v.getParent() instanceof ViewPager && !((ViewPager.LayoutParams) v.getLayoutParams()).isDecor && (int) ReflectionHelpers.getField(v.getLayoutParams(), "position") != ((ViewPager) v.getParent()).getCurrentItem();
	}

	/** the child at that index; of a list or grid, the row at that position */
	private static View child(View v, int i)
	{
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			int at = i - av.getFirstVisiblePosition();
			return at >= 0 && at < av.getChildCount() ? av.getChildAt(at) : av.getAdapter().getView(i, null, av);
		} else if (v instanceof RecyclerView) {
			v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 1080, 1920);
			return ((RecyclerView) v).findViewHolderForAdapterPosition(i).itemView;
		}
		return ((ViewGroup) v).getChildAt(i);
	}

	/** the current activity, its shown views with id name, type and text, an open dialog, new toasts and started intents */
	public String screen()
	{
		StringBuilder out = new StringBuilder("activity: " + (stack.isEmpty() ? "none" : top().getClass().getSimpleName()) + "\n");
		if (!stack.isEmpty()) print(out, top().getWindow().getDecorView(), null, false);
		Dialog d = dialog();
		if (d != null) {
			out.append("dialog: ").append(d.getClass().getSimpleName()).append('\n');
			print(out, d.getWindow().getDecorView(), null, false);
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) out.append("toast: ").append(ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text").toString()).append('\n');
		for (Intent i : started) out.append("intent: ").append(i).append(i.getExtras() == null ? "" : " " + extras(i.getExtras())).append('\n');
		started.clear();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		return out.toString();
	}

	private static String extras(Bundle b)
	{
		StringBuilder s = new StringBuilder("{");
		for (String k : b.keySet()) s.append(s.length() > 1 ? ", " : "").append(k).append('=').append(b.get(k));
		return s.append('}').toString();
	}

	/**
	 * prints a shown view with an id by its name, one without by its path when it shows a text or can be
	 * tapped or typed into, then its children; in a list's rows (row) only what can be tapped or typed into
	 */
	private void print(StringBuilder out, View v, String path, boolean row)
	{
		if ((row ? v.getVisibility() != View.VISIBLE : !v.isShown()) || offPage(v)) return;
		boolean acts = v.isClickable() || v.isLongClickable() || v instanceof EditText;
		if (v.getId() > 0 && !row) {
			try {
				// by its id name, unless an earlier view has that id: then by its path
				if (path == null || v.getRootView().findViewById(v.getId()) == v) path = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				path = "#" + Integer.toHexString(v.getId());
			}
			print(out, path, v);
		} else if (path != null && (acts || !row && v instanceof TextView && ((TextView) v).length() > 0)) {
			print(out, path, v);
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> av = (AdapterView<?>) v;
			for (int i = 0; i < av.getCount() && i < 30; i++) {
				View r = child(av, i);
				for (int j = 0; r instanceof ViewGroup && j < ((ViewGroup) r).getChildCount(); j++) print(out, ((ViewGroup) r).getChildAt(j), path + "/" + i + "/" + j, true);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(out, g.getChildAt(i), path == null ? null : path + "/" + (v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(g.getChildAt(i)) : i), row);
		}
	}

	private void print(StringBuilder out, String name, View v)
	{
		StringBuilder s = new StringBuilder("  " + name + " " + v.getClass().getSimpleName());
		if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
		if (!v.isEnabled()) s.append(" (disabled)");
		if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> av = (AdapterView<?>) v;
			s.append(" selected=").append(av.getSelectedItemPosition());
			for (int i = 0; i < av.getCount() && i < 30; i++) s.append("\n    ").append(i).append(": ").append(ShadowView.innerText(av.getAdapter().getView(i, null, av)));
		}
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) s.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
		out.append(s).append('\n');
	}

	/** Android's removeDialog: a removed dialog that shows is dismissed (Robolectric's only forgets it) */
	@Implements(Activity.class)
	public static class AndroidActivity extends ShadowActivity
	{
		@Implementation
		protected void removeDialog(int id)
		{
			if (getDialogById(id) != null) getDialogById(id).dismiss();
			super.removeDialog(id);
		}
	}

	/** Android's own ViewAnimator: Robolectric's keeps a shown index of its own, which removing a page leaves as it was */
	@Implements(ViewAnimator.class)
	public static class AndroidViewAnimator extends ShadowViewGroup
	{
	}
}

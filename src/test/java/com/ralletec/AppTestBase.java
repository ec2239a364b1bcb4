package com.ralletec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralletec.activity.LoadingActivity;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.RequestManager;
import com.ralletec.utils.ServerUrls;
import com.ralletec.wifishareV2.MainActivity;
import com.ralletec.wifishareV2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * Runs the app as Android starts it, under Robolectric, against a fresh replacement backend server on
 * loopback. The app keeps its state in static fields, which Robolectric does not reset between tests:
 * they are put back to the values they had before the first test, less the old Contexts, and the new
 * Application starts again as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static List<Object[]> statics;

	protected BackendServer server;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		restoreStatics();
		server = BackendServer.start(0);
		for (Map.Entry<String, String> e : server.pointUrls().entrySet()) {
			try {
				ServerUrls.class.getField(e.getKey()).set(null, e.getValue());
			} catch (NoSuchFieldException ignored) {
			}
		}
	}

	/**
	 * Lets the requests under way come back to this test, then ends the test's screens as the end of the
	 * process would, so their timers stop with them and no reply reaches the next test.
	 */
	@After
	public void stopServer() throws Exception {
		Field f = RequestManager.class.getDeclaredField("worker");
		f.setAccessible(true);
		ThreadPoolExecutor worker = (ThreadPoolExecutor) f.get(null);
		long end = System.currentTimeMillis() + 5000;
		while (worker.getActiveCount() > 0 && System.currentTimeMillis() < end)
			Thread.sleep(10);
		idle();
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (Throwable ignored) {
				// already ended by the test
			}
		}
		if (server != null)
			server.stop();
	}

	/**
	 * Launches LoadingActivity and follows it to MainActivity; on the first start of this version
	 * MainActivity shows the guide first, which the user agrees to and leaves.
	 */
	protected MainActivity startApp() {
		Activity main = follow(start(LoadingActivity.class, null));
		if (main.isFinishing()) {
			Activity guide = follow(main);
			((CheckBox) guide.findViewById(R.id.guide_ux_cb)).setChecked(true);
			guide.findViewById(R.id.button).performClick();
			main = follow(guide);
		}
		return (MainActivity) main;
	}

	/** startApp(), then waits for the start-up quick login. */
	protected MainActivity loggedIn() {
		MainActivity main = startApp();
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
		return main;
	}

	/** Opens a screen as a page in the app does: wifishare://Activity/?Name (AppUtils.openLinkActivity). */
	protected Activity openLink(Activity from, String name) {
		AppManager.getUtils().openLinkActivity(from, "wifishare://Activity/?" + name);
		return follow(from);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Forgets the activities started so far (the first-run cover MainActivity opens), so a wait sees only new ones. */
	protected static void forgetStarted() {
		while (shadowOf(app()).getNextStartedActivity() != null)
			;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts an activity as Android does: one that finishes in onCreate goes no further. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		started.add(c);
		if (!c.get().isFinishing())
			c.start().postCreate(null).resume().visible();
		idle();
		return c.get();
	}

	/** Follows the last activity that from started. */
	protected Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (replies come from other threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Every text that the visible views show, in screen order. */
	protected static String screenText(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	private void restoreStatics() throws Exception {
		if (statics == null) {
			statics = new ArrayList<>();
			Path root = new File(getClass().getClassLoader().getResource("com/ralletec/utils/ServerUrls.class").toURI()).toPath()
					.getParent().getParent().getParent().getParent();
			try (Stream<Path> files = Files.walk(root.resolve("com/ralletec"))) {
				for (Path p : (Iterable<Path>) files::iterator) {
					String name = root.relativize(p).toString();
					if (!name.endsWith(".class") || name.contains("/R$") || name.endsWith("/R.class"))
						continue;
					Class<?> c;
					try {
						c = Class.forName(name.replace('/', '.').replaceAll("\\.class$", ""), true,
								getClass().getClassLoader());
					} catch (Throwable e) {
						continue;
					}
					for (Field f : c.getDeclaredFields()) {
						int m = f.getModifiers();
						if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
							f.setAccessible(true);
							Object v = f.get(null);
							// the hubs' helpers were made by the first Application: they are made again
							boolean fresh = v instanceof Context || c == AppManager.class && !f.getType().isPrimitive();
							statics.add(new Object[] { f, fresh ? null : v });
						}
					}
				}
			}
		}
		for (Object[] s : statics)
			((Field) s[0]).set(null, s[1]);
		RuntimeEnvironment.getApplication().onCreate();
	}
}

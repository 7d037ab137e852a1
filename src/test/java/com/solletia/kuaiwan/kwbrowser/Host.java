package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.host.PortalServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.FinalDb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What runs and tests share: the portal stand-in and waiting for the app's worker threads. */
public final class Host {

	/**
	 * One server for every test in this JVM, started on first use; synchronized so two callers
	 * cannot start two.
	 */
	private static PortalServer portal;

	private Host() {
	}

	public static synchronized PortalServer portal() throws IOException {
		if (portal == null) {
			portal = PortalServer.startAsProxy();
		}
		return portal;
	}

	/**
	 * Starts the browser once the download service is bound, as after the welcome screen, and
	 * waits for what it asks the portal at start: the update check and the home recommendations.
	 */
	public static ActivityController<MainActivity> browserController() {
		// Runs queued main-looper work first so the application's service binding is done before
		// the activity starts.
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The update check answers with an alert dialog; the recommendations answer writes
		// home2.data.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& controller.get().getFileStreamPath("home2.data").exists());
		return controller;
	}

	public static MainActivity browser() {
		return browserController().get();
	}

	/** Waits until the download of url is complete in dl.db. */
	public static void downloaded(String url) {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "dl.db");
		// Status 3 counts as complete. The url goes between single quotes in the where clause, so
		// it must hold none.
		idleUntil(() -> db.findAllByWhere(DLBean.class, " status = 3 and url = '" + url + "'").size() == 1);
	}

	/** Lets time pass on the main looper: delayed messages, animations and layout run. */
	public static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Calls a method the way the page's JavaScript or the framework would, by name. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// Only the target class's own methods, not inherited ones. The first match by name and
		// argument count wins, so overloads with the same count cannot be told apart.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Reads a field of the app's own, where no accessor hands it on. */
	public static Object field(Object target, String name) throws Exception {
		// Only fields declared on the object's own class; a superclass field throws
		// NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** Builds and shows the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
		// Takes the intent off the started-activity queue, so a second call sees the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Waits for a worker thread that changes what a list shows and then posts its refresh, without
	 * running the main looper in between (as the screen's own thread expects), checks what the
	 * list shows before the refresh, then runs it.
	 */
	public static void awaitWorker(BooleanSupplier done, Runnable beforeRefresh) throws InterruptedException {
		// Gives up after 15 s; the assertion at the end then fails.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// done can turn true before the worker has posted its refresh; this pause lets it post.
		Thread.sleep(300);
		beforeRefresh.run();
		// Runs the refresh only after beforeRefresh has checked the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("worker not done in time", done.getAsBoolean());
	}

	/** Runs the main looper until the condition holds; requests and downloads run on threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The condition is checked after each idle, so work the threads post in between is run
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// One last check after the 15 s, failing with the message if it still does not hold.
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}

/*
 * Drives the app from its launcher intent through the welcome screen, the guide and the browser,
 * capturing each screen as it appears. start resolves the launcher activity through the package
 * manager, builds the welcome activity with that intent, and then asks Host.startNext for each
 * following activity. Before each capture, show idles the main looper, gathers visible texts with
 * collectTexts and draws the decor view into a bitmap.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, in its host (Robolectric): the welcome screen, the guide
 * of a first run, then the browser; prints each screen's texts and writes a PNG of it under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Runs work queued on the main looper during application start-up before the package
		// manager is queried.
		shadowOf(Looper.getMainLooper()).idle();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first matching activity, so if the package declares no launcher
		// activity this throws IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		// Naming the resolved class makes the intent explicit, so the welcome activity receives
		// the same intent the launcher would send.
		Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		show(welcome, "WelcomeActivity");
		// Advances the main looper's clock by two seconds so that work the welcome screen posted
		// with a delay has run before the next activity is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		GuideActivity guide = (GuideActivity) Host.startNext(welcome);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide
				.findViewById(R.id.vp_guide);
		// With smoothScroll false the pager jumps at once to the third page (index 2), where the
		// finish button is clicked next.
		pager.setCurrentItem(2, false);
		show(guide, "GuideActivity");
		guide.findViewById(R.id.ib_guide_finish).performClick();

		MainActivity main = (MainActivity) Host.startNext(guide);
		show(main, "MainActivity");
		main.vp_navi.setCurrentItem(1, false);
		// Switching the pager to index 1 does not show sv_home2 at once, so the capture waits for
		// that view's visibility; the assertion below checks the same condition.
		Host.idleUntil(() -> main.findViewById(R.id.sv_home2).getVisibility() == View.VISIBLE);
		show(main, "MainActivity-home2");
		assertEquals(View.VISIBLE, main.findViewById(R.id.sv_home2).getVisibility());
	}

	/** Prints the screen's name and texts and writes its PNG. */
	static void show(Activity activity, String name) throws IOException {
		// Idling first lets pending layout and posted runnables run; with a decor view still at
		// zero width or height, Bitmap.createBitmap would throw IllegalArgumentException.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		// Prints one bracket per text in depth-first order, for example "== GuideActivity: [a]
		// [b]".
		System.out.println("== " + name + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists, and the write below still goes
		// ahead.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(
				new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth-first; a view that is not VISIBLE returns before its children are
	 * visited, so text under an invisible or gone parent never prints.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their labels are collected as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

/*
 * Checks start-up routing: the welcome screen waits and then opens the guide, or the browser once
 * SHOW_GUIDE is false in KuaiWanPrefs, and the guide opens the browser through its finish button
 * or a left swipe on its last page. Each test builds activities directly with
 * Robolectric.setupActivity, advances time with Host.runFor and reads started intents from the
 * activity's shadow instead of following them.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs 2000 ms more, requires the welcome screen to be finishing, and returns the intent it
	 * started; getNextStartedActivity removes that intent from the shadow's queue, so a second
	 * call returns the next intent or null.
	 */
	private Intent next(WelcomeActivity welcome) {
		Host.runFor(2000);
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideWhoseFinishOpensBrowser() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// Together with the 2000 ms in next, this requires the welcome screen to stay open past
		// 1000 ms and to have moved on by 3000 ms.
		Host.runFor(1000);
		assertFalse(welcome.isFinishing());
		assertEquals(GuideActivity.class.getName(), next(welcome).getComponent().getClassName());

		// A fresh GuideActivity is built, because only the class named in the welcome screen's
		// intent was checked.
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2, false);
		Host.runFor(100);
		guide.findViewById(R.id.ib_guide_finish).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Finishing the guide must store SHOW_GUIDE as false, the value
		// laterRunGoesStraightToBrowser writes by hand.
		assertFalse(KuaiWanPrefs.getInstance(guide).getBooleanValueForSetting(KuaiWanPrefs.SHOW_GUIDE));
	}

	@Test
	public void swipeLeftOnLastGuidePageOpensBrowserOnlyThere() {
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		// On the first page the swipe must start nothing, which shows up as a null next intent.
		swipeLeft(guide);
		assertEquals(null, shadowOf(guide).getNextStartedActivity());

		((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2, false);
		// The same swipe on the last page (index 2) must open the browser and finish the guide.
		swipeLeft(guide);
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunGoesStraightToBrowser() {
		// The preferences need only a context, so a GuideActivity is built just to supply one;
		// with SHOW_GUIDE false, the welcome screen must go to MainActivity.
		KuaiWanPrefs.getInstance(Robolectric.setupActivity(GuideActivity.class))
				.putBooleanValueForSetting(KuaiWanPrefs.SHOW_GUIDE, false);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
	}

	/**
	 * Sends a down at x 300 and then a move to x 150 on the same row 50 ms later, a 150-pixel drag
	 * to the left; no ACTION_UP follows, so the guide must react before the finger lifts.
	 */
	private static void swipeLeft(GuideActivity guide) {
		long t = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
	}
}

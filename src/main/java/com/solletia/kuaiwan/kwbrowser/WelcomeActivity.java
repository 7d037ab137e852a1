/*
 * Shows the welcome layout for two seconds on the main thread, then opens the guide when the
 * SHOW_GUIDE setting is true and the main browser otherwise. It finishes itself so that Back does
 * not return to it.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;

/**
 * 欢迎界面: shows briefly, then the guide on a first run, else the browser.
 */
public class WelcomeActivity extends YouMenBaseActivity {

	/**
	 * The delay in milliseconds.
	 */
	private static final int WELCOME_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Class<?> next = MainActivity.class;
				if (KuaiWanPrefs.getInstance(WelcomeActivity.this)
						.getBooleanValueForSetting(KuaiWanPrefs.SHOW_GUIDE)) {
					next = GuideActivity.class;
				}
				startActivity(new Intent(WelcomeActivity.this, next));
				finish();
			}
		}, WELCOME_TIME);
	}
}

/*
 * Supplies the home pager's three pages. The adapter builds all three fragments once, when it is
 * constructed, and getItem picks one by position.
 */
package com.solletia.kuaiwan.kwbrowser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solletia.kuaiwan.kwbrowser.fragment.HomeFragment1;
import com.solletia.kuaiwan.kwbrowser.fragment.HomeFragment2;
import com.solletia.kuaiwan.kwbrowser.fragment.HomeFragment3;

/**
 * 首页三页: the fragments are kept, so getItem always returns the same one for a page.
 */
public class HomeNaviAdapter extends FragmentPagerAdapter {

	private HomeFragment1 fragment1 = new HomeFragment1();
	private HomeFragment2 fragment2 = new HomeFragment2();
	private HomeFragment3 fragment3 = new HomeFragment3();

	public HomeNaviAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return fragment1;
		case 1:
			return fragment2;
		// Any other position, including negatives and 3 or more, falls through to the third
		// fragment.
		default:
			return fragment3;
		}
	}

	@Override
	public int getCount() {
		// Must stay equal to the number of cases that getItem handles.
		return 3;
	}
}

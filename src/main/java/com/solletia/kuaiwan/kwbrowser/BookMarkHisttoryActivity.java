/*
 * Hosts two swipeable pages in a ViewPager: bookmarks at position 0 and history at position 1. The
 * tab headers, the manage button and the back button all send their clicks to this activity. The
 * manage label follows whichever page is showing: one tap puts that page's fragment into edit mode
 * and shows the remove text, the next tap removes entries, and the back key or a page change
 * restores the label. Edit state lives in each fragment's isEditMode flag, which this activity
 * only reads and toggles.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.fragment.BookMarkFragment;
import com.solletia.kuaiwan.kwbrowser.fragment.HistoryFragment;

public class BookMarkHisttoryActivity extends YouMenBaseFragmentActivity
		implements OnClickListener, OnPageChangeListener {
	private FrameLayout fl_bookMarkTab;
	private FrameLayout fl_historyTab;
	private View bookMarkTabLine;
	private View historyTabLine;
	private FrameLayout fl_back;
	private FrameLayout fl_manage;
	private TextView tv_manage;
	private ViewPager vp;
	/**
	 * Both fragments are created once in onCreate and handed out by the pager adapter, so the
	 * activity and the pager work on the same two instances.
	 */
	private HistoryFragment historyFragment;
	private BookMarkFragment bookMarkFragment;
	private BMHpagerAdapter adapter;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bookmark_histtory);
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		createView();
		historyFragment = new HistoryFragment();
		bookMarkFragment = new BookMarkFragment();

	}

	private void createView() {
		fl_bookMarkTab = (FrameLayout) findViewById(R.id.fl_bmh_bookmark);
		fl_historyTab = (FrameLayout) findViewById(R.id.fl_bmh_history);
		bookMarkTabLine = findViewById(R.id.bmh_bookmark);
		historyTabLine = findViewById(R.id.bmh_history);
		fl_back = (FrameLayout) findViewById(R.id.fl_bmh_back);
		fl_manage = (FrameLayout) findViewById(R.id.fl_bmh_manage);
		tv_manage = (TextView) findViewById(R.id.tv_bmh_manage);
		vp = (ViewPager) findViewById(R.id.vp_bmh);
		adapter = new BMHpagerAdapter(fragmentManager);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);

		fl_bookMarkTab.setOnClickListener(this);
		fl_historyTab.setOnClickListener(this);
		fl_manage.setOnClickListener(this);
		fl_back.setOnClickListener(this);
	}

	/**
	 * Maps pager positions to the activity's two fragments. Any position other than 1 yields the
	 * bookmark page, and getCount fixes the page count at two.
	 */
	class BMHpagerAdapter extends FragmentPagerAdapter {

		public BMHpagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = bookMarkFragment;
				break;
			case 1:
				fragment = historyFragment;
				break;

			default:
				fragment = bookMarkFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.book_mark_histtory, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_bmh_bookmark:
			vp.setCurrentItem(0);
			break;
		case R.id.fl_bmh_history:
			vp.setCurrentItem(1);
			break;
		case R.id.fl_bmh_manage:
			// Only the visible page is acted on. If that fragment has no adapter yet, the tap does
			// nothing, so the label never switches to remove for a list that has not been set up.
			if (vp.getCurrentItem() == 0) {
				if (bookMarkFragment.isEditMode) {
					bookMarkFragment.removeBookMark();
				} else {
					if (bookMarkFragment.adapter != null) {
						bookMarkFragment.editModeSwitch(true);
						tv_manage.setText(getString(R.string.remove));
					}
				}
			} else {
				if (historyFragment.isEditMode) {
					historyFragment.removeHistory();
				} else {
					if (historyFragment.adapter != null) {
						tv_manage.setText(getString(R.string.remove));
						historyFragment.editModeSwitch(true);
					}
				}
			}

			break;
		case R.id.fl_bmh_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Each page keeps its own edit flag, so the label is rebuilt from the newly shown
		// fragment. For example, if history is editing and the user swipes to bookmarks, which is
		// not editing, the label returns to manage.
		if (position == 0) {
			historyTabLine.setVisibility(View.GONE);
			bookMarkTabLine.setVisibility(View.VISIBLE);
			if (bookMarkFragment.isEditMode) {
				tv_manage.setText(getString(R.string.remove));
			} else {
				tv_manage.setText(getString(R.string.manage));
			}
		} else {
			historyTabLine.setVisibility(View.VISIBLE);
			bookMarkTabLine.setVisibility(View.GONE);
			if (historyFragment.isEditMode) {
				tv_manage.setText(getString(R.string.remove));
			} else {
				tv_manage.setText(getString(R.string.manage));
			}
		}
	}

	/**
	 * Resets only the label. Callers must also switch the fragment out of edit mode, as onKeyDown
	 * does.
	 */
	public void CancleEditMode() {
		tv_manage.setText(getString(R.string.manage));
	}

	/**
	 * Reloads the bookmark list in place. The null check covers calls made before onCreate has
	 * created the fragments.
	 */
	public void refreshBkmk() {
		if (bookMarkFragment != null) {
			bookMarkFragment.initBookMarkList();
		}
	}

	public void refreshHistory() {
		if (historyFragment != null) {
			historyFragment.initHistoryList();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press while the visible page is editing leaves edit mode and returns
		// before super, so the activity stays open. A repeated press, or a press outside edit
		// mode, falls through to the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (vp.getCurrentItem() == 0) {
				if (bookMarkFragment.isEditMode) {
					bookMarkFragment.editModeSwitch(false);
					CancleEditMode();
					return false;
				}
			} else {
				if (historyFragment.isEditMode) {
					historyFragment.editModeSwitch(false);
					CancleEditMode();
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

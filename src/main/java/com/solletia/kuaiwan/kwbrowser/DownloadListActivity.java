/*
 * Lists downloads on two pager pages, game downloads at position 0 and other downloads at position
 * 1, and lets the user enter edit mode, check items and delete them through a confirmation dialog.
 * The application's DownloadService is shared and delivers its updates to one handler at a time.
 * This activity points it at the visible page's fragment handler on creation and on each page
 * change, then clears it in onDestroy. Edit state lives in each fragment's list adapter, and the
 * manage label, the back key and page changes keep that flag and the label in step.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.fragment.GameDownloadFragment;
import com.solletia.kuaiwan.kwbrowser.fragment.OtherDownloadFragment;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.Utils;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadListActivity extends YouMenBaseFragmentActivity implements
		OnClickListener, OnPageChangeListener {
	public static final int DOWNLOAD_START = 0;
	public static final int DOWNLOAD_PROGRESS = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_FAIL = 3;
	private FrameLayout fl_LeftTab;
	private FrameLayout fl_RightTab;
	private View leftTabLine;
	private View rightTabLine;
	private FrameLayout fl_manager;
	private FrameLayout fl_back;
	private TextView tv_manage;
	private ViewPager vp;
	List<DLBean> list;
	ListView lv;
	private Dialog dlg_remove;
	private View dlg_remove_view;
	private Button btn_dlg_cancle;
	private Button btn_dlg_confirm;
	private CheckBox cb_dlg;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private DownloadPagerAdapter adapter;

	FinalDb db;
	public DownloadService dlService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_list);
		KuaiWanApplication app = (KuaiWanApplication) getApplication();
		// This must run before createView, because the DownloadPagerAdapter constructor calls
		// dlService.setHandler and would throw on a null service.
		dlService = app.getDlService();
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		createView();
	}

	private void createView() {
		fl_LeftTab = (FrameLayout) findViewById(R.id.fl_dl_gamedl);
		fl_RightTab = (FrameLayout) findViewById(R.id.fl_dl_otherdl);
		fl_manager = (FrameLayout) findViewById(R.id.fl_download_manage);
		fl_back = (FrameLayout) findViewById(R.id.fl_download_back);
		tv_manage = (TextView) findViewById(R.id.tv_dl_manage);
		leftTabLine = findViewById(R.id.dl_gamedl);
		rightTabLine = findViewById(R.id.dl_otherdl);
		vp = (ViewPager) findViewById(R.id.vp_download);
		adapter = new DownloadPagerAdapter(fragmentManager);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);

		fl_LeftTab.setOnClickListener(this);
		fl_RightTab.setOnClickListener(this);
		fl_manager.setOnClickListener(this);
		fl_back.setOnClickListener(this);

		// The remove dialog is built once and reused. Its two buttons are routed to this
		// activity's onClick like the toolbar views, and its checkbox is read when the user
		// confirms.
		dlg_remove_view = LayoutInflater.from(this).inflate(
				R.layout.dlg_del_download, null);
		btn_dlg_cancle = (Button) dlg_remove_view
				.findViewById(R.id.btn_dlgremove_cancle);
		btn_dlg_confirm = (Button) dlg_remove_view
				.findViewById(R.id.btn_dlgremove_confirm);
		cb_dlg = (CheckBox) dlg_remove_view
				.findViewById(R.id.cb_dlgremove_delfile);
		btn_dlg_cancle.setOnClickListener(this);
		btn_dlg_confirm.setOnClickListener(this);
		dlg_remove = new Dialog(this);
		dlg_remove.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		int[] wh = Utils.getScreenSize(this);
		// measure(0, 0) lets the view take its natural size with no limits, which gives the height
		// used below. For example, on a 720 pixel wide screen the dialog width becomes 576.
		dlg_remove_view.measure(0, 0);
		// dialog takes 80% of the screen width
		dlg_remove.setContentView(dlg_remove_view, new LayoutParams(
				(int) (wh[0] * 0.8), dlg_remove_view.getMeasuredHeight()));


	}

	/**
	 * Keeps its own two fragment fields, which the activity reaches as adapter.fragment1 and
	 * adapter.fragment2. getItem returns those same instances, and any position other than 1 gives
	 * the game page.
	 */
	class DownloadPagerAdapter extends FragmentPagerAdapter {
		private GameDownloadFragment fragment1 = new GameDownloadFragment();
		private OtherDownloadFragment fragment2;

		public DownloadPagerAdapter(FragmentManager fm) {
			super(fm);
			// When the activity is recreated, the fragment manager has already restored both pages
			// and never asks getItem again, so the restored pages take the place of new ones.
			Fragment page1 = fm.findFragmentByTag("android:switcher:" + R.id.vp_download + ":0");
			// This tag is the name FragmentPagerAdapter gives to pages it adds, built from the
			// pager id and the page position.
			Fragment page2 = fm.findFragmentByTag("android:switcher:" + R.id.vp_download + ":1");
			if (page1 != null) {
				fragment1 = (GameDownloadFragment) page1;
			}
			// Page 0 is shown first, so its handler receives the service's updates until a page
			// change moves them to the other page.
			dlService.setHandler(fragment1.mDownloadHandler);
			fragment2 = page2 != null ? (OtherDownloadFragment) page2 : new OtherDownloadFragment();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = fragment1;
				break;
			case 1:
				fragment = fragment2;
				break;

			default:
				fragment = fragment1;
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
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Leaving a page switches its list out of edit mode and resets the label, so a page never
		// stays in edit mode after being swiped away. The service handler follows the visible
		// page.
		if (position == 0) {
			leftTabLine.setVisibility(View.VISIBLE);
			rightTabLine.setVisibility(View.GONE);
			dlService.setHandler(adapter.fragment1.mDownloadHandler);
			adapter.fragment2.adapter.editMode(false);
			cancleEditMode();
		} else {
			leftTabLine.setVisibility(View.GONE);
			rightTabLine.setVisibility(View.VISIBLE);
			dlService.setHandler(adapter.fragment2.mDownloadHandler);
			adapter.fragment1.adapter.editMode(false);
			cancleEditMode();
		}
	}

	public void cancleEditMode() {
		tv_manage.setText(this.getString(R.string.manage));
	}

	/**
	 * Sets the label to remove and turns on edit mode only for the visible page's list.
	 */
	public void startEditMode() {
		tv_manage.setText(getString(R.string.remove));
		if (vp.getCurrentItem() == 0) {
			adapter.fragment1.adapter.editMode(true);
		} else {
			adapter.fragment2.adapter.editMode(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_dl_gamedl:
			vp.setCurrentItem(0);
			break;
		case R.id.fl_dl_otherdl:
			vp.setCurrentItem(1);
			break;
		case R.id.fl_download_manage:
			// The first tap enters edit mode. Later taps open the confirm dialog only when at
			// least one item is checked; with zero checked items the tap does nothing.
			if (vp.getCurrentItem() == 0) {
				if (adapter.fragment1.adapter.isEditMode) {
					if (adapter.fragment1.adapter.getCheckCount() > 0) {
						dlg_remove.show();
					}
				} else {
					startEditMode();
				}
			} else {
				if (adapter.fragment2.adapter.isEditMode) {
					if (adapter.fragment2.adapter.getCheckCount() > 0) {
						dlg_remove.show();
					}
				} else {
					startEditMode();
				}
			}
			break;
		case R.id.fl_download_back:
			finish();
			break;
		case R.id.btn_dlgremove_cancle:
			dlg_remove.dismiss();
			break;
		case R.id.btn_dlgremove_confirm:
			dlg_remove.dismiss();
			if (vp.getCurrentItem() == 0) {
				// Passes along whether the dialog's checkbox is ticked when deleting the checked
				// entries.
				adapter.fragment1.deleteDl(cb_dlg.isChecked());
				// If both groups of the list are empty after the delete, nothing is left to
				// select, so edit mode ends and the label returns to manage.
				if (adapter.fragment1.adapter.getChildrenCount(0) == 0
						&& adapter.fragment1.adapter.getChildrenCount(1) == 0) {
					adapter.fragment1.adapter.editMode(false);
					cancleEditMode();
				}
			} else {
				adapter.fragment2.deleteDl(cb_dlg.isChecked());
				if (adapter.fragment2.adapter.getChildrenCount(0) == 0
						&& adapter.fragment2.adapter.getChildrenCount(1) == 0) {
					adapter.fragment2.adapter.editMode(false);
					cancleEditMode();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches the fragment handler from the shared service before the activity is torn down.
		dlService.setHandler(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The first back press while either page is editing ends that edit mode and returns
			// before super, so the activity is not finished. Otherwise the default back handling
			// runs.
			if (adapter.fragment1.adapter.isEditMode) {
				adapter.fragment1.adapter.editMode(false);
				cancleEditMode();
				return false;
			} else if (adapter.fragment2.adapter.isEditMode) {
				adapter.fragment2.adapter.editMode(false);
				cancleEditMode();
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}

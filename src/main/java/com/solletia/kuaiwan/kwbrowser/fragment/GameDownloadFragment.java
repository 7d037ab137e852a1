/*
 * Lists apk downloads in two groups of an expandable list, in progress and finished, and keeps
 * them current as download events arrive. initDownloadApps reads both groups from the "dl.db"
 * FinalDb store, marks finished apps that are installed, and refills the two lists the adapter was
 * built with. DownloadHandler gets a DLBean per event, replaces the matching in-progress entry by
 * url, and moves it to the finished group on completion. Deletion ticks live in the adapter's
 * checkDlStatus and checkDledStatus arrays, which deleteDl walks in step with the lists.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.DownloadListActivity;
import com.solletia.kuaiwan.kwbrowser.KuaiWanApplication;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.adapter.DLListAdapter;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.FileUpdate;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class GameDownloadFragment extends Fragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Message codes for DownloadHandler; only DOWNLOAD_COMPLETE moves an entry between groups, and
	 * any other code just replaces the entry.
	 */
	public static final int DOWNLOAD_START = 0;

	public static final int DOWNLOAD_PROGRESS = 1;

	public static final int DOWNLOAD_COMPLETE = 2;

	public static final int DOWNLOAD_FAIL = 3;

	DownloadListActivity activity;
	private ExpandableListView lv_download;
	public DLListAdapter adapter;
	FinalDb db;
	public DownloadHandler mDownloadHandler = new DownloadHandler();

	/**
	 * Cleared in onPause, so each onResume reloads both lists from the database.
	 */
	private boolean mInitFinish = false;

	List<DLBean> dlList;
	List<DLBean> dledList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (DownloadListActivity) getActivity();
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_download, null);
		Config.currentContext = getActivity();
		lv_download = (ExpandableListView) rootView.findViewById(R.id.listView_download);
		KuaiWanApplication application = (KuaiWanApplication) getActivity().getApplication();
		dlList = new ArrayList<DLBean>();
		dledList = new ArrayList<DLBean>();
		adapter = new DLListAdapter(getActivity(), application.getDlService(), dledList, dlList);

		lv_download.setAdapter(adapter);
		lv_download.setOnChildClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		if (!mInitFinish) {
			initDownloadApps();
			mInitFinish = true;
		}

		// Expansion runs 200 ms later on a new handler, opening groups 0 and 1 after each resume.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_download.expandGroup(0);
				lv_download.expandGroup(1);
			}
		}, 200);
		super.onResume();
	}

	@Override
	public void onPause() {
		mInitFinish = false;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 初始化下载中和已下载的程序列表
	 */
	protected void initDownloadApps() {
		db = FinalDb.create(getActivity(), "dl.db");
		// Only rows with filetype 'apk' are read; status 3 counts as finished and any other status
		// as in progress.
		List<DLBean> dlList = db.findAllByWhere(DLBean.class, " status != 3 and (filetype = 'apk')");
		List<DLBean> dledList = db.findAllByWhere(DLBean.class, " status = 3 and (filetype = 'apk')");

		for (int i = 0; i < dledList.size(); i++) {
			DLBean app = dledList.get(i);
			if (app.getFiletype().equals("apk")) {

				// An installed package supplies the icon and marks the entry installed; a finished
				// apk that is not installed keeps its stored data.
				LocalApp localApp = FileUpdate.getInstance(getActivity()).getPackageInfoByPkgName(
						app.getPackageName());
				if (localApp != null) {
					app.setIconDrawable(localApp.icon);
					app.setInstall(true);
				}
			}
		}
		

		// The fields are cleared and refilled in place rather than reassigned, so the list objects
		// given to the adapter's constructor hold the new rows.
		this.dledList.clear();
		this.dledList.addAll(dledList);
		this.dlList.clear();
		this.dlList.addAll(dlList);
		
		adapter.setDownLoadData(dlList);
		adapter.setDownloadedData(dledList);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Index i walks each list in order because tick j in the adapter's arrays belongs to entry j;
	 * both lists are reloaded at the end.
	 */
	public void deleteDl(boolean delFile) {
		int i = 0;
		for (DLBean bean : dlList) {
			if (adapter.checkDlStatus[i] == 1) {
				activity.dlService.deleteDownload(bean, delFile);
			}
			i++;
		}
		i = 0;
		for (DLBean bean : dledList) {
			if (adapter.checkDledStatus[i] == 1) {
				activity.dlService.deleteDownload(bean, delFile);
				if (delFile) {

					LocalApp localApp = FileUpdate.getInstance(getActivity()).getPackageInfoByPkgName(
							bean.getPackageName());
					// When the file is deleted and the package is no longer installed, its game
					// record is removed through DBUtil as well.
					if (localApp == null) {
						DBUtil dbUtil = new DBUtil(getActivity());
						dbUtil.removeGame(bean.getPackageName());
					}
				}
			}
			i++;
		}
		initDownloadApps();
		Toast.makeText(activity, getString(R.string.removed), Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// In edit mode a tap toggles the child's tick; if the adapter leaves edit mode as a
		// result, the host activity is told too.
		if (adapter.isEditMode) {
			adapter.setItemChecked(groupPosition, childPosition);
			if (!adapter.isEditMode) {
				activity.cancleEditMode();
			}
		}

		return false;
	}

	public void EditMode(boolean isEditMode) {
		adapter.editMode(isEditMode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	public class DownloadHandler extends Handler {
		int location;

		@Override
		public void dispatchMessage(Message msg) {

			DLBean bean;
			bean = (DLBean) msg.obj;
			// Locks on the list object while searching and changing it, against other code that
			// locks the same list.
			synchronized (dlList) {
				location = -1;

				for (int i = 0; i < dlList.size(); i++) {
					DLBean dlBean = dlList.get(i);
					if (dlBean.getUrl().equals(bean.getUrl())) {
						location = i;
						break;
					}
				}
				// Events whose url is not in the in-progress list are dropped.
				if (location != -1) {
					dlList.set(location, bean);

					switch (msg.what) {
					case DOWNLOAD_COMPLETE:
						// A finished download goes to the top of the finished group, and
						// adapter.updateCheckStatus is given the index it left.
						dledList.add(0, dlList.get(location));
						dlList.remove(location);
						adapter.updateCheckStatus(location);
						break;
					default:
						break;
					}

					// The redraw is skipped while adapter.isPress is set.
					if (!adapter.isPress) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Any message posted here only redraws the list; initDownloadApps sends one after refilling
	 * the lists.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			adapter.notifyDataSetChanged();
			super.dispatchMessage(msg);
		}
	};
}

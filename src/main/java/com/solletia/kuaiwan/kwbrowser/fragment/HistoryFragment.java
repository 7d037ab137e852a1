/*
 * Shows browsing history in a list read from the database on a background thread, and lets the
 * user open an entry, toggle its bookmark, or tick entries in an edit mode and delete them. A
 * worker thread fills `list` and posts message 0 to `handler`, which builds the adapter on the
 * main thread. Deletion runs on another thread and posts message 1 with the reloaded list. `list`
 * and the parallel `checkStatus` array are shared by the adapter, the click handler and both
 * threads, so `resetCheckStatus` must run whenever `list` is replaced to keep their indices
 * aligned.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.BookMarkHisttoryActivity;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	public static final String TAG = "HistoryFragment";
	
	private ListView lv;
	private TextView tv_notice;
	private List<WebPageUrlBean> list;
	
	public HistoryListAdapter adapter;
	/**
	 * One flag per row of `list`, indexed by position: 1 means ticked, 0 means not. Only
	 * resetCheckStatus gives it a new size.
	 */
	int[] checkStatus;
	/**
	 * When true, rows show check boxes and taps toggle selection instead of opening the URL.
	 */
	public boolean isEditMode=false;
	private BookMarkHisttoryActivity activity;
	private ProgressDialog pd;
	private ToastUtil toastUtil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		toastUtil = ToastUtil.getInstance(getActivity());
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_history, null);
		lv = (ListView) rootView.findViewById(R.id.lv_history);
		tv_notice = (TextView) rootView.findViewById(R.id.tv_history_notice);
		lv.setOnItemClickListener(this);

		// Returns at once. `list` and `adapter` are filled later by the handler, so until then
		// adapter is null and editModeSwitch does nothing.
		initHistoryList();
		activity = (BookMarkHisttoryActivity) getActivity();
		return rootView;
	}

	public void initHistoryList() {
		new Thread() {

			public void run() {
				try {
					// The database read starts one second after the thread begins, so the list
					// appears no sooner than about a second after the view is created.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				list = new DBUtil(getActivity()).getHistoryList();
				resetCheckStatus();
				// Views may only be touched on the main thread, so the adapter is built in
				// handleMessage case 0 rather than here.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Builds a fresh all-unticked array sized to the current list. When list is null, the previous
	 * array is kept.
	 */
	public void resetCheckStatus() {
		if (list != null) {
			checkStatus = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				checkStatus[i] = 0;
			}
		}
	}

	/**
	 * Clears every tick on each switch, in either direction, so re-entering edit mode starts with
	 * nothing selected.
	 */
	public void editModeSwitch(boolean isEditMode) {
		if (adapter != null) {
			resetCheckStatus();
			this.isEditMode = isEditMode;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing unless at least one row is ticked. For example, flags {0,1,1} give a count of
	 * 2, and rows 1 and 2 are removed.
	 */
	public void removeHistory() {
		if (getCheckedCount() > 0) {

			// The dialog is built once and reused. It is non-cancelable, so it stays up until
			// handler case 1 dismisses it.
			if (pd==null) {
				pd = new ProgressDialog(activity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(getString(R.string.removing)+"...");
				pd.setCancelable(false);
			}
			pd.show();
			new Thread() {
				public void run() {
					List<WebPageUrlBean> removeList=new ArrayList<WebPageUrlBean>();
					// Walks list and checkStatus in step. With flags {1,0,1}, the first and third
					// beans go into removeList.
					for (int i = 0; i < list.size(); i++) {
						if (checkStatus[i]==1) {
							removeList.add(list.get(i));
						}
					}
					DBUtil db = new DBUtil(getActivity());
					db.cleanHistory(removeList);
					// Reloads from the database instead of editing list in place. The result
					// travels as msg.obj so that list is only replaced on the main thread.
					handler.obtainMessage(1, db.getHistoryList()).sendToTarget();
				};
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Three outcomes: a non-empty list gets an adapter and hides the notice, an empty
				// list shows the notice with its layout text, and a null list shows the notice
				// with an error text.
				if (list != null && list.size() > 0) {
					// 给ListView设置adapter
					tv_notice.setVisibility(View.GONE);
					adapter = new HistoryListAdapter();
					lv.setAdapter(adapter);
				} else if (list != null && list.size() == 0) {
					// 提示链接为空
					tv_notice.setVisibility(View.VISIBLE);
				} else {
					// 提示获取链接出错
					tv_notice.setVisibility(View.VISIBLE);
					tv_notice.setText("Something Wrong :'(");
				}
				break;
			case 1:
				// checkStatus is rebuilt right after this so its length matches the new list
				// before the adapter redraws.
				list = (List<WebPageUrlBean>) msg.obj;
				resetCheckStatus();
				// The notice is only shown here, never hidden, because this case follows a
				// removal.
				if (list==null||list.size()==0)  tv_notice.setVisibility(View.VISIBLE);
				pd.dismiss();
				Toast.makeText(getActivity(), getString(R.string.removed), Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Reads checkStatus directly, so resetCheckStatus must have run at least once before this is
	 * called.
	 */
	public int getCheckedCount() {
		int count=0;
		for (int i=0;i<checkStatus.length;i++) {
			if (checkStatus[i]==1) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Flips the bookmark state of the row: a bookmarked row is deleted by URL, otherwise the bean
	 * is added. Then the bean is updated in place, the list redraws and the activity refreshes its
	 * bookmark view.
	 */
	private void setBookMark(int position){
		DBUtil db= new DBUtil(getActivity());
		WebPageUrlBean bean = list.get(position);
		if (bean.isBookMark()) {
			db.DeleteBookMark(bean.getUrl());
			bean.setBookMark(false);
			toastUtil.show(R.string.removedbkmk, R.drawable.ic_toast_ok);
		}else {
			toastUtil.show(R.string.addedbkmk, R.drawable.ic_toast_ok);
			db.addBookMark(bean);
			bean.setBookMark(true);
		}
		list.set(position, bean);
		adapter.notifyDataSetChanged();
		activity.refreshBkmk();
	}
	
	public class HistoryListAdapter extends BaseAdapter {

		public HistoryListAdapter() {
			resetCheckStatus();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViweHolder holder;
			WebPageUrlBean bean = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_history, null);
				holder = new ViweHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViweHolder) convertView.getTag();
			}
			// Concatenating with "" turns a null title or URL into the text "null" instead of
			// passing null to setText.
			holder.tv_titile.setText(bean.getTitle()+"");
			holder.tv_url.setText(bean.getUrl()+"");
			
			if (isEditMode) {
				holder.cb.setVisibility(View.VISIBLE);
			}else {
				holder.cb.setVisibility(View.GONE);
			}
			
			if (checkStatus[position]==1) {
				holder.cb.setChecked(true);
			}else {
				holder.cb.setChecked(false);
			}
			
			if (bean.isBookMark()) {
				holder.iv_isbkmk.setImageResource(R.drawable.ic_star_yellow);
			}else {
				holder.iv_isbkmk.setImageResource(R.drawable.ic_star_gray);
			}
			
			// A new listener is set on every bind, so a recycled row always reports its current
			// position.
			holder.iv_isbkmk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBookMark(position);
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's four child views in its tag, so lookups happen only when a row is
		 * inflated.
		 */
		class ViweHolder {
			TextView tv_titile;
			TextView tv_url;
			CheckBox cb;
			ImageView iv_isbkmk;

			public ViweHolder(View convertView) {
				this.tv_titile = (TextView) convertView
						.findViewById(R.id.tv_historylist_item_title);
				this.tv_url = (TextView) convertView
						.findViewById(R.id.tv_historylist_item_url);
				this.cb = (CheckBox) convertView
						.findViewById(R.id.cb_historylist_item);
				this.iv_isbkmk = (ImageView) convertView.findViewById(R.id.iv_historylist_item_add);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEditMode) {
			// In edit mode a tap toggles that row's flag. Unticking the last ticked row leaves
			// edit mode and tells the activity.
			if (checkStatus[position]==0) {
				checkStatus[position] = 1;
			}else {
				checkStatus[position] = 0;
			}
			if (getCheckedCount() == 0) {
				isEditMode = false;
				activity.CancleEditMode();
			}
			adapter.notifyDataSetChanged();
		}else {
			// Outside edit mode, the URL is broadcast with the new-window extra and the activity
			// finishes, leaving the opening to whichever receiver handles this action.
			Intent intent = new Intent("com.solletia.kuaiwan.broswer.openurl");
			intent.putExtra("open_in_new_window", true);
			intent.putExtra("url_key", list.get(position).getUrl());
			activity.sendBroadcast(intent);
			activity.finish();
		}
		
	}
}

/*
 * Shows the saved bookmarks in a list where a tap either opens the bookmark or, in edit mode,
 * ticks the row for deletion. onCreateView reads the bookmarks through DBUtil and posts message 0
 * to handler, which builds the adapter or shows the notice text. checkStatus holds one 0/1 tick
 * per row of list and is rebuilt whenever list is reloaded or edit mode switches. removeBookMark
 * asks for confirmation, doRemoving deletes on a worker thread, and message 1 brings the reloaded
 * list back to the main thread.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import android.app.Dialog;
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
import com.solletia.kuaiwan.kwbrowser.view.SystemMsgDialog;

import java.util.ArrayList;
import java.util.List;

public class BookMarkFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String TAG = "BookMarkFragment";

	/**
	 * Host activity, cast in onCreateView; used to leave edit mode, refresh history, send the
	 * open-url broadcast and finish.
	 */
	private BookMarkHisttoryActivity activity;

	private ListView lv;

	private TextView tv_notice;

	DBUtil db;

	private List<WebPageUrlBean> list;

	/**
	 * Read by the adapter to show or hide each row's check box; set by editModeSwitch and cleared
	 * in onItemClick when the last tick is removed.
	 */
	public boolean isEditMode = false;

	public BookMarkListAdapter adapter;

	/**
	 * One entry per row of list, 1 for ticked and 0 otherwise; getView and onItemClick index it by
	 * row position, so it is rebuilt by resetCheckStatus after each reload.
	 */
	int[] checkStatus;// 选中列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (BookMarkHisttoryActivity) getActivity();
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_bookmark, null);
		tv_notice = (TextView) rootView.findViewById(R.id.tv_bookmark_notice);
		lv = (ListView) rootView.findViewById(R.id.lv_bookmark);
		db = new DBUtil(getActivity());
		lv.setOnItemClickListener(this);
		initBookMarkList();
		return rootView;
	}

	/**
	 * Marks the bookmark at position as shown on the home page, saves it through a new DBUtil and
	 * redraws, which hides that row's add icon.
	 */
	private void setShowInHome(int position) {
		DBUtil db = new DBUtil(getActivity());
		WebPageUrlBean bean = list.get(position);
		bean.setIsShowInHome(1);
		db.updateBookMark(bean);
		list.set(position, bean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when list is null, so checkStatus then keeps its previous array.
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
	 * Counts ticked rows, e.g. checkStatus {1,0,1} gives 2; removeBookMark only opens its dialog
	 * when the count is above zero.
	 */
	public int getCheckedCount() {
		int count = 0;
		for (int i = 0; i < checkStatus.length; i++) {
			if (checkStatus[i] == 1)
				count++;
		}
		return count;
	}

	/**
	 * The rows are read synchronously here, while the view update is left to message 0 on the
	 * handler.
	 */
	public void initBookMarkList() {
		list = db.getBookMarkList(null);
		handler.sendEmptyMessage(0);
		resetCheckStatus();

	}

	/**
	 * Both cases touch views; message 1 is sent from the removal thread and is handled here on the
	 * handler's own thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化显示书签列表
				if (list != null && list.size() > 0) {
					tv_notice.setVisibility(View.GONE);
					// A new adapter is made on each load, and its constructor resets checkStatus
					// to the new row count.
					adapter = new BookMarkListAdapter();
					lv.setAdapter(adapter);
				} else if (list != null && list.size() == 0) {
					tv_notice.setVisibility(View.VISIBLE);
				} else {
					tv_notice.setVisibility(View.VISIBLE);
					// A null result from the database shows this text instead of the plain
					// empty-list notice.
					tv_notice.setText("Something Wrong :'(");
				}
				break;
			case 1:// 删除后刷新列表
				// The object is the list re-read after deletion; replacing list before
				// resetCheckStatus keeps the ticks the same length as the rows.
				list = (List<WebPageUrlBean>) msg.obj;
				resetCheckStatus();
				if (list == null || list.size() == 0) {
					tv_notice.setVisibility(View.VISIBLE);
				}
				pd.dismiss();
				Toast.makeText(getActivity(), getString(R.string.removed),
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				activity.refreshHistory();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads rows straight from the fragment's list and checkStatus, so a notifyDataSetChanged
	 * after a reload shows the new data.
	 */
	public class BookMarkListAdapter extends BaseAdapter {

		public BookMarkListAdapter() {
			super();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			WebPageUrlBean bean = list.get(position);
			ViweHolder holder;
			// Rows are recycled: the holder made for a new view is stored as its tag and reused
			// when that view is passed back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_history, null);
				holder = new ViweHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViweHolder) convertView.getTag();
			}
			// Appending "" turns a null title or url into the text "null" instead of passing null
			// to setText.
			holder.tv_titile.setText(bean.getTitle() + "");
			holder.tv_url.setText(bean.getUrl() + "");
			if (isEditMode) {
				holder.cb.setVisibility(View.VISIBLE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
			if (checkStatus[position] == 1) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}

			if (bean.getIsShowInHome() == 1) {
				holder.iv_isbkmk.setVisibility(View.GONE);
			} else {
				holder.iv_isbkmk.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind so a recycled row acts on its current position.
			holder.iv_isbkmk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setShowInHome(position);
				}
			});
			return convertView;
		}

		class ViweHolder {
			TextView tv_titile, tv_url;
			CheckBox cb;
			ImageView iv_isbkmk;

			public ViweHolder(View convertView) {
				tv_titile = (TextView) convertView
						.findViewById(R.id.tv_historylist_item_title);
				tv_url = (TextView) convertView
						.findViewById(R.id.tv_historylist_item_url);
				cb = (CheckBox) convertView
						.findViewById(R.id.cb_historylist_item);
				iv_isbkmk = (ImageView) convertView
						.findViewById(R.id.iv_historylist_item_add);
			}

		}

	}

	@Override
	public void onClick(View v) {
	}

	private ProgressDialog pd;

	/**
	 * Nothing happens unless at least one row is ticked; the deletion itself waits for the
	 * positive button.
	 */
	public void removeBookMark() {
		if (getCheckedCount() > 0) {
			SystemMsgDialog dialog = new SystemMsgDialog(getActivity());
			dialog.setTitle(getString(R.string.attention));
			dialog.setContent(getString(R.string.remove_confim));
			dialog.setNegativeButton(getString(R.string.cancle),
					new SystemMsgDialog.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog, int whitch) {
							dialog.dismiss();
						}
					});
			dialog.setPositiveButton(getString(R.string.confirm),
					new SystemMsgDialog.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog, int whitch) {
							dialog.dismiss();
							doRemoving();
						}
					});
			dialog.show();
		}
	}

	/**
	 * 执行删除任务
	 */
	private void doRemoving() {
		// The progress dialog is created once and reused; it cannot be cancelled and is dismissed
		// by message 1.
		if (pd == null) {
			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.removing) + "...");
			pd.setCancelable(false);
		}
		pd.show();
		new Thread() {
			public void run() {
				List<WebPageUrlBean> removeList = new ArrayList<WebPageUrlBean>();
				// Runs off the main thread, reads the ticked rows, deletes them, then posts the
				// reloaded list with message 1, which replaces list and resets the ticks.
				for (int i = 0; i < list.size(); i++) {
					if (checkStatus[i] == 1) {// 被选中
						removeList.add(list.get(i));
					}
				}
				DBUtil db = new DBUtil(getActivity());
				db.cleanBookMark(removeList);
				handler.obtainMessage(1, db.getBookMarkList(null)).sendToTarget();
			};
		}.start();
	};

	/**
	 * Has no effect until an adapter exists, that is until a non-empty list has been shown; every
	 * switch clears all ticks.
	 */
	public void editModeSwitch(boolean isEditMode) {
		if (adapter != null) {
			resetCheckStatus();
			this.isEditMode = isEditMode;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A tap toggles the row's tick, and removing the last tick leaves edit mode in both the
		// fragment and the host activity.
		if (isEditMode) {
			if (checkStatus[position] == 0) {
				checkStatus[position] = 1;
			} else
				checkStatus[position] = 0;
			if (getCheckedCount() == 0) {
				isEditMode = false;
				activity.CancleEditMode();
			}
			adapter.notifyDataSetChanged();
		} else {
			// Outside edit mode the tapped url is broadcast to open in a new window, then this
			// screen closes.
			Intent intent = new Intent("com.solletia.kuaiwan.broswer.openurl");
			intent.putExtra("open_in_new_window", true);
			intent.putExtra("url_key", list.get(position).getUrl());
			activity.sendBroadcast(intent);
			activity.finish();
		}
	}

}

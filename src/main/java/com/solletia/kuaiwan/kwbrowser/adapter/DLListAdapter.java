/*
 * Feeds an expandable list with two groups of download entries: group 0 shows entries from
 * downloadAppList with a progress bar and a pause or resume control, and group 1 shows entries
 * from downloadedAppList with an open or install control. Each group has a parallel int array of
 * checkbox flags (1 checked, 0 not) indexed by child position. These arrays must be sized through
 * setDownLoadData and setDownloadedData before rows are drawn, and updateCheckStatus keeps them
 * aligned with the lists when an entry moves. Edit mode shows the checkboxes; editMode and
 * setItemChecked change the flags and then redraw. Row control clicks call DownloadService to
 * pause or restart a download.
 */
package com.solletia.kuaiwan.kwbrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.net.KWNetUtils;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class DLListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * Group titles, index 0 for downloading and index 1 for downloaded; getGroupCount reports its
	 * length, so there are exactly two groups.
	 */
	private String[] groups = null;
	public List<DLBean> downloadedAppList = null; 
	public List<DLBean> downloadAppList = null; 
	private Activity mContext;
	private boolean buttonIsPressed = false;
	private boolean dialogIsShow = false;
	private DownloadService dlService;
	/**
	 * One flag per downloading entry, 1 when checked; null until setDownLoadData is called.
	 */
	public int[] checkDlStatus;
	/**
	 * One flag per downloaded entry, 1 when checked; null until setDownloadedData is called.
	 */
	public int[] checkDledStatus;
	public boolean isPress = false;
	/**
	 * When true, rows show their checkboxes; setItemChecked clears it once no flag is set.
	 */
	public boolean isEditMode = false;
	private Context context;

	public DLListAdapter(Context context,DownloadService dlService,List<DLBean> downloadedAppList,List<DLBean> downloadAppList){
		mInflater = LayoutInflater.from(context);
		groups = new String[2];
		groups[0] = context.getString(R.string.downloading);
		groups[1] = context.getString(R.string.downloaded);
		this.downloadedAppList = downloadedAppList;
		this.downloadAppList = downloadAppList;
		this.dlService = dlService;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group 0 reads the downloading list and group 1 the downloaded list; any other group
		// index gives null.
		if(groupPosition==0){
			return downloadAppList.get(childPosition);
		}else if(groupPosition==1){
			return downloadedAppList.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		if(groupPosition==0){
			// Each size is read while holding that list's monitor, so this waits for any block
			// that locks the same list.
			synchronized (downloadAppList) {
				size = downloadAppList.size();
			}
		}else if(groupPosition==1){
			synchronized (downloadedAppList) {
				size = downloadedAppList.size();
			}
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildTypeCount() {
		return super.getChildTypeCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each group has its own row layout; a group index other than 0 or 1 returns convertView
		// unchanged.
		if(groupPosition==0){
			convertView = generalDownloadingView(convertView, groupPosition, childPosition);
		}else if(groupPosition==1){
			convertView = generalDownloadedView(convertView, groupPosition, childPosition);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if(convertView == null){
			// Group rows keep their holder in the plain tag, separate from the keyed tags used by
			// child rows.
			convertView = mInflater.inflate(R.layout.list_item_dl_expandable, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		if(isExpanded){
			holder.iv_status.setImageResource(R.drawable.ic_dl_up);
		}else{
			holder.iv_status.setImageResource(R.drawable.ic_dl_down);
		}
		if(groupPosition==0){
			
			// The count is taken from the list size at bind time, so it changes only when the
			// group row is redrawn.
			holder.tv_Count.setText(downloadAppList.size()+"");
		}else if(groupPosition == 1){
			
			holder.tv_Count.setText(downloadedAppList.size()+"");
		}
		holder.tv_groupname.setText(groups[groupPosition]);
		return convertView;
	}

	/**
	 * Ids are child positions, which change when an item moves between the groups, so they are not
	 * stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	//下载中的项
	private View generalDownloadingView(View convertView, int groupPosition, int childPosition){
		DownLoadingViewHolder holder = null;
		// The holder is stored under the layout id as the tag key, so a recycled row inflated from
		// the downloaded layout fails this check and a downloading row is inflated instead.
		if (convertView != null
				&& convertView.getTag(R.layout.list_item_download)instanceof DownLoadingViewHolder) {
			holder = (DownLoadingViewHolder) convertView.getTag(R.layout.list_item_download);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_download, null);
			holder = new DownLoadingViewHolder(convertView);
			convertView.setTag(R.layout.list_item_download, holder);
		}
			
		// With an empty list the row is hidden and returned before any list index is read.
		if(downloadAppList.size() == 0) {
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		final DLBean bean = downloadAppList.get(childPosition);
		holder.tv_name.setText(bean.getName());		//名称
		holder.pb.setMax(100);
		int progress;
		
		// A total of zero or less leaves the bar at 0 and avoids dividing by zero.
		if(bean.getCountSize() > 0) {
			// Percent is computed in double and truncated: 5242880 of 20971520 bytes gives 0.25 *
			// 100 = 25.
			progress = (int)(((double)bean.getCurrentSize() / bean.getCountSize()) * 100);			//进度显示
			holder.pb.setProgress(progress);
		}else {
			holder.pb.setProgress(0);
		}
		
		
		holder.tv_progress.setText(byte2Mb(bean.getCurrentSize()) + "/" + byte2Mb(bean.getCountSize()));	//进度

		// Status codes as handled here: 3 finished, 2 paused, 4 failed, and any other value is
		// shown as downloading.
		if(bean.getStatus() == 3) {		//完成
			holder.tv_status.setText("完成");
		}else if(bean.getStatus() == 2){	//暂停
			holder.tv_status.setText("开始");
			holder.iv_controll.setImageResource(R.drawable.ic_dl_resume);	// 开始
		}else if(bean.getStatus() == 4) {		//下载失败
			holder.tv_status.setText("开始");
			holder.iv_controll.setImageResource(R.drawable.ic_dl_resume);	// 开始
			holder.tv_name.setText(bean.getName() + "(下载失败)");
		}else {									//下载中
			holder.tv_status.setText("暂停");				//状态
			holder.iv_controll.setImageResource(R.drawable.ic_dl_pause); //暂停
		}
		
		
		if(isEditMode) {
			holder.cb.setVisibility(View.VISIBLE);
		}else {
			holder.cb.setVisibility(View.GONE);	
		}
		
		// Flags are read by child position, so checkDlStatus must be at least as long as the
		// downloading list.
		if(checkDlStatus[childPosition] == 0) {
			holder.cb.setChecked(false);
		}else {
			holder.cb.setChecked(true);
		}
		
		// Loads the remote icon into the view, with the default icon resource as the placeholder.
		UrlImageViewHelper.setUrlDrawable(holder.iv_icon, bean.getIcon(), R.drawable.ic_dl_icon);
 		final ImageView ivdownloadState = holder.iv_controll;
 		final TextView tvdownloadState = holder.tv_status;
		// The listener is replaced on every bind, so a recycled row acts on the bean and position
		// it was last bound to.
		holder.iv_controll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPress = true;
				boolean showDialog = false;
				if (bean.getStatus() != 1 || showDialog == false) {
					// A running download (1) is marked paused (2), written back at the same
					// position, paused in the service, and the list is redrawn.
					if (bean.getStatus() == 1) {		//暂停
						ivdownloadState.setImageResource(R.drawable.ic_dl_resume);
						tvdownloadState.setText(context.getResources().getString(R.string.contin));
						bean.setStatus(2);
						downloadAppList.set(childPosition, bean);
						dlService.pauseDownLoad(bean);
						notifyDataSetChanged();
						
					} else if (bean.getStatus() == 2 || bean.getStatus() == 4) {	//继续 or 重启
						// Restarting a paused or failed entry is abandoned when the network helper
						// returns true, leaving the status and icon unchanged.
						if (KWNetUtils.showWifiSettingTipDialog(context)){
             				return;
						 }
						ivdownloadState.setImageResource(R.drawable.ic_dl_pause);
						tvdownloadState.setText(context.getResources().getString(R.string.pause));
						bean.setStatus(1);
						downloadAppList.set(childPosition, bean);
						// No redraw follows here; the icon and label were already set directly on
						// this row's views.
						dlService.startDownload(bean, null);
					}
				}
				isPress = false;
			}
		});
			return convertView;

	}
	
	
	//完成下载的项
	private View generalDownloadedView(View convertView, int groupPosition, int childPosition){
		DownLoadedViewHolder holder = null;
		if (convertView != null
				&& convertView.getTag(R.layout.list_item_downloaded)instanceof DownLoadedViewHolder) {
			holder = (DownLoadedViewHolder) convertView.getTag(R.layout.list_item_downloaded);
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_downloaded, null);
			holder = new DownLoadedViewHolder(convertView);
			convertView.setTag(R.layout.list_item_downloaded, holder);
		}
		
		final DLBean bean = downloadedAppList.get(childPosition);
		holder.tv_name.setText(bean.getName());		//名称
		
		if(isEditMode) {
			holder.cb.setVisibility(View.VISIBLE);
		}else {
			holder.cb.setVisibility(View.GONE);	
		}
		
		// checkDledStatus must hold an entry for each downloaded item; updateCheckStatus prepends
		// one when an entry joins this group.
		if(checkDledStatus[childPosition] == 0) {
			holder.cb.setChecked(false);
		}else {
			holder.cb.setChecked(true);
		}
		
		// A drawable already on the bean is used first; only without one is the icon fetched from
		// its URL.
		if(bean.getIconDrawable() != null)	{		//完成下载后查询本地数据 
			holder.iv_icon.setImageDrawable(bean.getIconDrawable());
		}else {
			UrlImageViewHelper.setUrlDrawable(holder.iv_icon, bean.getIcon(), R.drawable.ic_dl_icon);
		}
		
		// Installed entries offer open, others offer install; openOrInstall makes the same choice
		// on click.
		if(bean.isInstall()) {
			holder.tv_status.setText(context.getString(R.string.open));
			holder.iv_controll.setImageResource(R.drawable.ic_dl_open);
		}else {
			holder.tv_status.setText(context.getString(R.string.install));
			holder.iv_controll.setImageResource(R.drawable.ic_dl_install);
		}
		
		holder.iv_controll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPress = true;
				openOrInstall(bean);
				isPress = false;
			}
		});
		return convertView;
	}
	
	//打开或安装
	private void openOrInstall(DLBean bean) {
		// An installed package is started through its launch intent; any exception from the lookup
		// or start is printed and nothing else happens.
		if(bean.isInstall()) {
			try {
				PackageManager packageManager = context.getPackageManager();  
				Intent intent= packageManager.getLaunchIntentForPackage(bean.getPackageName());  
				context.startActivity(intent); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else {
			// An entry that is not installed opens its downloaded file with the Android package
			// archive MIME type.
			FileUtils.openFile(new File(bean.getFilepath()),context,"application/vnd.android.package-archive");
		}
	}
	
	
	
	public void deleteDownLoad(int[] checkstatus) {
	}
	
	/**
	 * Converts bytes to mebibytes with two decimals and a Mb suffix: 1572864 bytes gives 1.5,
	 * formatted as 1.50Mb.
	 */
	private String byte2Mb(long size) {
		double result = size;
		result = result / 1024 / 1024 ;
		DecimalFormat decima = new DecimalFormat("0.00");
		String num = String.valueOf(decima.format(result));
		return new StringBuilder(num).append("Mb").toString();
	}
	
	public void setDownLoadData(List<DLBean> dlList) {
		// Only the size of dlList is used: the flags become a fresh array of that length with
		// every flag cleared.
		checkDlStatus = new int[dlList.size()];
		resetCheckStatus(dlList,checkDlStatus);
	}
	
	public void setDownloadedData(List<DLBean> dledList) {
		checkDledStatus = new int[dledList.size()];
		resetCheckStatus(dledList,checkDledStatus);
	}
	
	/**
	 * Clears every flag in both arrays without resizing them or redrawing.
	 */
	public void resetCheckStatus() {
		resetCheckStatus(downloadAppList,checkDlStatus);
		resetCheckStatus(downloadedAppList,checkDledStatus);
	}
	/**
	 * Clears the first list.size() flags, so the array must be at least that long.
	 */
	private void resetCheckStatus(List<DLBean> list,int[] status) {
		for (int i = 0; i < list.size(); i++) {
			status[i] = 0;
		}
	}
	//返回选择的个数
	public int getCheckCount() {
		// Sum of checked flags in both groups; a null array counts as zero.
		return getCheckCount(checkDlStatus) + getCheckCount(checkDledStatus);
	}
	public int getCheckCount(int[] status) {
		int count = 0;
		if(status == null) {
			return count;
		}
		for (int i = 0; i < status.length; i++) {
			if(status[i] == 1) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Drops the downloading flag at location, shifting later flags down one, and prepends an
	 * unchecked flag to the downloaded flags. Example: checkDlStatus [1,0,1] with location 1
	 * becomes [1,1], and checkDledStatus [0,1] becomes [0,0,1]. The new downloading array takes
	 * downloadAppList's current size, so in the example that list must already hold two entries;
	 * the new downloaded array is one longer than downloadedAppList's current size.
	 */
	public void updateCheckStatus(int location) {
		int[] statusCurr = new int[downloadAppList.size()];
		
		for (int i = 0; i < checkDlStatus.length; i++) {
			if(i < location) {
				statusCurr[i] = checkDlStatus[i];
			}else if(i > location){
				statusCurr[i - 1] = checkDlStatus[i];
			}
		}
		this.checkDlStatus = statusCurr;
		
		int[] statusDledCurr = new int[downloadedAppList.size() + 1];
		for (int i = 0; i < checkDledStatus.length; i++) {
			statusDledCurr[i + 1] = checkDledStatus[i];
		}
		statusDledCurr[0] = 0;
		this.checkDledStatus = statusDledCurr;
	}
	
	
	
	/**
	 * Entering or leaving edit mode clears all flags in both groups and redraws.
	 */
	public void editMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		resetCheckStatus();
		notifyDataSetChanged();
	}
	
	//单项选中
	public void setItemChecked(int groupPosition,int childPosition) {
		// Toggles one flag between 0 and 1 in the array of the given group.
		if(groupPosition == 0) {
			if(checkDlStatus[childPosition] == 1) {
				checkDlStatus[childPosition] = 0;
			}else {
				checkDlStatus[childPosition] = 1;
			}
		}else if(groupPosition == 1) {
			if(checkDledStatus[childPosition] == 1) {
				checkDledStatus[childPosition] = 0;
			}else {
				checkDledStatus[childPosition] = 1;
			}
		}
		
		// Unchecking the last item leaves edit mode; the redraw then hides the checkboxes.
		if(getCheckCount() == 0) {
			isEditMode = false;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the downloading row's views so each rebind skips the findViewById lookups.
	 */
	class DownLoadingViewHolder {
		ImageView iv_icon,iv_controll;
		TextView  tv_name,tv_progress,tv_status;
		ProgressBar pb;
		CheckBox cb;
		
		public DownLoadingViewHolder(View convertView){
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_dlitem_icon);
			tv_name = (TextView) convertView.findViewById(R.id.tv_dlitem_name);
			tv_progress = (TextView) convertView.findViewById(R.id.tv_dlitem_progress);
			tv_status = (TextView) convertView.findViewById(R.id.tv_dlitem_status);
			pb = (ProgressBar) convertView.findViewById(R.id.pb_dlitem_progress);
			iv_controll = (ImageView) convertView.findViewById(R.id.iv_dlitem_controll);
			cb = (CheckBox) convertView.findViewById(R.id.cb_dlitem);
		}
	}
	
	class DownLoadedViewHolder {
		ImageView iv_icon,iv_controll;
		TextView  tv_name,tv_status;
		CheckBox cb;
		public DownLoadedViewHolder(View convertView){
			iv_icon = (ImageView) convertView.findViewById(R.id.iv_dleditem_icon);
			tv_name = (TextView) convertView.findViewById(R.id.tv_dleditem_name);
			tv_status = (TextView) convertView.findViewById(R.id.tv_dleditem_status);
			iv_controll = (ImageView) convertView.findViewById(R.id.iv_dleditem_controll);
			cb = (CheckBox) convertView.findViewById(R.id.cb_dleditem);
		}
	}
	
	class GroupViewHolder {
		TextView tv_Count,tv_groupname;
		ImageView iv_status;
		public GroupViewHolder(View convertView) {
			tv_Count = (TextView) convertView.findViewById(R.id.tv_dl_groupcount);
			tv_groupname = (TextView) convertView.findViewById(R.id.tv_dl_groupname);
			iv_status = (ImageView) convertView.findViewById(R.id.iv_dl_groupstatus);
		}
	}
	
	
}

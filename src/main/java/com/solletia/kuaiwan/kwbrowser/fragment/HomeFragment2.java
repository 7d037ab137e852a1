/*
 * Shows a home page of game links. On view creation it reads cached JSON from the private file
 * "home2.data", shows it, then fetches fresh JSON from a server path built from the app's version
 * code. Both sources pass through resolveJSON, which also stores the parsed bean in the shared
 * data field, and then through init, which copies the bean's lists into fields and binds them to
 * one icon grid and five collapsible text grids. A successful download shows the new data again
 * and overwrites the cache. Tapping an item broadcasts an intent with its URL, and tapping a
 * header shows or hides the grid under it.
 */
package com.solletia.kuaiwan.kwbrowser.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.HomeLinkBean;
import com.solletia.kuaiwan.kwbrowser.bean.HomeRecommendBean;
import com.solletia.kuaiwan.kwbrowser.game.GameUtil;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;
import com.solletia.kuaiwan.kwbrowser.util.Utils;
import com.solletia.kuaiwan.kwbrowser.view.GameIconGridView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment2 extends Fragment implements View.OnClickListener{
	
	/** 首页解析类 */
	private HomeRecommendBean data;
	/**
	 * The spinner stays visible and the scroll view keeps its layout state until init runs with
	 * non-null data.
	 */
	private ProgressBar pb;
	private ScrollView sv;
	
	/** 上面几个列表对应的资源 */
	private GameIconGridView gv_icon;
	/**
	 * Index i of gv_sub, ll_subtitle and iv_subtitle matches index i of gv_ids, ll_subtitleIds and
	 * iv_subtitleIds, and the same i is the who value that GvItemClick uses to pick a list.
	 */
	private GameIconGridView[] gv_sub;
	
	/** 适配器 */
	private Home2LnkAdapter adapter;
	private TextUrlAdapter sub1Adapter;
	private TextUrlAdapter sub2Adapter;
	private TextUrlAdapter sub3Adapter;
	private TextUrlAdapter sub4Adapter;
	private TextUrlAdapter sub5Adapter;
	

	
	
	/** gv的对应id */
	private int[] gv_ids = new int[]{R.id.gv_home2_subcontent1,R.id.gv_home2_subcontent2,R.id.gv_home2_subcontent3,R.id.gv_home2_subcontent4,R.id.gv_home2_subcontent5};
	
	/** 点击展开的部分布局 */
	private LinearLayout[] ll_subtitle;
	private ImageView[] iv_subtitle;
	
	private int[] ll_subtitleIds = new int[]{R.id.ll_home2_subtitle1,R.id.ll_home2_subtitle2,R.id.ll_home2_subtitle3,R.id.ll_home2_subtitle4,R.id.ll_home2_subtitle5};
	private int[] iv_subtitleIds = new int[]{R.id.iv_home2_subtitle1,R.id.iv_home2_subtitle2,R.id.iv_home2_subtitle3,R.id.iv_home2_subtitle4,R.id.iv_home2_subtitle5};
	/** 前八个链接图标 */
	private int[] iconLnkIds = new int[]{R.drawable.ic_home2_lnk1,R.drawable.ic_home2_lnk2,
			R.drawable.ic_home2_lnk3,R.drawable.ic_home2_lnk4,R.drawable.ic_home2_lnk5,
			R.drawable.ic_home2_lnk6,R.drawable.ic_home2_lnk7,R.drawable.ic_home2_lnk8};
	
	/** 各个列表对应的数据 */
	private List<HomeLinkBean> category_list;
	private List<HomeLinkBean> guides;
	private List<HomeLinkBean> flash_games;
	private List<HomeLinkBean> hot_games;
	private List<HomeLinkBean> recommend;
	private List<HomeLinkBean> new_games;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home2, null);
		pb = (ProgressBar) rootView.findViewById(R.id.pb_home2_loading);
		sv = (ScrollView) rootView.findViewById(R.id.sv_home2);
		gv_icon = (GameIconGridView) rootView.findViewById(R.id.gv_home2game);
		gv_icon.setOnItemClickListener(recomItemClickListener);
		gv_sub = new GameIconGridView[5];
		ll_subtitle = new LinearLayout[5];
		iv_subtitle = new ImageView[5];
		// The loop length comes from gv_ids, and the three arrays were created with size 5, so the
		// id arrays must keep exactly five entries.
		for (int i = 0; i < gv_ids.length; i++) {
			// 初始化资源
			gv_sub[i] = (GameIconGridView) rootView.findViewById(gv_ids[i]);
			ll_subtitle[i] = (LinearLayout) rootView.findViewById(ll_subtitleIds[i]);
			iv_subtitle[i] = (ImageView) rootView.findViewById(iv_subtitleIds[i]);
			ll_subtitle[i].setOnClickListener(this);
			// Each grid gets its own listener carrying its index, which later selects the list
			// whose URL is opened.
			GvItemClick gvItemClick = new GvItemClick(i);
			gv_sub[i].setOnItemClickListener(gvItemClick);
		}
		adapter = new Home2LnkAdapter();
		File dataFile = getActivity().getFileStreamPath("home2.data");
		// If the cache file exists, its contents are shown at once, before the network answer
		// arrives; when parsing fails data stays null and the spinner remains.
		if(dataFile.exists()){
			try {
				data = resolveJSON(FileUtils.readFileToString(dataFile));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		init();
		// The request runs asynchronously, so its callback may call init a second time and replace
		// the adapters that were bound from the cache.
		updateFromService();
		return rootView;
	}


	private void init() {
		// The getActivity check lets a late network callback return quietly after the fragment has
		// been detached.
		if(data == null||getActivity() == null) return;
		pb.setVisibility(View.GONE);
		sv.setVisibility(View.VISIBLE);
		category_list = data.getCategory_list();
		guides = data.getGuides();
		flash_games = data.getFlash_games();
		hot_games = data.getHot_games();
		recommend = data.getRecommend();
		new_games = data.getNew_games();
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//flash
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//guide
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//category
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int ten = getResources().getDimensionPixelOffset(R.dimen.ten_dp);
		int five = getResources().getDimensionPixelOffset(R.dimen.five_dp);
		lp1.setMargins(ten, five, ten, five);
		lp2.setMargins(ten, five, five, five);
		lp3.setMargins(ten, five, five, five);
		// lp1 gets a ten-pixel right margin and the others get five; lp4 is used by both the hot
		// and new grids.
		lp4.setMargins(ten, five, five, five);
		// 截取的字数和屏幕的宽度有关
		if(Utils.getScreenSize(getActivity())[0] <= 480){
			// 小屏幕的
			sub1Adapter = new TextUrlAdapter(flash_games,lp1,Gravity.CENTER,5);
		}else{
			sub1Adapter = new TextUrlAdapter(flash_games,lp1,Gravity.CENTER,6);
		}
		// A maxLength of -1 turns off truncation, so guide text is shown in full and aligned left.
		sub2Adapter = new TextUrlAdapter(guides,lp2,Gravity.LEFT,-1);
		sub3Adapter = new TextUrlAdapter(category_list,lp3,Gravity.CENTER,2);
		sub4Adapter = new TextUrlAdapter(hot_games,lp4,Gravity.CENTER,4);
		sub5Adapter = new TextUrlAdapter(new_games,lp4,Gravity.CENTER,4);
		gv_icon.setAdapter(adapter);
		gv_sub[0].setAdapter(sub1Adapter);
		gv_sub[1].setAdapter(sub2Adapter);
		gv_sub[2].setAdapter(sub3Adapter);
		gv_sub[3].setAdapter(sub4Adapter);
		gv_sub[4].setAdapter(sub5Adapter);
	}
	
	/** 打开推荐游戏 */
	private AdapterView.OnItemClickListener recomItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes straight into recommend, which is the same list Home2LnkAdapter
			// displays, so the two stay in line.
			HomeLinkBean bean = recommend.get(position);
			// Only the "flash" and "rom" classes call DownloadEmulator first; the URL is opened in
			// every case.
			if(bean.getGame_class().equals("flash") || bean.getGame_class().equals("rom")){
				GameUtil.DownloadEmulator(bean.getGame_class(), getActivity());
			}
			openUrl(true, false, bean.getUrl());
		}
	};
	
	
	/**
	 * The page is opened by a broadcast rather than a direct call, so a receiver registered for
	 * this action must be present; the showUrl argument is not put into the intent.
	 */
	private void openUrl(boolean openNewWindow, boolean showUrl,String url) {
		// 发送广播 打开网页
		Intent intent = new Intent("com.solletia.kuaiwan.broswer.openurl");
		intent.putExtra("open_in_new_window", openNewWindow);
		intent.putExtra("url_key", url);
		getActivity().sendBroadcast(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home2_subtitle1://flash
			changeVisiable(gv_sub[0],iv_subtitle[0]);
			break;
		case R.id.ll_home2_subtitle2://guide
			changeVisiable(gv_sub[1],iv_subtitle[1]);
			break;
		case R.id.ll_home2_subtitle3://category
			changeVisiable(gv_sub[2],iv_subtitle[2]);
			break;
		case R.id.ll_home2_subtitle4://hot
			changeVisiable(gv_sub[3],iv_subtitle[3]);
			break;
		case R.id.ll_home2_subtitle5://new
			// The background depends on the state before the toggle: collapsing sets
			// bg_subtitle_bottom and expanding sets bg_subtitle_center.
			if(gv_sub[4].getVisibility() == View.VISIBLE){
				ll_subtitle[4].setBackgroundResource(R.drawable.bg_subtitle_bottom);
			}else{
				ll_subtitle[4].setBackgroundResource(R.drawable.bg_subtitle_center);
			}
			changeVisiable(gv_sub[4],iv_subtitle[4]);
			break;
		default:
			break;
		}
	}


	/**
	 * Toggles between VISIBLE and GONE and sets the arrow to match: down when hidden, up when
	 * shown.
	 */
	private void changeVisiable(View view, ImageView iv) {
		if(view.getVisibility() == View.VISIBLE){
			view.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.ic_delta_down);
		}else{
			view.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.ic_delta_up);
		}
	}
	
	class GvItemClick implements AdapterView.OnItemClickListener{
		int who; // 判断哪个
		
		
		public GvItemClick(int who) {
			this.who = who;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String url = null;
			// who runs from 0 to 4, matching gv_sub order: flash, guides, categories, hot, new.
			switch (who) {
			case 0:
				url = flash_games.get(position).getUrl();
				break;
			case 1:
				url = guides.get(position).getUrl();
				break;
			case 2:
				url = category_list.get(position).getUrl();
				break;
			case 3:
				url = hot_games.get(position).getUrl();
				break;
			case 4:
				url = new_games.get(position).getUrl();
				break;
			default:
				break;
			}
			openUrl(true, false, url);
		}
		
		
	}
	
	

	/**
	 * Shows plain text rows; the layout params and gravity are applied once when a row view is
	 * inflated, and recycled rows keep them.
	 */
	class TextUrlAdapter extends BaseAdapter{
		List<HomeLinkBean> list;
		LinearLayout.LayoutParams lp;
		int gravity;
		int maxLength;
		
		public TextUrlAdapter(List<HomeLinkBean> list,LinearLayout.LayoutParams lp,int gravity,int maxLength) {
			this.list = list;
			this.lp = lp;
			this.gravity = gravity;
			this.maxLength = maxLength;
		}

		@Override
		public int getCount() {
			// Throws if the list given to the constructor is null.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			HomeLinkBean bean = list.get(position);
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home2_subtext, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_home2_subtext);
				holder.tv.setLayoutParams(lp);
				holder.tv.setGravity(gravity);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The name is preferred to the title, and a bean with neither shows empty text.
			String text = "";
			if (bean.getName() != null) {
				text = bean.getName();
			} else if (bean.getTitle() != null) {
				text = bean.getTitle();
			}
			// Example: maxLength 5 and name "ABCDEFGH" gives "ABCDE"; a value of zero or less
			// leaves the text unchanged.
			if(maxLength > 0 && text.length() > maxLength){
				text = text.substring(0, maxLength);
			}
			holder.tv.setText(text);
			return convertView;
		}
		
		class ViewHolder{
			TextView tv;
		}
		
	}
	
	/**
	 * Shows recommend as icon cells, loading each icon from its URL with a placeholder drawable.
	 */
	class Home2LnkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recommend.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			HomeLinkBean bean = recommend.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_gameicon, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置icon
			UrlImageViewHelper.setUrlDrawable(holder.iv_icon, bean.getIcon_img(), R.drawable.ic_action_holo_dark_home);
			String title = bean.getTitle();
			// The name is preferred to the title, and the title is kept when the name is null.
			if(bean.getName()!=null){
				title = bean.getName();
			}else{
				if(bean.getTitle()!=null)
					title = bean.getTitle();
			}
			// Labels are cut to four characters, so "ABCDEFG" becomes "ABCD"; a null or empty
			// label is replaced by the notitle string resource.
			if(title != null && title.length() > 4){
				title = title.substring(0,4);
			}
			if(title == null || title.equals("")){
				title = getString(R.string.notitle);
			}
			holder.tv_name.setText(title);
			return convertView;
		}
		
		class ViewHolder{
			ImageView iv_icon;
			/**
			 * Looked up but never set by this adapter.
			 */
			ImageView iv_del;
			TextView tv_name;
			public ViewHolder(View convertView) {
				iv_icon = (ImageView) convertView.findViewById(R.id.iv_gameicon);
				iv_del = (ImageView) convertView.findViewById(R.id.iv_gameicon_del);
				tv_name = (TextView) convertView.findViewById(R.id.tv_gameicon_name);
			}
			
		}
		
	}
	
	private void updateFromService() {
		FinalHttp finalHttp = new FinalHttp();
		String url = "http://m.gamehub.example/android/home/";
		PackageManager pm = getActivity().getPackageManager();
		// If the package lookup fails, the version stays 0 and the request still goes out for
		// "v0.html".
		int versionCode = 0;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: versionCode 12 makes the path end in "v12.html".
		url += "v" + versionCode;
		url+= ".html";
		finalHttp.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// resolveJSON assigns data itself, so init sees the new bean; if parsing fails
				// data becomes null, init returns early, and the old adapters remain.
				data = resolveJSON(t.toString());
				init();
				// Caching happens after parsing, and saveData skips the write when parsing failed,
				// so a reply that fails to parse does not replace a good cache.
				saveData(t.toString());
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// 没有缓存数据时，停止加载并提示网络错误
				if (data == null && getActivity() != null) {
					pb.setVisibility(View.GONE);
					ToastUtil.getInstance(getActivity()).show(R.string.error_net_msg2);
				}
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}


	/** 存数据 */
	private void saveData(String json) {
		if(data == null||getActivity() == null) return;
		File dataFile = getActivity().getFileStreamPath("home2.data");
		try {
			FileUtils.writeStringToFile(dataFile, json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only the "data" object of the reply is handed to Gson. As a side effect the result is
	 * assigned to data, and on a JSONException null is returned with data left unchanged.
	 */
	private HomeRecommendBean resolveJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
			Gson gson = new Gson();
			HomeRecommendBean bean = gson.fromJson(jsonObject.toString(), HomeRecommendBean.class);
			data = bean;
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}

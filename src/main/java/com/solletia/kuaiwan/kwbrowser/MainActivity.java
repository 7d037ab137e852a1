/*
 * Runs the browser's main screen: a home ViewPager of navigation pages, a frame whose browser
 * windows are driven through BroswerWindowManager, a URL bar, a search popup with history
 * autocompletion, a bottom control bar and a popup menu. onCreate wires every view once through
 * createView, and clicks on the bars, menu items and search controls all go through the one
 * onClick switch. Typed input, autocomplete picks and the open-URL broadcast all end in loadUrl,
 * which opens a new tagged window or reloads the current one depending on the shared openNewWindow
 * flag. Most methods decide whether the home page or a web page is showing by testing the
 * visibility of vp_navi and fl_broswer. currWindowIndex, -1 until the first window opens, selects
 * the window the manager acts on.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebIconDatabase;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solletia.kuaiwan.kwbrowser.adapter.HomeNaviAdapter;
import com.solletia.kuaiwan.kwbrowser.adapter.UrlAotuCompeletAdapter;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.fragment.HomeFragment1;
import com.solletia.kuaiwan.kwbrowser.fragment.HomeFragment3;
import com.solletia.kuaiwan.kwbrowser.util.AppUpdateCheck;
import com.solletia.kuaiwan.kwbrowser.util.BookMarkCheck;
import com.solletia.kuaiwan.kwbrowser.util.BroswerWindowManager;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.StringUtil;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;
import com.solletia.kuaiwan.kwbrowser.util.Utils;
import com.solletia.kuaiwan.kwbrowser.view.KwWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends YouMenBaseFragmentActivity implements
		OnClickListener {
	private static final int HIDER_FLAGS = 6;
	public FrameLayout fl_broswer;
	public FrameLayout fl_bottomBar;
	/**
	 * Filled in createView in the same order as ib_bottonControll_ids, so index i holds the view
	 * for the i-th id.
	 */
	public View[] ib_bottonControll;
	private int[] ib_bottonControll_ids = { R.id.ib_broswer_back,
			R.id.ib_broswer_forward, R.id.ib_broswer_menu,
			R.id.ib_broswer_home, R.id.ib_broswer_windows };
	/**
	 * onPageSelected uses the page position directly as an index here, so the pager is expected to
	 * have at most three pages.
	 */
	private int[] pagerdot_ids = { R.drawable.ic_pager_dotleft,
			R.drawable.ic_pager_dotcenter, R.drawable.ic_pager_dotright };
	private FragmentManager fm;
	public ViewPager vp_navi;
	private ImageView iv_pagerdot;
	public ImageView iv_reload;
	private ImageView iv_bkmk;
	private ImageButton ib_cancleFullScreen;
	private HomeNaviAdapter naviPagerAdapter;
	public TextView tv_url;
	private Button btn_search;
	private RelativeLayout fl_contentView;
	public EditText et_searchBox;
	public LinearLayout ll_searchBar;
	private View searchPopView;
	private ProgressBar pb_progress;
	private ListView lv_historyAotuCompelet;

	private View menuPopView;

	/**
	 * Stays -1 until loadUrl opens the first window. It is then set to windowTags.size() before
	 * the new tag is added, so it always equals the index of the newest tag.
	 */
	public int currWindowIndex = -1;
	private BroswerWindowManager broswerManager;
	private PopupWindow menuPop;
	/**
	 * The order matters: showMenu toggles ll_menusItems[0] (add bookmark) and ll_menusItems[2]
	 * (reload) by position.
	 */
	private int[] menuitem_ids = { R.id.ll_menu_addbm, R.id.ll_menu_bookmark,
			R.id.ll_menu_reload, R.id.ll_menu_download, R.id.ll_menu_fulls,
			R.id.ll_menu_setting, R.id.ll_menu_exit };
	private LinearLayout[] ll_menusItems;
	public TextView tv_menu_addbm;
	public TextView tv_menu_reload;
	public ImageView iv_menu_addbm;
	public ImageView iv_menu_reload;

	/**
	 * 监听问号搜索
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so message 0 from the
		// autocomplete thread is handled here on the UI thread. It hands the current historys list
		// to the adapter.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 问号搜索
				// If no autocomplete query has run yet, there is no adapter, so the message is
				// dropped and nothing is shown.
				if (urlAotuCompeletAdapter != null) {
					urlAotuCompeletAdapter.list = historys;
					urlAotuCompeletAdapter.notifyDataSetChanged();
					break;
				}
				return;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Url栏修改监听器
	 */
	private TextWatcher urlChangeWatcher = new TextWatcher() {
		// Keeps the bookmark star in step with the URL bar. An empty URL, which showHome sets,
		// shows the yellow star. Any other URL is yellow if BookMarkCheck finds it and gray
		// otherwise.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (tv_url.getText().toString().trim().length() == 0) {
				iv_bkmk.setImageResource(R.drawable.ic_star_yellow);
			} else {
				if (BookMarkCheck.CheckBookMark(tv_url.getText().toString(),
						MainActivity.this)) {
					iv_bkmk.setImageResource(R.drawable.ic_star_yellow);
				} else {
					iv_bkmk.setImageResource(R.drawable.ic_star_gray);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Replaced with a new list rather than edited, both by the query thread and by searchWatcher
	 * on empty input. mHandler then passes whichever reference is current to the adapter.
	 */
	List<WebPageUrlBean> historys = new ArrayList<WebPageUrlBean>();
	// 所有历史
	private UrlAotuCompeletAdapter urlAotuCompeletAdapter;

	private android.widget.AdapterView.OnItemClickListener lv_uac_itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		// Reads the tapped entry from the adapter's own list, which matches what is on screen. The
		// URL is loaded as stored, without the StringUtil.checkUrl step that typed input goes
		// through.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int location, long id) {
			WebPageUrlBean bean = urlAotuCompeletAdapter.list.get(location);
			et_searchBox.setText(bean.getUrl());
			loadUrl(bean.getUrl());
			Utils.HintSoftInput(et_searchBox, 0);
			et_searchBox.setText("");
			searchPopView.setVisibility(View.GONE);
		}
	};

	private OnTouchListener searchPopTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				searchPopView.setVisibility(View.GONE);
				Utils.HintSoftInput(et_searchBox, 0);
				break;
			}
			return true;
		}
	};
	/**
	 * -1 means not yet measured. inputUrl measures searchPopView and dispatchTouchEvent measures
	 * ll_searchBar, and whichever runs first fills this field for both.
	 */
	int searchBarHeight = -1;

	private OnEditorActionListener searchBoxActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles the IME "Go" action. Returning false lets the default editor handling go on.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				clickEnterKey();
			}
			return false;

		}
	};

	private OnKeyListener searchBoxKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key code is checked, so this fires on both key down and key up. The first
			// call clears the box, so the second finds it empty and does nothing.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				clickEnterKey();
			}
			return false;
		}
	};

	boolean transactionIsCommit = false;
	public static String CURR_WINDOW_TAG = "";
	/**
	 * Holds one tag per opened window, in opening order. Its size gives the index of the next
	 * window.
	 */
	public List<String> windowTags = new ArrayList<String>();

	/**
	 * 根据输入获取自动填充URL
	 * 
	 * @param key
	 */
	public void qureAutoCompeletUrl(final String key) {
		// The adapter is created once and starts with whatever historys holds.
		if (urlAotuCompeletAdapter == null) {
			urlAotuCompeletAdapter = new UrlAotuCompeletAdapter(historys, this);
			lv_historyAotuCompelet.setAdapter(urlAotuCompeletAdapter);
		}

		// The database query runs off the UI thread. Locking on dbUtil makes queries from quick
		// successive keystrokes run one after another. The result reaches the list only through
		// message 0.
		new Thread() {
			public void run() {
				synchronized (dbUtil) {
					historys = dbUtil.getHistoryList(key);
					mHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The button label switches between cancel (取消) and go (前往). onClick compares it with
			// the cancel text to decide whether to load anything.
			String text = et_searchBox.getText().toString().trim();// 搜索关键字
			if (text.equals("")) {
				btn_search.setText("取消");
				// Empty input clears the suggestions at once, without a database query.
				historys = new ArrayList<WebPageUrlBean>();
				mHandler.sendEmptyMessage(0);
			} else {
				btn_search.setText("前往");
				qureAutoCompeletUrl(text);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private ToastUtil toastUtil;
	private DBUtil dbUtil;
 

 

	private OnPageChangeListener homeNaviChange = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			iv_pagerdot.setImageResource(pagerdot_ids[position]);
			HomeFragment3 fragment3 = (HomeFragment3) naviPagerAdapter
					.getItem(2);
			if (position != 2) {
				fragment3.closeEditMode();
			} else {
				fragment3.getMyGame();
			}
			if (position != 0) {
				HomeFragment1 fragment1 = (HomeFragment1) naviPagerAdapter
						.getItem(0);
				fragment1.closeEditMode();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private BroadcastReceiver BROpenUrl = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// openNewWindow must be set before loadUrl, because loadUrl reads it. The window
			// choice defaults to a new window when the intent leaves it out.
			String url = intent.getStringExtra("url_key");
			openNewWindow = intent.getBooleanExtra("open_in_new_window", true);
			loadUrl(url);
		}

	};

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		/** 初始化数据库 */
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
		/** 获得屏幕分辨率 */
		int[] wh = Utils.getScreenSize(this);
		// These globals record device data. For example, a 720 by 1280 screen gives the resolution
		// string "720*1280".
		Config.screenWidth = wh[0];
		Config.screenHeight = wh[1];
		Config.DEVICE_RESOLUTION = Config.screenWidth + "*"
				+ Config.screenHeight;
		// 系统版本号
		Config.DEVICE_OS_VERSION = Build.VERSION.RELEASE;
		Config.currentContext = this;
		// dbUtil must exist before createView, because BroswerWindowManager receives it there and
		// the autocomplete thread locks on it.
		dbUtil = new DBUtil(this);
		createView();
		// 同步网络请求不弹框
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// 获取toast工具类对象
		toastUtil = ToastUtil.getInstance(this);
		// 检测更新
		AppUpdateCheck.check(this);
		// The receiver is removed again in onDestroy.
		IntentFilter filter = new IntentFilter("com.solletia.kuaiwan.broswer.openurl");
		// 只接收持有本应用签名权限的广播，其他应用不能让浏览器打开网页
		registerReceiver(BROpenUrl, filter, "com.solletia.kuaiwan.kwbrowser.permission.OPEN_URL", null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void createView() {
		// The bottom buttons share this activity as click listener. onClick tells them apart by
		// view id.
		ib_bottonControll = new View[ib_bottonControll_ids.length];
		for (int i = 0; i < ib_bottonControll_ids.length; i++) {
			ib_bottonControll[i] = findViewById(ib_bottonControll_ids[i]);
			ib_bottonControll[i].setOnClickListener(this);
		}

		iv_pagerdot = (ImageView) findViewById(R.id.iv_home_dot);
		iv_reload = (ImageView) findViewById(R.id.iv_search_reload);
		iv_reload.setOnClickListener(this);
		iv_bkmk = (ImageView) findViewById(R.id.iv_search_bkmk);
		iv_bkmk.setOnClickListener(this);
		ib_cancleFullScreen = (ImageButton) findViewById(R.id.ib_cancleFullScreen);
		ib_cancleFullScreen.setOnClickListener(this);
		fl_broswer = (FrameLayout) findViewById(R.id.fl_home_content);
		fl_bottomBar = (FrameLayout) findViewById(R.id.fl_home_bottom);
		ll_searchBar = (LinearLayout) findViewById(R.id.ll_home_searchbar);
		fl_contentView = (RelativeLayout) findViewById(R.id.home);
		pb_progress = (ProgressBar) findViewById(R.id.pb_broswer);
		searchPopView = findViewById(R.id.search_pop);
		searchPopView.setOnTouchListener(searchPopTouch);
		lv_historyAotuCompelet = (ListView) findViewById(R.id.lv_searchbox_autoComp);
		lv_historyAotuCompelet.setOnItemClickListener(lv_uac_itemClickListener);

		// The menu layout is inflated without a parent and measured at once with unspecified
		// specs. This gives showMenu a measured height to use as its offset.
		menuPopView = LayoutInflater.from(this).inflate(
				R.layout.mainmenu_popup, null);
		et_searchBox = (EditText) findViewById(R.id.et_searchbox);
		et_searchBox.setOnEditorActionListener(searchBoxActionListener);
		et_searchBox.setOnKeyListener(searchBoxKeyListener);
		et_searchBox.addTextChangedListener(searchWatcher);
		btn_search = (Button) findViewById(R.id.btn_searchbox);
		btn_search.setOnClickListener(this);
		findViewById(R.id.iv_clean_url).setOnClickListener(this);
		menuPopView.measure(0, 0);
		iv_menu_addbm = (ImageView) menuPopView.findViewById(R.id.iv_menu_addbm);
		iv_menu_reload=(ImageView) menuPopView.findViewById(R.id.iv_menu_reload);
		tv_menu_addbm=(TextView)menuPopView.findViewById(R.id.tv_menu_addbm);
		tv_menu_reload=(TextView)menuPopView.findViewById(R.id.tv_menu_reload);
		// Focusable, plus a background drawable and outside touch, lets a tap outside the popup
		// dismiss it.
		menuPop = new PopupWindow(menuPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuPop.setFocusable(true);
		menuPop.setBackgroundDrawable(new BitmapDrawable());
		menuPop.setOutsideTouchable(true);

		ll_menusItems = new LinearLayout[menuitem_ids.length];
		for (int i = 0; i < menuitem_ids.length; i++) {
			ll_menusItems[i] = (LinearLayout) menuPopView
					.findViewById(menuitem_ids[i]);
			ll_menusItems[i].setOnClickListener(this);
		}
		tv_url = (TextView) findViewById(R.id.tv_search_box);
		tv_url.setOnClickListener(this);

		fm = getSupportFragmentManager();
		naviPagerAdapter = new HomeNaviAdapter(fm);
		vp_navi = (ViewPager) findViewById(R.id.vp_home_navi);
		vp_navi.setAdapter(naviPagerAdapter);
		vp_navi.setOnPageChangeListener(homeNaviChange);
		// Built after pb_progress and fl_broswer are looked up, because the manager receives both.
		broswerManager = new BroswerWindowManager(this, pb_progress,
				fl_broswer, dbUtil);

		tv_url.addTextChangedListener(urlChangeWatcher);
		et_searchBox.addTextChangedListener(searchWatcher);
		findViewById(R.id.home);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Shared by inputUrl, the broadcast receiver and loadUrl. It keeps its last value, so later
	 * loads from autocomplete or the search button reuse the last choice.
	 */
	boolean openNewWindow;

	/**
	 * URL输入
	 * 
	 * @param newwindow
	 */
	public void inputUrl(boolean newwindow) {
		// A new window starts with an empty box. The same window is prefilled with the current URL
		// so it can be edited.
		openNewWindow = newwindow;
		if (searchBarHeight == -1) {
			searchPopView.measure(0, 0);
			searchBarHeight = searchPopView.getMeasuredHeight();
		}
		if (newwindow) {
			et_searchBox.setText("");
		} else {
			et_searchBox.setText(tv_url.getText().toString());
		}

		searchPopView.setVisibility(View.VISIBLE);
		et_searchBox.requestFocus();
		// The keyboard is shown 300 ms later, after the popup is visible and focused. The timer
		// cancels itself after its single run so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				Utils.ShowSoftInput(et_searchBox, 1);
			}
		}, 300);
	}

	private void clickEnterKey() {
		// The input is not trimmed, so spaces alone still pass the empty check and go to
		// StringUtil.checkUrl.
		String inputContent = et_searchBox.getText().toString();
		if (!inputContent.equals("")) {// 搜索为空点击确定按钮，无效
			loadUrl(StringUtil.checkUrl(inputContent));
			Utils.HintSoftInput(et_searchBox, 0);
			et_searchBox.setText("");
			searchPopView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载URL
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		// A null URL is ignored. Otherwise the view switches from the home pager to the browser
		// frame before loading.
		if (url != null) {
			tv_url.setText(url);
			vp_navi.setVisibility(View.GONE);
			fl_broswer.setVisibility(View.VISIBLE);
			if (openNewWindow) {
				// With two windows open, the new window gets index 2. Its tag is the current time
				// in milliseconds as a decimal string, and windowTags grows to three.
				currWindowIndex = windowTags.size();
				String tag = new Date().getTime() + "";
				windowTags.add(tag);
				CURR_WINDOW_TAG = tag;
				broswerManager.OpenNewWindow(url, tag);
			} else {
				broswerManager.loadUrl(url, currWindowIndex);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: page 2 edit mode, then the home page, then the search
		// popup, then the web view's history, and finally a return to home.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			HomeFragment3 fragment3 = (HomeFragment3) naviPagerAdapter.getItem(2);
			if (fragment3.editFlag) {
				fragment3.closeEditMode();
			} else if (vp_navi.getVisibility() == View.VISIBLE) {//主页出现时点击返回键
				// On the home page with a window open, back returns to that window. With no window
				// it falls to the default, which ends the activity.
				if (currWindowIndex >= 0) {
					homeBack();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			} else if (searchPopView.getVisibility() == View.VISIBLE) {//URL输入窗口
				searchPopView.setVisibility(View.GONE);
				Utils.HintSoftInput(et_searchBox, 0);
			} else if (!broswerManager.goBack(currWindowIndex)) {//webView回退
				showHome(false);
			}
		} else {
			// The menu key toggles the popup and still passes the event on to the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_MENU
					&& event.getRepeatCount() == 0) {
				 showMenu();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 显示菜单
	 */
	private void showMenu() { 
		// Acts as a toggle: a second call closes the menu that is showing.
		if (menuPop.isShowing()) {
			menuPop.dismiss();
		} else {
			// On the home page there is no page to bookmark or reload, so items 0 and 2 are
			// disabled and drawn in the dimmed style.
			if (vp_navi.getVisibility() == View.VISIBLE) {
				ll_menusItems[0].setClickable(false);
				ll_menusItems[2].setClickable(false);
				iv_menu_addbm.setImageResource(R.drawable.ic_menu_addbokmark_enable);
				iv_menu_reload.setImageResource(R.drawable.ic_menu_reload_enable);
				tv_menu_addbm.setTextColor(getResources().getColor(R.color.menu_enable));
				tv_menu_reload.setTextColor(getResources().getColor(R.color.menu_enable));
				
			} else {
				ll_menusItems[0].setClickable(true);
				ll_menusItems[2].setClickable(true);
				iv_menu_addbm.setImageResource(R.drawable.ic_menu_addbokmark);
				iv_menu_reload.setImageResource(R.drawable.ic_menu_reload);
				tv_menu_addbm.setTextColor(getResources().getColor(R.color.white));
				tv_menu_reload.setTextColor(getResources().getColor(R.color.white));
			}
			// showAsDropDown places the popup's top at the anchor's bottom, so moving it up by its
			// own height lines its bottom up with fl_broswer's bottom.
			menuPop.showAsDropDown(fl_broswer, 0, -menuPopView
					.getMeasuredHeight());
		}
	}

	/**
	 * 显示首页
	 * 
	 * @param selectPage1
	 */
	public void showHome(boolean selectPage1) {
		// The browser frame is made INVISIBLE rather than GONE. refreshOrStop and setBookMark test
		// for INVISIBLE to tell that home is showing.
		tv_url.setText("");
		pb_progress.setVisibility(View.GONE);
		fl_broswer.setVisibility(View.INVISIBLE);
		vp_navi.setVisibility(View.VISIBLE);
		iv_bkmk.setImageResource(R.drawable.ic_star_yellow);
		iv_reload.setImageResource(R.drawable.ic_searchbar_refresh);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Resets the search bar's margins and the manager's searchBarMarginT together, so the
		// manager's idea of the bar's position matches its layout.
		lp.setMargins(0, 0, 0, 0);
		broswerManager.searchBarMarginT = 0;
		ll_searchBar.setLayoutParams(lp);
		if (selectPage1) {
			vp_navi.setCurrentItem(0);
		}
		// The search bar is shown again only when the bottom bar is visible, which is when
		// full-screen mode is off.
		if (fl_bottomBar.getVisibility() == View.VISIBLE) {
			ll_searchBar.setVisibility(View.VISIBLE);
		}
		if (vp_navi.getCurrentItem()==2) {
			HomeFragment3 fragment3 = (HomeFragment3) naviPagerAdapter.getItem(2);
			fragment3.getMyGame();
		}
	}

	/**
	 * webview返回
	 */
	public void homeBack() {
		// 切回当前浏览窗口
		broswerManager.SetCurrBroswerWindow(currWindowIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_cancleFullScreen:
			setFullScreen(false);
			break;
		case R.id.ib_broswer_back:
			// On the home page, back returns to the current window if one exists and does nothing
			// otherwise.
			if (vp_navi.getVisibility() == View.VISIBLE) {// home页面下
				if (currWindowIndex >= 0) {
					homeBack();
				}
			} else {
				if (!broswerManager.goBack(currWindowIndex)) {// 没有上一页
					showHome(false);
				}
			}
			break;
		case R.id.ib_broswer_forward:
			// Forward only acts while a web page is showing.
			if (vp_navi.getVisibility() != View.VISIBLE)
				broswerManager.goForward(currWindowIndex);
			break;
		case R.id.ib_broswer_menu:
			showMenu();
			break;
		case R.id.ib_broswer_home:
			showHome(true);
			break;
		case R.id.ib_broswer_windows:
			broswerManager.showWindowList();
			break;
		case R.id.ll_menu_addbm:// 添加书签
			setBookMark(true);
			menuPop.dismiss();
			break;
		case R.id.ll_menu_bookmark:// 书签列表
			Intent bmhIntent = new Intent(this, BookMarkHisttoryActivity.class);
			startActivity(bmhIntent);
			menuPop.dismiss();
			break;
		case R.id.ll_menu_reload:// 刷新
			menuPop.dismiss();
			refreshOrStop();

			break;
		case R.id.ll_menu_download:// 到下载列表界面
			Intent dowloadIntent = new Intent(this, DownloadListActivity.class);
			startActivity(dowloadIntent);
			menuPop.dismiss();
			break;

		case R.id.ll_menu_fulls:// 进入全屏模式
			setFullScreen(true);
			menuPop.dismiss();
			break;

		case R.id.ll_menu_setting:// 进入设置界面
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			MainActivity.this.startActivity(intent);
			menuPop.dismiss();
			break;
		case R.id.ll_menu_exit:
			exit();
			menuPop.dismiss();

			break;

		case R.id.iv_clean_url:
			et_searchBox.setText("");

			break;
		case R.id.btn_searchbox:
			// The button's label tells whether there is input. On cancel, the popup just closes
			// without loading.
			if (!btn_search.getText().toString().equals("取消")) {// 不为取消
				String inputContent = et_searchBox.getText().toString();
				loadUrl(StringUtil.checkUrl(inputContent));
			}
			Utils.HintSoftInput(et_searchBox, 0);
			et_searchBox.setText("");
			searchPopView.setVisibility(View.GONE);
			break;
		case R.id.iv_search_bkmk:// 添加书签
			setBookMark(false);
			break;
		case R.id.tv_search_box:
			// Opened from home, the URL goes to a new window. Opened from a page, it replaces the
			// current one.
			if (vp_navi.getVisibility() == View.VISIBLE) {
				inputUrl(true);
			} else {
				inputUrl(false);
			}
			break;

		case R.id.iv_search_reload:// 刷新页面
			refreshOrStop();
			break;
		}
	}

	/**
	 * 设置全屏
	 * 
	 * @param isFull
	 */
	@SuppressWarnings("deprecation")
	private void setFullScreen(boolean isFull) {
		// Full screen hides the search and bottom bars, shows the cancel button and turns the
		// browser background black. Leaving full screen reverses each of these.
		int visiable = View.VISIBLE;
		if (isFull) {
			visiable = View.GONE;
		}
		ll_searchBar.setVisibility(visiable);
		fl_bottomBar.setVisibility(visiable);
		if (isFull) {
			visiable = View.VISIBLE;
		} else {
			visiable = View.GONE;
		}
		ib_cancleFullScreen.setVisibility(visiable);
		int color = R.color.orange_main;
		if (isFull) {
			color = R.color.black;
		}
		fl_broswer.setBackgroundColor(getResources().getColor(color));
	}

	private void exit() {
		finish();
	}

	/**
	 * 刷新或停止加载
	 */
	private void refreshOrStop() {
		// Acts only when a window exists and the page is showing. The progress bar stands for
		// loading: if it is GONE the page reloads, otherwise loading stops.
		if (currWindowIndex >= 0 && fl_broswer.getVisibility() != View.INVISIBLE) {
			KwWebView wv = broswerManager.getWebView(currWindowIndex);
			if (pb_progress.getVisibility() == View.GONE) {
				wv.reload();
			} else {
				wv.stopLoading();
			}
		}
	}

	/**
	 * 添加书签
	 * 
	 * @param isMenu
	 *            是否为菜单点击
	 */
	private void setBookMark(boolean isMenu) {
		// A star tap on the home page opens the bookmark list. Otherwise the current window's page
		// is checked against the bookmarks.
		if (!isMenu && fl_broswer.getVisibility() == View.INVISIBLE) {
			Intent bmhIntent = new Intent(this, BookMarkHisttoryActivity.class);
			startActivity(bmhIntent);
		} else {
			String title = broswerManager.getWebView(currWindowIndex).getTitle();
			String url=broswerManager.getWebView(currWindowIndex).getUrl();
			if(BookMarkCheck.CheckBookMark(url, MainActivity.this)){//已经收藏过
				// The menu only reports that a page is already bookmarked. A star tap removes the
				// bookmark and turns the star gray.
				if(isMenu){
					toastUtil.show(R.string.addedbkmkyet,R.drawable.ic_toast_ok);
				}else{
					BookMarkCheck.removeBookMark(url, MainActivity.this);
					iv_bkmk.setImageResource(R.drawable.ic_star_gray);
					toastUtil.show(R.string.removedbkmk,R.drawable.ic_toast_ok);
				}
			}else{//没有收藏过
				toastUtil.show(R.string.addedbkmk,R.drawable.ic_toast_ok);
				// The bookmark is stored with the URL bar's text and the web view's title.
				BookMarkCheck.AddBookMark(tv_url.getText().toString(),title, MainActivity.this);
				iv_bkmk.setImageResource(R.drawable.ic_star_yellow);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// When the activity comes back with page 2 selected, the fragment's handler is set again.
		if (vp_navi.getCurrentItem() == 2) {
			HomeFragment3 fragment3 = (HomeFragment3) naviPagerAdapter.getItem(2);
			fragment3.setHandler();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(BROpenUrl);
		super.onDestroy();
	}

	/**
	 * y and oldy hold the current and previous touch positions. oldy is updated after every event,
	 * so onScroll receives the movement since the last event.
	 */
	int y;
	private int searchBarY,bottomBarY;
	int oldy;
	private int startY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		y = (int) ev.getY();
		// Both bounds are computed lazily while either is still 0. searchBarY is the search bar's
		// bottom edge: for example, a top of 50 and a height of 96 give 146. bottomBarY is the
		// bottom bar's top edge.
		if (searchBarY == 0||bottomBarY==0) {
			int[] locationS = new int[2];
			ll_searchBar.getLocationOnScreen(locationS);
			if (searchBarHeight <= 0) {
				ll_searchBar.measure(0, 0);
				searchBarHeight = ll_searchBar.getMeasuredHeight();
			}
			searchBarY = locationS[1] + searchBarHeight;
			
			int[] locationB = new int[2];
			fl_bottomBar.getLocationOnScreen(locationB);
			bottomBarY = locationB[1] ;
		}
		// Only touches in the band between the two bars count, and only while a web page is
		// showing (the pager is GONE).
		if (y > searchBarY && vp_navi.getVisibility() == View.GONE&&y<bottomBarY) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				int endY = (int) ev.getY();
				// On release, more than 10 px of travel from the press counts as the end of a
				// scroll. During a move, more than 5 px triggers onScroll. For example, a press at
				// 400 followed by a move to 407 calls onScroll(407, oldy).
				if (endY - startY > 10 || endY - startY < -10) {
					broswerManager.onScrollStop();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (y - startY > 5 || y - startY < -5) {
					broswerManager.onScroll(y, oldy);
				}
				break;
			}
		}
		oldy = y;
		// The event is always passed on, so the web view still receives every touch.
		return super.dispatchTouchEvent(ev);
	}


}

/*
 * Keeps the browser's open tabs as a list of KwWebView instances and shows one at a time in the
 * activity's content frame. Tabs are created, switched, closed and listed in a popup with
 * thumbnails. The tab list is indexed in step with context.windowTags, and context.currWindowIndex
 * and MainActivity.CURR_WINDOW_TAG mark the visible tab, which callers set before or after
 * SetCurrBroswerWindow. Page callbacks go through isOnScreen, so only the visible tab drives the
 * shared progress bar, URL text and reload icon. Scroll callbacks slide the search bar by changing
 * its top margin between minus its height and zero.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.koushikdutta.urlimageviewhelper.LruBitmapCache;
import com.solletia.kuaiwan.kwbrowser.DownloadDialogActivity;
import com.solletia.kuaiwan.kwbrowser.MainActivity;
import com.solletia.kuaiwan.kwbrowser.R;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.bean.LocalApp;
import com.solletia.kuaiwan.kwbrowser.game.GameUtil;
import com.solletia.kuaiwan.kwbrowser.view.KwWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BroswerWindowManager implements OnClickListener,
		OnDismissCallback {

	public static final String URL_KEY = "url_key";
	public static final String OPEN_IN_NEW_WINDOW = "open_in_new_window";
	ListView lv_windows;

	/**
	 * Open tabs in opening order. closeWindow removes the same index from this list and from
	 * context.windowTags, so the two lists must stay aligned; popup list positions use the same
	 * index.
	 */
	private ArrayList<KwWebView> broswerWindows;
	private DBUtil dbUtil;
	private MainActivity context;
	private ProgressBar pb;
	private FrameLayout fl_contentView;

	PopupWindow window;
	WindowsListAdapter windowsListAdapter;
	/**
	 * Set by whichever tab last reported a favicon, not only the visible one; returned by
	 * getCurrIcon.
	 */
	private Bitmap icon;

	private SwipeDismissAdapter swipeDismissAdapter;
	/**
	 * Touch icon URL last reported by any tab; returned by getCurrIconUrl.
	 */
	private String iconUrl;
	/**
	 * Thumbnail cache keyed by page URL, created on first use in captureWebView; goBack evicts the
	 * current URL so the list shows a fresh snapshot later.
	 */
	private LruBitmapCache bitmapCache;
	private FrameLayout fl_windowListContainer;

	public BroswerWindowManager(MainActivity context, ProgressBar pb,
			FrameLayout fl_contentView, DBUtil dbUtil) {
		this.dbUtil = dbUtil;
		broswerWindows = new ArrayList<KwWebView>();
		this.context = context;
		this.pb = pb;
		this.fl_contentView = fl_contentView;
	}

	/**
	 * Hides the search bar, then builds and configures a new tab, makes it the only child of the
	 * content frame, starts loading url and appends it, so the new tab's index is the old window
	 * count.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void OpenNewWindow(String url, String tag) {
		// A measure spec of 0 is UNSPECIFIED, so this yields the bar's natural height even before
		// layout has run.
		context.ll_searchBar.measure(0, 0);
		searchBarHeight = context.ll_searchBar.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A negative top margin equal to the height, e.g. -48 for a 48 px bar, pushes the bar
		// fully off screen; searchBarMarginT records this so onScroll starts from the hidden
		// state.
		lp.setMargins(0, -searchBarHeight, 0, 0);
		context.ll_searchBar.setLayoutParams(lp);
		searchBarMarginT = -searchBarHeight;

		if (broswerWindows == null) {
			broswerWindows = new ArrayList<KwWebView>();
		}
		final KwWebView webView = new KwWebView(context);

		// isOnScreen compares this tag with MainActivity.CURR_WINDOW_TAG, and it needs a non-null
		// tag.
		webView.setTag(tag);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				LogUtil.e("webview", "doUpdateVisitedHistory:" + isReload);
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onLoadResource(WebView view, String url) {

				// Uses the page URL rather than the resource URL, so the address bar shows the
				// page being viewed.
				if (isOnScreen((KwWebView) view) && view.getUrl() != null) {
					context.tv_url.setText(view.getUrl() + "");
				}

				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				view.getSettings().setBlockNetworkImage(false);

				// A page with forward history was reached by going back, so only pages at the
				// newest history entry are written to history.
				if (!view.canGoForward()) {
					dbUtil.insertHistory(view.getTitle(), url);
				}

				if (isOnScreen((KwWebView) view)) {
					context.iv_reload
							.setImageResource(R.drawable.ic_searchbar_refresh);
				}
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isOnScreen((KwWebView) view)) {
					pb.setVisibility(View.VISIBLE);
					context.iv_reload
							.setImageResource(R.drawable.ic_stopload);
				}
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.e("webview", "onReceivedError:" + errorCode + ":"
						+ description);
				if (isOnScreen((KwWebView) view)) {
					pb.setVisibility(View.GONE);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

		};

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Deprecated
			public boolean onJsTimeout() {
				return super.onJsTimeout();
			};

			// Progress of background tabs is ignored; at 100 the bar is hidden again right after
			// being set.
			public void onProgressChanged(WebView view, int newProgress) {

				if (isOnScreen((KwWebView) view)) {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(newProgress);
					if (newProgress >= 100) {
						pb.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			};

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				// Stored and saved for any tab, whether or not it is on screen.
				BroswerWindowManager.this.icon = icon;
				FileUtils.saveFavicon(icon, view.getUrl());
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onReceivedTouchIconUrl(WebView view, String url,
					boolean precomposed) {
				iconUrl = url;
				dbUtil.saveTouchFavicon(view.getUrl(), url);
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
		};

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new External(), "external");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// 设置webView可以放大缩小
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// Starts at 25 percent scale; with the wide viewport this shows the page zoomed out.
		webView.setInitialScale(25);
		webView.setDownloadListener(new GameDowloadListener());

		// 隐藏zoom按钮
		if (Build.VERSION.SDK_INT >= 13) {
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			setZoomControlGone(webView);
		}

		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// Only one tab view is attached at a time; SetCurrBroswerWindow swaps the attached view
		// the same way.
		fl_contentView.removeAllViews();
		fl_contentView.addView(webView);

		webView.loadUrl(url);
		broswerWindows.add(webView);
		updateWindowCount();

		context.fl_broswer.setBackgroundColor(Color.WHITE);

		// The frame stays white for 300 ms, then, on the UI thread, turns black when the search
		// bar is invisible and orange otherwise; the timer cancels itself on its first run, so its
		// thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (context.ll_searchBar.getVisibility() == View.INVISIBLE) {
							context.fl_broswer.setBackgroundColor(Color.BLACK);
						} else {
							context.fl_broswer.setBackgroundColor(context
									.getResources().getColor(
											R.color.orange_main));
						}
					}
				});
			}
		}, 300);

	}

	/**
	 * Attaches the tab at index and syncs the URL text, progress bar and reload icon with it. It
	 * does not change currWindowIndex or CURR_WINDOW_TAG, and an out-of-range index throws from
	 * ArrayList.get.
	 */
	public void SetCurrBroswerWindow(int index) {
		fl_contentView.removeAllViews();
		KwWebView view = broswerWindows.get(index);
		if (view.getUrl() != null) {
			context.tv_url.setText(view.getUrl() + "");
		}

		// For example, a tab at 60 shows the bar at 60 with the stop icon, while a tab at 100
		// hides the bar and shows the refresh icon.
		int progress = view.getProgress();
		if (progress < 100) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(progress);
			context.iv_reload.setImageResource(R.drawable.ic_stopload);
		} else {
			context.iv_reload
					.setImageResource(R.drawable.ic_searchbar_refresh);
			pb.setVisibility(View.GONE);
		}

		fl_contentView.addView(view);

		// Hides every other tab, so only the chosen one is visible if more views are ever
		// attached.
		for (int i = 0; i < broswerWindows.size(); i++) {
			if (i == index) {
				view.setVisibility(View.VISIBLE);
			} else {
				broswerWindows.get(i).setVisibility(View.GONE);
			}
		}

		// Hiding the navigation pager is also what lets isOnScreen return true for this tab.
		context.vp_navi.setVisibility(View.GONE);
		context.fl_broswer.setVisibility(View.VISIBLE);
	}

	// 关闭某个页面之后的逻辑
	public boolean closeWindow(int index, KwWebView view) {
		// Destroys the tab and picks the next tab to show; returns true while any tab remains.
		// With tabs 0..3 and current 2: closing 3 keeps 2; closing 1 moves current to 1, the same
		// page; closing 2 shows 1. With tabs 0..2 and current 2, closing 2 leaves index 2 not
		// below the new count of 2, so current becomes 1.
		boolean isBroswer = false;

		view.stopLoading();
		view.destroy();
		view.removeAllViews();
		fl_contentView.removeView(view);
		broswerWindows.remove(index);
		context.windowTags.remove(index);

		int windowCount = broswerWindows.size();

		if (windowCount == 1) {
			// 只剩下一个窗口的时候，直接显示这个窗口
			context.currWindowIndex = 0;
			// The single remaining tab is always at index 0.
			MainActivity.CURR_WINDOW_TAG = context.windowTags
					.get(context.currWindowIndex);
			SetCurrBroswerWindow(context.currWindowIndex);
			updateWindowCount();
			isBroswer = true;

		} else if (windowCount > 1) {
			// 如果原先的窗口是打开的，下一个窗口取代并显示打开，否则显示的窗口不变
			if (index > context.currWindowIndex) {
				SetCurrBroswerWindow(context.currWindowIndex);
			} else if (index < windowCount && index >= 0) {
				if (context.currWindowIndex > 0) {
					context.currWindowIndex--;
				} else {
					context.currWindowIndex = 0;
				}
				SetCurrBroswerWindow(context.currWindowIndex);
			} else {
				context.currWindowIndex = index - 1;
				SetCurrBroswerWindow(context.currWindowIndex);
			}

			MainActivity.CURR_WINDOW_TAG = context.windowTags
					.get(context.currWindowIndex);

			updateWindowCount();
			isBroswer = true;
		} else {
			// 没有窗口了
			context.currWindowIndex = -1;
			MainActivity.CURR_WINDOW_TAG = "";
			updateWindowCount();
		}

		return isBroswer;

	}

	/**
	 * True only when the view's tag matches the current tag and the navigation pager is hidden,
	 * i.e. the browser frame is what the user sees.
	 */
	public boolean isOnScreen(KwWebView view) {
		// 如果当前屏幕是浏览窗口：
		if (MainActivity.CURR_WINDOW_TAG != null
				&& MainActivity.CURR_WINDOW_TAG
						.equals(view.getTag().toString())
				&& context.vp_navi.getVisibility() == View.GONE) {
			return true;
		} else {
			return false;
		}
	}

	public int getWindowCount() {
		return broswerWindows.size();
	}

	public void loadUrl(String url, int windowIndex) {
		broswerWindows.get(windowIndex).loadUrl(url);
	}

	public KwWebView getWebView(int index) {
		return broswerWindows.get(index);
	}

	/**
	 * Moves the tab back in its history, or closes it when there is none. The result is false only
	 * when that close left no tabs, which callers use to return home.
	 */
	public boolean goBack(int index) {
		KwWebView view = broswerWindows.get(index);

		// The cached thumbnail for the page being left is dropped, so a later list shows a new
		// snapshot.
		if (bitmapCache != null && view.getUrl() != null) {
			bitmapCache.remove(view.getUrl());
		}

		pb.setVisibility(View.GONE);
		boolean isBroswer = false;
		if (view.canGoBack()) {
			view.goBack();
			isBroswer = true;
		} else {
			isBroswer = closeWindow(index, view);
		}

		return isBroswer;
	}

	/**
	 * Returns true only if the tab had forward history and moved.
	 */
	public boolean goForward(int index) {
		KwWebView view = broswerWindows.get(index);
		boolean isBroswer = false;

		if (view.canGoForward()) {
			view.goForward();
			isBroswer = true;
		} else {
			isBroswer = false;
		}

		return isBroswer;
	}

	/**
	 * Replaces WebView's private mZoomButtonsController with one whose controls are hidden. If the
	 * field is absent or inaccessible, the exception is printed and the view keeps its controls.
	 */
	public void setZoomControlGone(View view) {
		Class classType;
		Field field;

		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row position equals the tab index because the adapter lists broswerWindows in order.
	 */
	private OnItemClickListener windowCheckListener = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			window.dismiss();

			context.currWindowIndex = position;
			MainActivity.CURR_WINDOW_TAG = context.windowTags
					.get(position);
			SetCurrBroswerWindow(position);
		}
	};

	/**
	 * Builds the popup once and afterwards only resizes and refreshes it. Its height is the
	 * container's measured height, which is zero before the container has been laid out.
	 */
	public void showWindowList() {
		if (broswerWindows != null) {

			if (fl_windowListContainer == null) {
				fl_windowListContainer = (FrameLayout) context
						.findViewById(R.id.fl_windowlist_container);
			}
			int height = fl_windowListContainer.getMeasuredHeight();

			if (window == null) {
				View contentView = LayoutInflater.from(context).inflate(
						R.layout.window_list_popup, null);
				window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
						height);
				window.setFocusable(true);
				// Setting a background together with setOutsideTouchable lets a touch outside the
				// popup dismiss it.
				window.setBackgroundDrawable(new BitmapDrawable());
				window.setOutsideTouchable(true);
				window.setAnimationStyle(android.R.anim.fade_in);

				lv_windows = (ListView) contentView
						.findViewById(R.id.lv_windowlist);
				windowsListAdapter = new WindowsListAdapter();
				// Swiping a row away calls this class's onDismiss with the removed positions.
				swipeDismissAdapter = new SwipeDismissAdapter(
						windowsListAdapter, this);

				swipeDismissAdapter.setAbsListView(lv_windows);
				lv_windows.setAdapter(swipeDismissAdapter);

				lv_windows.setOnItemClickListener(windowCheckListener);

				LinearLayout ll_add = (LinearLayout) contentView
						.findViewById(R.id.ll_windowlist_bottombar);
				// The bottom bar is handled by onClick, which opens URL input for a new page.
				ll_add.setOnClickListener(this);
				contentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						window.dismiss();

					}
				});

			} else {
				window.setHeight(height);
				window.setWidth(LayoutParams.MATCH_PARENT);
				swipeDismissAdapter.notifyDataSetChanged();

			}

			window.showAtLocation(fl_windowListContainer, Gravity.TOP, 0, 0);

		}
	}

	class WindowsListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return broswerWindows.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.window_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Thumbnail comes from captureWebView, which caches by page URL.
			holder.iv_thumb.setImageBitmap(captureWebView(
					broswerWindows.get(position), position));
			holder.tv_title.setText(broswerWindows.get(position).getTitle());
			// The position is captured at bind time; notifyDataSetChanged rebinds every row
			// afterwards, so each row's captured index matches the shortened list.
			holder.iv_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeWindow(position, broswerWindows.get(position));
					swipeDismissAdapter.notifyDataSetChanged();

					if (broswerWindows.size() == 0) {
						context.showHome(false);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv_thumb;
			ImageView iv_close;
			TextView tv_title;

			public ViewHolder(View convertView) {
				iv_thumb = (ImageView) convertView
						.findViewById(R.id.iv_windowlist_item);
				iv_close = (ImageView) convertView
						.findViewById(R.id.iv_windowlist_itemclose);
				tv_title = (TextView) convertView
						.findViewById(R.id.tv_windowlist_itemtitle);
			}
		}
	}

	/**
	 * Returns a rounded snapshot of the top of a tab, one list row high, cached by URL; null when
	 * the tab has no URL.
	 */
	private Bitmap captureWebView(final KwWebView webView, final int position) {
		Bitmap result = null;

		if (bitmapCache == null) {
			// Cache size is an eighth of the memory class converted to bytes, e.g. 64 MB gives
			// 67108864 / 8 = 8388608.
			int mHeap = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass() * 1024 * 1024;
			bitmapCache = new LruBitmapCache(mHeap / 8);
		}

		if (webView.getUrl() == null) {
			return null;
		} else {
			String key = webView.getUrl().toString();
			result = bitmapCache.get(key);

			if (result != null) {
				return result;
			} else {

				Picture snapShot = webView.capturePicture();
				// The bitmap is as wide as the page picture but only one row high, so only the top
				// strip of the page is drawn.
				int h = context.getResources().getDimensionPixelOffset(
						R.dimen.window_list_item_height);

				// With a zero-width or zero-height picture nothing is drawn and result is still
				// null when it reaches the rounding step; only non-null results are cached.
				if (snapShot.getWidth() > 0 && snapShot.getHeight() > 0) {
					result = Bitmap.createBitmap(snapShot.getWidth(), h,
							Config.ARGB_8888);
					Canvas canvas = new Canvas(result);
					snapShot.draw(canvas);

				}

				result = BitmapUtils.GetRoundedCornerBitmap(result);

				if (key != null && result != null) {
					bitmapCache.put(key, result);
				}
			}
		}

		return result;

	}

	/**
	 * Destroys every tab and resets the shared index and tag. It dismisses window directly, so it
	 * expects showWindowList to have created the popup.
	 */
	public void closeAllWindow() {
		context.showHome(false);
		window.dismiss();
		for (KwWebView view : broswerWindows) {
			view.stopLoading();
			view.destroy();
		}
		broswerWindows.clear();
		context.currWindowIndex = -1;
		context.windowTags.clear();
		MainActivity.CURR_WINDOW_TAG = "";
		fl_contentView.removeAllViews();
		updateWindowCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_windowlist_bottombar: {
			window.dismiss();
			context.inputUrl(true);
			break;
		}
		}
	}

	/**
	 * Any download a page starts opens DownloadDialogActivity with the URL, size and MIME type
	 * instead of downloading here.
	 */
	class GameDowloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Intent intent = new Intent(context, DownloadDialogActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("size", contentLength);
			intent.putExtra("mimetype", mimetype);
			context.startActivity(intent);
		}

	}

	/**
	 * Registered as "external" for page JavaScript. These methods run on the WebView's JavaScript
	 * bridge thread, which is why goBack hops to the UI thread.
	 */
	class External {
		@JavascriptInterface
		public boolean kwCheck(String type) {
			// True when GameUtil.checkEmulator finds a local app for the type.
			LocalApp localApp = GameUtil.checkEmulator(type, context);
			if (localApp != null) {
				return true;
			} else {
				return false;
			}
		}

		@JavascriptInterface
		public void gameStart(String game_id, String type) {
			GameBean gameBean = new GameBean();
			gameBean.setGameId(game_id);
			gameBean.setType(type);
			GameUtil.StartGame(gameBean, context);
		}

		@JavascriptInterface
		public void gameDownload(String game_id, String recommend_id) {
			Intent dlogIntent = new Intent(context,
					DownloadDialogActivity.class);
			dlogIntent.putExtra("game_id", game_id);
			dlogIntent.putExtra("recommend_id", recommend_id);
			context.startActivity(dlogIntent);
		}

		@JavascriptInterface
		public void goBack() {

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Going back from a tab with no history closes it; when that was the last tab,
					// the home screen is shown.
					if (!BroswerWindowManager.this.goBack(context.currWindowIndex)) {
						context.showHome(false);
					}
				}

			});

		}

		@JavascriptInterface
		public String getLocalGames() {
			// Builds an array literal of game ids without quotes, e.g. ids 12 and 30 give
			// "[12,30]" and an empty list gives "[]"; if getMyGame returns null the result is just
			// "[".
			StringBuilder localGameIds = new StringBuilder("[");
			// Creates its own DBUtil when the constructor was given null.
			if (dbUtil == null) {
				dbUtil = new DBUtil(context);
			}

			List<GameBean> localGames = dbUtil.getMyGame();
			if (localGames != null) {
				for (int i = 0; i < localGames.size(); i++) {
					if (i == 0) {
						localGameIds.append(localGames.get(i).getGameId());
					} else {
						localGameIds.append(",").append(
								localGames.get(i).getGameId());
					}
				}
				localGameIds.append("]");
			}
			return localGameIds.toString();
		}
	}

	public Bitmap getCurrIcon() {
		return icon;
	}

	public String getCurrIconUrl() {
		return iconUrl;
	}

	/**
	 * The last bottom control is a Button showing the tab count, blank when there are no tabs.
	 */
	private void updateWindowCount() {
		Button btn = (Button) context.ib_bottonControll[context.ib_bottonControll.length - 1];
		int windowCount = broswerWindows.size();
		if(windowCount == 0) {
			btn.setText("");
		} else {
			btn.setText(windowCount + "");
		}
	}

	/**
	 * Set by OpenNewWindow; margins move within minus this value and zero.
	 */
	int searchBarHeight = 0;
	public int searchBarMarginT = 0;

	/**
	 * Adds the scroll delta to the margin and clamps it in the direction of movement. With a 48 px
	 * bar at -48, y going from 80 to 110 gives +30 and a margin of -18; y going from 100 to 80
	 * gives -20, which clamps at -48.
	 */
	public void onScroll(int y, int oldY) {
		this.y = y;
		this.oldY = oldY;

		int marginTop = y - oldY;
		searchBarMarginT += marginTop;
		if (marginTop > 0) {
			if (searchBarMarginT >= 0) {
				searchBarMarginT = 0;
			}
		} else {
			if (searchBarMarginT <= -searchBarHeight) {
				searchBarMarginT = -searchBarHeight;
			}
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, searchBarMarginT, 0, 0);
		context.ll_searchBar.setLayoutParams(lp);
	}

	/**
	 * After scrolling stops, a worker thread moves the margin 5 px every 5 ms toward hidden if the
	 * last y was below oldY, otherwise toward fully shown, and asks scrollHandler to apply each
	 * step. From -18 toward 0 it posts -13, -8, -3, then 0 and stops.
	 */
	public void onScrollStop() {
		new Thread() {
			@Override
			public void run() {
				if (y < oldY) {
					// The final step overshoots and is clamped to exactly minus the height before
					// the last message and break.
					while (searchBarMarginT >= -searchBarHeight) {
						searchBarMarginT -= 5;

						if (searchBarMarginT < -searchBarHeight) {
							searchBarMarginT = -searchBarHeight;
							scrollHandler.sendEmptyMessage(0);
							break;
						} else {
							scrollHandler.sendEmptyMessage(0);
						}

						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					;
				} else {
					while (searchBarMarginT <= 0) {
						searchBarMarginT += 5;

						if (searchBarMarginT > 0) {
							searchBarMarginT = 0;
							scrollHandler.sendEmptyMessage(0);
							break;
						} else {
							scrollHandler.sendEmptyMessage(0);
						}

						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public void onScrollStart() {
	}

	/**
	 * Last values given to onScroll; onScrollStop reads them to pick the direction.
	 */
	public int y, oldY;
	/**
	 * Bound to the Looper of the thread that builds this manager; layout changes happen there, and
	 * the handler applies whatever margin the field holds when each message arrives.
	 */
	Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, searchBarMarginT, 0, 0);
			context.ll_searchBar.setLayoutParams(lp);
			super.handleMessage(msg);
		};
	};

	/**
	 * Positions come in descending order, so removing higher indices first keeps the lower
	 * positions valid.
	 */
	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		for (int position : reverseSortedPositions) {
			closeWindow(position, broswerWindows.get(position));
			swipeDismissAdapter.notifyDataSetChanged();

			if (broswerWindows.size() == 0) {
				context.showHome(false);
			}
		}
	}
}

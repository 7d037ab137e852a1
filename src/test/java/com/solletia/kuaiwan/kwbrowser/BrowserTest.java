/*
 * Robolectric tests of the browser screen, MainActivity. Pages open either through the address box
 * or through the open-url broadcast, and the tests call WebViewClient and WebChromeClient
 * callbacks by hand to simulate loading. The checks cover the window list and counter, history,
 * favicons, bookmarks, the menu popup, the update offer and the page bridge named external.
 * Throughout, windowTags holds one entry per open window, and the shown page is the first child of
 * fl_broswer.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.util.BookMarkCheck;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.Utils;
import com.solletia.kuaiwan.kwbrowser.view.KwWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Sends the same broadcast that the bookmark screen sends when a row is tapped. newWindow
	 * chooses between opening a new window and loading into the shown one.
	 */
	static void open(String url, boolean newWindow) {
		Intent intent = new Intent("com.solletia.kuaiwan.broswer.openurl");
		intent.putExtra("url_key", url);
		intent.putExtra("open_in_new_window", newWindow);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.runFor(100);
	}

	static KwWebView current(MainActivity main) {
		return (KwWebView) main.fl_broswer.getChildAt(0);
	}

	/**
	 * Returns the most recent popup the application has shown. This is the menu or the window
	 * list, depending on which was opened last.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void typedAddressOpensAWindowAndTypedTextSearchesInIt() {
		MainActivity main = Host.browser();
		main.tv_url.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_pop).getVisibility());
		// Typing into the box leaves the button reading 前往 (go).
		main.et_searchBox.setText("m.example.org/page");
		Button go = (Button) main.findViewById(R.id.btn_searchbox);
		assertEquals("前往", go.getText().toString());
		go.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.search_pop).getVisibility());
		assertEquals("http://m.example.org/page", shadowOf(current(main)).getLastLoadedUrl());
		assertEquals(1, main.windowTags.size());

		main.tv_url.performClick();
		// Reopening the box fills it with the shown page's URL.
		assertEquals("http://m.example.org/page", main.et_searchBox.getText().toString());
		main.et_searchBox.setText("快玩 游戏");
		// Text that is not an address becomes a search. It is URL-encoded as UTF-8 with the space
		// as +, and loads in the same window, so the count stays 1.
		main.et_searchBox.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://www.baidu.com/s?wd=%E5%BF%AB%E7%8E%A9+%E6%B8%B8%E6%88%8F",
				shadowOf(current(main)).getLastLoadedUrl());
		assertEquals(1, main.windowTags.size());
	}

	@Test
	public void finishedPagesGoIntoHistoryIconsAreKeptAndHistoryFeedsAutoComplete() {
		MainActivity main = Host.browser();
		open("http://m.example.org/a", true);
		KwWebView view = current(main);
		// onPageFinished records the page in history, where it is the newest entry.
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.example.org/a");
		assertEquals("http://m.example.org/a", new DBUtil(main).getHistoryList().get(0).getUrl());
		// The icon is saved under the page's host, so another path on the same host finds a
		// non-empty file.
		shadowOf(view).getWebChromeClient().onReceivedIcon(view, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		assertTrue(new File(Utils.GetFaviconUrl("http://m.example.org/other")).length() > 0);
		// A touch-icon URL received for the page becomes the icon of a bookmark added for that
		// page afterwards.
		shadowOf(view).getWebChromeClient().onReceivedTouchIconUrl(view, "http://m.example.org/touch.png", true);
		BookMarkCheck.AddBookMark("http://m.example.org/a", "甲", main);
		assertEquals("http://m.example.org/touch.png",
				new DBUtil(main).getBookMarkList("http://m.example.org/a").get(0).getIcon());

		main.inputUrl(true);
		// Part of a visited URL matches one history entry in autocomplete. Picking it opens a
		// second window.
		main.et_searchBox.setText("example.org");
		ListView list = (ListView) main.findViewById(R.id.lv_searchbox_autoComp);
		Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(2, main.windowTags.size());
	}

	@Test
	public void loadStateBackHomeFullScreenAndMenu() {
		MainActivity main = Host.browser();
		open("http://m.example.org/a", true);
		KwWebView view = current(main);
		// A started load swaps the reload icon for a stop icon. Progress 100 hides the progress
		// bar, and a finished load brings back the refresh icon.
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://m.example.org/a", null);
		assertEquals(R.drawable.ic_stopload, shadowOf(main.iv_reload.getDrawable()).getCreatedFromResId());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.GONE, main.findViewById(R.id.pb_broswer).getVisibility());
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.example.org/a");
		assertEquals(R.drawable.ic_searchbar_refresh, shadowOf(main.iv_reload.getDrawable()).getCreatedFromResId());
		// Back steps back inside the page while it can. With no page history it closes the window
		// and shows the home pager, leaving no windows.
		shadowOf(view).setCanGoBack(true);
		main.findViewById(R.id.ib_broswer_back).performClick();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		shadowOf(view).setCanGoBack(false);
		main.findViewById(R.id.ib_broswer_back).performClick();
		assertEquals(View.VISIBLE, main.vp_navi.getVisibility());
		assertEquals(0, main.windowTags.size());

		open("http://m.example.org/b", true);
		// Home shows the pager over the open window without closing it. Back then returns to the
		// window with its URL in the bar.
		main.findViewById(R.id.ib_broswer_home).performClick();
		assertEquals(View.VISIBLE, main.vp_navi.getVisibility());
		main.findViewById(R.id.ib_broswer_back).performClick();
		assertEquals(View.GONE, main.vp_navi.getVisibility());
		assertEquals("http://m.example.org/b", main.tv_url.getText().toString());

		// The menu key opens the menu popup. The full-screen item hides the bottom bar and shows a
		// button that restores it.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		View menu = popup().getContentView();
		assertTrue(popup().isShowing());
		menu.findViewById(R.id.ll_menu_fulls).performClick();
		assertEquals(View.GONE, main.fl_bottomBar.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ib_cancleFullScreen).getVisibility());
		main.findViewById(R.id.ib_cancleFullScreen).performClick();
		assertEquals(View.VISIBLE, main.fl_bottomBar.getVisibility());

		// menu still refers to the first popup's content, and its settings and exit items work on
		// later openings. Settings starts SettingActivity and exit finishes the browser.
		main.findViewById(R.id.ib_broswer_menu).performClick();
		menu.findViewById(R.id.ll_menu_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.ib_broswer_menu).performClick();
		menu.findViewById(R.id.ll_menu_exit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void windowCountListShowAndClose() throws Exception {
		MainActivity main = Host.browser();
		open("http://m.example.org/a", true);
		open("http://m.example.org/b", true);
		open("http://m.example.org/c", true);
		open("http://m.example.org/d", true);
		Button windows = (Button) main.findViewById(R.id.ib_broswer_windows);
		// The windows button shows the open window count as text.
		assertEquals("4", windows.getText().toString());

		windows.performClick();
		ListView list = (ListView) popup().getContentView().findViewById(R.id.lv_windowlist);
		assertEquals(4, list.getAdapter().getCount());
		// getView builds fresh rows. Row 3, the last window opened and the one shown, shows an
		// image.
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		View shown = list.getAdapter().getView(3, null, list);
		assertNotNull(((ImageView) shown.findViewById(R.id.iv_windowlist_item)).getDrawable());
		// Choosing row 0 switches to window a and sets currWindowIndex to 0.
		list.performItemClick(first, 0, 0);
		assertEquals("http://m.example.org/a", main.tv_url.getText().toString());
		assertEquals(0, main.currWindowIndex);

		// closing windows after the shown one keeps it shown
		shown.findViewById(R.id.iv_windowlist_itemclose).performClick();
		// With a shown at index 0, closing d at index 3 and then b at index 1 drops the count from
		// 4 to 3 to 2, and the bar still reads a.
		assertEquals("3", windows.getText().toString());
		assertEquals("http://m.example.org/a", main.tv_url.getText().toString());
		second.findViewById(R.id.iv_windowlist_itemclose).performClick();
		assertEquals("2", windows.getText().toString());
		assertEquals("http://m.example.org/a", main.tv_url.getText().toString());

		// a new window opened while an earlier one is shown becomes the current one
		windows.performClick();
		// The list's bottom bar opens the address box for a new window.
		popup().getContentView().findViewById(R.id.ll_windowlist_bottombar).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_pop).getVisibility());
		main.et_searchBox.setText("m.example.org/new");
		main.findViewById(R.id.btn_searchbox).performClick();
		ImageView star = (ImageView) main.findViewById(R.id.iv_search_bkmk);
		// Two star clicks add and then remove the bookmark of the new page, which shows the star
		// refers to the new window.
		star.performClick();
		assertTrue(BookMarkCheck.CheckBookMark("http://m.example.org/new", main));
		star.performClick();
		assertEquals(false, BookMarkCheck.CheckBookMark("http://m.example.org/new", main));

		windows.performClick();
		// Calls broswerManager's onDismiss with the list and positions 2, 1 and 0, which covers
		// all three windows open at this point. With none left, the counter is blank and the home
		// pager shows.
		Host.call(Host.field(main, "broswerManager"), "onDismiss", list, new int[] { 2, 1, 0 });
		assertEquals("", windows.getText().toString());
		assertEquals(View.VISIBLE, main.vp_navi.getVisibility());
	}

	@Test
	public void starAndMenuAddAndRemoveTheShownPageAsBookmark() {
		MainActivity main = Host.browser();
		open("http://m.example.org/star", true);
		ImageView star = (ImageView) main.findViewById(R.id.iv_search_bkmk);
		// The star is gray for a page without a bookmark and yellow for one with a bookmark, and
		// each click toggles the bookmark.
		assertEquals(R.drawable.ic_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertTrue(BookMarkCheck.CheckBookMark("http://m.example.org/star", main));
		assertEquals(R.drawable.ic_star_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(false, BookMarkCheck.CheckBookMark("http://m.example.org/star", main));
		assertEquals(R.drawable.ic_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.ib_broswer_menu).performClick();
		// The menu's add-bookmark item also bookmarks the shown page.
		popup().getContentView().findViewById(R.id.ll_menu_addbm).performClick();
		assertTrue(BookMarkCheck.CheckBookMark("http://m.example.org/star", main));
		// Loading a page without a bookmark into the same window turns the star gray again.
		open("http://m.example.org/other", false);
		assertEquals(R.drawable.ic_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void openUrlBroadcastOpensANewWindowOrLoadsInTheShownOne() {
		// The browser goes through pause, stop, restart, start and resume first, and the checks
		// show the open-url broadcast still reaches it afterwards.
		MainActivity main = Host.browserController().pause().stop().restart().start().resume().get();
		open("http://m.example.org/1", true);
		assertEquals(1, main.windowTags.size());
		// With newWindow false, the page loads into the shown window and no window is added.
		open("http://m.example.org/2", false);
		assertEquals(1, main.windowTags.size());
		assertEquals("http://m.example.org/2", shadowOf(current(main)).getLastLoadedUrl());
		open("http://m.example.org/3", true);
		assertEquals(2, main.windowTags.size());
	}

	@Test
	public void pageBridgeChecksEmulatorsListsGamesAndStartsDownloads() throws Exception {
		MainActivity main = Host.browser();
		open("http://m.gameportal.example/", true);
		// The page-side bridge is registered under the name external.
		Object external = shadowOf(current(main)).getJavascriptInterface("external");
		// getLocalGames returns text in list form: [] when there are no games, then the ids of
		// saved games in the order they were added.
		assertEquals("[]", Host.call(external, "getLocalGames"));
		for (String id : new String[] { "1001", "1002" }) {
			GameBean game = new GameBean();
			game.setGameId(id);
			game.setType("flash");
			new DBUtil(main).addGame(game);
		}
		assertEquals("[1001,1002]", Host.call(external, "getLocalGames"));
		// kwCheck returns false for the flash type in this setup.
		assertEquals(false, Host.call(external, "kwCheck", "flash"));

		// gameDownload starts DownloadDialogActivity with the game id and the recommend id as
		// extras.
		Host.call(external, "gameDownload", "1003", "7");
		Intent dialog = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals("1003", dialog.getStringExtra("game_id"));
		assertEquals("7", dialog.getStringExtra("recommend_id"));

		// Starting the flash game 1001 is followed by a download from the android-ion address.
		Host.call(external, "gameStart", "1001", "flash");
		Host.downloaded("http://downloads.example/android-ion/");

		// goBack from a page with no history closes its window and shows the home pager.
		Host.call(external, "goBack");
		Host.runFor(100);
		assertEquals(View.VISIBLE, main.vp_navi.getVisibility());
	}

	@Test
	public void updateCheckOffersTheNewerBrowser() {
		MainActivity main = Host.browser();
		// The update check runs as the browser starts and leaves an offer dialog. Accepting it
		// downloads the newer browser apk.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("新的浏览器版本"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.downloaded("http://stc3.update-host.example/apk/kwBroswer2.apk");
	}
}

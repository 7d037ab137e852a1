/*
 * Checks single app rules in isolation, without going through a browser screen. It covers how
 * typed text becomes an address or a search, how history and bookmarks are stored, the message
 * dialog's middle button, and how the download list moves a finished row and its checkbox. It also
 * covers the download dialog's file name and size, and the download notification's states. Some
 * tests build their rows and screens through DownloadTest helpers and read the results from
 * adapters, shadows and dialogs.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Button;

import com.solletia.kuaiwan.kwbrowser.adapter.DLListAdapter;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.fragment.GameDownloadFragment;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;
import com.solletia.kuaiwan.kwbrowser.util.DownloadNotification;
import com.solletia.kuaiwan.kwbrowser.util.StringUtil;
import com.solletia.kuaiwan.kwbrowser.view.SystemMsgDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void checkUrlKeepsSchemesAddsHttpToAddressesAndSearchesText() {
		assertEquals("https://m.example.org/x", StringUtil.checkUrl("https://m.example.org/x"));
		// Surrounding spaces are trimmed and any scheme is kept as given.
		assertEquals("ftp://files.example.org/", StringUtil.checkUrl(" ftp://files.example.org/ "));
		assertEquals("http://m.example.org/a?b=1", StringUtil.checkUrl("m.example.org/a?b=1"));
		// A host with a port counts as an address, but "3.14" has no letters in a host and becomes
		// a search.
		assertEquals("http://m.example.org:8080", StringUtil.checkUrl("m.example.org:8080"));
		assertEquals(Config.URL_BAIDU_SEARCH + "3.14", StringUtil.checkUrl("3.14"));
		// Search text is form-encoded: a space becomes + and & becomes %26, so the query cannot
		// split into extra parameters.
		assertEquals(Config.URL_BAIDU_SEARCH + "a+b%26c", StringUtil.checkUrl("a b&c"));
		// Non-ASCII text is sent as percent-encoded UTF-8 bytes.
		assertEquals(Config.URL_BAIDU_SEARCH + "%E6%B8%B8%E6%88%8F", StringUtil.checkUrl("游戏"));
	}

	@Test
	public void historyKeepsOneNewestRowPerUrlAndBookmarksAreCheckedByUrl() {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		db.insertHistory("甲", "http://m.example.org/a");
		db.insertHistory(null, "http://m.example.org/b");
		// A second visit to the same URL replaces the older row, so two URLs give two rows with
		// the newest first and the new title kept.
		db.insertHistory("甲again", "http://m.example.org/a");
		List<WebPageUrlBean> history = db.getHistoryList();
		assertEquals(2, history.size());
		assertEquals("甲again", history.get(0).getTitle());
		// A null title is stored as a fixed placeholder title.
		assertEquals("无标题", history.get(1).getTitle());
		// The filter matches any part of the URL.
		assertEquals(1, db.getHistoryList("example.org/b").size());

		WebPageUrlBean page = history.get(1);
		assertTrue(db.addBookMark(page));
		// Adding the same page twice still reports true but stores one row: the 4 preset bookmarks
		// plus 1 make 5.
		assertTrue(db.addBookMark(page));
		assertEquals(4 + 1, db.getBookMarkList(null).size());
		assertTrue(db.checkBookMark("http://m.example.org/b", null));
		assertFalse(db.checkBookMark("http://m.example.org/a", null));
		// History rows carry whether their URL is bookmarked, and a new bookmark does not join the
		// 4 home links.
		assertTrue(db.getHistoryList().get(1).isBookMark());
		assertEquals(4, db.getHome1Lnk().size());

		// A list removes just its own rows, and null clears all history.
		assertTrue(db.cleanHistory(new ArrayList<WebPageUrlBean>(Arrays.asList(page))));
		assertEquals(1, db.getHistoryList().size());
		db.cleanHistory(null);
		assertEquals(0, db.getHistoryList().size());
	}

	@Test
	public void messageDialogShowsAMiddleButtonThatAnswersWithItsOwnCode() {
		int[] which = { 0 };
		SystemMsgDialog dialog = new SystemMsgDialog(RuntimeEnvironment.getApplication());
		// The listener gets the dialog and the code of the pressed button; the array lets the
		// lambda store it.
		dialog.setMiddleButton("稍后", (shown, button) -> which[0] = button);
		dialog.show();
		Button middle = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.middle_button);
		assertEquals("稍后", middle.getText().toString());
		middle.performClick();
		assertEquals(SystemMsgDialog.BUTTON_MIDDEN, which[0]);
	}

	@Test
	public void finishedDownloadMovesToTheDownloadedHeadKeepingEveryTick() {
		String[] urls = { "http://m.example.org/0.apk", "http://m.example.org/1.apk", "http://m.example.org/2.apk" };
		for (String url : urls) {
			// Three unfinished rows (status 1) and one finished row (status 3) put 3 children in
			// group 0 and 1 in group 1.
			DownloadTest.row(url, "apk", 1);
		}
		DownloadTest.row("http://m.example.org/done.apk", "apk", 3);
		GameDownloadFragment games = DownloadTest.list(0);
		DLListAdapter adapter = games.adapter;
		adapter.editMode(true);
		// Checked: group 0 children 0 and 2, and group 1 child 0.
		adapter.setItemChecked(0, 0);
		adapter.setItemChecked(0, 2);
		adapter.setItemChecked(1, 0);

		DLBean progress = new DLBean();
		progress.setUrl(urls[1]);
		games.mDownloadHandler.dispatchMessage(Message.obtain(null, GameDownloadFragment.DOWNLOAD_PROGRESS, progress));
		// A progress message only updates the row; nothing moves between groups.
		assertEquals(3, adapter.getChildrenCount(0));

		DLBean complete = new DLBean();
		complete.setUrl(urls[1]);
		complete.setStatus(3);
		games.mDownloadHandler.dispatchMessage(Message.obtain(null, GameDownloadFragment.DOWNLOAD_COMPLETE, complete));
		// On completion the row leaves group 0 and becomes the head of group 1. The checks move
		// with the rows: group 0 goes from {1,0,1} to {1,1}, and group 1 gains an unchecked 0 in
		// front of its checked 1. The total stays 3.
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(urls[1], ((DLBean) adapter.getChild(1, 0)).getUrl());
		assertArrayEquals(new int[] { 1, 1 }, adapter.checkDlStatus);
		assertEquals(0, adapter.checkDledStatus[0]);
		assertEquals(1, adapter.checkDledStatus[1]);
		assertEquals(3, adapter.getCheckCount());

		DLBean unknown = new DLBean();
		unknown.setUrl("http://m.example.org/other.apk");
		// A completion for a URL not in the list changes nothing.
		games.mDownloadHandler.dispatchMessage(Message.obtain(null, GameDownloadFragment.DOWNLOAD_COMPLETE, unknown));
		assertEquals(2, adapter.getChildrenCount(0));
	}

	@Test
	public void downloadDialogNamesTheFileByItsLastSegmentAndSizesInMegabytes() {
		DownloadDialogActivity byUrl = DownloadTest.dialog(new Intent()
				.putExtra("url", "http://m.example.org/dir/game.zip").putExtra("size", 5767168L));
		assertEquals("game.zip", DownloadTest.text(byUrl, R.id.tv_dlg_dl_filename));
		assertEquals("5.5M", DownloadTest.text(byUrl, R.id.tv_dlg_dl_filesize));

		DownloadDialogActivity byGame = DownloadTest.dialog(new Intent().putExtra("game_id", "1099"));
		// Given only a game id, the name arrives from the portal later, so the test waits until
		// the field is filled. The save path is the app download folder plus that name.
		Host.idleUntil(() -> DownloadTest.text(byGame, R.id.tv_dlg_dl_filename).length() > 0);
		assertEquals("越界.apk", DownloadTest.text(byGame, R.id.tv_dlg_dl_filename));
		assertEquals(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD + "越界.apk",
				DownloadTest.text(byGame, R.id.et_dlg_dl_filepath));
	}

	@Test
	public void downloadNotificationWaitsShowsPercentAndCompletes() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Progress 0 gives a waiting text with an indeterminate bar, and the flags are exactly
		// FLAG_NO_CLEAR, so the notice cannot be swiped away.
		DownloadNotification.notify(context, "farm.apk", 0, 1);
		Notification waiting = shadowOf(manager).getNotification(1);
		assertEquals("请稍候", shadowOf(waiting).getContentText());
		assertTrue(shadowOf(waiting).isIndeterminate());
		assertEquals(Notification.FLAG_NO_CLEAR, waiting.flags);

		DownloadNotification.notify(context, "farm.apk", 42, 1);
		assertEquals("42%", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
		// The text and the bar both show the percent.
		assertEquals(42, shadowOf(shadowOf(manager).getNotification(1)).getProgress());

		DownloadNotification.notify(context, "farm.apk", 100, 1);
		Notification done = shadowOf(manager).getNotification(1);
		assertEquals("下载完成", shadowOf(done).getContentText());
		// At 100 the text changes and only FLAG_AUTO_CANCEL is set; cancel with the same id 1
		// removes it.
		assertEquals(Notification.FLAG_AUTO_CANCEL, done.flags);
		DownloadNotification.cancel(context, 1);
		assertEquals(0, shadowOf(manager).size());
	}
}

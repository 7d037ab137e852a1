/*
 * Robolectric tests of the bookmark and history screen. Each test drives the screen through its
 * views and checks the outcome with DBUtil and BookMarkCheck. Opening a row sends a broadcast and
 * finishes the screen. The manage button toggles edit mode, where a click ticks a row. Deleting
 * bookmarks needs a confirming dialog, while deleting history does not. Back in edit mode only
 * leaves edit mode.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.util.BookMarkCheck;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

	/**
	 * Rows load after setup, so this waits for an adapter before callers touch child views.
	 */
	private static ListView list(BookMarkHisttoryActivity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		Host.idleUntil(() -> list.getAdapter() != null);
		Host.runFor(100);
		return list;
	}

	private static String manage(BookMarkHisttoryActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_bmh_manage)).getText().toString();
	}

	@Test
	public void tapOpensBookmarkInNewWindowAndCloses() {
		BookMarkHisttoryActivity screen = Robolectric.setupActivity(BookMarkHisttoryActivity.class);
		ListView bookmarks = list(screen, R.id.lv_bookmark);
		// Four bookmarks are present before the test adds any. Row 2 is the one whose URL is
		// checked below.
		assertEquals(4, bookmarks.getAdapter().getCount());
		bookmarks.performItemClick(bookmarks.getChildAt(2), 2, 0);
		// The page is opened by broadcast rather than by starting an activity, so the last
		// broadcast carries the URL and the new-window flag.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent open = sent.get(sent.size() - 1);
		assertEquals("http://m.baidu.example/", open.getStringExtra("url_key"));
		assertTrue(open.getBooleanExtra("open_in_new_window", false));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tickedBookmarksGoAfterConfirmAndOneCanBeShownOnHome() throws Exception {
		BookMarkCheck.AddBookMark("http://m.example.org/", "例子", RuntimeEnvironment.getApplication());
		BookMarkHisttoryActivity screen = Robolectric.setupActivity(BookMarkHisttoryActivity.class);
		ListView bookmarks = list(screen, R.id.lv_bookmark);
		// getView builds row 4, the fifth bookmark, fresh. Its add icon puts it on the home page,
		// giving five home links.
		bookmarks.getAdapter().getView(4, null, bookmarks).findViewById(R.id.iv_historylist_item_add)
				.performClick();
		assertEquals(5, new DBUtil(screen).getHome1Lnk().size());

		// The first manage click enters edit mode and changes the label to 删除 (delete). Item
		// clicks then tick rows instead of opening them.
		screen.findViewById(R.id.fl_bmh_manage).performClick();
		assertEquals("删除", manage(screen));
		bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
		bookmarks.performItemClick(bookmarks.getChildAt(1), 1, 0);
		// The second manage click asks for confirmation before rows 0 and 1 are deleted.
		screen.findViewById(R.id.fl_bmh_manage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		// the list keeps its rows until the main thread takes the reloaded ones
		Host.awaitWorker(() -> new DBUtil(screen).getBookMarkList(null).size() == 3,
				() -> assertEquals(5, bookmarks.getAdapter().getCount()));
		// The bookmark at this URL was one of the two ticked rows, so its row is gone.
		assertFalse(BookMarkCheck.CheckBookMark("http://m.qidian.example/", screen));
		// After the reload reaches the main thread, the list shows the three bookmarks that
		// remain.
		assertEquals(3, bookmarks.getAdapter().getCount());
	}

	@Test
	public void historyStarTogglesBookmarkTickedRowsGoAndBackLeavesEditMode() throws Exception {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		// History lists the newest visit first, so b is row 0 and a is row 1.
		db.insertHistory("甲", "http://m.example.org/a");
		db.insertHistory("乙", "http://m.example.org/b");
		BookMarkHisttoryActivity screen = Robolectric.setupActivity(BookMarkHisttoryActivity.class);
		screen.findViewById(R.id.fl_bmh_history).performClick();
		ListView history = list(screen, R.id.lv_history);
		assertEquals(2, history.getAdapter().getCount());
		// The add icon on a history row bookmarks that row's page.
		history.getChildAt(0).findViewById(R.id.iv_historylist_item_add).performClick();
		assertTrue(BookMarkCheck.CheckBookMark("http://m.example.org/b", screen));

		screen.findViewById(R.id.fl_bmh_manage).performClick();
		history.performItemClick(history.getChildAt(1), 1, 0);
		// Back during editing restores the 管理 (manage) label and leaves the screen open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("管理", manage(screen));
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.fl_bmh_manage).performClick();
		history.performItemClick(history.getChildAt(1), 1, 0);
		// For history, the second manage click deletes the ticked row with no confirm dialog. Row
		// 1, page a, is removed and b remains.
		screen.findViewById(R.id.fl_bmh_manage).performClick();
		// The database changes first on a worker thread, and meanwhile the adapter still holds
		// both rows.
		Host.awaitWorker(() -> new DBUtil(screen).getHistoryList().size() == 1,
				() -> assertEquals(2, history.getAdapter().getCount()));
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("http://m.example.org/b", new DBUtil(screen).getHistoryList().get(0).getUrl());
	}
}

/*
 * Drives the three home pages of MainActivity through its view pager and checks what each shows
 * and what taps and long presses change. Each test gets a started browser from Host, picks a page
 * with page(), then clicks grid tiles, delete badges or section headers and runs the main looper
 * so animations and posted work finish. Results are read back from the address bar, the window
 * list, the tile views and the app's databases (DBUtil, dl.db). The second home page loads from
 * the portal and saves a home2.data file, so its tests wait on that file or on the loading
 * spinner.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.adapter.HomeNaviAdapter;
import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.bean.GameBean;
import com.solletia.kuaiwan.kwbrowser.bean.WebPageUrlBean;
import com.solletia.kuaiwan.kwbrowser.fragment.HomeFragment3;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Switches without a smooth scroll, then runs the looper 100 ms so the pager attaches the
	 * page's fragment and lays it out before its view is read. The view comes from the adapter's
	 * getItem fragment, so it is null if that fragment has no view yet.
	 */
	static View page(MainActivity main, int position) {
		main.vp_navi.setCurrentItem(position, false);
		Host.runFor(100);
		return ((HomeNaviAdapter) main.vp_navi.getAdapter()).getItem(position).getView();
	}

	/**
	 * Keeps just the URLs, so a test can check with contains whether a link is there without
	 * matching titles.
	 */
	static List<String> urls(List<WebPageUrlBean> beans) {
		List<String> urls = new ArrayList<String>();
		for (WebPageUrlBean bean : beans) {
			urls.add(bean.getUrl());
		}
		return urls;
	}

	@Test
	public void home1ShowsLinksOpensOneAndTakesABookmarkOffHome() {
		MainActivity main = Host.browser();
		GridView grid = (GridView) page(main, 0).findViewById(R.id.gv_mygame);
		// Nine tiles in all; the last one, index 8, is the tile that opens the bookmark screen, as
		// the next test shows.
		assertEquals(4 + 4 + 1, grid.getAdapter().getCount());
		// The shadow records which drawable resource the icon was built from, so tile 6 is checked
		// by resource id rather than by pixels.
		View baidu = grid.getChildAt(6);
		assertEquals(R.drawable.ic_home_lnk7, shadowOf(((android.widget.ImageView) baidu
				.findViewById(R.id.iv_gameicon)).getDrawable()).getCreatedFromResId());

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Host.runFor(100);
		assertEquals("http://m.games.example/android/flash.html", main.tv_url.getText().toString());
		// Opening one link from home leaves exactly one window tag.
		assertEquals(1, main.windowTags.size());

		main.showHome(true);
		// A long press on any tile puts the grid into edit mode, which shows delete badges.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(5), 5, 0);
		Host.runFor(100);
		// Tile 3 stays without a badge in edit mode, so only some tiles can be taken off.
		assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.iv_gameicon_del).getVisibility());
		// a second badge tapped while the first tile still fades takes off its own link
		grid.getChildAt(5).findViewById(R.id.iv_gameicon_del).performClick();
		grid.getChildAt(6).findViewById(R.id.iv_gameicon_del).performClick();
		// One second covers both tiles' fade-out before the database is read. Removing two of the
		// four home links leaves 2, while the bookmark list still has its 4 rows, so taking a link
		// off home does not delete its bookmark.
		Host.runFor(1000);
		List<String> home = urls(new DBUtil(main).getHome1Lnk());
		assertEquals(2, home.size());
		assertFalse(home.contains("http://m.baozoumanhua.example/"));
		assertFalse(home.contains("http://m.baidu.example/"));
		assertEquals(4, new DBUtil(main).getBookMarkList(null).size());
	}

	@Test
	public void home1AddMoreTileOpensBookmarkScreen() {
		MainActivity main = Host.browser();
		GridView grid = (GridView) page(main, 0).findViewById(R.id.gv_mygame);
		grid.performItemClick(grid.getChildAt(8), 8, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(BookMarkHisttoryActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void home2ShowsPortalRecommendationsAndAFlashOneFetchesTheEmulator() {
		MainActivity main = Host.browser();
		View page = page(main, 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.sv_home2).getVisibility());
		GridView recommend = (GridView) page.findViewById(R.id.gv_home2game);
		assertEquals(3, recommend.getAdapter().getCount());
		assertEquals(3, ((GridView) page.findViewById(R.id.gv_home2_subcontent3)).getAdapter().getCount());
		// The recommendations are cached in home2.data once loaded, and Host.browser already
		// waited for this file.
		assertTrue(main.getFileStreamPath("home2.data").exists());

		recommend.performItemClick(recommend.getChildAt(0), 0, 0);
		Host.runFor(100);
		assertEquals("http://m.gameportal.example/android/game/1001.html", main.tv_url.getText().toString());
		// A flash recommendation makes the app fetch the emulator; this blocks until dl.db has a
		// finished row (status 3) for that URL.
		Host.downloaded("http://downloads.example/android-ion/");

		View section = page.findViewById(R.id.gv_home2_subcontent2);
		// The section header toggles its grid: the first tap hides it, the second shows it again.
		page.findViewById(R.id.ll_home2_subtitle2).performClick();
		assertEquals(View.GONE, section.getVisibility());
		page.findViewById(R.id.ll_home2_subtitle2).performClick();
		assertEquals(View.VISIBLE, section.getVisibility());
	}

	@Test
	public void home2WithNothingSavedStopsLoadingAndSaysSoWhenThePortalFails() {
		// the portal has no recommendations page for this version
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).versionCode = 99;
		// The version code is raised before the activity is built, so the request at start already
		// carries 99.
		Host.runFor(10);
		// Built directly rather than through Host.browser, which would wait for home2.data and
		// time out here.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = page(main, 1);
		// With no saved data the spinner is the only sign that loading ended; the toast and the
		// missing home2.data show the failure was reported and nothing was cached.
		Host.idleUntil(() -> page.findViewById(R.id.pb_home2_loading).getVisibility() == View.GONE);
		Host.runFor(100);
		assertEquals("网络连接失败，请稍后再试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(main.getFileStreamPath("home2.data").exists());
	}

	@Test
	public void home3ShowsMyGamesThenDownloadsAndTheHintWhenEmpty() {
		MainActivity main = Host.browser();
		// The same fragment instance the pager shows, so getMyGame below refreshes the visible
		// grid.
		HomeFragment3 fragment = (HomeFragment3) ((HomeNaviAdapter) main.vp_navi.getAdapter()).getItem(2);
		page(main, 1);
		View page = page(main, 2);
		// With no games and no downloads the hint panel is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.fl_home3_tips).getVisibility());

		for (String id : new String[] { "1001", "1002" }) {
			GameBean game = new GameBean();
			game.setGameId(id);
			game.setGameName("星际飞车");
			game.setType("flash");
			new DBUtil(main).addGame(game);
		}
		DLBean download = new DLBean();
		download.setUrl("http://m.gameportal.example/files/farm.apk");
		download.setName("快乐农场");
		download.setPackageName("com.example.farm");
		download.setFiletype("apk");
		download.setStatus(2);
		download.setCountSize(200);
		download.setCurrentSize(50);
		FinalDb.create(main, "dl.db").save(download);
		// Two games and one unfinished download (status 2, 50 of 200) are written straight to the
		// databases, so the list is reloaded by hand.
		fragment.getMyGame();
		Host.runFor(100);
		GridView grid = (GridView) page.findViewById(R.id.gv_mygame);
		ListAdapter adapter = grid.getAdapter();
		// 2 saved games plus 1 download make 3 tiles, and the hint is hidden once anything is
		// listed.
		assertEquals(3, adapter.getCount());
		assertEquals(View.GONE, page.findViewById(R.id.fl_home3_tips).getVisibility());
		// The download tile, index 2, shows a progress bar.
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.pb_gameicon).getVisibility());

		page.findViewById(R.id.btn_home3_findgame).performClick();
		Host.runFor(100);
		assertEquals("http://m.gamestore.example/android/", main.tv_url.getText().toString());

		main.showHome(false);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Host.runFor(100);
		// The second badge is clicked before the first tile's animation ends; after a second both
		// games are gone from the database.
		grid.getChildAt(0).findViewById(R.id.iv_gameicon_del).performClick();
		grid.getChildAt(1).findViewById(R.id.iv_gameicon_del).performClick();
		Host.runFor(1000);
		assertEquals(0, new DBUtil(main).getMyGame().size());
	}
}

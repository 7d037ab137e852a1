/*
 * Robolectric tests of the download path. They cover the dialog that fetches a game's details, the
 * DownloadService obtained from KuaiWanApplication, and the download list. In that list, page 0
 * holds games and page 1 other downloads, group 0 of each holds unfinished rows and group 1
 * finished ones, and there is an edit mode with a removal dialog. Rows are seeded straight into
 * dl.db through FinalDb. The portal's request log shows which files and statistics reports were
 * fetched.
 */
package com.solletia.kuaiwan.kwbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.fragment.GameDownloadFragment;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.util.DBUtil;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * The apk that game 1003's details point to. Its hashCode is also the id of the progress
	 * notification.
	 */
	static final String FARM = "http://m.gameportal.example/files/farm.apk";

	static DownloadDialogActivity dialog(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadDialogActivity.class)
				.putExtras(extras);
		return Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static FinalDb db() {
		return FinalDb.create(RuntimeEnvironment.getApplication(), "dl.db");
	}

	/**
	 * Saves a row whose name is the URL's last path segment, for example farm.apk. The row has a
	 * 262144-byte total, 1000 bytes done and a path in the app download folder.
	 */
	static DLBean row(String url, String type, int status) {
		DLBean bean = new DLBean();
		bean.setUrl(url);
		bean.setName(url.substring(url.lastIndexOf('/') + 1));
		bean.setFiletype(type);
		bean.setPackageName("com.example.farm");
		bean.setFilepath(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD + bean.getName());
		bean.setStatus(status);
		bean.setCountSize(262144);
		bean.setCurrentSize(1000);
		db().save(bean);
		return bean;
	}

	/** Opens the download list once the service is bound and hands back its page's fragment. */
	static GameDownloadFragment list(int page) {
		Host.runFor(10);
		DownloadListActivity screen = Robolectric.setupActivity(DownloadListActivity.class);
		Host.runFor(300);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_download);
		pager.setCurrentItem(page);
		Host.runFor(300);
		return (GameDownloadFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
	}

	static ExpandableListView view(GameDownloadFragment fragment) {
		return (ExpandableListView) fragment.getView().findViewById(R.id.listView_download);
	}

	/**
	 * Counts logged requests that end with the given path. The IOException from Host.portal() is
	 * rethrown unchecked so the helper can run inside idleUntil lambdas.
	 */
	static long requests(String path) {
		try {
			return Host.portal().requests.stream().filter(request -> request.endsWith(path)).count();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void gameDownloadFetchesDetailsAndArrivesWholeWithRowNotificationAndMyGame() {
		DownloadDialogActivity screen = dialog(new Intent().putExtra("game_id", "1003").putExtra("recommend_id", "7"));
		// The details for game 1003 fill in the name 快乐农场.apk, a size of 0.25M for 262144 bytes,
		// and the app download folder plus the name as the path.
		Host.idleUntil(() -> text(screen, R.id.tv_dlg_dl_filename).equals("快乐农场.apk"));
		assertEquals("0.25M", text(screen, R.id.tv_dlg_dl_filesize));
		assertEquals(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD + "快乐农场.apk", text(screen, R.id.et_dlg_dl_filepath));

		// OK finishes the dialog at once and posts a notification with the id FARM.hashCode().
		screen.findViewById(R.id.btn_dlg_dl_ok).performClick();
		assertTrue(screen.isFinishing());
		NotificationManager notifications = (NotificationManager) screen
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(FARM.hashCode()));
		// Once the whole file arrives, game 1003 is in my games with the apk's package name, and
		// an install intent with the apk MIME type is started.
		Host.downloaded(FARM);
		assertEquals(262144, new File(Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD + "快乐农场.apk").length());
		assertEquals("com.example.farm", new DBUtil(screen).getMyGameById("1003").getPackageName());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());

		// a finished download can be fetched again
		long fetched = requests("/files/farm.apk");
		DownloadDialogActivity again = dialog(new Intent().putExtra("game_id", "1003"));
		Host.idleUntil(() -> text(again, R.id.tv_dlg_dl_filename).length() > 0);
		again.findViewById(R.id.btn_dlg_dl_ok).performClick();
		Host.idleUntil(() -> requests("/files/farm.apk") == fetched + 1);
		Host.downloaded(FARM);
	}

	@Test
	public void failedDownloadIsMarkedFailedAndCanBeStartedAgain() {
		// A row with status 1 whose file the portal does not serve, so the download fails.
		DLBean missing = row("http://m.gameportal.example/files/missing.apk", "apk", 1);
		Host.runFor(10);
		DownloadService service = ((KuaiWanApplication) RuntimeEnvironment.getApplication()).getDlService();
		service.startDownload(missing, null);
		// The failure sets status 4. Starting the same bean again makes a second request, so a
		// failed row is fetched again rather than skipped.
		Host.idleUntil(() -> db().findAllByWhere(DLBean.class, " status = 4").size() == 1);
		service.startDownload(missing, null);
		Host.idleUntil(() -> requests("/files/missing.apk") == 2);
	}

	@Test
	public void statisticsReportGameDownloadToTheStatisticsServer() throws IOException {
		DownloadDialogActivity screen = dialog(new Intent().putExtra("game_id", "1003").putExtra("recommend_id", "推荐 7"));
		Host.idleUntil(() -> text(screen, R.id.tv_dlg_dl_filename).length() > 0);
		screen.findViewById(R.id.btn_dlg_dl_ok).performClick();
		// The report carries event, type, game_id and recommend_id as query parameters in that
		// order. The space in the recommend id is encoded as %20, and type=apk comes from the
		// fetched details.
		String report = "GET http://stats.gamesite.example/doc/?event=game_download&type=apk&game_id=1003"
				+ "&recommend_id=%E6%8E%A8%E8%8D%90%207";
		java.util.List<String> requests = Host.portal().requests;
		Host.idleUntil(() -> requests.contains(report));
		Host.downloaded(FARM);
	}

	@Test
	public void downloadListPausesResumesAndMovesTheFinishedGame() {
		// A running apk and a finished swf. The games page counts only the apk, which sits in
		// group 0, so its finished group is empty.
		row(FARM, "apk", 1);
		row("http://m.gameportal.example/files/1001.swf", "swf", 3);
		GameDownloadFragment games = list(0);
		ExpandableListView list = view(games);
		assertEquals(1, games.adapter.getChildrenCount(0));
		assertEquals(0, games.adapter.getChildrenCount(1));

		View row = games.adapter.getChildView(0, 0, false, null, list);
		// The control icon pauses the running row, and rebinding the same view shows 开始 (start).
		// The same icon then resumes it, and the download completes into group 1.
		row.findViewById(R.id.iv_dlitem_controll).performClick();
		row = games.adapter.getChildView(0, 0, false, row, list);
		assertEquals("开始", ((TextView) row.findViewById(R.id.tv_dlitem_status)).getText().toString());
		row.findViewById(R.id.iv_dlitem_controll).performClick();
		Host.idleUntil(() -> games.adapter.getChildrenCount(1) == 1);
		assertEquals(0, games.adapter.getChildrenCount(0));
		// The row's status in dl.db becomes 3.
		assertEquals(1, db().findAllByWhere(DLBean.class, " status = 3 and url = '" + FARM + "'").size());

		// The other-downloads tab moves to page 1, where the finished swf sits alone in the
		// finished group.
		games.getActivity().findViewById(R.id.fl_dl_otherdl).performClick();
		Host.runFor(300);
		GameDownloadFragment others = (GameDownloadFragment) ((FragmentPagerAdapter) ((ViewPager) games
				.getActivity().findViewById(R.id.vp_download)).getAdapter()).getItem(1);
		assertEquals(1, others.adapter.getChildrenCount(1));
		assertEquals(0, others.adapter.getChildrenCount(0));
	}

	@Test
	public void downloadListRecreatedOnItsSecondPageKeepsBothPagesWorking() {
		// A paused apk row. The list is recreated while page 1 is shown, and page 0 must still be
		// attached afterwards with the row in group 0.
		row(FARM, "apk", 2);
		Host.runFor(10);
		ActivityController<DownloadListActivity> screen = Robolectric.buildActivity(DownloadListActivity.class).setup();
		((ViewPager) screen.get().findViewById(R.id.vp_download)).setCurrentItem(1);
		Host.runFor(300);
		screen.recreate();
		Host.runFor(300);
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.vp_download);
		pager.setCurrentItem(0);
		Host.runFor(300);
		GameDownloadFragment games = (GameDownloadFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		assertTrue(games.isAdded());
		assertEquals(1, games.adapter.getChildrenCount(0));
	}

	@Test
	public void manageTicksRemovesWithFilesInstallsAndBackLeavesEditMode() throws IOException {
		// A finished row with an empty file on disk, plus a paused row.
		DLBean done = row(FARM, "apk", 3);
		new File(done.getFilepath()).getParentFile().mkdirs();
		new File(done.getFilepath()).createNewFile();
		row("http://m.gameportal.example/files/other.apk", "apk", 2);
		GameDownloadFragment games = list(0);
		DownloadListActivity screen = (DownloadListActivity) games.getActivity();
		ExpandableListView list = view(games);

		// Group 1, row 0 is the finished apk. Its control reads 安装 (install) and starts the
		// package installer intent.
		View finished = games.adapter.getChildView(1, 0, false, null, list);
		assertEquals("安装", ((TextView) finished.findViewById(R.id.tv_dleditem_status)).getText().toString());
		finished.findViewById(R.id.iv_dleditem_controll).performClick();
		assertEquals("application/vnd.android.package-archive",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

		// Manage switches the label to 删除 (delete) and puts the adapter in edit mode. Back only
		// leaves edit mode.
		screen.findViewById(R.id.fl_download_manage).performClick();
		assertEquals("删除", text(screen, R.id.tv_dl_manage));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("管理", text(screen, R.id.tv_dl_manage));
		assertFalse(games.adapter.isEditMode);

		screen.findViewById(R.id.fl_download_manage).performClick();
		// In edit mode a child click ticks the finished row, and the second manage click opens the
		// removal dialog.
		games.onChildClick(list, null, 1, 0, 0);
		screen.findViewById(R.id.fl_download_manage).performClick();
		View remove = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlgremove_confirm).getRootView();
		((CheckBox) remove.findViewById(R.id.cb_dlgremove_delfile)).setChecked(true);
		remove.findViewById(R.id.btn_dlgremove_confirm).performClick();
		assertFalse(new File(done.getFilepath()).exists());
		assertEquals(0, db().findAllByWhere(DLBean.class, " url = '" + FARM + "'").size());
		assertEquals(0, games.adapter.getChildrenCount(1));
		assertEquals(1, games.adapter.getChildrenCount(0));
	}
}

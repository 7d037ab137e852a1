/*
 * Shows a download confirmation dialog and, when OK is tapped, hands a DLBean describing the file
 * to the application's shared DownloadService. File details come from intent extras (url, size,
 * mimetype), or, when a game_id extra is present, from a game detail JSON request whose success
 * handler fills the same fields and then calls init. init hides the progress bar, derives the file
 * name and target path, and shows them. The OK button builds its bean from whatever those fields
 * hold at the moment of the tap.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.bean.DLBean;
import com.solletia.kuaiwan.kwbrowser.constants.Config;
import com.solletia.kuaiwan.kwbrowser.net.KWNetUtils;
import com.solletia.kuaiwan.kwbrowser.service.DownloadService;
import com.solletia.kuaiwan.kwbrowser.statistics.StatisticsUtil;
import com.solletia.kuaiwan.kwbrowser.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDialogActivity extends YouMenBaseActivity implements
		OnClickListener {
	private LinearLayout ll_info;
	private ProgressBar pb;
	private TextView tv_fileName;
	private TextView tv_filesize;
	private EditText et_filepath;
	private Button btn_cancle;
	private Button btn_ok;
	private FrameLayout fl_cancle;

	private String url;
	private String fileName;
	private String icon_imgs;
	/**
	 * Size in bytes. It defaults to 0 when the intent has no size extra, which displays as 0M.
	 */
	private long filesize;
	private String filepath;
	private String game_id;
	private String mimetype;
	private String recommend_id;
	private String package_name;
	private String package_type;
	private int version_code;
	private String version_name;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_download);
		Config.currentContext = this;
		game_id = getIntent().getStringExtra("game_id");
		url = getIntent().getStringExtra("url");
		filesize = getIntent().getLongExtra("size", 0);
		mimetype = getIntent().getStringExtra("mimetype");
		recommend_id = getIntent().getStringExtra("recommend_id");
		toastUtil = ToastUtil.getInstance(this);
		ll_info = (LinearLayout) findViewById(R.id.ll_dlg_dl_info);
		pb = (ProgressBar) findViewById(R.id.pb_dlg_dl);
		tv_fileName = (TextView) findViewById(R.id.tv_dlg_dl_filename);
		tv_filesize = (TextView) findViewById(R.id.tv_dlg_dl_filesize);
		et_filepath = (EditText) findViewById(R.id.et_dlg_dl_filepath);
		btn_cancle = (Button) findViewById(R.id.btn_dlg_dl_cancle);
		btn_ok = (Button) findViewById(R.id.btn_dlg_dl_ok);
		fl_cancle = (FrameLayout) findViewById(R.id.fl_dlg_dl_cancleSpace);
		fl_cancle.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// The path starts as the download directory, and init appends the file name to it. init
		// must therefore run only once per activity, or the name would be appended twice.
		filepath = Config.SDCARD_PATH_KUAIWAN_APP_DOWNLOAD;
		File downloadFile = new File(filepath);
		if (!downloadFile.exists()) {
			downloadFile.mkdirs();
		}

		// without a game id the file info comes straight from the intent
		if (game_id == null) {
			init();
		} else {
			getGameInfo();
		}
		
	}

	private void init() {
		pb.setVisibility(View.GONE);
		ll_info.setVisibility(View.VISIBLE);
		if (this.fileName == null) {
			this.fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		fileName = lastPathSegment(fileName);
		filepath += fileName;
		et_filepath.setText(filepath);
		tv_fileName.setText(fileName);
		// Converts bytes to megabytes shown with up to two decimals. For example, 1572864 bytes
		// gives 1.5 and shows as 1.5M, while 3145728 bytes shows as 3M.
		double size = (double) filesize / (double) 1024 / (double) 1024;
		DecimalFormat df = new DecimalFormat("#.##");
		tv_filesize.setText(df.format(size) + "M");
	}

	/**
	 * Returns the text after the last slash. With no slash, lastIndexOf gives -1, so the substring
	 * starts at 0 and the whole string is returned.
	 */
	private static String lastPathSegment(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	private void getGameInfo() {
		FinalHttp finalHttp = new FinalHttp();
		String requestUrl = "http://m.gameportal.example/android/game/detail/"
				+ game_id
				+ ".html";
		finalHttp.get(requestUrl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					// Fields are read with opt methods, so missing keys give empty strings or zero
					// rather than errors. Only a missing data object or an unparsable body throws;
					// in that case init is never called and the progress bar keeps showing.
					JSONObject object = new JSONObject(t.toString());
					object = object.getJSONObject("data");
					url = object.optString("http_url");
					fileName = object.optString("name");
					version_code = object.optInt("version_code");
					version_name = object.optString("version_name");
					if (object.has("icon_imgs")) {
						icon_imgs = object.optString("icon_imgs");
					} else if (object.has("icon_img")) {
						icon_imgs = object.optString("icon_img");
					}
					filesize = object.optLong("size");
					package_type = object.optString("package_type");
					package_name = object.optString("package_name");
					// The file name is the game name plus the package type; for example, name Foo
					// and type apk become Foo.apk.
					fileName += ("." + package_type);
					init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_dl_ok:
			// The download starts only when no Wi-Fi setting tip is shown. If the tip appears, the
			// method returns and the dialog stays open.
			if (!KWNetUtils.showWifiSettingTipDialog(this)) {
				KuaiWanApplication app = (KuaiWanApplication) getApplication();
				DownloadService service = app.getDlService();
				DLBean bean = new DLBean();
				bean.setFiletype(package_type);
				bean.setGameId(game_id);
				bean.setName(fileName);
				bean.setFilepath(filepath);
				bean.setUrl(url);
				bean.setCurrentSize(0);
				bean.setCountSize(filesize);
				bean.setStatus(1);
				bean.setVersionCode(version_code);
				bean.setVersionName(version_name);
				bean.setIcon(icon_imgs);
				bean.setPackageName(package_name);
				service.startDownload(bean, null);

				// Download statistics are reported only when game_id is non-empty.
				if (game_id != null && !game_id.equals("")) {
					StatisticsUtil.GameDownLoad(package_type, game_id,
							recommend_id, this);
				}
			} else {
				return;
			}
		// After a download has been started, execution falls through to this case, so OK also
		// closes the dialog.
		case R.id.btn_dlg_dl_cancle:
			finish();
			break;
		case R.id.fl_dlg_dl_cancleSpace:
			finish();
			break;
		default:
			break;
		}
	}

}

/*
 * Settings screen with a wifi-only download switch and a cache-clean button. The switch is written
 * to preferences on every change, under "only_wifi_download". Cleaning hides the button, shows a
 * spinner and runs the removal on the UI thread. A delayed message then restores the button and
 * shows a toast.
 */
package com.solletia.kuaiwan.kwbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.store.KuaiWanPrefs;
import com.solletia.kuaiwan.kwbrowser.util.FileUtils;

public class SettingActivity extends YouMenBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private CheckBox cb_onlyWifi;
    private Button btn_cleanCache;
    private ProgressBar pb_clean;
    private FrameLayout fl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_setting);
	createView();
    }

    private void createView() {
	cb_onlyWifi = (CheckBox) findViewById(R.id.cb_setting_justwifi);
	btn_cleanCache = (Button) findViewById(R.id.btn_setting_cleanCache);
	pb_clean = (ProgressBar) findViewById(R.id.pb_setting_cleanCache);
	fl_back = (FrameLayout) findViewById(R.id.fl_setting_back);
	cb_onlyWifi.setOnCheckedChangeListener(this);
	fl_back.setOnClickListener(this);
	btn_cleanCache.setOnClickListener(this);
	// The listener is attached before the stored value is applied. If the stored value is true,
	// this call therefore fires onCheckedChanged, which writes the same value back.
	cb_onlyWifi.setChecked(KuaiWanPrefs.getInstance(this).getBooleanValueForSetting("only_wifi_download"));
    }
    
    /**
     * Only message 0 is handled; it ends the cleaning state begun in cleanCache.
     */
    Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		btn_cleanCache.setVisibility(View.VISIBLE);
		pb_clean.setVisibility(View.GONE);
		Toast.makeText(SettingActivity.this, getString(R.string.cachecleaned), Toast.LENGTH_SHORT).show();
		break;
	    }
	};
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	KuaiWanPrefs.getInstance(this).putBooleanValueForSetting("only_wifi_download",isChecked);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_setting_cleanCache:
	    cleanCache();
	    break;
	case R.id.fl_setting_back:
	    finish();
	    break;
	}
    }
    
    private void cleanCache(){
	btn_cleanCache.setVisibility(View.GONE);
	pb_clean.setVisibility(View.VISIBLE);
	// The removal runs synchronously, so the spinner shown above cannot appear until it returns.
	FileUtils.removeAllCacheFiles(null);
	// The 3000 ms delay does not depend on how long cleaning took; the button comes back three
	// seconds after removeAllCacheFiles returns.
	handler.sendEmptyMessageDelayed(0, 3000);
    }
}

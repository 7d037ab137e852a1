package com.solletia.kuaiwan.kwbrowser;

import android.app.Activity;

/** 界面基类 */
public class YouMenBaseActivity extends Activity {
}

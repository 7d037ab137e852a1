package com.solletia.kuaiwan.kwbrowser;

import android.support.v4.app.FragmentActivity;

/** 含Fragment界面的基类 */
public class YouMenBaseFragmentActivity extends FragmentActivity {
}

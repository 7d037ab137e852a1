/*
 * Shows short toasts near the bottom of the screen through one reused Toast. It can show white
 * text on a background, text with an icon, or a download icon alone. getInstance swaps in the
 * caller's context on every call, so views are inflated with whichever context was supplied last.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solletia.kuaiwan.kwbrowser.R;

/**
 * 说明： Toast弹出工具类
 */
public class ToastUtil {
	private static ToastUtil mToastUtil;
	private Context mContext;
	private Toast toast = null;

	private ToastUtil() {
		
	}

	public static ToastUtil getInstance(Context context) {
		if (mToastUtil == null) {
			mToastUtil = new ToastUtil();
		}
		// The context is replaced on every call, not only on creation, but the Toast itself is
		// created once, from the context current at the first show.
		mToastUtil.mContext = context;
		return mToastUtil;
	}

	/**
	 * 说明：弹出文本提示
	 */
	public void show(int rid) {
		show(mContext.getString(rid), -1);
	}

	/**
	 * 说明：弹出图文提示
	 */
	private void show(String content, int ico) {
		if (toast == null) {
			toast = new Toast(mContext);
		}
		// Cancelling first dismisses a toast still on screen before it is set up and shown again.
		toast.cancel();
		toast.setDuration(Toast.LENGTH_SHORT);
		// -1 marks a text-only toast; any other value is used as the icon's drawable resource.
		if (ico != -1) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.toast_pop, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_toast_text);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_toast_icon);
			iv.setImageResource(ico);
			tv.setText(content);
			toast.setView(v);
		} else {
			TextView v = new TextView(mContext);
			v.setText(content);
			v.setTextColor(Color.WHITE);
			v.setBackgroundResource(R.drawable.bg_toast);
			toast.setView(v);
		}
		int yOffset = (int) mContext.getResources().getDimension(R.dimen.personal_toast_yoffset);
		toast.setGravity(Gravity.BOTTOM, 0, yOffset);
		// new Handler() binds to the calling thread's Looper, so these methods must run on a
		// thread that has one, such as the main thread. The toast appears 20 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				toast.show();
			}
		}, 20);
	}

	/**
	 * 说明：弹出图文提示
	 */
	public void show(int rid, int ico) {
		show(mContext.getString(rid), ico);
	}

	/**
	 * 
	 * 功能说明：下载提示
	 * 
	 */
	public void showDoalodToast() {
		if (toast == null) {
			toast = new Toast(mContext);
		}
		toast.cancel();
		toast.setDuration(Toast.LENGTH_SHORT);
		ImageView v = new ImageView(mContext);
		v.setImageResource(R.drawable.ic_toast_download);
		int yOffset = (int) mContext.getResources().getDimension(R.dimen.personal_toast_yoffset);
		toast.setView(v);
		// Unlike show, this toast sits at the bottom-right corner.
		toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, yOffset);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				toast.show();
			}
		}, 20);
	}
}

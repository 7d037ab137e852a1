/*
 * Wraps an Android Dialog built from the dlg_system_msg layout, showing a title, content text and
 * up to three buttons. Each constructor stores its size ratios and then calls initDialog, which
 * inflates the view, sizes the window and wires each button to forward clicks to its listener.
 * Callers set texts and listeners through the setters before calling show. show copies them into
 * the views and hides the positive or negative button when it has no listener.
 */
package com.solletia.kuaiwan.kwbrowser.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solletia.kuaiwan.kwbrowser.R;

/**
 * 
 * 简单加下系统message dialog
 */

public class SystemMsgDialog {

	private TextView titleView;
	private TextView contentTextView;

	/**
	 * These values are passed as which to OnDialogButtonClickListener.onClick to tell the listener
	 * which button was pressed.
	 */
	public static final int BUTTON_POSITIVE = 1;

	public static final int BUTTON_NEGATIVE = 2;
	public static final int BUTTON_MIDDEN = 3;

	private Dialog mDialog;
	private OnDialogButtonClickListener mPositiveButtonListener;
	private OnDialogButtonClickListener mNegativeButtonListener;
	private OnDialogButtonClickListener mMiddleButtonListener;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private CharSequence mMiddleButtonText;

	/**
	 * Set by the first show call; nothing in this class clears it.
	 */
	private boolean mShowing = false;
	private Button positiveButton;
	private Button negativeButton;
	private Button middleButton;
	private CharSequence content;
	private CharSequence title;
	private boolean showMiddleButton = false;
	private Context mContext;
	/**
	 * Fractions of the screen size; a value of 0 picks the defaults in initDialog.
	 */
	private float ratioWidth;
	private float ratioHeight;

	/**
	 * Uses the default ratios, since the float fields start at 0.
	 */
	public SystemMsgDialog(Context context) {
		mContext = context;
		initDialog();
	}

	public SystemMsgDialog(Context context, float ratioWidth, float ratioHeight) {
		mContext = context;
		this.ratioWidth = ratioWidth;
		this.ratioHeight = ratioHeight;
		initDialog();
	}

	public SystemMsgDialog(Context context, float ratioWidth, float ratioHeight,
	        boolean showMiddleButton) {
		mContext = context;
		this.ratioWidth = ratioWidth;
		this.ratioHeight = ratioHeight;
		this.showMiddleButton = showMiddleButton;
		initDialog();
	}

	/**
	 * Must run after the ratio fields are set, because it reads them to size the window.
	 */
	private void initDialog() {
		final View contentView = LayoutInflater.from(mContext).inflate(
		        R.layout.dlg_system_msg, null);
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(contentView);
		Window mWindow = mDialog.getWindow();
		// A fully transparent window background, so only the layout's own drawing shows.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWindow.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		int heightPixels = outMetrics.heightPixels;
		// A zero ratio falls back to 0.9 of the screen for the width and 0.4 for the height.
		if (ratioWidth == 0) {
			ratioWidth = (float) (0.9);
		}
		if (ratioHeight == 0) {
			ratioHeight = (float) (0.4);
		}
		// Width is a fraction of the display, so 1080 px times 0.9 gives 972. Height always wraps
		// the content.
		lp.width = (int) (screenWidth * ratioWidth);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
		positiveButton = (Button) contentView
		        .findViewById(R.id.positive_button);
		negativeButton = (Button) contentView
		        .findViewById(R.id.negative_button);
		middleButton = (Button) contentView.findViewById(R.id.middle_button);
		titleView = (TextView) contentView.findViewById(R.id.title);
		contentTextView = (TextView) contentView.findViewById(R.id.content);
		// Forwards the click with the Dialog and the button constant. The dialog is not dismissed
		// here, so a listener has to dismiss it itself.
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPositiveButtonListener != null) {
					mPositiveButtonListener.onClick(mDialog, BUTTON_POSITIVE);
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNegativeButtonListener != null) {
					mNegativeButtonListener.onClick(mDialog, BUTTON_NEGATIVE);
				}
			}
		});
		middleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMiddleButtonListener != null) {
					mMiddleButtonListener.onClick(mDialog, BUTTON_MIDDEN);
				}
			}
		});
	}

	public void setCancelAble(boolean bool) {
		mDialog.setCancelable(bool);
	}

	/**
	 * Only stores the text and listener; they reach the button when show runs. Once show has run,
	 * later setter calls do not change the views.
	 */
	public void setPositiveButton(CharSequence text,
	        OnDialogButtonClickListener listener) {
		mPositiveButtonListener = listener;
		mPositiveButtonText = text;
	}

	public void setMiddleButton(CharSequence text,
	        OnDialogButtonClickListener listener) {
		mMiddleButtonListener = listener;
		mMiddleButtonText = text;
	}

	public void setNegativeButton(CharSequence text,
	        OnDialogButtonClickListener listener) {
		mNegativeButtonListener = listener;
		mNegativeButtonText = text;
	}

	public void setContent(CharSequence content) {
		this.content = content;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	/**
	 * Runs its body only once per instance. A button without a listener is set to GONE, except the
	 * middle one, which is made visible only when it has a listener and otherwise keeps the
	 * layout's visibility.
	 */
	public void show() {
		if (!mShowing) {
			mShowing = true;
			titleView.setText(title);
			contentTextView.setText(content);
			if (mPositiveButtonListener != null) {
				positiveButton.setText(mPositiveButtonText);
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			if (mNegativeButtonListener != null) {
				negativeButton.setText(mNegativeButtonText);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			if (mMiddleButtonListener != null) {
				middleButton.setText(mMiddleButtonText);
				middleButton.setVisibility(View.VISIBLE);
			}
			mDialog.show();
		}
	}

	/**
	 * Receives the Dialog and one of BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_MIDDEN.
	 */
	public interface OnDialogButtonClickListener {
		public abstract void onClick(Dialog dialog, int which);
	}
}

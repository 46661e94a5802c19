/*
 * Builds a centered, non-cancelable dialog with a title, a message, one or two buttons and a
 * hidden progress area for download updates. The constructor inflates the layout, wires the left
 * button to dismiss and fixes the window look; setters then fill text and buttons. getAlertDialog
 * chains these steps and picks one or two buttons from its arguments, and showProgress swaps the
 * message for the progress row, whose views are public so the caller can update them.
 */
package com.tz.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tz.sdk.utils.ResourceUtil;

/**
 * 实现alertDialog
 *
 */
public class DownDialog extends Dialog {

	private Context mContext;
	private android.view.WindowManager.LayoutParams lp;
	private TextView dialog_title;
	private TextView dialog_message;
	private Button leftButton, rightButton;

	private LayoutInflater inflater;
	private View layout;
	public ProgressBar mProgress;
	public TextView mProgressText;
	public LinearLayout lv_update_progress;

	public DownDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "tz_style_Dialog"));
		this.mContext = context;
		this.inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = this.inflater.inflate(
				ResourceUtil.getLayoutId(mContext, "tz_dialog_down"), null);
		this.dialog_title = (TextView) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_tv_title"));
		this.dialog_message = (TextView) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_tv_message"));
		this.leftButton = (Button) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_btn_left"));
		this.rightButton = (Button) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_btn_right"));

		lv_update_progress = (LinearLayout) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_ll_update_progress"));
		mProgress = (ProgressBar) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_pb"));
		mProgressText = (TextView) this.layout.findViewById(ResourceUtil
				.getId(mContext, "tz_pb_text"));

		// Default left action is to dismiss; setTwoButton keeps it when given a null left
		// listener.
		this.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownDialog.this.dismiss();
			}
		});
		setContentView(this.layout);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// Dims what is behind the dialog to half strength while the dialog itself stays fully
		// opaque.
		lp.dimAmount = 0.5f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
		setCancelable(false);
	}

	public void setDialogTitle(String title) {
		this.dialog_title.setText(title);
	}

	public void setDialogMessage(String message) {
		this.dialog_message.setText(message);
	}

	public void showProgress() {
		// INVISIBLE keeps the message's space, so the dialog does not resize when the progress row
		// appears.
		this.dialog_message.setVisibility(View.INVISIBLE);
		this.lv_update_progress.setVisibility(View.VISIBLE);
	}

	public void setOneButton(String buttonTitle,
			android.view.View.OnClickListener onClickListener) {
		// One-button mode shows only the right button; a null listener leaves that button with its
		// earlier listener, which is none on a new dialog.
		this.leftButton.setVisibility(View.GONE);
		if (onClickListener != null) {
			this.rightButton.setOnClickListener(onClickListener);
		}
		this.rightButton.setText(buttonTitle);
	}

	public void setTwoButton(String leftButtonTitle, String rightButtonTitle,
			android.view.View.OnClickListener leftOnClickListener,
			android.view.View.OnClickListener rightOnClickListener) {
		this.leftButton.setVisibility(View.VISIBLE);
		if (leftOnClickListener != null) {
			this.leftButton.setOnClickListener(leftOnClickListener);
		}
		if (rightOnClickListener != null) {
			this.rightButton.setOnClickListener(rightOnClickListener);
		}
		this.leftButton.setText(leftButtonTitle);
		this.rightButton.setText(rightButtonTitle);
	}

	public static final DownDialog getAlertDialog(Context context,
			String title, String message, String btn1Text, String btn2Text,
			android.view.View.OnClickListener onclickListener1,
			android.view.View.OnClickListener onclickListener2) {
		DownDialog dialog = new DownDialog(context);
		dialog.setDialogTitle(title);
		dialog.setDialogMessage(message);

		// Two buttons need both a non-empty second label and a second listener; for example
		// btn2Text "" or onclickListener2 null gives one button showing btn1Text with
		// onclickListener1.
		if (!TextUtils.isEmpty(btn2Text) && onclickListener2 != null) {
			dialog.setTwoButton(btn1Text, btn2Text, onclickListener1,
					onclickListener2);
		} else {
			dialog.setOneButton(btn1Text, onclickListener1);
		}
		return dialog;
	}

}

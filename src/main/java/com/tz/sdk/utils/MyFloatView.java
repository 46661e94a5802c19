/*
 * Shows a draggable floating icon in a window owned by a WindowManager and opens a popup menu of
 * SDK screens when it is tapped. A touch-down records where the finger grabbed the icon, moves
 * drag the window, and release either toggles the menu (a tap) or snaps the icon to the nearer
 * screen edge and saves that position. A ScheduleRun timer posts HIDE to mHandler after 2 s, which
 * swaps in a half-hidden edge image; every touch cancels the timer and restores the full image.
 * One shared instance holds the params and wm given on first creation, and the caller must have
 * added it to wm before touches or the timer call updateViewLayout.
 */
package com.tz.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tz.sdk.AppConfig;
import com.tz.sdk.listener.LogoutListener;
import com.tz.sdk.view.BoutiqueActivity;
import com.tz.sdk.view.DialogActivity;
import com.tz.sdk.view.GiftActivity;
import com.tz.sdk.view.NoticeActivity;
import com.tz.sdk.view.UserCenterActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MyFloatView extends ImageView {
	public LayoutParams params;
	public WindowManager wm;
	private View left_view;
	public  PopupWindow popupWindow;
	/**
	 * Finger offset inside the icon at ACTION_DOWN; subtracting it from raw coordinates gives the
	 * window's top-left corner.
	 */
	private float mTouchX, mTouchY;
	/**
	 * Raw position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private float mStartX, mStartY;
	private float x;
	private float y;
	private float left;
	/**
	 * A new Rect has top 0, so raw Y is used unchanged unless a caller assigns this public field.
	 */
	public int TOOL_BAR_HIGH = new Rect().top;
	private Context context;
	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static MyFloatView instance;
	private SharedPreferences sp;
	/**
	 * Must be assigned before the logout entry is tapped, since its click handler calls it
	 * directly.
	 */
	public static LogoutListener listener;
	private Bitmap bitmap;
	/**
	 * Current 2 s hide countdown; a cancelled Timer cannot be rescheduled, so each restart builds
	 * a new ScheduleRun.
	 */
	private ScheduleRun scheduleRun;
	public final int VISIABLE = 1;
	public final int HIDE = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread building the view, so the HIDE
	 * sent from the Timer thread changes the image on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// VISIABLE: full icon; HIDE: dock the icon against the nearer screen edge
			if (msg.what == VISIABLE) {
				setImageResource(ResourceUtil.getDrawableId(context,"tz_img_float"));

			} else if (msg.what == HIDE) {
				// Dock only while the menu is closed, so an open menu keeps the full icon.
				if (popupWindow == null || !popupWindow.isShowing()) {
					if (params.x < (wm.getDefaultDisplay().getWidth()) / 2)

						setImageResource(ResourceUtil.getDrawableId(context,"tz_img_float_left_h"));

					else {
						// Example: display width 1080 and params.x 900 is not below 540, so x
						// becomes 1080 and the window is pushed to the right edge.
						params.x = wm.getDefaultDisplay().getWidth();
						wm.updateViewLayout(MyFloatView.this, params);
						setImageResource(ResourceUtil.getDrawableId(context,"tz_img_float_right_h"));
					}
				}
			}

		}
	};

	@SuppressWarnings("deprecation")
	private MyFloatView(Context context, LayoutParams params,
			WindowManager windowManager) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		setImageResource(ResourceUtil.getDrawableId(context,"tz_img_float"));
		setLayoutParams(new LayoutParams(0,
				LayoutParams.WRAP_CONTENT));
		this.wm = windowManager;
		this.params = params;
		this.context = context;
		sp = context.getSharedPreferences("sdk_location", Context.MODE_PRIVATE);
		// The hide countdown starts as soon as the view is built.
		scheduleRun = new ScheduleRun();
		initPopupWindow();
	}

	public static MyFloatView getInstance(Context context, LayoutParams params,
			WindowManager windowManager) {
		if (instance == null)
			instance = new MyFloatView(context, params, windowManager);
		return instance;
	}

	/**
	 * Closes the menu, hides the icon while keeping its layout, and starts the screen;
	 * FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
	 */
	private void jumpActicity(Class c) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		setVisibility(View.INVISIBLE);
		Intent intent = new Intent(context, c);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void initPopupWindow() {
		left_view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"tz_layout_float"), null);
		popupWindow = new PopupWindow(left_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		Log.i("initPopupWindow = "+AppConfig.display);
		// When AppConfig.display is set, the boutique entry is removed from the menu.
		if(AppConfig.display){
			left_view.findViewById(ResourceUtil.getId(context,"tz_ll_boutique")).setVisibility(View.GONE);
		}
		left_view.findViewById(ResourceUtil.getId(context,"tz_ll_boutique")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpActicity(BoutiqueActivity.class);

					}
				});
		left_view.findViewById(ResourceUtil.getId(context,"tz_ll_gift")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpActicity(GiftActivity.class);
					}
				});
		left_view.findViewById(ResourceUtil.getId(context,"tz_ll_account")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppConfig.getUser() != null) {
							jumpActicity(UserCenterActivity.class);
						} else {
							Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		left_view.findViewById(ResourceUtil.getId(context,"tz_ll_notice")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpActicity(NoticeActivity.class);
					}
				});
		left_view.findViewById(ResourceUtil.getId(context,"tz_ll_logout")).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The user is cleared before listeners are told, so they already see no
						// user.
						AppConfig.setUser(null);
						listener.onLogoutSucess();
					}
				});
		left_view.findViewById(ResourceUtil.getId(context,"tz_ll_hide")).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						jumpActicity(DialogActivity.class);
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch cancels the pending hide and brings back the full image.
		if (scheduleRun != null)
			scheduleRun.stop();
		mHandler.sendEmptyMessage(VISIABLE);
		x = event.getRawX();
		y = event.getRawY() - TOOL_BAR_HIGH;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (popupWindow != null && !popupWindow.isShowing()) {
				updatePosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			// a tap toggles the menu, a drag snaps the icon to the nearer edge
			if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
				showPopupWindow();
			} else {
				if (popupWindow != null && !popupWindow.isShowing()) {
					// Example: x 800, mTouchX 20 gives 780; with width 1080, 780 > 540, so the
					// icon snaps to x 1080.
					int left = (int) (x - mTouchX);
					int w = wm.getDefaultDisplay().getWidth();
					if (left > w / 2) {
						left = w;
					} else {
						left = 0;
					}
					params.x = left;
					params.y = (int) (y - mTouchY);
					wm.updateViewLayout(this, params);
					// The hide countdown restarts only after a drag; after a tap showPopupWindow
					// decides.
					scheduleRun = new ScheduleRun();
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("x", left);
					edit.putInt("y", (int) (y - mTouchY));
					edit.commit();
				}
			}

			// Offsets reset so a stray move before the next down uses the raw finger position.
			mTouchY = mTouchX = 0;
			break;
		}
		return false;
	}

	/**
	 * Closing the menu restarts the hide countdown; opening it stops the countdown so the icon
	 * stays full while the menu is shown.
	 */
	private void showPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			scheduleRun = new ScheduleRun();
		} else {
			scheduleRun.stop();
			land();
		}
	}

	/**
	 * Picks the menu side with the same half-screen test as the snap, and offsets the menu by the
	 * icon bitmap's width so it sits beside the icon.
	 */
	private void land() {
		int left = (int) (x - mTouchX);
		int w = wm.getDefaultDisplay().getWidth();
		// Decoded once and cached until setBitmapRecycle.
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(getResources(),ResourceUtil.getDrawableId(context,"tz_img_float"));
		}
		if (left <= w / 2) {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context,"tz_img_float_left"));
			popupWindow = new PopupWindow(left_view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.LEFT,
					bitmap.getWidth(), 0);
		} else {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context,"tz_img_float_right"));
			popupWindow = new PopupWindow(left_view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.RIGHT,
					bitmap.getWidth(), 0);
		}
	}

	/**
	 * Keeps the grab offset so the icon follows the finger without jumping.
	 */
	private void updatePosition() {
		params.x = (int) (x - mTouchX);
		params.y = (int) (y - mTouchY);
		wm.updateViewLayout(this, params);
	}

	public void startTimer() {
		scheduleRun = new ScheduleRun();
	}

	/**
	 * Each instance owns one Timer running one task 2000 ms after construction; stop cancels that
	 * Timer and the pending task.
	 */
	private class ScheduleRun {
		Timer timer = new Timer();

		public ScheduleRun() {
			timer.schedule(new ScheduleRunTask(), 2000);
		}

		public void stop() {
			timer.cancel();
		}

		class ScheduleRunTask extends TimerTask {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(HIDE);
			}
		}
	}

	/**
	 * Releases the bitmap cached by land, if one was decoded.
	 */
	public void setBitmapRecycle() {
		if(bitmap != null)
			bitmap.recycle();
	}

}

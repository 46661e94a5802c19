// Stand-in for xUtils 2's PauseOnScrollListener (com.lidroid.xutils, served by no registry): pauses
// image loading while a list scrolls or flings (as asked), resumes it when the list rests, and passes
// every scroll event on to the list's own listener.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {
	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll, pauseOnFling;
	private final AbsListView.OnScrollListener customListener;

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.customListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING ? pauseOnFling : scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
			bitmapUtils.pause();
		else
			bitmapUtils.resume();
		if (customListener != null)
			customListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (customListener != null)
			customListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}

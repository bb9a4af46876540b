package com.jallevan.runningtrack2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The track: a ScrollView that hands every scroll change to its listener and, once asked with
 * startScrollerTask, tells when the coasting scroll has come to rest.
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	// The scroll position is compared at this interval; it has stopped when two checks agree.
	private static final int CHECK_INTERVAL = 100;

	private OnScrollChangedListener onScrollChangedListener;
	private OnScrollStoppedListener onScrollStoppedListener;
	private int lastScrollY;

	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// Equal positions 100 ms apart count as rest, so a scroll that has not begun within
			// the first interval is reported as stopped too.
			if (getScrollY() == lastScrollY) {
				if (onScrollStoppedListener != null) {
					onScrollStoppedListener.onScrollStopped();
				}
			} else {
				lastScrollY = getScrollY();
				// The watch reposts only while moving; once rest is told, nothing more runs until
				// startScrollerTask is called again.
				postDelayed(scrollerTask, CHECK_INTERVAL);
			}
		}
	};

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
		onScrollStoppedListener = listener;
	}

	/** Watches the scroll from now on; a watch already running starts over, so one stop is told once. */
	public void startScrollerTask() {
		removeCallbacks(scrollerTask);
		lastScrollY = getScrollY();
		postDelayed(scrollerTask, CHECK_INTERVAL);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every change is passed on, including those from scrollTo, not only finger scrolls.
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}

package com.alrelor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Lays its children out side by side, each one screen (this group's size) wide, and shows one
 * screen at a time; the callback is told the new screen index.
 */
public class MyViewGroup extends ViewGroup {
	private int currentScreen = 0;
	private ScrollToScreenCallback scrollToScreenCallback;

	public interface ScrollToScreenCallback {
		void doAction(int whichScreen);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollToScreenCallback(ScrollToScreenCallback callback) {
		scrollToScreenCallback = callback;
	}

	/** Shows the screen, clamped to the children, and tells the callback when it changes. */
	public void setCurrentScreenIndex(int index) {
		// Example with 3 children: -1 gives 0 and 5 gives 2. With no children the index is 0.
		index = Math.max(0, Math.min(index, getChildCount() - 1));
		if (index != currentScreen) {
			currentScreen = index;
			if (scrollToScreenCallback != null) {
				scrollToScreenCallback.doAction(currentScreen);
			}
		}
		// This scrolls even when the index is unchanged, so a call after a resize realigns the
		// screen.
		scrollTo(currentScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured at exactly this group's size, whatever its own layout params
		// say.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i sits at i * w; for example, w 1280 places child 2 from 2560 to 3840.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// the width may have changed (or been 0 when the screen was set)
		scrollTo(currentScreen * w, 0);
	}
}

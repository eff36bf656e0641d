/*
 * Draws a row of count dots, rebuilt from scratch on each call, and serves as a MyViewGroup
 * callback so the highlighted dot follows the screen being shown. setCount must be called before
 * the first generatePageControl; a count of 0 leaves the row empty.
 */
package com.alrelor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrelor.android.iptv.R;

/**
 * One dot per screen of a MyViewGroup; the current screen's dot is drawn with
 * page_indicator_focused.
 */
public class PageControlView extends LinearLayout implements MyViewGroup.ScrollToScreenCallback {
	private int count;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void generatePageControl(int current) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			// A current outside 0..count-1 leaves every dot unfocused.
			dot.setImageResource(i == current ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			addView(dot, params);
		}
	}

	@Override
	public void doAction(int whichScreen) {
		generatePageControl(whichScreen);
	}
}

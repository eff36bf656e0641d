package com.alrelor.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One-line message that scrolls from right to left, over and over, once startScroll() is called.
 * Scrolling stops when the view is detached from its window.
 */
public class HorizontalMessageView extends TextView {
	private static final int SCROLL = 1;
	private static final int STEP = 2;// pixels per tick
	private static final int DELAY = 30;// ms per tick
	private boolean scrolling = false;
	/**
	 * x is the horizontal scroll offset: -width puts the text just right of the view, and growing
	 * x moves it left.
	 */
	private int x = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCROLL:
				if (!scrolling) {
					break;
				}
				x += STEP;
				// once the whole text has left on the left, start again from the right edge
				if (x > getPaint().measureText(getText().toString())) {
					x = -getWidth();
				}
				scrollTo(x, 0);
				sendEmptyMessageDelayed(SCROLL, DELAY);
				break;
			}
		}
	};

	public HorizontalMessageView(Context context, String text) {
		super(context);
		setText(text);
		setSingleLine(true);
		setHorizontallyScrolling(true);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(Color.WHITE);
		setBackgroundColor(0x99000000);
	}

	public void startScroll() {
		scrolling = true;
		// getWidth() is 0 before layout, so an earlier call starts the text at the left edge.
		x = -getWidth();
		// Removing the pending tick first keeps a repeated call from running two tick chains at
		// double speed.
		handler.removeMessages(SCROLL);
		handler.sendEmptyMessage(SCROLL);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scrolling = false;
		handler.removeMessages(SCROLL);
	}
}

/*
 * Holds one view and adds or removes it as an overlay window across the bottom of the screen,
 * using the single LayoutParams built in the constructor. The shown flag keeps addView and
 * removeView paired, so repeated show or remove calls do nothing. setFocusable updates the live
 * window only while it is shown; otherwise the flags apply at the next show.
 */
package com.alrelor.android.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A view floating over every screen, along the bottom edge, added through the WindowManager.
 */
public class MyToast {
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View view;
	private boolean shown = false;

	public MyToast(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		// API 26 and later reject TYPE_PHONE for app overlays, so TYPE_APPLICATION_OVERLAY is used
		// there.
		if (Build.VERSION.SDK_INT >= 26) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.TRANSLUCENT;
		// With these flags keys go to the window below, and touches outside the view pass through.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/** Sets the view the next show() adds; a view that is showing is removed first. */
	public void setView(View view) {
		remove();
		this.view = view;
	}

	public void show() {
		if (!shown && view != null) {
			windowManager.addView(view, params);
			shown = true;
		}
	}

	public void remove() {
		if (shown) {
			windowManager.removeView(view);
			shown = false;
		}
	}

	public void setFocusable(boolean focusable) {
		if (focusable) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if (shown) {
			windowManager.updateViewLayout(view, params);
		}
	}
}

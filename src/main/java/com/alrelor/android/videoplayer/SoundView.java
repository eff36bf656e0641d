package com.alrelor.android.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A small vertical volume bar: one bar per level of the music stream, lit up to the current
 * level. A touch picks the level at its height, DPAD up / down step it by one.
 */
public class SoundView extends View {

	/**
	 * Called with the new level, 0 to maxVolume, only when it changes. The listener has to set the
	 * stream volume itself.
	 */
	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	private OnVolumeChangedListener mListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int maxVolume;
	private int index;

	public SoundView(Context context) {
		super(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The level is read once here; volume changes made elsewhere don't show on this view.
		index = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.argb(160, 0, 0, 0));
		if (maxVolume <= 0) {
			return;
		}
		// Example: h 150 and maxVolume 15 give step 10. Bar 0 then spans y 142 to 149, leaving a 2
		// px gap above and 1 px below.
		float step = (float) h / maxVolume;
		for (int i = 0; i < maxVolume; i++) {
			// bar i (from the bottom) is lit when the level is above it
			paint.setColor(i < index ? Color.rgb(0x33, 0xcc, 0x66) : Color.rgb(0x55, 0x55, 0x55));
			float bottom = h - i * step;
			canvas.drawRect(4, bottom - step + 2, w - 4, bottom - 1, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int h = getHeight();
			if (h > 0) {
				// This is the share of height from the bottom, rounded. With maxVolume 15, a touch
				// at y 40 of h 150 gives round(15 * 110 / 150) = 11. A touch outside the view is
				// clamped by setIndex.
				setIndex(Math.round(maxVolume * (h - event.getY()) / h));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			setIndex(index + 1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			setIndex(index - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clamps the level to 0..maxVolume. Redraws and notifies the listener only on a real change.
	 */
	private void setIndex(int level) {
		if (level < 0) {
			level = 0;
		} else if (level > maxVolume) {
			level = maxVolume;
		}
		if (level == index) {
			return;
		}
		index = level;
		invalidate();
		if (mListener != null) {
			mListener.setYourVolume(level);
		}
	}
}

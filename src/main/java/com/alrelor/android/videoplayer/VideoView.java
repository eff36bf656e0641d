package com.alrelor.android.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The system VideoView with the P2P engine's control requests, a size setter and the hand-off to
 * MX Player.
 */
public class VideoView extends android.widget.VideoView {

	private static final String TAG = "VideoView";
	// local control endpoint of the P2P engine (ForceTV)
	private static final String CMD_URL = "http://127.0.0.1:9916/cmd.xml";
	/**
	 * Milliseconds, used for both the connect and the read of a control request.
	 */
	private static final int TIMEOUT = 3000;
	private static final String MX_PRO = "com.mxtech.videoplayer.pro";
	private static final String MX_AD = "com.mxtech.videoplayer.ad";

	private int videoWidth = 0;
	private int videoHeight = 0;
	private MediaPlayer.OnPreparedListener onPreparedListener;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// keeps the prepared video's size, then hands on to the listener the activity set
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/**
	 * Sends cmd (switch_chan, stop_chan) for the channel to the P2P engine; true when it answers
	 * 200 with "ok".
	 */
	public boolean sendHttpRequest(String channelId, String serverInfo, String cmd) {
		HttpURLConnection conn = null;
		try {
			// The arguments go into the query unencoded, so they must already be URL-safe.
			conn = (HttpURLConnection) new URL(CMD_URL + "?cmd=" + cmd + "&id=" + channelId + "&server=" + serverInfo).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Blocks up to TIMEOUT to connect and per read; call it off the main thread.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			// A substring test in any case, so for example "<result>OK</result>" counts.
			return sb.toString().toLowerCase().contains("ok");
		} catch (Exception e) {
			Log.d(TAG, "cmd " + cmd + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void setVideoUrl(String url) {
		setVideoPath(url);
	}

	/**
	 * Needs layout params, so the view must already be in a parent.
	 */
	public void setVideoScale(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		requestLayout();
	}

	/**
	 * Both sizes stay 0 until the first onPrepared.
	 */
	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/** Plays the address in MX Player with hardware decoding. */
	public void setVideoMXHW(String url) {
		startMX(url, (byte) 1);
	}

	/** Plays the address in MX Player with software decoding. */
	public void setVideoMXSW(String url) {
		startMX(url, (byte) 2);
	}

	private void startMX(String url, byte decodeMode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// With neither package installed, any video app may take the intent. With none at all,
		// startActivity throws ActivityNotFoundException.
		intent.setDataAndType(Uri.parse(url), "video/*");
		if (isInstalled(MX_PRO)) {
			intent.setPackage(MX_PRO);
		} else if (isInstalled(MX_AD)) {
			intent.setPackage(MX_AD);
		}
		intent.putExtra("decode_mode", decodeMode);
		// From a non-activity context this needs FLAG_ACTIVITY_NEW_TASK.
		getContext().startActivity(intent);
	}

	private boolean isInstalled(String packageName) {
		try {
			getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

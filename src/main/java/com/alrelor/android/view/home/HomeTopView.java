/*
 * Keeps the top bar's three status pairs and its clock current. At construction it reads the
 * network from ConnectivityManager, marks usb as unmounted, draws the time and registers two
 * receivers on the given context. After that, net and media broadcasts repaint the icons, and the
 * clock re-arms itself each minute through a Handler message. Receivers registered without a
 * Handler run on the main thread, and so do the clock messages when the view is built there.
 */
package com.alrelor.android.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelor.android.data.IptvConstant;
import com.alrelor.android.iptv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Top bar: wifi, wired and usb state and the clock. The net state comes from the
 * IptvConstant.UPDATENET broadcast (int extra "net": 1 wifi, 2 wired, 0 none), the usb state from
 * the system's media broadcasts. closeReceiver() must be called when the owning activity is
 * destroyed.
 */
public class HomeTopView extends LinearLayout {
	private static final int UPDATETIME = 1;
	private static final int ON = Color.WHITE;
	private static final int OFF = Color.GRAY;

	private Context context;
	private ImageView wifiimg, lanimg, usbimg;
	private TextView wifitxt, lantxt, usbtxt, timetxt;
	private BroadcastReceiver netReceiver;
	private BroadcastReceiver usbReceiver;
	/**
	 * HH:mm is 24-hour, so the clock shows 14:05 and not 2:05 PM.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Bound to the looper of the thread that builds the view; it only carries the minute tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATETIME:
				showTime();
				break;
			}
		}
	};

	public HomeTopView(Context context) {
		super(context);
		init(context);
	}

	public HomeTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.home_top, this);
		wifiimg = (ImageView) findViewById(R.id.wifiimg);
		lanimg = (ImageView) findViewById(R.id.lanimg);
		usbimg = (ImageView) findViewById(R.id.usbimg);
		wifitxt = (TextView) findViewById(R.id.wifitxt);
		lantxt = (TextView) findViewById(R.id.lantxt);
		usbtxt = (TextView) findViewById(R.id.usbtxt);
		timetxt = (TextView) findViewById(R.id.timetxt);

		// Only later media broadcasts change usb, so a card mounted before the view existed shows
		// as off until the next media event.
		setUsb(false);
		// Unlike usb, the network is read directly, so the bar is right before the first UPDATENET
		// broadcast arrives.
		setNet(currentNet());
		showTime();

		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra counts as 0, which shows both wifi and wired as
				// disconnected.
				setNet(intent.getIntExtra("net", 0));
			}
		};
		context.registerReceiver(netReceiver, new IntentFilter(IptvConstant.UPDATENET));

		usbReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a mount lights the icon; unmounted, removed and eject all turn it off.
				setUsb(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()));
			}
		};
		IntentFilter usbFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		usbFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		usbFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		usbFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, and a filter with actions alone would not match
		// intents that have data, so without this scheme none would arrive.
		usbFilter.addDataScheme("file");
		context.registerReceiver(usbReceiver, usbFilter);
	}

	// same mapping as ConnectionChangeReceiver: 1 wifi, 2 mobile or ethernet, 0 otherwise
	private int currentNet() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is still connecting, counts as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_ETHERNET:
			return 2;
		}
		return 0;
	}

	private void setNet(int net) {
		// Each value lights at most one pair: 1 lights wifi, 2 lights wired, and any other value,
		// such as 3, shows both as disconnected.
		wifiimg.setImageResource(net == 1 ? R.drawable.wifi_f : R.drawable.wifi);
		wifitxt.setText(net == 1 ? R.string.connected : R.string.disconnected);
		wifitxt.setTextColor(net == 1 ? ON : OFF);
		lanimg.setImageResource(net == 2 ? R.drawable.lan_f : R.drawable.lan);
		lantxt.setText(net == 2 ? R.string.connected : R.string.disconnected);
		lantxt.setTextColor(net == 2 ? ON : OFF);
	}

	private void setUsb(boolean mounted) {
		usbimg.setImageResource(mounted ? R.drawable.usb_f : R.drawable.usb);
		// When unmounted, the text is the usb label rather than the disconnected string.
		usbtxt.setText(mounted ? R.string.connected : R.string.usb);
		usbtxt.setTextColor(mounted ? ON : OFF);
	}

	// shows the time and schedules the next update at the start of the next minute
	private void showTime() {
		long now = System.currentTimeMillis();
		timetxt.setText(timeFormat.format(new Date(now)));
		// Clearing first keeps a single pending tick, since showTime runs both from init and from
		// the handler.
		handler.removeMessages(UPDATETIME);
		// Waits until the next whole minute: at 12:00:45.300, now % 60000 is 45300, so the tick
		// comes 14700 ms later, just as the minute turns.
		handler.sendEmptyMessageDelayed(UPDATETIME, 60000 - now % 60000);
	}

	/** Unregisters the net and usb receivers and stops the clock; safe to call more than once. */
	public void closeReceiver() {
		handler.removeMessages(UPDATETIME);
		// netReceiver acts as the flag for both receivers, since they are registered and
		// unregistered together; a second call skips unregisterReceiver, which throws
		// IllegalArgumentException for a receiver that is not registered.
		if (netReceiver != null) {
			context.unregisterReceiver(netReceiver);
			context.unregisterReceiver(usbReceiver);
			netReceiver = null;
		}
	}
}

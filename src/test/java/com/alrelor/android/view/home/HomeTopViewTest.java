/*
 * Checks the home screen's top bar, which updates from broadcasts. A net broadcast with the int
 * extra "net" switches the wifi and wired icons and texts, and media mount and eject broadcasts
 * switch the USB icon and text. Helpers send a broadcast and idle the main looper so the receiver
 * runs before the view is read. closeReceiver stops these updates, and calling it a second time
 * doesn't throw.
 */
package com.alrelor.android.view.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrelor.android.data.IptvConstant;
import com.alrelor.android.iptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTopViewTest {

	/**
	 * As the assertions show, net 1 marks wifi connected, 2 marks wired connected and 0 marks
	 * neither.
	 */
	private void sendNet(Activity activity, int net) {
		activity.sendBroadcast(new Intent(IptvConstant.UPDATENET).putExtra("net", net));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sendMedia(Activity activity, String action) {
		// The broadcast carries a file URI for a mount point as its data.
		activity.sendBroadcast(new Intent(action, Uri.parse("file:///mnt/usb_storage")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int image(HomeTopView view, int id) {
		// Resource id that the image's drawable was created from.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(HomeTopView view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNetFromBroadcastUntilClosed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomeTopView view = new HomeTopView(activity);
		String on = activity.getString(R.string.connected);
		String off = activity.getString(R.string.disconnected);

		// Robolectric's default active network is a connected mobile one: shown as wired
		assertEquals(R.drawable.lan_f, image(view, R.id.lanimg));

		// Net 1 highlights wifi (wifi_f) and turns wired to its plain icon and the disconnected
		// text.
		sendNet(activity, 1);
		assertEquals(R.drawable.wifi_f, image(view, R.id.wifiimg));
		assertEquals(on, text(view, R.id.wifitxt));
		assertEquals(R.drawable.lan, image(view, R.id.lanimg));
		assertEquals(off, text(view, R.id.lantxt));

		sendNet(activity, 2);
		assertEquals(R.drawable.wifi, image(view, R.id.wifiimg));
		assertEquals(R.drawable.lan_f, image(view, R.id.lanimg));
		assertEquals(on, text(view, R.id.lantxt));

		// Net 0 marks both disconnected and leaves the USB icon unchanged.
		sendNet(activity, 0);
		assertEquals(off, text(view, R.id.wifitxt));
		assertEquals(off, text(view, R.id.lantxt));
		assertEquals(R.drawable.usb, image(view, R.id.usbimg));
		// Only the clock text's length is checked, so the test doesn't depend on the current time.
		assertEquals(5, text(view, R.id.timetxt).length());

		view.closeReceiver();
		// After closeReceiver, a broadcast has no effect and the wifi text stays disconnected.
		sendNet(activity, 1);
		assertEquals(off, text(view, R.id.wifitxt));
		view.closeReceiver();
	}

	@Test
	public void showsUsbWhileMountedUntilClosed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HomeTopView view = new HomeTopView(activity);
		assertEquals(R.drawable.usb, image(view, R.id.usbimg));

		sendMedia(activity, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(R.drawable.usb_f, image(view, R.id.usbimg));
		assertEquals(activity.getString(R.string.connected), text(view, R.id.usbtxt));

		sendMedia(activity, Intent.ACTION_MEDIA_EJECT);
		assertEquals(R.drawable.usb, image(view, R.id.usbimg));
		// Eject restores the plain USB label, not the disconnected text.
		assertEquals(activity.getString(R.string.usb), text(view, R.id.usbtxt));

		view.closeReceiver();
		// After closeReceiver, a mount broadcast leaves the plain USB icon.
		sendMedia(activity, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(R.drawable.usb, image(view, R.id.usbimg));
	}
}

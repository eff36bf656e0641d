/*
 * Checks that a connectivity broadcast, with Wi-Fi set as the active network, makes the app send
 * IptvConstant.UPDATENET with the extra "net" set to 1, show a toast naming the network type, and
 * start XmlService. Running that service then reloads the main config from the TV server started
 * on stubs/data, which ends with VerifyTime at 5.
 */
package com.alrelor.android.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alrelor.android.data.IptvConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tvserver.TvServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	@Test
	public void networkChangeIsAnnouncedAndTheConfigReloaded() throws Exception {
		TvServer.start("stubs/data");
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.path = "tvserver.example:8080/tv";
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection because the toast asserted below must read WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		// This is a one-element array so the anonymous receiver can write into it. It stays -1 if
		// no UPDATENET broadcast arrives or the broadcast carries no "net" extra.
		final int[] net = { -1 };
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				net[0] = intent.getIntExtra("net", -1);
			}
		}, new IntentFilter(IptvConstant.UPDATENET));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it must be drained before any assert
		// reads their effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, net[0]);
		assertEquals("Active Network Type : WIFI", ShadowToast.getTextOfLatestToast());
		// The started service is only recorded, not run, so the next lines take its intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(XmlService.class.getName(), service.getComponent().getClassName());

		// The service is created and started by hand with the recorded intent. waitFor then polls
		// until the config fetched in the background holds VerifyTime 5.
		Robolectric.buildService(XmlService.class, service).create().startCommand(0, 1);
		IptvActivityTest.waitFor(() -> "5".equals(app.mainConfigMap.get("VerifyTime")));
	}
}

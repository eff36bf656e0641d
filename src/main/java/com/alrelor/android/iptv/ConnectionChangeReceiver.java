/*
 * Listens for connectivity broadcasts and reports the current network type. It shows the type in a
 * toast, restarts XmlService, and rebroadcasts IptvConstant.UPDATENET with an int extra "net": 1
 * for wifi, 2 for mobile or ethernet, and 0 for any other type or when there is no active network.
 */
package com.alrelor.android.iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.alrelor.android.data.IptvConstant;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

		Intent intentbroadcast = new Intent(IptvConstant.UPDATENET);
		if (mNetworkInfo != null) {
			Toast.makeText(context,
					"Active Network Type : " + mNetworkInfo.getTypeName(),
					Toast.LENGTH_SHORT).show();

			// The checks ignore case, so "WIFI" and "Wifi" both give 1, and an unmatched name such
			// as "bluetooth" gives 0.
			String na=mNetworkInfo.getTypeName();
			//换网络
			if (na.equalsIgnoreCase("mobile")) {
				intentbroadcast.putExtra("net", 2);
			} else if (na.equalsIgnoreCase("wifi")) {
				intentbroadcast.putExtra("net", 1);
			} else if (na.equalsIgnoreCase("WIFI")) {
				intentbroadcast.putExtra("net", 1);
			} else if (na.equalsIgnoreCase("eth")) {
				intentbroadcast.putExtra("net", 2);
			} else if (na.equalsIgnoreCase("ethernet")) {
				intentbroadcast.putExtra("net", 2);
			}else{
				intentbroadcast.putExtra("net",0);
			}
			
			//重启XmlService
			Intent intentService = new Intent(context, XmlService.class);
			// Stopping before starting makes the start call create the service again, rather than
			// only delivering another start to a running instance.
			context.stopService(intentService);
			context.startService(intentService);
			
		} else {

			// With no active network there is no toast and no service restart, and listeners get
			// net 0.
			intentbroadcast.putExtra("net",0);
		}
		// Sent in both branches, so every connectivity change produces exactly one UPDATENET
		// broadcast.
		context.sendBroadcast(intentbroadcast);
	}

}

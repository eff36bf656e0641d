package com.alrelor.android.iptv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alrelor.android.data.SaxPersonService;

import java.io.InputStream;
import java.net.URL;

/**
 * Reloads the main config from the server into app.mainConfigMap, then stops.
 */
public class XmlService extends Service {

	/**
	 * Reads http://app.path/mainconfig.xml; on failure the map keeps what it had.
	 */
	public static void loadMainConfig(IptvApplication app) {
		try {
			InputStream input = new URL("http://" + app.path + "/mainconfig.xml").openStream();
			// putAll merges, so keys missing from the new reply keep their old values.
			app.mainConfigMap.putAll(SaxPersonService.readConfigXML(input));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				loadMainConfig((IptvApplication) getApplication());
				// Stops only for this start's id, so a later start that is still running keeps the
				// service alive.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

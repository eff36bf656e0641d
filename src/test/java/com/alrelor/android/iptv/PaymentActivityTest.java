package com.alrelor.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so its web view has already
	 * been told to load by the time the shadow is asked for the last URL.
	 */
	private String loaded(String browser) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
				.putExtra("browser", browser);
		PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void loadsHelpPageUnderServerPath() {
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.path = "tvserver.example:8080/tv";
		assertEquals("http://tvserver.example:8080/tv/help.html", loaded("help"));
	}

	@Test
	public void loadsFootballAddressFromServerConfig() {
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		// The "Football" entry is a full address, and the screen loads it unchanged.
		app.mainConfigMap.put("Football", "http://tvserver.example:8080/tv/ball/index.html");
		assertEquals("http://tvserver.example:8080/tv/ball/index.html", loaded("football"));
	}
}

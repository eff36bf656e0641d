package com.alrelor.android.iptv;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the help or football page (extra "browser": "help" or "football"). The address is the
 * server config's "Help" / "Football" entry, or help.html / football.html under app.path.
 */
public class PaymentActivity extends Activity {
	private IptvApplication app;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		app = (IptvApplication) getApplication();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// open links inside this WebView, not in another browser
		webView.setWebViewClient(new WebViewClient());

		// Any other extra, including none, shows the help page.
		String page = "football".equals(getIntent().getStringExtra("browser")) ? "Football" : "Help";
		String url = app.mainConfigMap.get(page);
		// An empty config value counts as missing. The fallback lowercases the key, so Football
		// gives football.html.
		if (url == null || url.equals("")) {
			url = "http://" + app.path + "/" + page.toLowerCase() + ".html";
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}

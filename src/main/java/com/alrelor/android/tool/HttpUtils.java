/*
 * One blocking POST helper: it turns the map into URL-encoded form pairs, sends them with a fresh
 * client, and returns the whole reply body as a string.
 */
package com.alrelor.android.tool;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	/**
	 * Posts the parameters (none when null) as a form and returns the reply's text.
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}
		HttpPost post = new HttpPost(url);
		// Keys and values are form-encoded as UTF-8, so a space, for example, becomes +.
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(post);
		// UTF-8 is used only when the reply's Content-Type names no charset.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}

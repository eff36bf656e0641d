package com.alrelor.android.data;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.XmlService;
import com.alrelor.android.tool.HttpUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the main config, then asks the server whether this box is a member. A member is announced
 * with the MEMBERNAME broadcast and message 3 ("1"); a box the server doesn't know gets message 1,
 * and a refusal with the server's reason message 2.
 */
public class MemberValidateAsyncTask extends AsyncTask<String, Integer, String> {

	private Activity activity;
	private Handler handler;
	private IptvApplication app;

	public MemberValidateAsyncTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		app = (IptvApplication) activity.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... params) {
		// app.mac is set first because the member form below sends it.
		app.mac = Device.mac;
		// The config is loaded even when the member check later fails. A failed load keeps the
		// map's old entries.
		XmlService.loadMainConfig(app);
		UserInfo user = null;
		try {
			Map<String, String> form = new HashMap<String, String>();
			form.put("mac", app.mac);
			String reply = HttpUtils.post("http://" + app.path + "/member", form);
			user = SaxPersonService.readMember(new ByteArrayInputStream(reply.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = new Message();
		// Only ret "1" counts as a member. Any other ret with an empty or missing reason also ends
		// as message 1.
		if (user != null && "1".equals(user.getret())) {
			app.userinfo = user;
			Intent intent = new Intent(IptvConstant.MEMBERNAME);
			intent.putExtra("membername", user.getUsername());
			activity.sendBroadcast(intent);
			message.what = 3;
			message.obj = "1";
		} else if (user != null && user.getreason() != null && !user.getreason().equals("")) {
			message.what = 2;
			message.obj = user.getreason();
		} else {
			message.what = 1;
		}
		// Exactly one message is sent per run. The Handler delivers it on the thread it is bound
		// to.
		handler.sendMessage(message);
		return null;
	}
}

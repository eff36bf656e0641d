/*
 * Runs LiveActivity on channel lists put straight into app.columnToDoc, as the member check and
 * the column loader would have left them. The tests check paging of the channel grid, which
 * documents are skipped, and the extras handed to LivePlayerActivity when a channel is chosen. The
 * extras differ for a direct stream, a channel with a channel id and a server, and a channel
 * validated against the member data fetched from the server. start() must run before any lookup,
 * because it fills the application state and builds the activity.
 */
package com.alrelor.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.alrelor.android.data.Device;
import com.alrelor.android.data.Document;
import com.alrelor.android.data.Link;
import com.alrelor.android.data.SaxPersonService;
import com.alrelor.android.data.UserInfo;
import com.alrelor.android.videoplayer.LivePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tvserver.TvServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
	private IptvApplication app;
	private LiveActivity activity;
	private GridView grid;

	// The state the member check leaves: the server's main config and the member.
	private void start(String key, List<Document> docs) throws Exception {
		TvServer.start("stubs/data");
		app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.mainConfigMap = SaxPersonService.readConfigXML(
				new FileInputStream("stubs/data/tv/mainconfig.xml"));
		// An empty UserInfo stands for a member that has no validation data.
		app.userinfo = new UserInfo();
		// The documents are stored under the key before launch, because the activity reads them
		// from columnToDoc by the intent's "key".
		app.columnToDoc.put(key, docs);
		Intent intent = new Intent(app, LiveActivity.class);
		intent.putExtra("key", key);
		activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		grid = (GridView) activity.findViewById(R.id.live_girdView);
	}

	/**
	 * This returns "current/total" as the two page labels show it, for example "1/2".
	 */
	private String page() {
		return ((TextView) activity.findViewById(R.id.currentpage)).getText() + "/"
				+ ((TextView) activity.findViewById(R.id.totalpage)).getText();
	}

	@Test
	public void showsChannelsInPagesAndSkipsDocumentsWithoutLinks() throws Exception {
		List<Document> docs = new ArrayList<Document>();
		// Of 17 documents, the one at index 1 has no link and is dropped, leaving 16 channels. At
		// 15 per page that gives 2 pages: 15 on the first and 1 on the second.
		for (int i = 0; i < 17; i++) {
			Document doc = new Document();
			doc.setDocName("Channel " + i);
			Link link = new Link();
			link.setHttpurl("http://tvserver.example:8080/tv/media/" + i + ".m3u8");
			// the second document has no link and is left out
			doc.setLinks(i == 1 ? new ArrayList<Link>() : Arrays.asList(link));
			docs.add(doc);
		}
		start("Many", docs);
		assertEquals("1/2", page());
		assertEquals(15, grid.getCount());

		grid.requestFocus();
		// Item 14 is the last on page one. DPAD_RIGHT from it turns to page two instead of
		// staying.
		grid.setSelection(14);
		grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", page());
		assertEquals(1, grid.getCount());

		// Position 0 on page two is the sixteenth kept channel, index 15, because the kept
		// channels are Channel 0 and Channels 2 to 16. channel_max is set to the 16 kept channels.
		grid.performItemClick(null, 0, 15);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Channel 16", intent.getStringExtra("name"));
		assertEquals("15", intent.getStringExtra("position"));
		assertEquals(16, app.channel_max);
	}

	@Test
	public void choosingAChannelOpensThePlayer() throws Exception {
		// news.xml holds four channels on a single page.
		start("News", SaxPersonService.readdocXML(new FileInputStream("stubs/data/tv/docs/news.xml")));
		assertEquals("1/1", page());

		grid.performItemClick(null, 0, 0);
		Intent direct = shadowOf(activity).getNextStartedActivity();
		assertEquals(LivePlayerActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals(4, app.channel_max);
		assertEquals("News", direct.getStringExtra("key"));
		assertEquals("World News", direct.getStringExtra("name"));
		assertEquals("0", direct.getStringExtra("position"));
		assertEquals("http://tvserver.example:8080/tv/media/worldnews.m3u8", direct.getStringExtra("tmpurl"));
		// A direct channel passes its stream in tmpurl and an empty ChannelId.
		assertEquals("", direct.getStringExtra("ChannelId"));
		assertEquals("4", direct.getStringExtra("Servertype"));
		assertEquals("m3u8", direct.getStringExtra("VideoType"));
		assertEquals("", direct.getStringExtra("link"));
		assertEquals("http://tvserver.example:8080/tv/images/news.png", direct.getStringExtra("adUrl"));

		grid.performItemClick(null, 1, 1);
		Intent p2p = shadowOf(activity).getNextStartedActivity();
		assertEquals("City News", p2p.getStringExtra("name"));
		assertEquals("1", p2p.getStringExtra("position"));
		// The second channel has no stream URL. Its ChannelId and ServerInfo are passed instead,
		// with VideoType "ts".
		assertEquals("", p2p.getStringExtra("tmpurl"));
		assertEquals("citynews", p2p.getStringExtra("ChannelId"));
		assertEquals("tracker.example:9906", p2p.getStringExtra("ServerInfo"));
		assertEquals("ts", p2p.getStringExtra("VideoType"));
	}

	@Test
	public void validatedChannelPlaysTheReplysChannelAndLink() throws Exception {
		start("News", SaxPersonService.readdocXML(new FileInputStream("stubs/data/tv/docs/news.xml")));
		// After the MAC is accepted, the member read from the server replaces the empty UserInfo,
		// so the fourth channel can be validated.
		TvServer.start("stubs/data").acceptMember(Device.mac, "tester");
		app.mac = Device.mac;
		app.userinfo = SaxPersonService.readMember(new URL("http://tvserver.example:8080/tv/member?mac=" + Device.mac).openStream());

		grid.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("City News P2P", intent.getStringExtra("name"));
		assertEquals("citynews-p2p", intent.getStringExtra("ChannelId"));
		// Validation gives a non-empty link and Servertype "0", taking the channel and link from
		// the server's reply.
		assertTrue(intent.getStringExtra("link").length() > 0);
		assertEquals("0", intent.getStringExtra("Servertype"));
		assertEquals("tracker.example:9906", intent.getStringExtra("ServerInfo"));
		assertEquals("", intent.getStringExtra("tmpurl"));
	}
}

/*
 * Runs LiveColumnActivity on the live columns read from live_en.xml, with only the "News" column's
 * channels preloaded. Choosing a column whose channels are already in columnToDoc opens
 * LiveActivity at once. Choosing any other column first loads its channels from the TV server
 * started on stubs/data, then opens LiveActivity. A key whose channels are already loaded skips
 * the column grid entirely.
 */
package com.alrelor.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.alrelor.android.data.SaxPersonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import tvserver.TvServer;

@RunWith(RobolectricTestRunner.class)
public class LiveColumnActivityTest {
	private IptvApplication app;

	// The state runlive("Live_en") leaves: the live columns and the first column's channels.
	@Before
	public void setUp() throws Exception {
		TvServer.start("stubs/data");
		app = (IptvApplication) RuntimeEnvironment.getApplication();
		// Two columns are stored under "Live", "News" first and "Sports" second.
		app.columnMap.put("Live", SaxPersonService.readColumnXML(
				new FileInputStream("stubs/data/tv/live_en.xml"), app));
		app.columnToDoc.put("News", SaxPersonService.readdocXML(
				new FileInputStream("stubs/data/tv/docs/news.xml")));
	}

	private LiveColumnActivity start(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveColumnActivity.class);
		intent.putExtra("key", key);
		return Robolectric.buildActivity(LiveColumnActivity.class, intent).setup().get();
	}

	private static void assertOpensLive(Intent intent, String key) {
		assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(key, intent.getStringExtra("key"));
	}

	@Test
	public void listsColumnsAndOpensALoadedOne() {
		LiveColumnActivity activity = start("Live_en");
		GridView grid = (GridView) activity.findViewById(R.id.livegr);
		// The adapter's items are the column names.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Sports", grid.getAdapter().getItem(1));

		// "News" is preloaded, so the click opens LiveActivity straight away.
		grid.performItemClick(null, 0, 0);
		assertOpensLive(shadowOf(activity).getNextStartedActivity(), "News");
	}

	@Test
	public void loadsAColumnsChannelsBeforeOpeningIt() throws Exception {
		LiveColumnActivity activity = start("Live_en");
		GridView grid = (GridView) activity.findViewById(R.id.livegr);
		// "Sports" is not loaded, so the click starts a background load. The loop below polls up
		// to ten seconds for the resulting activity start.
		grid.performItemClick(null, 1, 1);
		Intent intent = null;
		for (int i = 0; i < 100 && intent == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		assertOpensLive(intent, "Sports");
		// The load has stored the two Sports channels before LiveActivity opened.
		assertEquals(2, app.columnToDoc.get("Sports").size());
	}

	@Test
	public void loadedKeyGoesStraightToItsChannels() throws Exception {
		app.columnToDoc.put("Live1", SaxPersonService.readdocXML(
				new FileInputStream("stubs/data/tv/live1.xml")));
		LiveColumnActivity activity = start("Live1");
		assertOpensLive(shadowOf(activity).getNextStartedActivity(), "Live1");
		// A preloaded key forwards at once and finishes the activity without ever setting a grid
		// adapter.
		assertTrue(activity.isFinishing());
		assertNull(((GridView) activity.findViewById(R.id.livegr)).getAdapter());
	}
}

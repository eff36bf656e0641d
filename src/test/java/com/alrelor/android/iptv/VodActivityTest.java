/*
 * Drives the video-on-demand screen against the TV server, which is started on stubs/data. Before
 * the activity is built, the application's member, main config, column tree and one column's film
 * list are preloaded from that directory's XML files. Tests read the left menu and the film grid's
 * adapter. The menu has one row per top-level column, each with a nested child layout. The tests
 * check that clicking a parent row toggles which child list is shown, and that choosing an
 * uncached child fetches its films in the background and caches them under "Parent;Child". They
 * also check the extras a film click sends to the player, and that poster loads release their file
 * handles.
 */
package com.alrelor.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelor.android.data.AsyncImageLoader;
import com.alrelor.android.data.Device;
import com.alrelor.android.data.Document;
import com.alrelor.android.data.SaxPersonService;
import com.alrelor.android.data.UserInfo;
import com.alrelor.android.videoplayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import tvserver.TvServer;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
	private VodActivity activity;
	/**
	 * Looked up again in setUp for each test; menu holds one row per top-level column, and grid
	 * shows the selected child's films.
	 */
	private LinearLayout menu;
	private GridView grid;

	// The state runvod leaves: the member, the main config, the column tree and the first child's
	// films (Movies;Action).
	@Before
	public void setUp() throws Exception {
		// Started before the activity so that fetches the screen makes, such as the Comedy film
		// list, have a server to answer them.
		TvServer.start("stubs/data");
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.userinfo = new UserInfo();
		app.mainConfigMap = SaxPersonService.readConfigXML(
				new FileInputStream("stubs/data/tv/mainconfig.xml"));
		// The column tree is stored under "Vod", and readColumnXML is handed the application as
		// well as the stream.
		app.columnMap.put("Vod", SaxPersonService.readColumnXML(
				new FileInputStream("stubs/data/tv/vod.xml"), app));
		// Only Movies;Action is cached, which leaves Comedy for
		// choosingAChildNotLoadedLoadsItsFilms to fetch.
		app.columnToDoc.put("Movies;Action", SaxPersonService.readdocXML(
				new FileInputStream("stubs/data/tv/docs/action.xml")));
		// setup() runs the full start-up, so the menu and grid are already filled when the views
		// are looked up below.
		activity = Robolectric.buildActivity(VodActivity.class).setup().get();
		menu = (LinearLayout) activity.findViewById(R.id.vodmenulayout);
		grid = (GridView) activity.findViewById(R.id.move_girdView);
	}

	/**
	 * Returns the nested child-column layout inside the parent row at index parent; index 0 is
	 * Movies.
	 */
	private LinearLayout children(int parent) {
		return (LinearLayout) menu.getChildAt(parent).findViewById(R.id.filmlayout);
	}

	/**
	 * Grid items are Document objects, so the film's name comes from getDocName.
	 */
	private String film(int position) {
		return ((Document) grid.getAdapter().getItem(position)).getDocName();
	}

	@Test
	public void listsColumnsAndTheLoadedChildsFilms() {
		// Two top-level columns; only the first parent's children are shown, and its first child,
		// Action, is the selected list with three films.
		assertEquals(2, menu.getChildCount());
		assertEquals("Movies", ((TextView) menu.getChildAt(0).findViewById(R.id.filmname)).getText().toString());
		assertEquals("Comedy", ((TextView) children(0).getChildAt(1).findViewById(R.id.film_item_txt)).getText().toString());
		assertEquals(View.VISIBLE, children(0).getVisibility());
		assertEquals(View.GONE, children(1).getVisibility());
		assertEquals("Action", ((TextView) activity.findViewById(R.id.movielst)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Fast Road", film(0));

		// Clicking the second parent's row collapses the first and expands the second, so only one
		// child list is open at a time.
		menu.getChildAt(1).findViewById(R.id.film_bg).performClick();
		assertEquals(View.GONE, children(0).getVisibility());
		assertEquals(View.VISIBLE, children(1).getVisibility());
	}

	@Test
	public void choosingAChildNotLoadedLoadsItsFilms() throws Exception {
		children(0).getChildAt(1).performClick();
		// The count is 0 right after the click, so the grid is cleared before the fetch ends
		// instead of still showing Action's films.
		assertEquals(0, grid.getAdapter().getCount());
		// Polls with IptvActivityTest's helper until the background fetch fills the adapter.
		IptvActivityTest.waitFor(() -> grid.getAdapter().getCount() != 0);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Lucky Day", film(0));
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		// The fetched list is kept under "Movies;Comedy", so choosing Comedy again needs no fetch.
		assertNotNull(app.columnToDoc.get("Movies;Comedy"));
	}

	@Test
	public void choosingAFilmOpensThePlayer() {
		// Position 0 is Fast Road, which has a direct address: tmpurl is set, ChannelId and link
		// are empty, and the poster address goes in adUrl.
		grid.performItemClick(null, 0, 0);
		Intent direct = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals("http://tvserver.example:8080/tv/media/fastroad.mp4", direct.getStringExtra("tmpurl"));
		assertEquals("Fast Road", direct.getStringExtra("name"));
		assertEquals("", direct.getStringExtra("ChannelId"));
		assertEquals("mp4", direct.getStringExtra("VideoType"));
		assertEquals("http://tvserver.example:8080/tv/images/film.png", direct.getStringExtra("adUrl"));
		assertEquals("", direct.getStringExtra("link"));

		// Position 1 is a P2P film: tmpurl is empty, and the player gets a channel id and the
		// tracker's ServerInfo instead.
		grid.performItemClick(null, 1, 1);
		Intent p2p = shadowOf(activity).getNextStartedActivity();
		assertEquals("", p2p.getStringExtra("tmpurl"));
		assertEquals("Night Watch", p2p.getStringExtra("name"));
		assertEquals("nightwatch", p2p.getStringExtra("ChannelId"));
		assertEquals("tracker.example:9906", p2p.getStringExtra("ServerInfo"));
		assertEquals("mp4", p2p.getStringExtra("VideoType"));
	}

	@Test
	public void posterLoadsCloseTheirStreams() throws Exception {
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		// The canonical path is used so it can be compared with the link targets read from
		// /proc/self/fd.
		File poster = new File("stubs/data/tv/images/film.png").getCanonicalFile();
		String url = poster.toURI().toString();
		AsyncImageLoader loader = new AsyncImageLoader(app);
		// The one-argument load fills imageCache, while the load with a view sets that view's
		// background; each path is checked for a leftover open stream.
		loader.loadDrawable(url);
		IptvActivityTest.waitFor(() -> app.imageCache.containsKey(url));
		assertFalse(isOpen(poster));

		// Removing the cache entry makes the second load read the file again instead of reusing
		// the cached drawable.
		app.imageCache.remove(url);
		View view = new View(activity);
		loader.loadDrawable(url, view);
		IptvActivityTest.waitFor(() -> view.getBackground() != null);
		assertFalse(isOpen(poster));
	}

	/**
	 * Scans this process's open descriptors in /proc/self/fd and returns true if any links to the
	 * file's path. This relies on Linux's /proc. Entries whose link can't be read, such as ones
	 * closed during the scan, are skipped.
	 */
	private static boolean isOpen(File file) throws Exception {
		File[] fds = new File("/proc/self/fd").listFiles();
		for (File fd : fds) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getPath())) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Test
	public void validatedFilmPlaysTheReplysChannelAndLink() throws Exception {
		// acceptMember registers this device's MAC as "tester", so the member reply read below
		// carries accepted credentials.
		TvServer.start("stubs/data").acceptMember(Device.mac, "tester");
		IptvApplication app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.mac = Device.mac;
		// userinfo is replaced by the server's member reply, so the film at position 2 goes
		// through validation.
		app.userinfo = SaxPersonService.readMember(new URL("http://tvserver.example:8080/tv/member?mac=" + Device.mac).openStream());

		// For position 2, the channel id, a non-empty link and ServerInfo come from the reply, and
		// tmpurl stays empty.
		grid.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Night Watch P2P", intent.getStringExtra("name"));
		assertEquals("nightwatch-p2p", intent.getStringExtra("ChannelId"));
		assertTrue(intent.getStringExtra("link").length() > 0);
		assertEquals("tracker.example:9906", intent.getStringExtra("ServerInfo"));
		assertEquals("", intent.getStringExtra("tmpurl"));
	}
}

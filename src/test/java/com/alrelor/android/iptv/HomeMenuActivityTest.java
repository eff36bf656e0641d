/*
 * Drives the home menu screen under Robolectric, with the TV server started on stubs/data and the
 * main config read from its file. The tests click the menu items and check which screen each one
 * opens, what data is loaded into the application's maps first, and how labels change with the
 * language. Music tests check the files the music item picks, the bar shown while a track plays,
 * and MusicPlayerService moving through app.currentMusicList in order in answer to the bar's
 * broadcasts. Helpers poll the main looper and read the broadcast history kept by the
 * application's shadow.
 */
package com.alrelor.android.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.alrelor.android.data.SaxPersonService;
import com.alrelor.android.tool.Tools;
import com.alrelor.android.view.MyViewGroup;
import com.alrelor.android.view.PageControlView;
import com.alrelor.android.view.home.HomeMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tvserver.TvServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuActivityTest {
	private IptvApplication app;
	private HomeMenuActivity activity;

	// The state the member check leaves: the server's main config.
	@Before
	public void setUp() throws Exception {
		TvServer.start("stubs/data");
		app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.mainConfigMap = SaxPersonService.readConfigXML(
				new FileInputStream("stubs/data/tv/mainconfig.xml"));
		// setup() runs the activity through create, start and resume, so views and focus are ready
		// when each test begins.
		activity = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every id passed here must be a Button, or the cast fails.
	 */
	private String text(int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	// clicks a menu item and waits for the loader to open the next screen
	private Intent open(int item) throws Exception {
		// Loading runs off the main thread, so a single idle is not enough.
		activity.findViewById(item).performClick();
		Intent next = null;
		// This polls up to 100 times at 100 ms, about ten seconds, idling the looper each time so
		// the loader's result can start the next activity. The assert below fails if nothing
		// started.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	/**
	 * This walks the broadcast history from the newest entry back, so it returns the name of the
	 * track announced last. It returns null if no track was announced.
	 */
	private String lastPlayed() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("MusicPlayerService.PLAYMUSICNAME".equals(sent.get(i).getAction())) {
				return sent.get(i).getStringExtra("name");
			}
		}
		return null;
	}

	/**
	 * This looks at the whole history since the application started, so an action sent earlier in
	 * the same test also counts.
	 */
	private boolean sent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsOneMenuScreen() {
		MyViewGroup group = (MyViewGroup) activity.findViewById(R.id.homemenuMyViewGroup);
		PageControlView dots = (PageControlView) activity.findViewById(R.id.homemenuPageControl);
		// The stub config yields a single menu page, so the page control has one dot.
		assertEquals(1, group.getChildCount());
		assertTrue(group.getChildAt(0) instanceof HomeMenu);
		assertEquals(1, dots.getChildCount());
		assertTrue(activity.findViewById(R.id.live).isFocused());
		assertEquals(View.GONE, activity.findViewById(R.id.menusiclay).getVisibility());
	}

	@Test
	public void liveItemsLoadThenOpenTheirColumns() throws Exception {
		Intent live = open(R.id.live);
		assertEquals(LiveColumnActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("Live_en", live.getStringExtra("key"));
		// Opening the live item has loaded two columns under "Live" before LiveColumnActivity
		// starts.
		assertEquals(2, app.columnMap.get("Live").size());

		// The livelist item reuses the columns just loaded and passes the key "Live1".
		Intent live1 = open(R.id.livelist);
		assertEquals(LiveColumnActivity.class.getName(), live1.getComponent().getClassName());
		assertEquals("Live1", live1.getStringExtra("key"));
	}

	@Test
	public void vodItemLoadsThenOpensVod() throws Exception {
		Intent vod = open(R.id.vod);
		assertEquals(VodActivity.class.getName(), vod.getComponent().getClassName());
		// The VOD load fills columnToDoc under a "column;subcolumn" key before VodActivity opens.
		assertNotNull(app.columnToDoc.get("Movies;Action"));
	}

	@Test
	public void languageButtonAndBroadcastRelabel() {
		// Each click flips app.language. The button shows the language a further click would
		// switch to: at 0 it reads "English" while the menu labels are Chinese, and at 1 it reads
		// "中文".
		activity.findViewById(R.id.language).performClick();
		assertEquals(0, app.language);
		assertEquals("English", text(R.id.language));
		assertEquals("足球", text(R.id.football));
		assertEquals("直播", text(R.id.live));

		activity.findViewById(R.id.language).performClick();
		assertEquals(1, app.language);
		assertEquals("中文", text(R.id.language));
		assertEquals("Live", text(R.id.live));

		// The broadcast makes the activity relabel from the current locale. The locale is set back
		// to English afterwards because it is kept outside this activity.
		Tools.setLanguage(app, Locale.SIMPLIFIED_CHINESE);
		activity.sendBroadcast(new Intent("IPTV.CHANAGELANGUAGE"));
		idle();
		assertEquals("点播", text(R.id.vod));
		Tools.setLanguage(app, Locale.ENGLISH);
	}

	@Test
	public void footballOpensPayment() {
		activity.findViewById(R.id.football).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("football", next.getStringExtra("browser"));
	}

	@Test
	public void musicItemPlaysTheMusicFolder() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		dir.mkdirs();
		activity.findViewById(R.id.musictext).performClick();
		// With an empty music folder no player service is started.
		assertNull(shadowOf(app).getNextStartedService());

		// Only the .MP3 and .ogg files are kept, with the extension matched without regard to
		// case. They are listed by name with the extension cut off, so "a" comes before "b" and
		// notes.txt is skipped.
		new File(dir, "b.MP3").createNewFile();
		new File(dir, "a.ogg").createNewFile();
		new File(dir, "notes.txt").createNewFile();
		activity.findViewById(R.id.musictext).performClick();
		assertEquals(2, app.currentMusicList.size());
		assertEquals("a", app.currentMusicList.get(0).get("name"));
		assertEquals(new File(dir, "b.MP3").getAbsolutePath(), app.currentMusicList.get(1).get("path"));
		assertEquals(MusicPlayerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void musicBarShowsWhileATrackPlaysAndStopHidesIt() {
		activity.sendBroadcast(new Intent("MusicPlayerService.PLAYMUSICNAME").putExtra("name", "a"));
		idle();
		// A PLAYMUSICNAME broadcast makes the bar visible. The bar buttons answer by broadcasting
		// to the service.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menusiclay).getVisibility());
		activity.findViewById(R.id.menunext).performClick();
		assertTrue(sent("MusicPlayer.NEXT"));

		// Stop broadcasts MusicPlayer.STOP, stops the service and hides the bar.
		activity.findViewById(R.id.menustop).performClick();
		assertTrue(sent("MusicPlayer.STOP"));
		assertEquals(MusicPlayerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.menusiclay).getVisibility());
	}

	@Test
	public void musicServicePlaysInOrderAndAnswersTheBar() {
		List<Map<String, String>> tracks = new ArrayList<Map<String, String>>();
		for (String name : new String[] { "a", "b" }) {
			Map<String, String> track = new HashMap<String, String>();
			track.put("name", name);
			track.put("path", "/music/" + name + ".mp3");
			tracks.add(track);
			// Each track is registered with a 1000 ms duration, so idling 1001 ms below reaches
			// the end of the first track.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + name + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		app.currentMusicList = tracks;
		ServiceController<MusicPlayerService> controller = Robolectric
				.buildService(MusicPlayerService.class).create().startCommand(0, 1);
		// On start the service plays the first track of currentMusicList and announces its name.
		assertEquals("a", lastPlayed());
		// the next track on completion
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		assertEquals("b", lastPlayed());

		// The list holds two tracks. NEXT from "b" wraps round to "a", and PREVIOUS from "a" wraps
		// back to "b".
		app.sendBroadcast(new Intent("MusicPlayer.NEXT"));
		idle();
		assertEquals("a", lastPlayed());
		app.sendBroadcast(new Intent("MusicPlayer.PREVIOUS"));
		idle();
		assertEquals("b", lastPlayed());
		app.sendBroadcast(new Intent("MusicPlayer.STOP"));
		idle();
		// STOP makes the service stop itself. destroy then releases it within the test.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}
}

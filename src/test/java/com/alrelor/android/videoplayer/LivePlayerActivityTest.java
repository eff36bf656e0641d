package com.alrelor.android.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alrelor.android.iptv.IptvActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrelor.android.data.Document;
import com.alrelor.android.data.Link;
import com.alrelor.android.data.UserInfo;
import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;
import com.alrelor.android.tool.NetBossUtils;
import com.alrelor.android.tool.SQLiteHelper;
import com.alrelor.android.tool.Tools;
import com.forcetech.android.ForceTV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tvserver.TvServer;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
	/**
	 * Column key under which the channel list is stored in columnToDoc and passed as the "key"
	 * extra; it is also the last field of each lastplay row.
	 */
	private static final String KEY = "Live;News";
	/**
	 * The MAC the TV server accepts in setUp and the one set on the application, so the key check
	 * compares against this member.
	 */
	private static final String MAC = "0a:0b:0c:0d:0e:06";
	/**
	 * ServerInfo shared by every channel and by the launch extras.
	 */
	private static final String SERVER = "tvserver.example:9906";
	private static final String DIRECT = "http://tvserver.example:8080/tv/media/news.m3u8";
	private static final String TWO = "http://tvserver.example:8080/tv/media/two.m3u8";
	private IptvApplication app;
	private ActivityController<LivePlayerActivity> controller;
	private LivePlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		// Starts the control endpoint on port 9916; if the server is already running, the call
		// returns without change.
		new ForceTV().initForceClient();
		// the member check's state: an accepted box, so the periodic key check passes
		TvServer.start("stubs/data").acceptMember(MAC, "tester");
		// Fetches the member reply as text only to pull out its play key.
		String member = Tools.getHttpText("http://tvserver.example:8080/tv/member?mac=" + MAC);
		app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.userinfo = new UserInfo();
		app.userinfo.setUsername("tester");
		// (?s) lets .* span line breaks, so the whole reply is replaced by the text between the
		// tags: "...<playkey>abc</playkey>..." gives "abc".
		app.userinfo.setPlayKey(member.replaceAll("(?s).*<playkey>(.*)</playkey>.*", "$1"));
		app.mac = MAC;
		app.mx = "system";
		app.mainConfigMap.put("VerifyTime", "1");
		app.mainConfigMap.put("Verify", "http://tvserver.example:8080/tv/verify");
		// Left empty here; programListDoesNotWaitForThePlayValidation points it at a local server
		// to exercise validation.
		app.mainConfigMap.put("Playvalidate", "");
		// Order matters: position 0 is the direct channel, 1 is P2P chan1 and 2 is the TWO
		// address, so DPAD_UP from 0 reaches chan1 and DPAD_DOWN from 0 wraps to TWO.
		app.columnToDoc.put(KEY, Arrays.asList(doc("Direct", "", DIRECT, "4"), doc("P2P One", "chan1", "", "9"),
				doc("Two", "", TWO, "2")));
		// as the channel list sets it when it opens the player
		app.channel_max = 3;
	}

	@After
	public void tearDown() {
		// Null only if a test failed before building the activity.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Builds a channel with one "ts" link on SERVER; tests give either a filmid or an httpurl and
	 * leave the other empty.
	 */
	private static Document doc(String name, String filmid, String httpurl, String servertype) {
		Link link = new Link();
		link.setFilmid(filmid);
		link.setHttpurl(httpurl);
		link.setFormat("ts");
		link.setType("1");
		link.setServertype(servertype);
		Document doc = new Document();
		doc.setDocName(name);
		doc.setServer(SERVER);
		doc.setLinks(Arrays.asList(link));
		return doc;
	}

	/**
	 * The extras open position 0 of KEY as the channel list would; idling the main looper runs
	 * posted start-up work before the VideoView shadow is read.
	 */
	private ShadowVideoView launch(String channelId, String tmpurl) {
		Intent intent = new Intent(app, LivePlayerActivity.class).putExtra("key", KEY)
				.putExtra("name", "News").putExtra("position", "0").putExtra("tmpurl", tmpurl)
				.putExtra("ChannelId", channelId).putExtra("ServerInfo", SERVER)
				.putExtra("VideoType", "ts").putExtra("Servertype", "0").putExtra("link", "");
		controller = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((VideoView) activity.findViewById(R.id.vv));
	}

	/**
	 * Sends stop_chan through the player's own request helper. The endpoint answers ok only when
	 * channelId is the channel it holds, and then releases it, so a call changes state: a second
	 * call for the same channel is false.
	 */
	private boolean engineStops(String channelId) {
		return new VideoView(activity).sendHttpRequest(channelId, "", "stop_chan");
	}

	/**
	 * Resource id that the button's current drawable was created from, as recorded by
	 * Robolectric's drawable shadow.
	 */
	private static int image(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void directAddressPlays() {
		ShadowVideoView vv = launch("", DIRECT);
		assertEquals(DIRECT, vv.getVideoPath());
		// p2pset is 0 for a direct address and 1 once a P2P channel plays.
		assertEquals(0, app.p2pset);
	}

	@Test
	public void p2pChannelSwitchesAndPlaysLocalStream() {
		ShadowVideoView vv = launch("chan1", "");
		// A P2P channel plays from the local endpoint as "<id>.<format>", here chan1 with format
		// "ts".
		assertEquals("http://127.0.0.1:9916/chan1.ts", vv.getVideoURIString());
		assertEquals(1, app.p2pset);
		assertEquals("chan1", app.ch);
		// the engine holds chan1 only if switch_chan reached it
		assertTrue(engineStops("chan1"));
	}

	/**
	 * The program list is the second child of the rcontrol ViewFlipper.
	 */
	private ProgramView program() {
		return (ProgramView) ((ViewFlipper) activity.findViewById(R.id.rcontrol)).getChildAt(1);
	}

	@Test
	public void programListSwitchesChannelAndRecordsLastPlay() throws Exception {
		ShadowVideoView vv = launch("", DIRECT);
		ProgramView program = program();

		// Choosing the channel already playing still plays it again and records it in lastplay.
		program.plist.performItemClick(null, 0, 0);
		waitFor(() -> DIRECT.equals(vv.getVideoURIString()));
		// Rows read "Name:Film:Servertype:Columnkey"; the direct channel's Film is empty.
		assertEquals(Arrays.asList("Direct::4:" + KEY), lastPlayed());

		program.plist.performItemClick(null, 1, 1);
		waitFor(() -> "http://127.0.0.1:9916/chan1.ts".equals(vv.getVideoURIString()));
		assertEquals("P2P One", ((TextView) activity.findViewById(R.id.pdid1)).getText().toString());
		// Still a single row after two choices, so the table keeps only the channel played last.
		assertEquals(Arrays.asList("P2P One:chan1:0:" + KEY), lastPlayed());
	}

	@Test
	public void dpadUpAndNumberKeysChangeChannel() throws Exception {
		ShadowVideoView vv = launch("", DIRECT);
		playing();
		// DPAD_UP moves from position 0 to position 1, the P2P channel.
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		waitFor(() -> "http://127.0.0.1:9916/chan1.ts".equals(vv.getVideoURIString()));

		playing();
		activity.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
		// The main looper is advanced 3.1 s so the delayed switch for the typed number runs; key 1
		// leads back to the Direct channel at position 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		waitFor(() -> DIRECT.equals(vv.getVideoURIString()));

		// down from the first channel wraps to the last, a servertype 2 address played as it is
		// when no Playvalidate address is set
		playing();
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		waitFor(() -> TWO.equals(vv.getVideoURIString()));
	}

	@Test
	public void programListDoesNotWaitForThePlayValidation() throws Exception {
		// The validation server holds its reply until the latch opens, for at most 5 s, so the
		// test can show the click returned before any answer; port 0 lets the system pick a free
		// port.
		CountDownLatch answer = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		HttpServer validation = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		validation.createContext("/", exchange -> {
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// The reply names chan9, so playing chan9 instead of the list's chan8 shows the reply
			// was used.
			byte[] body = ("<playvalidate link=\"" + NetBossUtils.ehasmapt("token", "myiptv") + "\" filmid=\"chan9\"/>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			answered.set(true);
		});
		validation.start();
		try {
			app.mainConfigMap.put("Playvalidate", "http://tvserver.example:" + validation.getAddress().getPort() + "/pv");
			app.columnToDoc.put(KEY, Arrays.asList(doc("Direct", "", DIRECT, "4"), doc("Validated", "chan8", "", "0")));
			ShadowVideoView vv = launch("", DIRECT);
			program().plist.performItemClick(null, 1, 1);
			// answered is still false here, so the click did not block on the validation request.
			assertFalse(answered.get());
			answer.countDown();
			waitFor(() -> "http://127.0.0.1:9916/chan9.ts".equals(vv.getVideoURIString()));
		} finally {
			// Runs even when an assertion fails, so the port is freed for later tests.
			validation.stop(0);
		}
	}

	@Test
	public void addressAlonePlays() {
		// Only a data URI and no extras: the player plays that address as given.
		Intent intent = new Intent(app, LivePlayerActivity.class).setData(Uri.parse(DIRECT));
		controller = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
		activity = controller.get();
		assertEquals(DIRECT, shadowOf((VideoView) activity.findViewById(R.id.vv)).getVideoURIString());
	}

	@Test
	public void adScreenOfTheLoadingTimeoutLeavesThePlayersTimerRunning() throws Exception {
		ShadowVideoView vv = launch("", DIRECT);
		VideoView view = (VideoView) activity.findViewById(R.id.vv);
		// the channel doesn't start within the display timeout, so the ad screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// the timer's tick clears it once the stream plays
		view.start();
		waitFor(() -> activity.findViewById(R.id.adlayout).getVisibility() == View.GONE);
		Thread.sleep(1100);
		// and it still closes the next channel's loading dialog
		program().plist.performItemClick(null, 1, 1);
		waitFor(() -> "http://127.0.0.1:9916/chan1.ts".equals(vv.getVideoURIString()));
		// Switching channels shows a new loading dialog, which closes only after the stream is
		// started below.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		view.start();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	// the loading dialog blocks channel keys until the stream plays
	private void playing() throws Exception {
		((VideoView) activity.findViewById(R.id.vv)).start();
		// getLatestDialog returns the dialog most recently shown, here the channel's loading
		// dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private List<String> lastPlayed() {
		// Reads the app's iptv.db through its own helper; Servertype is read as an int, so
		// "Direct::4:Live;News" means an empty Film and servertype 4.
		SQLiteDatabase db = new SQLiteHelper(app, "iptv.db", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT Name, Film, Servertype, Columnkey FROM lastplay", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(0) + ":" + c.getString(1) + ":" + c.getInt(2) + ":" + c.getString(3));
		}
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void controllerPausesStopsAndRestarts() {
		ShadowVideoView vv = launch("", DIRECT);
		// The controller is the newest popup window, and its buttons are looked up in its content
		// view.
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		ImageButton play = (ImageButton) panel.findViewById(R.id.button1);
		ImageButton stop = (ImageButton) panel.findViewById(R.id.button2);

		// The first click pauses and the second resumes, with the play icon switching between
		// play02 and pause02.
		play.performClick();
		assertEquals(ShadowVideoView.PAUSE, vv.getCurrentVideoState());
		assertEquals(R.drawable.play02, image(play));
		play.performClick();
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		assertEquals(R.drawable.pause02, image(play));

		// After stop, play starts the stream again from its address instead of resuming, so the
		// video path is set once more.
		stop.performClick();
		assertEquals(ShadowVideoView.STOP, vv.getCurrentVideoState());
		assertEquals(R.drawable.play02, image(play));
		assertEquals(R.drawable.stop01, image(stop));
		play.performClick();
		assertEquals(DIRECT, vv.getVideoPath());
		assertEquals(R.drawable.pause02, image(play));
	}

	@Test
	public void volumeMuteAndBrightnessAct() {
		launch("", DIRECT);
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		ImageButton sound = (ImageButton) panel.findViewById(R.id.button6);
		ImageButton light = (ImageButton) panel.findViewById(R.id.button4);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The level is read first so that the changes below can be compared with it.
		int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		sound.performClick();
		// Clicking the sound button opens a SoundView as the newest popup; DPAD_UP in it raises
		// the music volume by one step.
		SoundView volume = (SoundView) shadowOf(app).getLatestPopupWindow().getContentView();
		volume.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(level + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A long click mutes to 0, and a second long click restores the level from before the
		// mute.
		sound.performLongClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.mute02, image(sound));
		sound.performLongClick();
		assertEquals(level + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The brightness button sets the window's screenBrightness to 0.8 and switches its icon to
		// light03b.
		light.performClick();
		assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.light03b, image(light));
	}

	@Test
	public void backStopsP2pChannelAndFinishes() {
		launch("chan1", "");
		VideoView vv = (VideoView) activity.findViewById(R.id.vv);
		vv.start();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Back stops the stream and finishes the activity.
		assertEquals(ShadowVideoView.STOP, shadowOf(vv).getCurrentVideoState());
		// stop_chan already released chan1, so the engine refuses a second one
		assertFalse(engineStops("chan1"));
	}

	@Test
	public void refusedKeyCheckFinishes() throws Exception {
		// A key the server won't match, so the key check refuses it.
		app.userinfo.setPlayKey("not-a-key");
		launch("", DIRECT);
		// the check first runs after 3 s on the player's timer thread
		waitFor(() -> activity.isFinishing());
	}
}

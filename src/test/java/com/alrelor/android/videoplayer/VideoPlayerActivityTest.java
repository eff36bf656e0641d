package com.alrelor.android.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.alrelor.android.data.UserInfo;
import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;
import com.forcetech.android.ForceTV;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import tvserver.TvServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private static final String FILM = "http://tvserver.example:8080/tv/media/film.mp4";
	/**
	 * TemporaryFolder gives each test a fresh directory, removed afterwards; gosAddressIsResolved
	 * serves its own data from it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private IptvApplication app;
	private ActivityController<VideoPlayerActivity> controller;
	private VideoPlayerActivity activity;

	@Before
	public void setUp() {
		app = (IptvApplication) RuntimeEnvironment.getApplication();
		app.userinfo = new UserInfo();
		app.userinfo.setPlayKey("key");
		app.userinfo.setUsername("tester");
		app.mac = "0a:0b:0c:0d:0e:07";
		app.mx = "system";
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * The extras a film click sends; tests leave either tmpurl or channelId empty.
	 */
	private ShadowVideoView launch(String tmpurl, String channelId) {
		Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("name", "Film")
				.putExtra("tmpurl", tmpurl).putExtra("ChannelId", channelId)
				.putExtra("ServerInfo", "tvserver.example:9906").putExtra("VideoType", "mp4").putExtra("link", "");
		controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((VideoView) activity.findViewById(R.id.vv));
	}

	@Test
	public void playPauseKeyPausesAndResumes() {
		ShadowVideoView vv = launch(FILM, "");
		((VideoView) activity.findViewById(R.id.vv)).start();
		ImageButton play = (ImageButton) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button1);
		// The same key event both pauses and resumes, and the play button's icon follows the
		// state.
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key);
		assertEquals(ShadowVideoView.PAUSE, vv.getCurrentVideoState());
		assertEquals(R.drawable.play01, shadowOf(play.getDrawable()).getCreatedFromResId());
		activity.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key);
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		assertEquals(R.drawable.pause01, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void directFilmPlays() {
		assertEquals(FILM, launch(FILM, "").getVideoPath());
		assertEquals(0, app.p2pset);
	}

	@Test
	public void gosAddressIsResolved() throws Exception {
		File data = tmp.newFolder();
		new File(data, "tv").mkdirs();
		// The served file's single line is the address the player should end up playing.
		Files.write(new File(data, "tv/gos.txt").toPath(), "http://tvserver.example:8080/tv/media/real.mp4\n".getBytes("UTF-8"));
		TvServer.start(data.getPath());
		// "gos" as the URL's user part keeps the "http://gos" prefix on the TV server's host
		assertEquals("http://tvserver.example:8080/tv/media/real.mp4",
				launch("http://gos@tvserver.example:8080/tv/gos.txt", "").getVideoPath());
	}

	@Test
	public void p2pFilmRestartsOnTheStreamPortAfterStop() {
		new ForceTV().initForceClient();
		ShadowVideoView vv = launch("", "film1");
		// A P2P film plays from the local endpoint as "<id>.mp4", the extension taken from
		// VideoType.
		assertEquals("http://127.0.0.1:9916/film1.mp4", vv.getVideoPath());
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		// Used only to send control requests, never to play.
		VideoView probe = new VideoView(activity);

		panel.findViewById(R.id.button2).performClick();
		assertEquals(ShadowVideoView.STOP, vv.getCurrentVideoState());
		// the engine lets film1 go; play must switch to it again
		assertTrue(probe.sendHttpRequest("film1", "", "stop_chan"));
		panel.findViewById(R.id.button1).performClick();
		assertEquals("http://127.0.0.1:9916/film1.mp4", vv.getVideoPath());
		// The first stop_chan succeeding shows that play switched to film1 again; the second fails
		// because the first released it.
		assertTrue(probe.sendHttpRequest("film1", "", "stop_chan"));
		assertFalse(probe.sendHttpRequest("film1", "", "stop_chan"));
	}

	@Test
	public void fullScreenButtonTogglesTheScale() {
		launch(FILM, "");
		View vv = activity.findViewById(R.id.vv);
		View full = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button3);
		// Full screen toggles the video's height: the first click sets it to the display height
		// minus 25, and the second restores the full display height.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		full.performClick();
		assertEquals(height - 25, vv.getLayoutParams().height);
		full.performClick();
		assertEquals(height, vv.getLayoutParams().height);
	}

	@Test
	public void enterOnTheExitButtonReleasesTheRelayChannel() {
		new ForceTV().initForceClient();
		launch("", "film1");
		// Focus is put on the exit button so that ENTER acts on it.
		activity.onFocusChange(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button5), true);
		activity.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(activity.isFinishing());
		// stop_chan already let film1 go
		assertFalse(new VideoView(activity).sendHttpRequest("film1", "", "stop_chan"));
	}

	@Test
	public void movingBetweenButtonsLeavesTheSeekBar() {
		launch(FILM, "");
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		SeekBar bar = (SeekBar) panel.findViewById(R.id.seekbar);
		// A large max and a non-zero progress make any seek caused by the key show as a changed
		// progress.
		bar.setMax(100000);
		bar.setProgress(5000);
		activity.onFocusChange(panel.findViewById(R.id.button1), true);
		// With button1 focused, DPAD_RIGHT moves between buttons instead of seeking.
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(5000, bar.getProgress());
	}

	@Test
	public void backWithControllerHiddenAsksAndOkFinishes() {
		launch(FILM, "");
		// hide the controller, and drop the progress loop it starts
		activity.myHandler.handleMessage(Message.obtain(activity.myHandler, 1));
		activity.myHandler.removeMessages(0);
		// Back with the controller hidden opens a quit dialog instead of finishing.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		// The confirm button is found in the dialog window's decor view.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.quitok).performClick();
		assertTrue(activity.isFinishing());
	}
}

/*
 * Starts the launcher screen, IptvActivity, against a TV server that serves stubs/data or a local
 * HttpServer, and checks what the start-up sequence does. It fetches the IP address, loads the
 * main config, checks the member by MAC, shows a refusal or the member's name, downloads a newer
 * APK, shows a scrolling server message, and keeps the player setting encoded on the card. The
 * field server is restarted after any test that stops it, so tearDown always has a running server
 * to stop. waitFor is shared with the other tests in the package to poll background work through
 * the main looper.
 */
package com.alrelor.android.iptv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrelor.android.data.Device;
import com.alrelor.android.tool.NetBossUtils;
import com.alrelor.android.tool.SQLiteHelper;
import com.alrelor.android.view.HorizontalMessageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tvserver.TvServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IptvActivityTest {
	private TvServer server;

	@Before
	public void setUp() throws Exception {
		// A server without acceptMember refuses every MAC, which the first test relies on.
		server = TvServer.start("stubs/data");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * This checks the condition first, then idles the main looper and sleeps 100 ms, for up to 100
	 * rounds, about ten seconds. The last assert re-evaluates the condition, so a condition that
	 * is still false fails the test instead of timing out quietly.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	private IptvActivity start() {
		return Robolectric.buildActivity(IptvActivity.class).setup().get();
	}

	@Test
	public void refusedBoxSeesItsMacAndCannotEnter() throws Exception {
		IptvActivity activity = start();
		IptvApplication app = (IptvApplication) activity.getApplication();
		// The member check answers in the background, and the refusal dialog appears only after
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The refusal dialog shows the box's MAC in its error text.
		assertEquals(Device.mac, ((TextView) dialog.findViewById(R.id.errortext)).getText().toString());
		assertEquals("127.0.0.1", app.IpAddress);
		// the config is loaded whatever the check answers
		assertEquals("5", app.mainConfigMap.get("VerifyTime"));
		assertNull(app.userinfo);

		// Pressing the enter button while refused shows the authentication-failed alert instead of
		// starting an activity.
		activity.findViewById(R.id.en).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.authenticationfailed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void acceptedMemberIsNamedAndOpensTheHomeMenu() throws Exception {
		// The MAC is accepted before the activity starts, so the first member check already
		// succeeds with the name "Alice".
		server.acceptMember(Device.mac, "Alice");
		IptvActivity activity = start();
		IptvApplication app = (IptvApplication) activity.getApplication();
		waitFor(() -> "Alice".equals(((TextView) activity.findViewById(R.id.mebmername)).getText().toString()));
		// The click is repeated on each poll because the button opens the home menu only once the
		// check has finished. Each round clicks again until an intent to HomeMenuActivity is
		// recorded.
		waitFor(() -> {
			activity.findViewById(R.id.th).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(HomeMenuActivity.class.getName());
		});
		assertEquals(0, app.language);
		assertEquals("Alice", app.userinfo.getUsername());
		// message 3 keeps the display setting
		SQLiteDatabase db = new SQLiteHelper(activity, "iptv.db", null, 1).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM display", null);
		assertTrue(cursor.moveToFirst());
		// Column index 2 of the display table holds the display mode text.
		assertEquals("Normal Screen", cursor.getString(2));
		cursor.close();
	}

	@Test
	public void newerVersionIsDownloadedButAnUnsignedApkIsNotInstalled() throws Exception {
		File data = Files.createTempDirectory("tv").toFile();
		new File(data, "tv").mkdirs();
		// The config is an empty root element, so only the update file decides what happens.
		Files.write(new File(data, "tv/mainconfig.xml").toPath(), "<config/>".getBytes());
		Files.write(new File(data, "tv/updatestb").toPath(),
				"[android]\r\nversion=2\r\nappurl=http://tvserver.example:8080/tv/new.apk".getBytes());
		Files.write(new File(data, "tv/new.apk").toPath(), "not an apk".getBytes());
		// This starts the server on the temporary folder, so the update file above is the one
		// served.
		TvServer.start(data.getPath());
		server.acceptMember(Device.mac, "Bob");
		IptvActivity activity = start();
		File apk = new File(activity.getFilesDir(), "iptv_4.0.apk");
		// The body "not an apk" is 10 bytes, so a length of 10 means the download wrote the whole
		// file.
		waitFor(() -> apk.length() == 10);
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is not finishing, which shows the invalid file did not lead on to an
		// install.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void serverMessageScrollsOverTheScreen() throws Exception {
		server.acceptMember(Device.mac, "Carol");
		IptvActivity activity = start();
		// The scrolling message is added to the window manager, not to the activity's layout, so
		// it is found through the window manager's shadow.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		waitFor(() -> {
			for (View view : windows.getViews()) {
				if (view instanceof HorizontalMessageView) {
					// The first HorizontalMessageView found decides the answer, whatever its text.
					return ((TextView) view).getText().toString().equals("Welcome to Iptv: new films every week.");
				}
			}
			return false;
		});
	}

	@Test
	public void noServerAnswerSendsTheUserToSettings() throws Exception {
		server.stop();
		// A settings activity with a MAIN/LAUNCHER filter is registered so the dialog's positive
		// button has an activity to start.
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(settings);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(settings, filter);
		IptvActivity activity = start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet not connect", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals("com.android.settings", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		// The server is restarted so tearDown's stop has a running server.
		server = TvServer.start("stubs/data");
	}

	@Test
	public void startScreenDoesNotWaitForTheIpCheck() throws Exception {
		server.stop();
		CountDownLatch answer = new CountDownLatch(1);
		// This binds port 8080 on the loopback address and holds each reply until the latch is
		// released, or for at most 5 seconds.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		slow.createContext("/", exchange -> {
			try {
				// The wait has a time limit so the handler still answers and the server can stop
				// if the test fails early. An interrupt is ignored and the reply is still sent.
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] body = "127.0.0.1".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		try {
			IptvApplication app = (IptvApplication) start().getApplication();
			// IpAddress is still empty while the reply is held, which shows start() returned
			// without waiting for the IP check.
			assertEquals("", app.IpAddress);
			answer.countDown();
			waitFor(() -> "127.0.0.1".equals(app.IpAddress));
		} finally {
			slow.stop(0);
			server = TvServer.start("stubs/data");
		}
	}

	@Test
	public void refusalWithTheServersReasonIsShown() throws Exception {
		server.stop();
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		refusing.createContext("/", exchange -> {
			// Only the member path gets the refusal with ret 0 and a reason. Every other path,
			// including the IP lookup, gets the loopback address.
			byte[] body = (exchange.getRequestURI().getPath().equals("/tv/member")
					? "<member><ret>0</ret><reason>Subscription expired</reason></member>" : "127.0.0.1").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		refusing.start();
		try {
			start();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The alert shows the server's reason text, not a fixed message.
			assertEquals("Subscription expired", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			refusing.stop(0);
			server = TvServer.start("stubs/data");
		}
	}

	@Test
	public void playerSettingIsKeptEncodedOnTheCard() throws Exception {
		// the code's own path for the box's card
		File dir = new File("/mnt/sdcard/Data");
		// made is true only when this test created the folder, so the cleanup below removes only
		// folders it made.
		boolean made = !dir.exists() && dir.mkdirs();
		File player = new File(dir, "player.txt");
		File display = new File(dir, "display.txt");
		// Both files are removed so the first start finds no setting and writes the default.
		player.delete();
		display.delete();
		try {
			server.acceptMember(Device.mac, "Dan");
			IptvApplication app = (IptvApplication) start().getApplication();
			waitFor(() -> "system".equals(app.mx));
			// The file holds "system" encoded with the key "Iptv", not plain text.
			assertEquals(NetBossUtils.ehasmapt("system", "Iptv"), new String(Files.readAllBytes(player.toPath())).trim());

			// An encoded "mxplayer" written to the card is decoded by the next start into app.mx.
			Files.write(player.toPath(), (NetBossUtils.ehasmapt("mxplayer", "Iptv") + "\n").getBytes());
			IptvApplication next = (IptvApplication) start().getApplication();
			waitFor(() -> "mxplayer".equals(next.mx));
		} finally {
			player.delete();
			display.delete();
			if (made) {
				dir.delete();
				// This deletes /mnt/sdcard as well. File.delete removes a directory only when it
				// is empty.
				dir.getParentFile().delete();
			}
		}
	}

	@Test
	public void startUpEmptiesTheCache() throws Exception {
		File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "old");
		Files.write(cached.toPath(), "x".getBytes());
		start();
		// The file is gone as soon as start() returns, so the cache is cleared during activity
		// setup.
		assertFalse(cached.exists());
	}

	@Test
	public void settingsTextIsEncodedAndForeignTextRejected() {
		// ehasmapt gives text that hashmapt decodes back only with the same key. A different key,
		// or input that is not hex, gives null.
		String hex = NetBossUtils.ehasmapt("Normal Screen", "Iptv");
		assertEquals("Normal Screen", NetBossUtils.hashmapt(hex, "Iptv"));
		assertNull(NetBossUtils.hashmapt(hex, "other"));
		assertNull(NetBossUtils.hashmapt("not hex", "Iptv"));
	}

	@Test
	public void helpOpensThePaymentPage() {
		IptvActivity activity = start();
		activity.findViewById(R.id.help).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("help", next.getStringExtra("browser"));
	}
}

package com.alrelor.android.iptv;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

/**
 * Plays app.currentMusicList (maps with "name" and "path") in order from the first track, going
 * round to the first after the last. Each track that starts is announced with the broadcast
 * "MusicPlayerService.PLAYMUSICNAME" (extra "name"); "MusicPlayer.PREVIOUS" and
 * "MusicPlayer.NEXT" switch track and "MusicPlayer.STOP" stops the service.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener {
	final String next = "MusicPlayer.NEXT";
	final String previous = "MusicPlayer.PREVIOUS";
	final String stop = "MusicPlayer.STOP";
	final String play = "MusicPlayerService.PLAYMUSICNAME";
	private IptvApplication app;
	private MediaPlayer player;
	private List<Map<String, String>> musicList;
	private int current = 0;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(next)) {
				playMusic(current + 1);
			} else if (action.equals(previous)) {
				playMusic(current - 1);
			} else if (action.equals(stop)) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		app = (IptvApplication) getApplication();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(next);
		intentFilter.addAction(previous);
		intentFilter.addAction(stop);
		// Registered in onCreate and removed in onDestroy, so it lives exactly as long as the
		// service.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The list is re-read on every start command, and playback restarts at the first track.
		musicList = app.currentMusicList;
		playMusic(0);
		return START_NOT_STICKY;
	}

	// index may be one past either end; it wraps round
	private void playMusic(int index) {
		if (musicList == null || musicList.isEmpty()) {
			stopSelf();
			return;
		}
		// Adding the size first keeps the index non-negative. With 5 tracks, -1 gives 4 and 5
		// gives 0.
		current = (index + musicList.size()) % musicList.size();
		Map<String, String> track = musicList.get(current);
		try {
			// One player is reused across tracks. reset returns it to idle so a new data source
			// can be set.
			if (player == null) {
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
			}
			player.reset();
			player.setDataSource(track.get("path"));
			// prepare blocks the calling thread until the source is ready.
			player.prepare();
			player.start();
			Intent intent = new Intent(play);
			intent.putExtra("name", track.get("name"));
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After the last track this wraps to the first, so playback loops until STOP.
		playMusic(current + 1);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Inflates the menu layout and routes its five buttons. Four of them start a LoadVodAsyncTask with
 * a type number: 1 for live, 2 special, 3 VOD, 4 Live1. The music button scans the music folder,
 * stores the tracks on the application object as currentMusicList, then starts the service; that
 * list is state shared app-wide.
 */
package com.alrelor.android.view.home;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alrelor.android.data.LoadVodAsyncTask;
import com.alrelor.android.iptv.HomeMenuActivity;
import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.MusicPlayerService;
import com.alrelor.android.iptv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home screen's menu (one screen of HomeMenuActivity's MyViewGroup). Live, Special, VOD and
 * Live1 load through LoadVodAsyncTask, which reports to HomeMenuActivity's handler; Music plays
 * the box's music folder with MusicPlayerService. The context must be a HomeMenuActivity.
 */
public class HomeMenu extends FrameLayout implements View.OnClickListener {
	private static final String[] MUSIC_TYPES = { ".mp3", ".wma", ".wav", ".aac", ".m4a",
			".ogg", ".flac" };
	private Context context;
	private IptvApplication app;
	private Button live;
	private Button special;
	private Button vod;
	private Button live1;
	private Button music;

	public HomeMenu(Context context) {
		super(context);
		this.context = context;
		app = (IptvApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.home_menu, this);
		live = (Button) findViewById(R.id.live);
		special = (Button) findViewById(R.id.special);
		vod = (Button) findViewById(R.id.vod);
		live1 = (Button) findViewById(R.id.livelist);
		music = (Button) findViewById(R.id.musictext);
		live.setOnClickListener(this);
		special.setOnClickListener(this);
		vod.setOnClickListener(this);
		live1.setOnClickListener(this);
		music.setOnClickListener(this);
	}

	public void setFocus() {
		live.requestFocus();
	}

	// 语言切换后重新加载文字
	public void setText() {
		// Resource ids resolve against the current Resources, so after Tools.setLanguage these
		// calls pick up the new language.
		live.setText(R.string.live);
		special.setText(R.string.entertainment);
		vod.setText(R.string.vod);
		live1.setText(R.string.livelist);
		music.setText(R.string.music);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live:// 直播
			load(1);
			break;
		case R.id.special:// 特色频道
			load(2);
			break;
		case R.id.vod:// 点播
			load(3);
			break;
		case R.id.livelist:// Live1
			load(4);
			break;
		case R.id.musictext:// 音乐
			playMusic();
			break;
		default:
			break;
		}
	}

	private void load(int type) {
		LoadVodAsyncTask t = new LoadVodAsyncTask();
		// The task gets its context and handler through its same-named method before execute; the
		// type goes in as the single parameter.
		t.LoadVodAsyncTask(context, ((HomeMenuActivity) context).handler);
		t.execute(type);
	}

	// Plays the audio files of the music folder in name order; nothing happens when it has none.
	private void playMusic() {
		// Only the top level is read, and the isFile check skips subfolders.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or can't be read.
		if (files == null) {
			return;
		}
		// Files sort by path, so within one folder this is case-sensitive name order: "Zoo.mp3"
		// comes before "abc.mp3".
		Arrays.sort(files);
		List<Map<String, String>> musicList = new ArrayList<Map<String, String>>();
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			String name = file.getName();
			// The extension match ignores case under a fixed locale, so "SONG.MP3" matches ".mp3"
			// and is named "SONG".
			String lower = name.toLowerCase(Locale.ENGLISH);
			for (String type : MUSIC_TYPES) {
				if (lower.endsWith(type)) {
					Map<String, String> track = new HashMap<String, String>();
					track.put("name", name.substring(0, name.length() - type.length()));
					track.put("path", file.getAbsolutePath());
					musicList.add(track);
					// Stops at the first matching extension, so each file is listed at most once.
					break;
				}
			}
		}
		if (musicList.isEmpty()) {
			return;
		}
		// Reached only with at least one track, so an empty folder keeps the previous list and
		// starts no service.
		app.currentMusicList = musicList;
		context.startService(new Intent(context, MusicPlayerService.class));
	}
}

/*
 * Home screen that sizes its layout from the screen metrics kept in IptvApplication. It hosts one
 * HomeMenu page inside MyViewGroup with a PageControlView indicator. Clicks switch the language,
 * open PaymentActivity, or send music-control broadcasts. The public handler lets other components
 * open LiveColumnActivity or VodActivity by message code. start() needs viewGroup, which onCreate
 * finds first; it registers pbr, which onDestroy unregisters. That receiver shows the music bar
 * while a track plays and reapplies texts after a language change.
 */
package com.alrelor.android.iptv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrelor.android.tool.Tools;
import com.alrelor.android.view.MyViewGroup;
import com.alrelor.android.view.PageControlView;
import com.alrelor.android.view.home.HomeMenu;
import com.alrelor.android.view.home.HomeTopView;

import java.util.Locale;

public class HomeMenuActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private View decorView;
	private IptvApplication app;
	private FrameLayout mainlayout;
	private HomeTopView topview;
	private HomeMenu homeMenu;
	private Intent intent;
	private PageControlView pageControl;
	Button language;
	Button footballs;
	Locale locales;
	/**
	 * Public; messages posted here drive navigation as set up in the constructor.
	 */
	public Handler handler;
	int textsize;
	int textsize1;
	private int uiOptions;
	private MyViewGroup viewGroup;
	LinearLayout menuMusicLay;
	Button menuPrevious, menuNext, menuStop;
	/**
	 * Broadcast action names for music control; start() and PlayBroastcastReceiver use the same
	 * literals directly instead of play and lang.
	 */
	final String next = "MusicPlayer.NEXT";
	final String previous = "MusicPlayer.PREVIOUS";
	final String stop = "MusicPlayer.STOP";
	final String play = "MusicPlayerService.PLAYMUSICNAME";
	final String lang = "IPTV.CHANAGELANGUAGE";
	/**
	 * Separate from handler: its message 1 reapplies app.background to mainlayout.
	 */
	Handler hander;
	PlayBroastcastReceiver pbr;

	public HomeMenuActivity() {
		// Messages 1 and 2 open LiveColumnActivity with the message object as "key", or "0" when
		// obj is null; message 3 opens VodActivity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String key = "0";
				if (msg.obj != null) {
					key = msg.obj.toString();
				}
				switch (msg.what) {

				case 2:
				case 1:

					intent = new Intent();
					intent.putExtra("key", key);
					intent.setClass(HomeMenuActivity.this, LiveColumnActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent();
					intent.setClass(HomeMenuActivity.this, VodActivity.class);
					startActivity(intent);

					break;

				}

			}

		};

		hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1:
					// Depends on mainlayout having been found in onCreate.
					mainlayout.setBackgroundResource(app.background);

					break;

				}

			}
		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (IptvApplication) getApplication();
        Window window = getWindow();
    decorView = window.getDecorView();
        
		setContentView(R.layout.homemenu);

		mainlayout = (FrameLayout) findViewById(R.id.mainlayout);
		mainlayout.setBackgroundResource(app.background);
		topview = (HomeTopView) findViewById(R.id.topview);
		viewGroup = (MyViewGroup) findViewById(R.id.homemenuMyViewGroup);
		mainlayout.getLayoutParams().width = app.display_w;
		mainlayout.getLayoutParams().height = app.display_h;
		// The dp factors cancel, leaving 100 * display_h / 720, which is a 960x720 design scaled
		// by height; a 1080-pixel-high screen gets 150 px.
		topview.getLayoutParams().height = (int) (100 * app.dp * ((float) app.display_h / app.dp / (float) 720));
		topview.getLayoutParams().width = app.display_w;
		// Same scaling for the menu area: 550 * display_h / 720, so 825 px at 1080 high.
		Object op = mainlayout.findViewById(R.id.home_menu_layout)
				.getLayoutParams();
		((MarginLayoutParams) op).height = (int) (550 * app.dp * ((float) app.display_h / app.dp / (float) 720));
		// 600 * 1080 / 720 = 900 px on a 1080-high screen.
		viewGroup.findViewById(R.id.homemenuMyViewGroup).getLayoutParams().height = (int) (600
				* app.dp * ((float) app.display_h / app.dp / (float) 720));

		((MarginLayoutParams) mainlayout.findViewById(R.id.timetxt)
				.getLayoutParams()).width = app.display_w;

		((MarginLayoutParams) mainlayout.findViewById(R.id.pageControl_layout)
				.getLayoutParams()).width = app.display_w + 5;

		((MarginLayoutParams) mainlayout.findViewById(R.id.language)
				.getLayoutParams()).leftMargin = (int) (10 * app.dp * ((float) app.display_w / app.dp / (float) 960));
		((MarginLayoutParams) mainlayout.findViewById(R.id.language)
				.getLayoutParams()).width = (int) (120 * app.dp * ((float) app.display_w / app.dp / (float) 960));
		((MarginLayoutParams) mainlayout.findViewById(R.id.language)
				.getLayoutParams()).height = (int) (60 * app.dp * ((float) app.display_h / app.dp / (float) 720));
		((MarginLayoutParams) mainlayout.findViewById(R.id.football)
				.getLayoutParams()).leftMargin = (int) (10 * app.dp * ((float) app.display_w / app.dp / (float) 960));
		((MarginLayoutParams) mainlayout.findViewById(R.id.football)
				.getLayoutParams()).width = (int) (120 * app.dp * ((float) app.display_w / app.dp / (float) 960));
		((MarginLayoutParams) mainlayout.findViewById(R.id.football)
				.getLayoutParams()).height = (int) (60 * app.dp * ((float) app.display_h / app.dp / (float) 720));
		// Three tiers. Wider than 1700 uses 28/20. Between 1200 and 1700 exclusive uses 26/18.
		// Everything else, including exactly 1200 or 1700, shrinks the top-bar icons to 35x25 and
		// their texts to 18, and uses 15/12.
		if (app.display_w > 1700) {

			textsize = 28;
			textsize1 = 20;

			// The int cast truncates, so a density of 2.75 counts as 2 and keeps 28/20.
			if ((int) app.dp >= 3) {
				textsize = 15;
				textsize1 = 12;
			}

		} else if (app.display_w > 1200 && app.display_w < 1700) {

			textsize = 26;
			textsize1 = 18;
		} else {
			((MarginLayoutParams) topview.findViewById(R.id.wifiimg)
					.getLayoutParams()).height = 25;
			((MarginLayoutParams) topview.findViewById(R.id.wifiimg)
					.getLayoutParams()).width = 35;
			((MarginLayoutParams) topview.findViewById(R.id.lanimg)
					.getLayoutParams()).height = 25;
			((MarginLayoutParams) topview.findViewById(R.id.lanimg)
					.getLayoutParams()).width = 35;
			((MarginLayoutParams) topview.findViewById(R.id.usbimg)
					.getLayoutParams()).height = 25;
			((MarginLayoutParams) topview.findViewById(R.id.usbimg)
					.getLayoutParams()).width = 35;

			TextView wifitext = (TextView) topview.findViewById(R.id.wifitxt);
			wifitext.setTextSize(18);
			TextView lantext = (TextView) topview.findViewById(R.id.lantxt);
			lantext.setTextSize(18);
			TextView usbtext = (TextView) topview.findViewById(R.id.usbtxt);
			usbtext.setTextSize(18);
			TextView timetext = (TextView) topview.findViewById(R.id.timetxt);
			timetext.setTextSize(18);
			textsize = 15;
			textsize1 = 12;
		}

		start();
		language = (Button) findViewById(R.id.language);
		language.setOnClickListener(this);
		footballs = (Button) findViewById(R.id.football);
		footballs.setOnClickListener(this);
		menuPrevious = (Button) findViewById(R.id.menuprevious);
		menuPrevious.setOnFocusChangeListener(this);
		menuPrevious.setOnClickListener(this);
		menuNext = (Button) findViewById(R.id.menunext);
		menuNext.setOnFocusChangeListener(this);
		menuNext.setOnClickListener(this);
		menuStop = (Button) findViewById(R.id.menustop);
		menuStop.setOnFocusChangeListener(this);
		menuStop.setOnClickListener(this);
		menuMusicLay = (LinearLayout) findViewById(R.id.menusiclay);
	}

	/**
	 * Replaces any pages in viewGroup with a fresh HomeMenu, so the child count, and therefore the
	 * page indicator count, is 1.
	 */
	public void start() {

		homeMenu = new HomeMenu(this);

		viewGroup.removeAllViews();
		viewGroup.addView(homeMenu);

		viewGroup.setCurrentScreenIndex(0);
		pageControl = (PageControlView) findViewById(R.id.homemenuPageControl);
		pageControl.setCount(viewGroup.getChildCount());
		pageControl.generatePageControl(0);
		// The indicator is updated through this callback whenever the group scrolls to another
		// screen.
		viewGroup.setScrollToScreenCallback(pageControl);
		homeMenu.setFocus();

		// 监听音乐播放和语言切换广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MusicPlayerService.PLAYMUSICNAME");
		intentFilter.addAction("IPTV.CHANAGELANGUAGE");
		pbr = new PlayBroastcastReceiver();
		registerReceiver(pbr, intentFilter);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Releases the receivers the top bar registered for its status icons.
		topview.closeReceiver();
		unregisterReceiver(pbr);
		// Recycles the layout's drawing cache bitmap only if one exists and is not already
		// recycled.
		Bitmap tmp = mainlayout.getDrawingCache();
		if (tmp != null && !tmp.isRecycled()) {
			tmp.recycle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	// 设置语言
	public void setLanguage(){
		// Reloads texts from string resources, which resolve using the locale set earlier through
		// Tools.setLanguage.
		homeMenu.setText();
		int language = app.language;
		this.language.setText(R.string.language);
		this.footballs.setText(R.string.football);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.language:// 语言

			// Toggles the language: 1 switches to Chinese and stores 0; any other value switches
			// to English and stores 1.
			if (app.language == 1) {
				Tools.setLanguage(getApplicationContext(),
						Locale.SIMPLIFIED_CHINESE);
				app.language = 0;
				homeMenu.setText();
				language.setText(R.string.language);
				footballs.setText(R.string.football);
			} else {
				Tools.setLanguage(getApplicationContext(), Locale.ENGLISH);
				app.language = 1;
				homeMenu.setText();
				language.setText(R.string.language);
				footballs.setText(R.string.football);
			}

			break;
		case R.id.football:// 足球
			// Opens PaymentActivity with browser extra "football".
			Intent it2 = new Intent();
			it2.setClass(this,PaymentActivity.class);
			it2.putExtra("browser", "football");
			startActivity(it2);
			break;
		// 音乐上一首
		case R.id.menuprevious:
			Intent intentPrevious = new Intent(previous);
			sendBroadcast(intentPrevious);
			break;
		// 音乐下一首
		case R.id.menunext:
			Intent intentNext = new Intent(next);
			sendBroadcast(intentNext);
			break;
		// 音乐停止
		case R.id.menustop:
			Intent intentStop = new Intent(stop);
			sendBroadcast(intentStop);
			// After broadcasting stop, the service is stopped as well, the music bar is hidden,
			// and focus moves to the language button.
			stopService(new Intent(this, MusicPlayerService.class));
			menuMusicLay.setVisibility(View.GONE);
			language.requestFocus();
			break;

		default:
			break;
		}
	}
	class PlayBroastcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One receiver handles both actions registered in start().
			if (intent.getAction().equals("MusicPlayerService.PLAYMUSICNAME")) {
				menuMusicLay.setVisibility(View.VISIBLE);
			}
			if(intent.getAction().equals("IPTV.CHANAGELANGUAGE")){
				setLanguage();
			}
		}
	}

	public void onShow(

	) {

	}

}

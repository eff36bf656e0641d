package com.alrelor.android.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;
import com.alrelor.android.tool.Tools;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

public class LivePlayerActivity extends Activity {
	
	private static final String TAG = LivePlayerActivity.class.getSimpleName();
	private Uri videoListUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	private VideoView vv = null;

	// every time update progress
	private static final int PROGRESS_CHANGED = 0;

	// auto hide controller
	private static final int HIDE_CONTROLER = 1;

	// delay before the controller auto-hides
	private static final int TIME = 6868;

	/**
	 * SCREEN_FULL and SCREEN_DEFAULT are flags for setVideoScale, and SCREEN_DEFAULT is also the
	 * first of the four brightSet states.
	 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;

	private LinearLayout adlayout;
	/**
	 * Empty layout added as flipper child 0, so child 0 leaves the video uncovered and child 1
	 * shows the ProgramView list.
	 */
	private LinearLayout l;
	private LinearLayout mainlayout;
	private ProgramView program;
	private TextView pdid;
	private TextView pdid1;
	private ProgressDialog pd;
	private Bundle extras;
	private SeekBar seekBar = null;

	private TextView durationTextView = null;
	private TextView playedTextView = null;

	private int playedTime;
	private GestureDetector mGestureDetector = null;

	private AudioManager mAudioManager = null;
	private int maxVolume = 0;
	private int currentVolume = 0;

	/**
	 * Copied from app.channel_max before use and shown as the denominator in the "n/max" channel
	 * counter.
	 */
	private int maxChannel = 0;

	private ImageButton bn1 = null;
	private ImageButton bn2 = null;
	private ImageButton bn3 = null;
	private ImageButton bn4 = null;
	private ImageButton bn5 = null;
	private ImageButton bn6 = null;
	private View controlView = null;
	private PopupWindow controler = null;

	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;

	/**
	 * Static, so every instance shares them; getScreenSize refreshes them in onCreate and on every
	 * configuration change.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int controlHeight = 0;
	private ViewFlipper flipper;
	private IptvApplication app;

	/**
	 * Brightness cycle states for bn4, together with SCREEN_DEFAULT: 1 gives 0.65, 2 gives 0.8, 3
	 * gives 2.0 and 4 gives 0.5.
	 */
	private static final int SCREEN_DEFAULT1 = 2;
	private static final int SCREEN_DEFAULT2 = 3;
	private static final int SCREEN_DEFAULT3 = 4;

	private View decorView;
	private int uiOptions;
	/**
	 * posi is the 0-based channel index as a decimal string, taken from the extras or from message
	 * 5, and pos is its int form; the number shown is posi + 1.
	 */
	private String posi;
	private int pos;
	/**
	 * Counts the digit keys pressed in the current entry; only the first three are added into
	 * keyCodeAdd.
	 */
	int Icount = 0;
	private static String decode_s = "Iptv";
	StringBuffer StrkeyCode = new StringBuffer();

	/**
	 * Starts true so onPrepared shows the controller on the first prepare.
	 */
	private boolean isControllerShow = true;
	private boolean isPaused =  false;
	private boolean isStoped = false;
	/**
	 * Channel number typed so far, built digit by digit in onKeyDown and reset by both digit
	 * handlers.
	 */
	int keyCodeAdd= 0;
	private boolean isFullScreen = false;
	private boolean isSilent = false;
	private boolean isSoundShow = false;

	private String channelId="";
	private String serverInfo="";
	private String antilink="";
	private String videoType="";
	private String channelUrl="";
	private String servertype="";
	

	private String adurl = "";

	/**
	 * brightSet starts at SCREEN_DEFAULT1, so the first tap on bn4 goes to state 3 and 0.8, while
	 * 0.65 is applied in onCreate.
	 */
	private float brightLoca = 0.65f;
	private int brightSet = 2;

	private String tmpurl = "";

	/**
	 * Seek target in ms while DPAD left/right scrubs; 0 means no scrub is in progress, and
	 * hideController resets it.
	 */
	private int fastforward = 0;

	/**
	 * The PROGRESS_CHANGED loop updates and re-posts only while this is true; DPAD scrubbing sets
	 * it false so the bar keeps the target.
	 */
	private boolean auto = true;
	/**
	 * While true, key events also go to the Activity defaults; the else branches reset it to true
	 * and consume the key.
	 */
	private boolean back = true;

	private TimerTask breakTimerTask;
	/**
	 * The true argument makes the timer thread a daemon; breakTimerTask runs on it.
	 */
	private Timer breakTimer = new Timer(true);
	/**
	 * Set to 1 when myhandlerDisplay paints the close image over adlayout; the next channel switch
	 * or a running playback clears it.
	 */
	private int adshow = 0;
	
	 /**
	  * Schedules mTimerTask every second from onCreate; onPause cancels it.
	  */
	 private Timer mTimer = new Timer() {
	    public void run() {
	    	if(!vv.isPlaying()) {
	    		
	    		}
	    	pd.dismiss();
	    }
	  };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		decorView = getWindow().getDecorView();
		uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		app = (IptvApplication) getApplication();

		// A display height under 500 selects the compact layout liveplayermain1.
		if ((app.display_h) < 500) {
			setContentView(R.layout.liveplayermain1);
		} else {
			setContentView(R.layout.liveplayermain);
		}
		                
		// The first tick runs before vv is looked up, and mTimerTask's null check on vv covers
		// ticks that come that early.
		mTimer.schedule(mTimerTask, 0, 1000);

		extras = this.getIntent().getExtras();

	
		 breakTimerTask = new TimerTask(){
				

				@Override
				public void run() {
				
					runcheck_key();
					
				}
				
			};
			
			// First check after 3 s, then every VerifyTime minutes: "10" gives 600000 ms. A
			// missing or non-numeric VerifyTime makes Integer.valueOf throw NumberFormatException
			// and ends onCreate.
			breakTimer.schedule(breakTimerTask, 1000 * 3,
					Integer.valueOf(app.mainConfigMap.get("VerifyTime")) * 60 * 1000L);
			
		
		
		
		
		flipper = (ViewFlipper) findViewById(R.id.rcontrol);
		pdid = (TextView) findViewById(R.id.pdid);
		pdid1 = (TextView) findViewById(R.id.pdid1);
		l = new LinearLayout(this);

		// ProgramView gets myHandler and the "key" extra, which is null when the intent has no
		// extras.
		String str = this.extras != null ? this.extras.getString("key") : null;
		program = new ProgramView(this, myHandler, str);

		flipper.addView(l);
		flipper.addView(program);

		adlayout = (LinearLayout) findViewById(R.id.adlayout);

		pd = new ProgressDialog(this);

		Log.d("OnCreate", getIntent().toString());

		// Runs once, the first time the main queue goes idle after onCreate returns (returning
		// false unregisters it), so the bar appears only after vv is laid out and visible.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if ((controler != null) && (vv.isShown())) {
					controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
				}
				return false;
			}
		});

					
		
		// The control bar lives in its own PopupWindow, so every button and the seek bar are
		// looked up in controlView and not in the activity layout.
		this.controlView = this.getLayoutInflater().inflate(R.layout.controler,
				null);
		this.controler = new PopupWindow(this.controlView);

		this.durationTextView = (TextView) controlView
				.findViewById(R.id.duration);
		this.playedTextView = (TextView) controlView
				.findViewById(R.id.has_played);

		this.mSoundView = new SoundView(this);
		this.mSoundView
				.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
					// Cancels any pending hide before applying the volume and restarts the TIME
					// delay after, so the bar stays visible while the level changes.
					public void setYourVolume(int index) {
						System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd@@@@@@@@");
						cancelDelayHide();

						updateVolume(index);

						hideControllerDelay();
					}
				});
		this.mSoundWindow = new PopupWindow(this.mSoundView);

		// Static playback position, reset to -1 here and again by the stop button.
		position = -1;
		bn1 = (ImageButton) controlView.findViewById(R.id.button1);
		bn2 = (ImageButton) controlView.findViewById(R.id.button2);
		bn3 = (ImageButton) controlView.findViewById(R.id.button3);
		bn4 = (ImageButton) controlView.findViewById(R.id.button4);
		bn5 = (ImageButton) controlView.findViewById(R.id.button5);
		bn6 = (ImageButton) controlView.findViewById(R.id.button6);

		this.vv = (VideoView) findViewById(R.id.vv);

		Uri uri = getIntent().getData();

		System.out.println(uri + "###########");

		// A data URI is played as given; it is set only while vv reports a video height of 0.
		if (uri != null) {
			if (vv.getVideoHeight() == 0) {
				this.vv.setVideoURI(uri);
			}
			bn1.setImageResource(R.drawable.pause02);
		} else {
			bn1.setImageResource(R.drawable.play02);
			
			extras=this.getIntent().getExtras();
			if(extras!=null){
				try{
				tmpurl = this.extras.getString("tmpurl");
				channelId = this.extras.getString("ChannelId");
				serverInfo = this.extras.getString("ServerInfo");
				servertype= this.extras.getString("Servertype");
				videoType = this.extras.getString("VideoType");
				antilink = this.extras.getString("link");

				}catch(Exception e)
				{e.printStackTrace();}
				
				// A non-empty link extra is appended to serverInfo as "&link=".
				if(antilink!=null&&(!antilink.equals("")))
				{
					serverInfo+="&link="+antilink;
				}
				
				// For any servertype but "5", user parameters are appended with "$" separators:
				// "abc" becomes "abc&userid=$user=$mac=<mac>$playkey=<key>$username=<name>". A
				// null Servertype throws here.
				if(!servertype.equals("5")){
					serverInfo+="&userid=";
					serverInfo+="$user=";
					serverInfo+="$mac="+app.mac;
					serverInfo+="$playkey="+app.userinfo.getPlayKey();
					serverInfo+="$username="+app.userinfo.getUsername();
				}
				if (servertype.equals("6")){
					serverInfo+="&deviceid=00:1a:cc:";
					
				}
				
				adurl = this.extras.getString("adUrl");
				
				posi = this.extras.getString("position");
				program.update_ch(this.extras.getString("name"));
				pdid1.setText(extras.getString("name"));
				// Shows the 1-based number, so posi "4" displays "5"; a missing or non-numeric
				// position throws NumberFormatException.
				pdid.setText(Integer.toString(Integer.parseInt(posi)+1));
				// myhandlerDisplay clears the overlay in 20 s and, if the loading dialog is still
				// up then, gives up on the channel.
				myhandlerDisplay.removeMessages(HIDE_CONTROLER);
				myhandlerDisplay.sendEmptyMessageDelayed(HIDE_CONTROLER, 20000);
				program.update_ch(this.extras.getString("name"));
				pos = Integer.parseInt(posi);
				program.plist.setSelection(pos);
				program.plist.setClickable(true);
				program.plist.setFocusable(true);
				program.plist.setFocusableInTouchMode(true);
				maxChannel = app.channel_max;
				// Counter in the form "5/120", that is posi + 1 over app.channel_max.
				program.numberCH.setText(Integer.toString(Integer.parseInt(posi)+1)+"/"+Integer.toString(maxChannel));	
			}
			
				if (channelId != null&&(!channelId.equals(""))) {
					
					if (vv.sendHttpRequest(channelId, serverInfo, "switch_chan")) {
						
							app.p2pset = 1;
							app.ch = channelId;
							app.server = serverInfo;
							
							if (app.mx.equals("system")){
							vv.setVideoURI(Uri.parse("http://127.0.0.1:9916/" + channelId + "." + videoType));
						}
						else if (app.mx.equals("mxplayer")){
							vv.setVideoMXSW("http://127.0.0.1:9916/" + channelId + "." + videoType);
						}
						else{
							vv.setVideoURI(Uri.parse("http://127.0.0.1:9916/" + channelId + "." + videoType));
						}
							
					}
				}

				else {
					
					// Direct tmpurl path; p2pset 0 makes the back key skip "stop_chan". app.mx,
					// then app.dp and display_w, pick which vv setter receives the URL.
					app.p2pset =0;
					if (app.mx.equals("system")){
						vv.setVideoPath(tmpurl);
					}
					else if(app.mx.equals("mxplayer")){
					if (app.dp >= 3)
						vv.setVideoMXSW(tmpurl);
					else if (app.display_w == 1024) {
						vv.setVideoMXSW(tmpurl);
					}else{
						vv.setVideoMXHW(tmpurl);
					}
							
				}else{
					vv.setVideoMXHW(tmpurl);
				}

		}
		}
		
		

		// 187 of 255 makes the control buttons partly transparent; bn6 gets a volume-based alpha
		// instead.
		this.bn1.setAlpha(187);
		this.bn2.setAlpha(187);
		this.bn3.setAlpha(187);
		this.bn4.setAlpha(187);
		this.bn5.setAlpha(187);

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		this.maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		this.bn6.setAlpha(findAlphaFromSound());

		
		  
		this.bn1.setOnClickListener(new View.OnClickListener() {

			// After a stop, the same source is loaded again, through the proxy when channelId is
			// set and from tmpurl otherwise. Otherwise the button toggles pause, and isPaused
			// flips only in this branch.
			public void onClick(View v) {
				cancelDelayHide();
				if (isStoped) {
					if ((channelId != null) && !channelId.equals("")) {

						if (vv.sendHttpRequest(channelId, serverInfo,
								"switch_chan")) {
							vv.setVideoPath("http://127.0.0.1:9916/"
									+ channelId
									+ "." + videoType);
						}
					} else {

						vv.setVideoUrl(tmpurl);

					}
					
					bn1.setImageResource(R.drawable.pause02);
					isStoped = false;
				} else {
					if (isPaused) {
						vv.start();
						bn1.setImageResource(R.drawable.pause02);
						hideControllerDelay();
					} else {
						vv.pause();
						bn1.setImageResource(R.drawable.play02);
					}
					isPaused = !isPaused;
				}

			}
		});
		
		
		brightnessMax(this.brightLoca);
		
		bn4.setOnClickListener(new View.OnClickListener() {

			// Steps brightSet through 2, 3, 4, 1 and back to 2, applying brightness 0.8, 2.0, 0.5
			// and 0.65 and swapping the icon to match.
			public void onClick(View v) {
				System.out.println("^^^^^^^^^^^"+brightSet);
				switch (brightSet) {
				case SCREEN_DEFAULT:
					brightSet = SCREEN_DEFAULT1;
					brightLoca = 0.65f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light02b);
					break;
				case SCREEN_DEFAULT1:
					brightSet = SCREEN_DEFAULT2;
					brightLoca = 0.8f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light03b);
					break;
				case SCREEN_DEFAULT2:
					brightSet = SCREEN_DEFAULT3;
					brightLoca = 2.0f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light04b);
					break;
				case SCREEN_DEFAULT3:
					brightSet = SCREEN_DEFAULT;
					brightLoca = 0.50f;
					brightnessMax(brightLoca);
					bn4.setImageResource(R.drawable.light01b);
					break;
				}
			}
		});

		this.bn3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same toggle as a double tap: isFullScreen true selects SCREEN_FULL, then the
				// flag flips for the next press.
				if (isFullScreen) {

					setVideoScale(SCREEN_FULL);
					bn3.setImageResource(R.drawable.small02);
				} else {
					setVideoScale(SCREEN_DEFAULT);
					bn3.setImageResource(R.drawable.full02);
				}

				isFullScreen = !isFullScreen;
				Log.d(TAG, "onDoubleTap");
				if (isControllerShow) {			
					showController();
				}

			}
		});

		
		this.bn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				System.out.println("stop;;;;;;;;;;;" + isStoped);
				// Runs only once per stop; isStoped makes the next bn1 press load the stream again
				// instead of toggling pause.
				if(!isStoped){
					position=-1;
					seekBar.setProgress(0);
					vv.stopPlayback();
					bn1.setImageResource(R.drawable.play02);
					bn2.setImageResource(R.drawable.stop01);
					isStoped=true;
				}

			}
		});

		
		this.bn5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				vv.stopPlayback();
				finish();
			}
		});
		this.bn6.setOnClickListener(new View.OnClickListener() {

			// The first tap shows the volume popup 15 px from the right edge at 44 x 163 and the
			// next tap dismisses it; the isShowing branch only resizes a popup that is still
			// attached.
			public void onClick(View v) {
				cancelDelayHide();
				if (isSoundShow) {
					mSoundWindow.dismiss();
				} else if (mSoundWindow.isShowing()) {
					mSoundWindow.update(15, 0, 44, 163);
				} else {
					mSoundWindow.showAtLocation(vv, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 15, 0);
					mSoundWindow.update(15, 0, 44, 163);
				}
				isSoundShow = !isSoundShow;

				hideControllerDelay();
			}
		});
		this.bn6.setOnLongClickListener(new View.OnLongClickListener() {

			// A long press toggles mute; updateVolume sets the stream to 0 while silent but keeps
			// currentVolume, so unmuting restores the old level.
			public boolean onLongClick(View v) {
				if (isSilent) {
					bn6.setImageResource(R.drawable.sound01b);
				} else {
					bn6.setImageResource(R.drawable.mute02);
				}

				isSilent = !isSilent;
				updateVolume(currentVolume);

				cancelDelayHide();

				hideControllerDelay();
				return true;
			}
		});

		this.seekBar = (SeekBar) this.controlView.findViewById(R.id.seekbar);
		this.seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekbar,
							int progress, boolean fromUser) {
						// Only drags by the user seek; progress set from code by the loop or the
						// DPAD scrub does not.
						if (fromUser == true) {
							vv.seekTo(progress);
						}
					}

					// While the thumb is held, no auto-hide is pending; release schedules a new
					// one TIME ms later.
					public void onStartTrackingTouch(SeekBar arg0) {
						myHandler.removeMessages(HIDE_CONTROLER);
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
					}

				});

		getScreenSize();

		this.mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					public boolean onDoubleTap(MotionEvent ev) {

						if(isFullScreen) {
							setVideoScale(SCREEN_FULL);
						} else {
							setVideoScale(SCREEN_DEFAULT);
						}

						isFullScreen = !isFullScreen;
						Log.d(TAG, "onDoubleTap");
						if (isControllerShow) {							
							showController();
						}
						return true;
					}

					// A tap on a hidden controller shows it with a delayed hide. A tap on a
					// visible one hides it now and restarts the progress loop with auto true.
					public boolean onSingleTapConfirmed(MotionEvent ev) {

						if (!isControllerShow) {						
							showController();
							hideControllerDelay();
						} else {							
							cancelDelayHide();							
							hideController();
							auto = true;
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						}
						return true;
					}

					// A long press toggles pause; pausing keeps the controller up with no pending
					// hide, and resuming schedules the hide.
					public void onLongPress(MotionEvent e) {

						if (isPaused) {
							vv.start();
							bn1.setImageResource(R.drawable.pause02);

							cancelDelayHide();

							hideControllerDelay();
						} else {
							vv.pause();
							bn1.setImageResource(R.drawable.play02);

							cancelDelayHide();
							showController();
						}
						isPaused = !isPaused;
					}

					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {


						Log.v("onfling", "%%%%%%%%%%%%%%%%%%%%%%%%%%%%"+flipper.getDisplayedChild());
						// A horizontal swipe longer than 120 px switches pages: from x 500 to 300
						// the difference is 200, which hides the list (child 1) and returns to
						// child 0, while a swipe the other way on child 0 shows the list.
						if(e1.getX() - e2.getX() > 120 ) {
					    	
					    	if (flipper.getDisplayedChild()==1){
					    		flipper.setOutAnimation(AnimationUtils.loadAnimation(LivePlayerActivity.this, R.anim.push_left_out));
					    		flipper.showPrevious();	
					    	}
					       					   					    	
					    	
					     }else if(e1.getX()  - e2.getX() < -120){
					    	 if(flipper.getDisplayedChild()==0){
								 
					    	 flipper.setInAnimation(AnimationUtils.loadAnimation(LivePlayerActivity.this, R.anim.push_right_in));
					    	 flipper.showNext();
					    	 }
					     }
					     return true;
					}
				});

		this.vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Log.v("debug", "+++++++++++++++++++++++++++++++++%%%%%%%%%%%%%");
				// The spinner is hidden when it is showing; otherwise the cached ad is the thing
				// covering the video, so adlayout is hidden.
				if (pd.isShowing()) {
					pd.hide();
				} else {
					adlayout.setVisibility(View.GONE);
				}
				vv.start();
				setVideoScale(SCREEN_FULL);
				// Playback starts at full scale and isFullScreen is set false, so the next toggle
				// switches to the aspect-fitted size.
				isFullScreen = false;
				if (isControllerShow) {
					showController();
				}

				int i = vv.getDuration();
				Log.d("onCompletion", i + "");
				seekBar.setMax(i);

				// Converts ms to h:m:s: 3725000 ms gives 3725 s, minute 62, hour 1, second 5, and
				// minute 62 % 60 = 2, so "01:02:05".
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;

				durationTextView.setText(String.format("%02d:%02d:%02d", new Object[] {
								Integer.valueOf(hour), Integer.valueOf(minute),
								Integer.valueOf(second) }));

				bn1.setImageResource(R.drawable.pause02);

				hideControllerDelay();

				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});

		this.vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				finish();
			}
		});
		
		
		// A cached ad image keeps covering the video until playback; without one, the loading
		// spinner appears instead.
		if(adurl!=null && !adurl.equals("") && app.imageCache.containsKey(adurl)) {
			
			SoftReference<Drawable> softReference = app.imageCache.get(adurl);
			if (softReference.get() != null) {
				adlayout.setBackgroundDrawable(softReference.get());				
			}
		}
		else
		{
			 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 pd.setMessage(getString(R.string.loading));
			 pd.show();
		}

	}

	/**
	 * Sets screenBrightness on this window's layout params, so it affects only this activity's
	 * window.
	 */
	private void brightnessMax(float b){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+b+"###");
		lp.screenBrightness = b;
		getWindow().setAttributes(lp);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {

		// Touches go to the gesture detector first and reach the Activity default only when no
		// gesture consumed them.
		boolean result = this.mGestureDetector.onTouchEvent(ev);

		if (!result) {
			if (ev.getAction() == 1) {

			}
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Screen sizes are measured again, and a visible controller is hidden, shown again and
		// given a fresh auto-hide delay.
		getScreenSize();
		if (this.isControllerShow) {
			cancelDelayHide();			
			hideController();
			showController();
			hideControllerDelay();
		}

		super.onConfigurationChanged(newConfig);
	}

	protected void onPause() {
		// Leaving the foreground stops playback, dismisses the dialogs and the bar, cancels mTimer
		// and finishes, so the activity never resumes a stream.
		this.vv.stopPlayback();
		bn1.setImageResource(R.drawable.play02);
		pd.dismiss();
		controler.dismiss();
		mTimer.cancel();
		finish();

		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Dismisses the popups and removes pending messages and timer tasks so no callback touches
		// the views after destruction.
		if (this.controler.isShowing()) {
			this.controler.dismiss();
		}
		if (this.mSoundWindow.isShowing()) {
			this.mSoundWindow.dismiss();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		
		this.breakTimerTask.cancel();
		this.mTimerTask.cancel();
		breakTimer.cancel();
		myhandlerDisplay.removeMessages(HIDE_CONTROLER);
		super.onDestroy();
		
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:			

				// While auto is true, each message re-posts itself at once, so the seek bar and
				// played time keep updating; the format matches the duration in onPrepared.
				if (auto) {
					int i = vv.getCurrentPosition();
					seekBar.setProgress(i);
					i /= 1000;
					int minute = i / 60;
					int hour = minute / 60;
					int second = i % 60;
					minute %= 60;

					playedTextView.setText(String.format("%02d:%02d:%02d",
							new Object[] { Integer.valueOf(hour),
									Integer.valueOf(minute),
									Integer.valueOf(second) }));

					sendEmptyMessage(PROGRESS_CHANGED);
				}
				
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
	
			case 4:
				flipper.addView(l);
				flipper.addView(program);
				break;

			// Channel switch: the Bundle supplies tmpurl, channelId, serverInfo, videoType,
			// position and name, while Servertype and link come from the launch extras. Unlike
			// onCreate, the user parameters are appended for every servertype.
			case 5:
				Bundle data = msg.getData();
				
				String tmpurl = data.getString("tmpurl");
				String channelId = data.getString("channelId");
				String serverInfo = data.getString("serverInfo");
				String videoType = data.getString("videoType");
				String servertype = extras.getString("Servertype");
				String antilink = extras.getString("link");
				
				if (antilink!=null&&!antilink.equals(""))
				{
					serverInfo+="&link="+antilink;
				}
				
				serverInfo+="&userid=";
				serverInfo+="$user=";
				serverInfo+="$mac="+app.mac;
				serverInfo+="$playkey="+app.userinfo.getPlayKey();
				serverInfo+="$username="+app.userinfo.getUsername();
				
				
					posi = Integer.toString(data.getInt("position"));
					
						if ("1".equals("1")) {
							// A new spinner is built only when none is showing, and any ad over
							// the video is hidden first.
							if (!pd.isShowing()) {
								adlayout.setVisibility(View.GONE);							
								pd = new ProgressDialog(LivePlayerActivity.this);
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pd.setMessage(getString(R.string.loading));
							}
							pd.show();

						
						// Clears the close image left by an earlier failed channel.
						if(adshow==1){
							adlayout.setVisibility(View.GONE);
							adshow = 0;
						}
						
						if ((channelId != null) && !channelId.equals("")) {
							
							// Proxy path as in onCreate, except that current playback stops before
							// the new URI is set and app.ch and app.server are updated for
							// "stop_chan".
							if (vv.sendHttpRequest(channelId, serverInfo,
									"switch_chan")) {
								
								if (vv.isPlaying()) {
									vv.stopPlayback();
								}
								
								vv.setVideoURI(Uri.parse("http://127.0.0.1:9916/"
										+ channelId
										+ "." + videoType));
								app.p2pset = 1;
								app.ch = channelId;
								app.server = serverInfo;
								
								
							}
						} else {
							if (vv.isPlaying()) {
								vv.stopPlayback();
							}
							
							if (servertype.equals("4")){
							vv.setVideoURI(Uri.parse(tmpurl));
							app.p2pset = 0;
							}
							else{
								vv.setVideoURI(Uri.parse(tmpurl));
								app.p2pset = 0;
							}
						}
						
						// Refreshes the number overlays and the counter and restarts the 20 s
						// clear, which also acts as the load timeout.
						pdid.setText(Integer.toString(Integer.parseInt(posi)+1));
						pos = Integer.parseInt(posi);
						program.numberCH.setText(Integer.toString(Integer.parseInt(posi)+1)+"/"+Integer.toString(maxChannel));
						pdid1.setText(data.getString("name"));
						program.update_ch(data.getString("name"));
						myhandlerDisplay.removeMessages(HIDE_CONTROLER);
						myhandlerDisplay.sendEmptyMessageDelayed(HIDE_CONTROLER, 20000);
					}
				break;
			}
			super.handleMessage(msg);
		}

	};

	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fires 3 s after the first digit and converts the typed number to an index: "12"
			// gives pos 11. A value above maxChannel wraps to 0, and a typed 0 gives -1, which
			// wraps to maxChannel; the digit state is then cleared.
			case 1:
				pos=keyCodeAdd-1;
				maxChannel = app.channel_max;
				if (pos>maxChannel) {
					pos=0;
					program.page(pos);
					}

				
				else if (pos<0) {
					pos=maxChannel;
					program.page(pos);
				}
				else {
					program.plist.setSelection(pos);
					program.plist.setClickable(true);
					
					program.numberCH.setText(Integer.toString(Integer.parseInt(posi)+1)+"/"+Integer.toString(maxChannel));
					program.page(pos);
					

				}
				StrkeyCode = new StringBuffer();
				Icount = 0;
				keyCodeAdd = 0;
				break;	
			
			}
		}
	};
	

	Handler myhandlerDisplay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fires 20 s after the overlay was last shown. It clears the overlay and typed digits,
			// and a spinner still showing means the channel never started: playback stops, the
			// close image appears, an alert shows and the verify timer is cancelled.
			case 1:
				pdid.setText("");
				pdid1.setText("");
				keyCodeAdd = 0;
				
				if (pd.isShowing()) {
					pd.dismiss();
					if (vv.isPlaying()) {
						vv.stopPlayback();
					}
					Drawable drawable = getResources().getDrawable(R.drawable.close);
					adlayout.setBackgroundDrawable(drawable);
					adshow = 1;
					
					new AlertDialog.Builder(LivePlayerActivity.this)
					.setTitle("can not view this content.").show();
					
					breakTimer.cancel();
					
				}
				break;
			// Stops playback, cancels the verify timer and closes the activity.
			case 2:
				
				vv.stopPlayback();
				breakTimer.cancel();
				finish();
		
			break;
			}
		}
	};
	
	
	 TimerTask mTimerTask = new TimerTask() {
			// Runs on the timer thread every second. Once vv is playing it dismisses the spinner,
			// and a close image left by adshow is hidden through runOnUiThread, since views may
			// only change on the main thread.
			public void run() {
				
				if (vv != null && vv.isPlaying() ) {
					
					pd.dismiss();					
					if (adshow == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								adlayout.setVisibility(View.GONE);
							}
						});
						adshow = 0;
					}
				}
				
				
			}
		};

	private static int position;

	/**
	 * Control height is a quarter of the screen height: 1920 x 1080 gives 270.
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		controlHeight = screenHeight / 4;

	}

	private void hideController() {

		// Hiding also ends any DPAD scrub (fastforward 0, auto true) and restarts the progress
		// loop. The bar is shrunk to zero size rather than dismissed, and the volume popup is
		// dismissed.
		fastforward = 0;
		auto = true;
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);

		if (this.controler.isShowing()) {
			this.controler.update(0, 0, 0, 0);
			this.isControllerShow = false;

		}
		if (this.mSoundWindow.isShowing()) {
			this.mSoundWindow.dismiss();
			this.isSoundShow = false;
		}

	}

	private void hideControllerDelay() {
		this.myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void showController() {
		// Shows the bar only when the popup is not attached yet; the flag is set either way.
		if (!this.controler.isShowing()) {
			this.controler.showAtLocation(this.vv, 80, 0, 0);
		}

		this.isControllerShow = true;
	}

	private void cancelDelayHide() {
		this.myHandler.removeMessages(HIDE_CONTROLER);
	}

	private void setVideoScale(int flag) {
		this.vv.getLayoutParams();
		switch (flag) {
		// SCREEN_FULL stretches to the full screen. SCREEN_DEFAULT fits the video's aspect ratio
		// inside the screen less 25 px: on 1280 x 720 the box is 1280 x 695, and a 640 x 480 video
		// gives mWidth 695 * 640 / 480 = 926, so 926 x 695. A zero video size keeps the full box.
		case SCREEN_FULL:
			this.vv.setVideoScale(screenWidth, screenHeight);
			break;
		case SCREEN_DEFAULT:
			int videoWidth = this.vv.getVideoWidth();
			int videoHeight = this.vv.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;

			if ((videoWidth > 0) && (videoHeight > 0)) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			this.vv.setVideoScale(mWidth, mHeight);

		}
	}

	private int findAlphaFromSound() {
		// Maps volume to alpha from 85 at 0 up to 204 at maxVolume: 7 of 15 gives 7 * 119 / 15 +
		// 85 = 140. Without an AudioManager it returns 204.
		return (this.mAudioManager != null) ?
				(this.currentVolume * 119 / this.maxVolume + 85) : 204;
	}

	private void updateVolume(int index) {
		if (this.mAudioManager != null) {
			if (this.isSilent) {
				this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						index, 0);
			}
			this.currentVolume = index;

			this.bn6.setAlpha(findAlphaFromSound());
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Digits count only on the video page and while no spinner shows. Up to three digits
		// accumulate (1, 2, 3 gives 123; a fourth is counted but ignored), the first one schedules
		// the myhandler commit in 3 s, and each digit pushes the overlay clear out to 20 s.
		if (flipper.getDisplayedChild() == 0 && (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) && !pd.isShowing()) {
			Icount = Icount + 1;
			if(Icount<4) {
			keyCodeAdd = keyCodeAdd*10+Integer.parseInt(Integer.toString(keyCode - KeyEvent.KEYCODE_0));
			pdid.setText(Integer.toString(keyCodeAdd));
			}
			if (Icount == 1) {				
				myhandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);

			}
			myhandlerDisplay.removeMessages(HIDE_CONTROLER);
			myhandlerDisplay.sendEmptyMessageDelayed(HIDE_CONTROLER, 20000);
			
		}
		boolean state;
		if (this.back)
			state = super.onKeyDown(keyCode, event);
		else{
			this.back = true;
			state=true;
		}
		return state;
	}

	private void runcheck_key(){
		// Runs on the breakTimer thread and requests Verify?key=&mac=&ip=. A network error leaves
		// the result empty, so only an exact "0" reply cancels the timer and closes the activity.
		String strresult="";
			try {
				String strgetlogin = app.mainConfigMap.get("Verify")+"?key="+app.userinfo.getPlayKey()+"&mac="+app.mac+"&ip="+app.IpAddress;
				 strresult = Tools.getHttpText(strgetlogin);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			
			if (strresult.equals("0")){
				breakTimer.cancel();
				finish();
			}
					
		
	
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean state;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// On the list page, showNext wraps from child 1 back to child 0. On the video page, a
			// running proxy stream is sent "stop_chan" before stopping, both tasks are cancelled
			// and the activity finishes. The key is always consumed.
			if(flipper.getDisplayedChild()==1){
				flipper.showNext();
			}
			else { if (vv.isPlaying()) {
				if (app.p2pset==1) {
					vv.sendHttpRequest(app.ch, app.server, "stop_chan");
				}
				vv.stopPlayback();				
			}
			breakTimerTask.cancel();
			mTimerTask.cancel();
			finish();
			}
			return true;

		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_UP)) {

			// The first left or right press only shows the bar. Later presses move fastforward by
			// 1% of the seek bar max, clamped to 0 and max: max 600000 gives steps of 6000 ms,
			// starting from the current position.
			if (!isControllerShow) {
				showController();
			}

			else {

				int maxPosition = seekBar.getMax();
				int step = (int) (maxPosition * 0.01);

				if (this.fastforward == 0) {
					this.fastforward = vv.getCurrentPosition();
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && fastforward >= 0) {
					if (fastforward - step >= 0) {
						fastforward -= step;
					} else {
						fastforward = 0;
					}

				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && fastforward <= maxPosition) {
					if (fastforward + step <= maxPosition) {
						fastforward += step;
					} else {
						fastforward = maxPosition;
					}
				}
				auto = false;
				seekBar.setProgress(fastforward);

			}
			cancelDelayHide();
			hideControllerDelay();

		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				&& flipper.getDisplayedChild()==0)
		{
			// Center or Enter on the video page opens the channel list and focuses it.
			flipper.showNext();
			program.findViewById(R.id.plist).requestFocus();
			
		}else if (flipper.getDisplayedChild()==0 && (keyCode==KeyEvent.KEYCODE_DPAD_UP)&& !pd.isShowing()){
			 // Up moves to the next index and wraps past maxChannel to 0, and Down moves back and
			 // wraps below 0 to maxChannel - 1; either way the list scrolls to pos.
			 pos++;
			 maxChannel = app.channel_max;
			if (pos>maxChannel) {
				pos=0;
				myhandlerDisplay.removeMessages(HIDE_CONTROLER);
				myhandlerDisplay.sendEmptyMessageDelayed(HIDE_CONTROLER, 20000);
			}
			program.plist.setSelection(pos);
			program.plist.setClickable(true);
			program.numberCH.setText(Integer.toString(Integer.parseInt(posi)+1)+"/"+Integer.toString(maxChannel));
			program.page(pos);
		}else if (flipper.getDisplayedChild()==0 && (keyCode==KeyEvent.KEYCODE_DPAD_DOWN) && !pd.isShowing()){
			pos--;
			maxChannel = app.channel_max;
			if (pos<0) {
				pos=maxChannel-1;
				myhandlerDisplay.removeMessages(HIDE_CONTROLER);
				myhandlerDisplay.sendEmptyMessageDelayed(HIDE_CONTROLER, 20000);
			}
			program.plist.setSelection(pos);
			program.plist.setClickable(true);
			program.numberCH.setText(Integer.toString(Integer.parseInt(posi)+1)+"/"+Integer.toString(maxChannel));
			program.page(pos);

			}

		if (this.back)
			state = super.onKeyUp(keyCode, event);
		else {
			this.back = true;
			state=true;
		}

		return state;
	}
	
	 


}

package com.alrelor.android.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;
import com.alrelor.android.tool.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnFocusChangeListener so the six buttons and the seek bar share one onFocusChange,
 * which keeps stateControl and the button icons in step with focus.
 */
public class VideoPlayerActivity extends Activity implements View.OnFocusChangeListener {
	
	
	private static final String TAG = "VideoPlayerActivity";
	/**用于修改SeekBar */
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Message code that makes myHandler call hideController.
	 */
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in milliseconds between the last interaction and the automatic hiding of the control
	 * bar.
	 */
	private static final int TIME =6868;
	
	private ProgressDialog pd;
	
	private Uri videoListUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	private VideoView vv = null;
	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;
	/**
	 * Screen size in pixels, filled by getScreenSize and reused by setVideoScale and
	 * showController.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Height of the control popup, kept at a quarter of the screen height.
	 */
	private static int controlHeight = 0;
	private TextView nameTextView = null;
	private GestureDetector mGestureDetector = null;
	private AudioManager mAudioManager = null;

	private int playedTime;
	/**
	 * Set to -1 on create and on stop.
	 */
	private static int position =0;
	/** 标记屏幕的尺寸 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	private static String decode_s = "Iptv";
	/**
	 * Holds the line currently read while scanning the HTTPS response in onCreate.
	 */
	private String s = "";
	private int maxVolume = 0;
	private int currentVolume = 0;
	private IptvApplication app;
	private LinearLayout adlayout;
	private Bundle extras;
	
	private ImageButton bn1 = null;
	private ImageButton bn2 = null;
	private ImageButton bn3 = null;
	private ImageButton bn4 = null;
	private ImageButton bn5 = null;
	private ImageButton bn6 =null;
	
	private View controlView = null;
	private PopupWindow controler = null;
	
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	
	/** 标识当前视频的暂停，播放，停止状态 */
	private boolean isControllerShow = true;
	private boolean isPaused = false;
	private boolean isStoped = false;
	private boolean isFullScreen = false;
	private boolean isSilent = false;
	private boolean isSoundShow=false;
			
	private String channelId = "";
	private String serverInfo = "";
	private String antilink="";
	private String videoType="";
	private String channelUrl="";
	private String servertype="";
	private String adurl="";
	private String channelName="";
	/**
	 * Window brightness applied by brightnessMax; 0.65 matches the starting brightSet of 2.
	 */
	private float brightLoca=(float)0.65;
	/**
	 * Brightness step from 1 to 4, advanced in a cycle by bn4 and by Enter while stateControl is
	 * 4.
	 */
	private int brightSet=2;
	/**
	 * Direct stream URL taken from the extras; onCreate may replace it with a resolved URL before
	 * playback.
	 */
	private String tmpurl="";
	
	private int stateControl=0;  //focus
	private int fastforward=0;   // seek target position
	private boolean auto=true;  // lets the handler update the progress
	/**
	 * Cleared by the quit dialog's cancel button; onKeyUp then swallows the next unclaimed key-up
	 * and sets it back to true.
	 */
	private boolean back=true;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playermain);
		app=(IptvApplication)getApplication();
		
		adlayout=(LinearLayout)findViewById(R.id.adlayout);
		pd = new ProgressDialog(this);
		
		Log.d("OnCreate",getIntent().toString());
		
		// The idle handler runs once, when the main queue first goes idle after setup, and shows
		// the control bar over the laid-out video view. Returning false removes it after that
		// single run. controler is assigned further down in onCreate, before the queue can go
		// idle, so the null check passes.
		Looper.myQueue().addIdleHandler(
             new MessageQueue.IdleHandler()
             {
                     public boolean queueIdle()
                     {
                    	 if(controler!=null&&vv.isShown())
 						 { 
 							controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0); 
 							controler.update(0, 0, screenWidth, controlHeight);
 							
 						 }
                    	  return false;
                     }
             }
		);
		
		controlView = getLayoutInflater().inflate(R.layout.controler, null);
		controler = new PopupWindow(controlView);
		
		durationTextView = (TextView)controlView.findViewById(R.id.duration);
		nameTextView = (TextView)controlView.findViewById(R.id.nameMovie);
		playedTextView = (TextView)controlView.findViewById(R.id.has_played);
		
		mSoundView = new SoundView(this);
		mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
			
			@Override
			public void setYourVolume(int index) {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd@@@@@@@@");
				// Cancels the pending hide so the bar stays open while the volume changes, then
				// starts a fresh countdown.
				cancelDelayHide();
				updateVolume(index);
				hideControllerDelay();
			}
		});
		// The volume popup is created here but only shown by bn6.
		mSoundWindow = new PopupWindow(mSoundView);
		
		// Playback always starts with position at -1.
		position = -1;
		
		bn1=(ImageButton)controlView.findViewById(R.id.button1);
		bn2=(ImageButton)controlView.findViewById(R.id.button2);
		bn3=(ImageButton)controlView.findViewById(R.id.button3);
		bn4=(ImageButton)controlView.findViewById(R.id.button4);
		bn5=(ImageButton)controlView.findViewById(R.id.button5);
		bn6=(ImageButton)controlView.findViewById(R.id.button6);
		
		vv = (VideoView) this.findViewById(R.id.vv);
		
		// An intent data URI takes priority; the extras are read only when it is absent.
		Uri uri = getIntent().getData();
		System.out.println(uri + "###########");

		if(uri != null) {
			// The URI is applied only while the view reports no video height yet.
			if (vv.getVideoHeight()==0) {
				vv.setVideoURI(uri);
			}
			bn1.setImageResource(R.drawable.pause01);
			

		} else {//id选频
			bn1.setImageResource(R.drawable.play01);
			// Builds serverInfo for the relay by appending the optional link and the user fields
			// separated by '$'. For example, serverInfo "s" and link "k" give
			// "s&link=k&userid=$user=$mac=…$playkey=…$username=…".
			extras = getIntent().getExtras();
			if (extras != null) {
				tmpurl = extras.getString("tmpurl");
				channelName = extras.getString("name");
				nameTextView.setText(channelName);
				channelId = extras.getString("ChannelId");
				serverInfo = extras.getString("ServerInfo");
				videoType=extras.getString("VideoType");
				adurl=extras.getString("adUrl");
				antilink=extras.getString("link");
				if(antilink!=null&&!antilink.equals("")){
					serverInfo=serverInfo+"&link="+antilink;
				}
				serverInfo+="&userid=";
				serverInfo+="$user=";
				serverInfo+="$mac="+app.mac;
				serverInfo+="$playkey="+app.userinfo.getPlayKey();
				serverInfo+="$username="+app.userinfo.getUsername();
				
			}
			
			
			
			
		    
		    if(channelId != null && !channelId.equals("")){
		    	if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
		    	{ 
		    		app.p2pset=1;
		    		app.ch=channelId;
		    		app.server=serverInfo;
					if(app.mx.equals("system"))
					vv.setVideoPath("http://127.0.0.1:9916/" + channelId+"."+videoType);
					else if(app.mx.equals("mxplayer"))
					vv.setVideoMXHW("http://127.0.0.1:9916/" + channelId+"."+videoType);
					else vv.setVideoMXHW("http://127.0.0.1:9916/" + channelId+"."+videoType);
		    	}
			}else {
				

				app.p2pset=0;
				if (tmpurl.startsWith("https://"))
        		{
        			

	        		URL httpUrl = null;
	        		String url = tmpurl;
	        		
	        		try {
						httpUrl = new URL(url);

						StringBuffer buffer = new StringBuffer();
						HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
						conn.setRequestProperty("accept", "*/*");
						conn.setRequestProperty("Accept-Charset", "UTF-8");
						conn.setRequestProperty("connection", "Keep-Alive");
						conn.setRequestProperty(
							"user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
						conn.setConnectTimeout(30000);
						conn.setAllowUserInteraction(false);
						conn.connect();

						BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));

						s = br.readLine();

						while (s != null) {

							
							if (s.startsWith(",[\"fmt_stream_map\",")) {

								// items.get(3) assumes at least four comma-separated fields on the
								// matched line.
								List<String> items = new ArrayList<String>(Arrays.asList(s.split(",")));
								s=items.get(3);
								s = s.substring(s.lastIndexOf("|") + 1);
								s = s.replaceAll("\\\\u003d", "=");
								s = s.replaceAll("\\\\u0026", "&");
								tmpurl=s+"&CN=Google Internet Authority G2";

							}

							s = br.readLine();
						}
						conn.disconnect();
					} catch (Exception e1) {
					}
					app.p2pset=0;
	        		

	        		vv.setVideoPath(tmpurl);
        		}else{
        			
        			// For this prefix the body of the page fetched by Tools.getHttpText becomes
        			// the stream URL. On an IO error the original tmpurl is played.
        			if(tmpurl.startsWith("http://gos")){
        				try {
        					String url1 =tmpurl;
        					String srcText = Tools.getHttpText(url1);
        					tmpurl=srcText;
        			        	
        					
        					} catch (MalformedURLException e) {
        						e.printStackTrace();
        					} catch (IOException e) {
        						e.printStackTrace();
        					}
        				
        			}
        			
        			app.p2pset=0;
        			
        			vv.setVideoPath(tmpurl);
        		}
					} 
		   
		    
		}
       
		// Alpha 187 out of 255 keeps the buttons partly transparent over the video.
		bn1.setAlpha(187);
		bn2.setAlpha(187);
		bn3.setAlpha(187);
		bn4.setAlpha(187);
		bn5.setAlpha(187);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// bn6's opacity reflects the current music-stream volume through findAlphaFromSound.
		bn6.setAlpha(findAlphaFromSound());
		
		// Play/pause button with three states. When stopped it restarts the source, either by
		// switch_chan through the relay or by setVideoUrl for a direct URL. When paused it resumes
		// and schedules a hide. Otherwise it pauses and leaves the bar open.
		bn1.setOnClickListener(new View.OnClickListener(){

			//@Override
			public void onClick(View v) {
				stateControl=1;
				cancelDelayHide();
				if(isStoped){
				if(channelId != null && !channelId.equals("")){
				if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
				{
				vv.setVideoPath("http://127.0.0.1:9916/" + channelId+"."+videoType);
				app.p2pset=1;
				app.ch=channelId;
				app.server=serverInfo;
				}
				}else {vv.setVideoUrl(tmpurl);
				app.p2pset=0;}
				    bn1.setImageResource(R.drawable.pause02);
					isStoped = false;
					isPaused = false;
					} else if (isPaused) {
					vv.start();
					bn1.setImageResource(R.drawable.pause02);
					hideControllerDelay();
					isPaused = false;
					} else {
					vv.pause();
					bn1.setImageResource(R.drawable.play02);
					isPaused = true;
				}
					
			}
    		
    	});
		// Applies the starting brightness so the window matches brightSet 2 before any press.
		brightnessMax(brightLoca);
		// Each press applies the value of the next level. From level n it sets the brightness of
		// level n+1 and stores n+1, wrapping from 4 back to 1 (0.65, 0.8, 2.0, 0.5 for levels 2,
		// 3, 4, 1). For example, from level 2 a press applies 0.8 and stores 3.
		bn4.setOnClickListener(new View.OnClickListener(){

			//@Override
			public void onClick(View v) {
				System.out.println("^^^^^^^^^^^"+brightSet);
				stateControl=4;
				switch (brightSet){
				case 1: brightLoca=0.65f;brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light02b);
						brightSet=2;						
						 break;
				case 2: brightLoca=0.8f;brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light03b);
						brightSet=3;
						 break;
				case 3: brightLoca=2.0f;brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light04b);
						brightSet=4;
						 break;
				case 4: brightLoca=0.5f;brightnessMax(brightLoca);
						bn4.setImageResource(R.drawable.light01b);
						brightSet=1;
						 break;
				default:
				}
				
					
			}
    		
    	});
		
		// isFullScreen is false while the video is stretched, which is how onPrepared leaves it. A
		// press from that state therefore switches to the aspect-fit size and sets the flag, and
		// the next press stretches again.
		bn3.setOnClickListener(new View.OnClickListener(){
			
			//@Override
			public void onClick(View v) {
				if (isFullScreen) {
					setVideoScale(SCREEN_FULL);
					bn3.setImageResource(R.drawable.small02);
				} else {
					setVideoScale(SCREEN_DEFAULT);
					bn3.setImageResource(R.drawable.full02);
					
				}
				isFullScreen = !isFullScreen;
				
				Log.d(TAG, "onDoubleTap");

				stateControl=3;
				// Showing the bar again resizes it and moves focus back to the seek bar.
				if(isControllerShow){
					showController();				
				}

			}
    		
    	});
		
		// Stop resets the seek bar and stops playback. It sets both isStoped and isPaused, so the
		// next play takes the restart branch that reopens the source.
		bn2.setOnClickListener(new View.OnClickListener(){

			//@Override
			public void onClick(View v) {
				System.out.println("stop;;;;;;;;;;;"+isStoped);
					if(!isStoped)
					{
						
						position = -1;
						seekBar.setProgress(0);
						vv.stopPlayback();
						bn1.setImageResource(R.drawable.play01);
						bn2.setImageResource(R.drawable.stop02);
						isStoped = true;	
						isPaused=true;
						stateControl=2;
					}
					
			}
    		
    	});
		
		// Exit button. stop_chan goes to the relay only when this playback used it (p2pset 1).
		bn5.setOnClickListener(new View.OnClickListener(){

			//@Override
			public void onClick(View v) {
				  if(app.p2pset==1)
				  {
					  vv.sendHttpRequest(channelId, serverInfo, "stop_chan");
				  }
				 vv.stopPlayback();
				 finish();	
				 stateControl=5;
					
			}
    		
    	});
		
		// Toggles the volume popup; isSoundShow tracks whether it is meant to be open. The popup
		// is pinned 15 px from the right edge with a fixed 44×163 size.
		bn6.setOnClickListener(new View.OnClickListener(){

			//@Override
			public void onClick(View v) {
				cancelDelayHide();
				if(isSoundShow)
				{
					mSoundWindow.dismiss();
				}else if(mSoundWindow.isShowing()){
					
					mSoundWindow.update(15, 0, 44, 163);
				}else{
					mSoundWindow.showAtLocation(vv, Gravity.RIGHT | Gravity.CENTER_VERTICAL,15, 0);
					mSoundWindow.update(15, 0, 44, 163);
						
				}
				isSoundShow=!isSoundShow;
					hideControllerDelay();
				stateControl=6;
					
			}
    		
    	});
		// A long press toggles mute. Calling updateVolume with the stored level applies the new
		// isSilent, so unmuting restores the previous volume.
		bn6.setOnLongClickListener(new View.OnLongClickListener(){

			//@Override
			public boolean onLongClick(View v) {
				
				if(isSilent)
				{
					bn6.setImageResource(R.drawable.sound01b);}
				else{
					
					bn6.setImageResource(R.drawable.mute02);
				}
				isSilent = !isSilent;
				updateVolume(currentVolume);
				cancelDelayHide();
    			hideControllerDelay();
    			return true;
			}
    		
    	});
		
		bn1.setOnFocusChangeListener(this);
		bn2.setOnFocusChangeListener(this);
		bn3.setOnFocusChangeListener(this);
		bn4.setOnFocusChangeListener(this);
		bn5.setOnFocusChangeListener(this);
		bn6.setOnFocusChangeListener(this);
		
		
		// The seek bar takes the first focus, which matches the starting stateControl of 0.
		seekBar = (SeekBar)controlView.findViewById(R.id.seekbar);
		seekBar.setOnFocusChangeListener(this);
		seekBar.setFocusableInTouchMode(true);
		seekBar.requestFocus();
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			//@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {


				// Only user drags seek. Progress set by the handler loop arrives with fromUser
				// false, so it never triggers a seek.
				if(fromUser) {
					vv.seekTo(progress);
				}
			}

			//@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Keeps the bar open while the thumb is dragged.
				myHandler.removeMessages(HIDE_CONTROLER);
				
			}

			//@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Restarts the hide countdown once the drag ends.
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
			
		});

		// 得到屏幕尺寸
		getScreenSize();
		// The detector receives every touch through onTouchEvent.
		mGestureDetector = new GestureDetector(
		new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Same toggle as bn3, without changing its icon.
				if (isFullScreen) {
					setVideoScale(SCREEN_FULL);
				} else {
					setVideoScale(SCREEN_DEFAULT);
					
				}
				isFullScreen = !isFullScreen;
				
				Log.d(TAG, "onDoubleTap");

				if(isControllerShow){
					showController();				
				}
					
				return true;
				
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				// A single tap opens the bar with a hide countdown, or closes it at once and
				// restarts the progress loop.
				if(!isControllerShow) {
					showController();
					hideControllerDelay();
				}
				else {
					cancelDelayHide();
					hideController();
					auto=true;
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					
				}
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
				// Resuming schedules a hide. Pausing shows the bar and leaves it open with no
				// countdown.
				if(isPaused) {
					vv.start();
					bn1.setImageResource(R.drawable.pause02);
					cancelDelayHide();
					hideControllerDelay();
					isPaused = false;
				} else {
					vv.pause();
					bn1.setImageResource(R.drawable.play02);
					cancelDelayHide();
					showController();				
					isPaused = true;
				}
					
			}
		});
		
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			//@Override
			public void onPrepared(MediaPlayer mp) {
				// The spinner shows only when no cached ad image was found. Otherwise the ad
				// layout has covered the loading time and is removed here.
				if(pd.isShowing()){
					pd.hide();
				}else
					adlayout.setVisibility(View.GONE);
				
				vv.start();
				setVideoScale(SCREEN_FULL);
				isFullScreen = false;
				if(isControllerShow){
					showController();				
				}

				int duration = vv.getDuration();
				Log.d("onCompletion", "" + duration);
				// Seek bar units are milliseconds of playback, so setProgress and seekTo share one
				// scale.
				seekBar.setMax(duration);
				
				
				  StringBuilder mFormatBuilder; 
				  Formatter mFormatter;
				  mFormatBuilder = new StringBuilder(); 
				  mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
				  
				  // Formats the duration as hours, minutes and seconds. For example, 3725000 ms
				  // gives sec 3725, minutes 2, hours 1 and seconds 5, which shows as 01:02:05.
				  int sec = duration/1000;
				  int minutes = (sec / 60) % 60;
				  int hours=sec/3600;
				  sec=sec%60;
				  mFormatBuilder.setLength(0); 
				  durationTextView.setText( mFormatter.format("%02d:%02d:%02d",hours,minutes,sec).toString());
				  bn1.setImageResource(R.drawable.pause01);
				hideControllerDelay();
				// Starts the progress loop in myHandler.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				
				
			}
		});
		
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			//@Override
			public void onCompletion(MediaPlayer mp) {
				// The activity closes when the video ends.
				finish();
			}
			
		});
		// A cached ad image is used as the loading background. It is read through a SoftReference,
		// so it may already be cleared, and in that case neither the image nor the spinner is
		// shown.
		if(adurl!=null&&!adurl.equals("")&&app.imageCache.containsKey(adurl)){
			SoftReference<Drawable> softReference=app.imageCache.get(adurl);
			if(softReference.get()!=null)
				adlayout.setBackgroundDrawable(softReference.get());
		}else
			{
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(this.getString(R.string.loading));
			pd.show();
			}
	}

	
	/**
	 * When any control gains focus, stateControl is set to its index and that control's
	 * highlighted icon is shown while the others are reset. bn1 always shows play or pause to
	 * match isPaused. While playing, the hide countdown is scheduled again.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.button1:
                	stateControl=1;
                	bn1.setFocusableInTouchMode(true);
                	bn1.requestFocus();
                	if(!isPaused){
                	bn1.setImageResource(R.drawable.pause02);
    				hideControllerDelay();}
                	else{
                		bn1.setImageResource(R.drawable.play02);
                	}
                	bn2.setImageResource(R.drawable.stop01);
    				bn3.setImageResource(R.drawable.small01);
    		        bn4.setImageResource(R.drawable.light02a);
    		        bn5.setImageResource(R.drawable.up01);
    		        bn6.setImageResource(R.drawable.sound03a);
    				
                
                    break;
                case R.id.button2:
                	stateControl=2;
                	bn2.setFocusableInTouchMode(true);
    				bn2.requestFocus();
    				if(!isPaused){
                	bn1.setImageResource(R.drawable.pause01);
    				hideControllerDelay();}
                	else
                		bn1.setImageResource(R.drawable.play01);
    				bn2.setImageResource(R.drawable.stop02);
    				bn3.setImageResource(R.drawable.small01);
    		        bn4.setImageResource(R.drawable.light02a);
    		        bn5.setImageResource(R.drawable.up01);
    		        bn6.setImageResource(R.drawable.sound03a);
    				break;
                case R.id.button3:
                	stateControl=3;
                	bn3.setFocusableInTouchMode(true);
    				bn3.requestFocus();
    				if(!isPaused){
                	bn1.setImageResource(R.drawable.pause01);
    				hideControllerDelay();}
                	else
                		bn1.setImageResource(R.drawable.play01);
    				bn2.setImageResource(R.drawable.stop01);
    				bn3.setImageResource(R.drawable.small02);
    		        bn4.setImageResource(R.drawable.light02a);
    		        bn5.setImageResource(R.drawable.up01);
    		        bn6.setImageResource(R.drawable.sound03a);
    				break;
                case R.id.button4:
                	stateControl=4;
                	bn4.setFocusableInTouchMode(true);
    				bn4.requestFocus();
    				if(!isPaused){
                	bn1.setImageResource(R.drawable.pause01);
    				hideControllerDelay();}
                	else
                		bn1.setImageResource(R.drawable.play01);
    				bn2.setImageResource(R.drawable.stop01);
    				bn3.setImageResource(R.drawable.small01);
    		        bn4.setImageResource(R.drawable.light02b);
    		        bn5.setImageResource(R.drawable.up01);
    				bn6.setImageResource(R.drawable.sound03a);
    				break;
                case R.id.button5:
                	stateControl=5;
                	bn5.setFocusableInTouchMode(true);
    				bn5.requestFocus();
    				if(!isPaused){
                	bn1.setImageResource(R.drawable.pause01);
    				hideControllerDelay();}
                	else
                		bn1.setImageResource(R.drawable.play01);
    				bn2.setImageResource(R.drawable.stop01);
    				bn3.setImageResource(R.drawable.small01);
    		        bn4.setImageResource(R.drawable.light02a);
    		        bn5.setImageResource(R.drawable.up02);
    				bn6.setImageResource(R.drawable.sound03a);
    				break;
                case R.id.button6:
                	stateControl=6;
                	bn6.setFocusableInTouchMode(true);
    				bn6.requestFocus();
    				if(!isPaused){
                	bn1.setImageResource(R.drawable.pause01);
    				hideControllerDelay();}
                	else
                		bn1.setImageResource(R.drawable.play01);
    				bn2.setImageResource(R.drawable.stop01);
    				bn3.setImageResource(R.drawable.small01);
    		        bn4.setImageResource(R.drawable.light02a);
    		        bn5.setImageResource(R.drawable.up01);
    				bn6.setImageResource(R.drawable.sound03b);
    				break;
                case R.id.seekbar:
                	stateControl=0;
                	seekBar.setFocusableInTouchMode(true);
                	seekBar.requestFocus();
                	if(!isPaused){
                    	bn1.setImageResource(R.drawable.pause01);
        				hideControllerDelay();}
                    	else
                    		bn1.setImageResource(R.drawable.play01);
        				bn2.setImageResource(R.drawable.stop01);
        				bn3.setImageResource(R.drawable.small01);
        		        bn4.setImageResource(R.drawable.light02a);
        		        bn5.setImageResource(R.drawable.up01);
        		        bn6.setImageResource(R.drawable.sound03a);
    				break;
               
            }
           
        }
    }
	
	/**
	 * Changes only this window's screenBrightness through its layout attributes.
	 */
	private void brightnessMax(float location) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+ location+"###");
        lp.screenBrightness = location;
        getWindow().setAttributes(lp);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Gestures take priority; the activity's default handling runs only when the detector does
		// not consume the event.
		boolean result = mGestureDetector.onTouchEvent(event);
		
		if (!result) {
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
	
	/** 屏幕旋转事件的处理 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Measures the screen again after rotation, then reopens the bar at the new size if it was
		// visible.
		getScreenSize();
	
		if(isControllerShow) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();	    
		}
		
    	super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onPause() {
		
			// Leaving the foreground stops playback and finishes the activity, so a paused player
			// is never resumed. The popup and progress dialog are dismissed before the activity
			// ends.
			vv.stopPlayback();
			bn1.setImageResource(R.drawable.play02);
			pd.dismiss();
			controler.dismiss();
			this.finish();
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {

		 // Closes both popups and drops queued handler messages, so no progress or hide message
		 // touches views after destruction.
		 if(controler.isShowing())  {
		 controler.dismiss(); 
		 } 
		 if(mSoundWindow.isShowing()) {
			 mSoundWindow.dismiss();
		 }
		 myHandler.removeMessages(PROGRESS_CHANGED);
		 myHandler.removeMessages(HIDE_CONTROLER);
		 
		 super.onDestroy();
	}
	/** 得到屏幕尺寸 **/
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();   
		
	    screenHeight = display.getHeight();   
	    screenWidth = display.getWidth();
	    // For example, a 720 px tall screen gives a 180 px control bar.
	    controlHeight = screenHeight / 4;  
	}

	/**  隐藏Controler */
	private void hideController() {
		// Hiding also drops any pending seek target, returns focus state to the seek bar and
		// restarts the progress loop. The popup is shrunk to 0×0 rather than dismissed, so it
		// stays showing and showController only needs to update its size.
		fastforward=0;
		auto=true;stateControl=0;
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		if(controler.isShowing()){
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
		if(mSoundWindow.isShowing())  {
			 mSoundWindow.dismiss(); 
			 isSoundShow=false;
		 }
		
	}
	
	/** 隐藏Controler TIME ms后 */
	private void hideControllerDelay() {
		// Each call queues another message; callers that want a fresh countdown call
		// cancelDelayHide first.
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}
	
	/** 显示Controler */
	private void showController() {
		// Each show puts focus back on the seek bar, so D-pad navigation starts at the bar.
		stateControl=0;
		seekBar.requestFocusFromTouch();
		 seekBar.requestFocus();
		if(!controler.isShowing()){
		controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0); 
		}
		controler.update(0, 0, screenWidth, controlHeight);
		
		isControllerShow = true;
	}
	
	/** 取消Controler TIME ms后隐藏的事件 */
	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}
		
	/**
	 * SCREEN_FULL stretches the video to the whole screen. SCREEN_DEFAULT fits the video's aspect
	 * ratio inside the screen minus 25 px of height. For example, a 640×480 video on 1280×720
	 * gives a 695 px limit, and 640·695 < 1280·480, so the width becomes 695·640/480 = 926. If the
	 * video size is still unknown (zero), the size stays at screen width by the reduced height.
	 */
	private void setVideoScale(int flag){
		vv.getLayoutParams();
		
		switch (flag) {
			case SCREEN_FULL:
				Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
				
				vv.setVideoScale(screenWidth, screenHeight);
				break;
	
			case SCREEN_DEFAULT:
				int videoWidth = vv.getVideoWidth();
				int videoHeight = vv.getVideoHeight();
				int mWidth = screenWidth;
				int mHeight = screenHeight - 25;
				if (videoWidth > 0 && videoHeight > 0) {
					if ( videoWidth * mHeight  > mWidth * videoHeight ) {
						mHeight = mWidth * videoHeight / videoWidth;
					} else if ( videoWidth * mHeight  < mWidth * videoHeight ) {
						mWidth = mHeight * videoWidth / videoHeight;
					}
				}
				vv.setVideoScale(mWidth, mHeight);
				break;
		}
	}
	
	private int findAlphaFromSound() {
		
		// Maps volume from 0 to maxVolume onto alpha from 85 to 204. For example, level 5 of 15
		// gives 85 + 595/15 = 124.
		return mAudioManager == null ? 204 : 85 + (currentVolume * 119) / maxVolume;
		
	}
	
	/**
	 * While muted the stream is set to 0, but currentVolume still records the requested index so
	 * unmuting can restore it.
	 */
	private void updateVolume(int index) {
		if(mAudioManager != null) {
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}
			currentVolume =index;
			bn6.setAlpha(findAlphaFromSound());
		}
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key sets ret, so every other key also reaches the default handling below.
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// When the bar is open, back only closes it; the quit dialog appears only when the bar
			// is already hidden.
			if(isControllerShow){//如果控制条打开了
            	myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 0);
            }else{
            	final AlertDialog myDialog =new AlertDialog.Builder(this).create();
        		myDialog.show();
        		myDialog.getWindow().setContentView(R.layout.quitdialog);
        		final View view= myDialog.getWindow().getDecorView();
        		
        		Button ok=(Button) view.findViewById(R.id.quitok);
        		Button cancel=(Button) view.findViewById(R.id.quitcancel);
        		cancel.setOnClickListener(new View.OnClickListener(){
        		    public void onClick(View v) {
        	        	myDialog.cancel();
        	        	back=false;
        			}
        				});
        		ok.setOnClickListener(new View.OnClickListener(){
        		    public void onClick(View v) {
        		    	  if(app.p2pset==1)
        				  {
        					  vv.sendHttpRequest(channelId, serverInfo, "stop_chan");
        					  
        				  }
        		    	if(vv.isPlaying())
        	        	{
        	        	vv.stopPlayback();
        	        	}
                	
        	        	myDialog.cancel();
        	        	VideoPlayerActivity.this.finish();
        			}
        				});
            }
			ret = true;
			
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			// Acts on the key-up only. The first press opens the bar; after that, up and down swap
			// focus between the seek bar and bn1.
			if(event.getAction() == KeyEvent.ACTION_UP){
			if(!isControllerShow){
	            showController();
            }else if(stateControl==0){
            	bn1.requestFocus();
            }else
            {
            	seekBar.requestFocus();
            }
            cancelDelayHide();
            hideControllerDelay();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)//快退
		{
			// Moves back by 1% of the duration and seeks immediately. For example, with max 600000
			// the step is 6000, so 30000 becomes 24000 and 4000 clamps to 0. Because 0 marks "no
			// target", the next press reads the playback position again.
			int max,step;
			 max = seekBar.getMax();
		     step=(int) (max*0.01);
		    
		    if(fastforward==0)
		    	fastforward = vv.getCurrentPosition();
		    	if(keyCode==KeyEvent.KEYCODE_MEDIA_NEXT&&fastforward>=0)
		    	{
		    		if(fastforward-step>=0){
		    			
		    		fastforward -=step;}
		    		else{
		    			
		    		fastforward = 0;
		    		}
		    	}
		    		// auto is off while the bar is moved, then the loop is restarted from the new
		    		// position.
		    		auto=false;
		    		seekBar.setProgress(fastforward);
		    		int current = seekBar.getProgress();
					vv.seekTo(current);
					auto=true;
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		}
		else if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)//快进
		{ 
			// Moves forward by 1% of the duration, clamped at max, and seeks immediately, in the
			// same way as the rewind branch above.
			int max,step;
			 max = seekBar.getMax();
		     step=(int) (max*0.01);
		    
		    if(fastforward==0)
		    	fastforward = vv.getCurrentPosition();
		    	if(keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS&&fastforward<=max)
		    	{
		    		if(fastforward+step<=max){
		    		 fastforward+=step;}
		    		
		    		else{
		    			fastforward = max;
		    		   }
		    	}
		    		auto=false;
		    		seekBar.setProgress(fastforward);
		    		int current = seekBar.getProgress();
					vv.seekTo(current);
					auto=true;
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		    	  
		    	   	
		}
		else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
		{
			// Same three-state play/pause cycle as bn1, shown with the unhighlighted icons.
			if(isStoped)
			{
				if(channelId != null && !channelId.equals(""))
				{
				if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
				{
				vv.setVideoPath("http://127.0.0.1:9916/" + channelId+"."+videoType);
				app.p2pset=1;
				app.ch=channelId;
				app.server=serverInfo;
				}
				}else vv.setVideoUrl(tmpurl);
				
				bn1.setImageResource(R.drawable.pause01);
				bn2.setImageResource(R.drawable.stop01);
				isStoped = false;
				isPaused = false;
			}
			else if(isPaused)
			{
				vv.start();
				bn1.setImageResource(R.drawable.pause01);
				bn2.setImageResource(R.drawable.stop01);
				hideControllerDelay();
				isPaused = false;
			}
			else
			{
				vv.pause();
				bn1.setImageResource(R.drawable.play01);
				bn2.setImageResource(R.drawable.stop01);
				isPaused = true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			// Acts on the key-up only. With the bar hidden it just opens it. Otherwise left and
			// right move focus along buttons 1 to 6 by stateControl, and this code moves no focus
			// for left at button 1 or right at button 6.
			if(event.getAction() == KeyEvent.ACTION_UP){
			if(!isControllerShow) 
				showController();
			else
			{
					if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
					switch(stateControl)
					{
					case 0: 
							int max,step;
							 max = seekBar.getMax();
						     step=(int) (max*0.01);
						    
						    // A pending target of 0 is first seeded from the current playback
						    // position.
						    if(fastforward==0)
						    	fastforward = vv.getCurrentPosition();
						    	if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT&&fastforward>=0)
						    	{
						    		if(fastforward-step>=0){
						    			
						    		fastforward -=step;}
						    		else{
						    			
						    		fastforward = 0;
						    		}
						    	}
							hideControllerDelay();
							break;
					case 2: 
							bn1.setFocusableInTouchMode(true);
	    					bn1.requestFocus();break;
					case 3: 
							bn2.setFocusableInTouchMode(true);
	    					bn2.requestFocus();break;
					case 4: 
							bn3.setFocusableInTouchMode(true);
	    					bn3.requestFocus();break;
					case 5: 
							bn4.setFocusableInTouchMode(true);
	    					bn4.requestFocus();break;
					case 6: 
							bn5.setFocusableInTouchMode(true);
	    					bn5.requestFocus();break;
					default:break;
					}
					}
					if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
						switch(stateControl)
						{
						case 0: 
								int max,step;
								 max = seekBar.getMax();
							     step=(int) (max*0.01);
							    
							    if(fastforward==0)
							    	fastforward = vv.getCurrentPosition();
							    	if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&fastforward<=max)
							    	{
							    		if(fastforward+step<=max){
							    		 fastforward+=step;}
							    		
							    		else{
							    			fastforward = max;
							    		   }
							    	}
								hideControllerDelay();
								break;
						case 1: 
								bn2.setFocusableInTouchMode(true);
								bn2.requestFocus();break;
						case 2: 
								bn3.setFocusableInTouchMode(true);
		    					bn3.requestFocus();break;
						case 3: 
								bn4.setFocusableInTouchMode(true);
		    					bn4.requestFocus();	break;
						case 4: 
								bn5.setFocusableInTouchMode(true);
								 bn5.requestFocus();break;
						case 5: 
								bn6.setFocusableInTouchMode(true);
								 bn6.requestFocus();break;
						default:break;
						}
						}
					// With the seek bar focused, left and right only move the pending target
					// shown on the bar. Turning auto off keeps the loop from overwriting that
					// target. The real seek happens on Enter with stateControl 0.
					if(stateControl==0){
						auto=false;
						seekBar.setProgress(fastforward);
					}
				}
				// Any left or right press restarts the hide countdown.
				cancelDelayHide();
				hideControllerDelay();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// With the bar hidden, Enter only opens it; otherwise the action depends on which
			// control has focus.
			if(!isControllerShow){
            	showController();
            }else{
            	switch(stateControl)
            	{
            	case 0: 
        			// Commits the target chosen with left and right, then restarts the progress
        			// loop.
        			int current = seekBar.getProgress();
					vv.seekTo(current);
					auto=true;
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					hideControllerDelay();break;
            	case 1: 
            		cancelDelayHide();
					if(isStoped)
					{
						if(channelId != null && !channelId.equals("")){
					    	if(vv.sendHttpRequest(channelId, serverInfo, "switch_chan"))
					    	{
								vv.setVideoPath("http://127.0.0.1:9916/" + channelId+"."+videoType);
								app.p2pset=1;
								app.ch=channelId;
								app.server=serverInfo;
							}
					    }else {vv.setVideoUrl(tmpurl);
					    app.p2pset=0;}
						bn1.setImageResource(R.drawable.pause02);
						bn2.setImageResource(R.drawable.stop01);
						isStoped = false;
						isPaused = false;
					}
					else if(isPaused)
					{
						vv.start();
						bn1.setImageResource(R.drawable.pause02);
						bn2.setImageResource(R.drawable.stop01);
						hideControllerDelay();
						isPaused = false;
					}
					else
					{
						vv.pause();
						bn1.setImageResource(R.drawable.play02);
						bn2.setImageResource(R.drawable.stop01);
						isPaused = true;
					}
					break;
					
            	case 2: 
            		if(!isStoped)
					{
            			position = -1;
						seekBar.setProgress(0);
						// Unlike bn2, stopPlayback is called here only while the video is playing.
						if(vv.isPlaying())
	                	{
	                	vv.stopPlayback();
	                	}
						bn1.setImageResource(R.drawable.play01);
						bn2.setImageResource(R.drawable.stop02);
						isStoped = true;
						isPaused = true;
					}
					break;
            	case 3: 
            		if(isFullScreen) {
						setVideoScale(SCREEN_FULL);
						bn3.setImageResource(R.drawable.small02);
					} else {
						setVideoScale(SCREEN_DEFAULT);
						bn3.setImageResource(R.drawable.full02);
						
					}
					isFullScreen = !isFullScreen;
					
					if(isControllerShow){
						showController();				
					}
					break;
				case 4: 
					System.out.println("^^^^^^^^^^^"+brightSet);
					
					switch (brightSet){
					case 1: brightLoca=0.65f;brightnessMax(brightLoca);
							bn4.setImageResource(R.drawable.light02b);
							brightSet=2;	break;
					case 2: brightLoca=0.8f;brightnessMax(brightLoca);
							bn4.setImageResource(R.drawable.light03b);
							brightSet=3;	break;
					case 3: brightLoca=2.0f;brightnessMax(brightLoca);
							bn4.setImageResource(R.drawable.light04b);
							brightSet=4;	break;
					case 4: brightLoca=0.5f;brightnessMax(brightLoca);
							bn4.setImageResource(R.drawable.light01b);
							brightSet=1;	break;
					default:
					}
					break;
				case 5: 
					 if(app.p2pset==1)
					 {
						 vv.sendHttpRequest(channelId, serverInfo, "stop_chan");
					 }
					 vv.stopPlayback();
					 finish();	
					break;
				case 6: 
					// Enter on the sound button toggles mute, the same as a long press, rather
					// than opening the volume popup.
					if(isSilent) {
						bn6.setImageResource(R.drawable.sound01b);
					}else{
						bn6.setImageResource(R.drawable.mute02);
					}
					isSilent = !isSilent;
					updateVolume(currentVolume);
					cancelDelayHide();
					hideControllerDelay();
					break;
				default:break;
            	}
            	cancelDelayHide();
				hideControllerDelay();
			}
		}

		// Unclaimed keys go to the default handling, except the one key-up right after the quit
		// dialog was cancelled.
		if (!ret) {
			if(back){
				ret = super.onKeyUp(keyCode, event);
			}else {back=true;ret=true;}
		}
		

		return ret;
	}
	

	
	/**
	 * The handler is created on the UI thread, so messages run there and may touch views.
	 */
	Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {

			case PROGRESS_CHANGED:
				
				// While auto is true each run posts the next one at once, so the seek bar and
				// played time follow playback continuously. Setting auto to false ends the chain
				// until someone sends PROGRESS_CHANGED again.
				if(auto) {
					int i = vv.getCurrentPosition();
					seekBar.setProgress(i);

					// 更新视频进度
					int sec = i/1000;
					int minutes = (sec / 60) % 60;
					int hours = sec/3600;
					sec = sec%60;
					playedTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, sec));
					sendEmptyMessage(PROGRESS_CHANGED);
				}
				break;
					
			case HIDE_CONTROLER:
				
				// Posted with a TIME delay by hideControllerDelay, or with no delay by the back
				// key.
				hideController();
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
}

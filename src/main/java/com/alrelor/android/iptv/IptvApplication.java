/*
 * Holds process-wide state that the activities read and write directly through public fields. This
 * covers display size and density for layout scaling, the background and language flag, column and
 * channel data, image caches, file update timestamps and session values. onCreate builds the
 * user-agent string once. The two factory methods build ExoPlayer data source factories from it,
 * so they should be called only after onCreate.
 */
package com.alrelor.android.iptv;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.alrelor.android.data.Advertise;
import com.alrelor.android.data.MFilms;
import com.alrelor.android.data.MType;
import com.alrelor.android.data.Messages;
import com.alrelor.android.data.UserInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IptvApplication extends Application {
	public int background = R.drawable.main_bg1;
	public int language = 1; //0-中文  1-英文   
	public static final int Language_Set = 0;
	public int channel_max = 0;
	public static String appnames = "Iptv";
	/**
	 * Values are soft references that the garbage collector may clear, so a found entry can still
	 * return null from get().
	 */
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public Map<String, Bitmap> imagebitCache = new HashMap<String, Bitmap>();

	public String mac = null;	
	public String currentCity = "";
	
	public List<MType> typeList;
	public List<Messages> messageList;
	public Map<String,String> mainConfigMap = new HashMap<String, String>();
	
	public Map<String,List> columnToDoc = new HashMap<String,List>();// 栏目文件
	public Map<String,List> columnMap = new HashMap<String, List>();		//栏目数据
	
	public Map<Integer,Long> serverUpdateTime =  new HashMap<Integer, Long>();//服务器文件最后更新时间
	
	/**
	 * Unlike serverUpdateTime this is a ConcurrentHashMap, so several threads can read and write
	 * it without external locking.
	 */
	public Map<Integer,Long> localUpdateTime =  new ConcurrentHashMap<Integer, Long>();//内存中保存的最新版文件时间
	
	public List<Advertise> adList = new ArrayList<Advertise>();
	public List<Map<String, String>> currentMusicList = null;
	public List<Map<String, String>> currentPhotoList = null;
	public String path = "";
	public Map<String, MFilms> filmsMap = new HashMap<String,MFilms>();
	public int loadstate = 0;
	public String Coname = "";
	public String tempback = "";
	
	public int statelv4 = 0;
	/**
	 * Defaults until other code stores the real metrics; HomeMenuActivity scales its layout from
	 * these against a 960x720 design.
	 */
	public int display_w = 1024;
	public int display_h = 768;
	public float dp =  1.0f;//密度
	
	public int column_gr = 8 ;
	
	public String ScreenPlay = "";
	public String IpAddress = "";
	
	public String special_set = "";
	public int p2pset = 0;
	
	public String ch = "";
	public String server = "";
	public String mx = "";
	public String searchvod = "";
	public List<String> cookie = null;
	 
	protected String userAgent;
	public UserInfo userinfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// ExoPlayer's Util.getUserAgent joins the given name with the app version and platform
		// details into one user-agent string.
		userAgent = Util.getUserAgent(this, "Mozilla/5.0 (iPad; CPU OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53");
	}
	
	public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
		// The default factory serves file, asset and content URIs itself and passes network URIs
		// to the HTTP factory; both report transfers to the bandwidth meter.
		return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
	}
	
	public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
		return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
	}
	
}

/*
 * Runs the app's launch screen: it sizes the layout to the display, posts to the server's getip
 * endpoint, and only when that answers does it register a broadcast receiver and start member
 * validation, which is handed this activity's handler. Handler message 3 stores the validation
 * result and loads the screen and player settings from the local database and two encoded files on
 * external storage, while messages 1 and 2 show blocking dialogs. The member-name broadcast
 * triggers an upgrade check and fetches a scrolling message. Downloads run on a worker thread and
 * are handed to the package installer, but a self-update is kept only when it is signed like the
 * installed app.
 */
package com.alrelor.android.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forcetech.android.ForceTV;
import com.alrelor.android.data.DataCleanManager;
import com.alrelor.android.data.IptvConstant;
import com.alrelor.android.data.MemberValidateAsyncTask;
import com.alrelor.android.data.Messages;
import com.alrelor.android.data.SaxPersonService;
import com.alrelor.android.tool.HttpUtils;
import com.alrelor.android.tool.NetBossUtils;
import com.alrelor.android.tool.SQLiteHelper;
import com.alrelor.android.tool.Tools;
import com.alrelor.android.view.HorizontalMessageView;
import com.alrelor.android.view.MyToast;
import com.alrelor.android.view.home.HomeTopView;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IptvActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	/**
	 * Validation result set by handler message 3; the language buttons proceed only when it equals
	 * "1", so until that message arrives both show the authentication-failed dialog.
	 */
	private String validate = "0";
	private Context context;
	/**
	 * Running byte count of the file being downloaded, reset to 0 at the start of each download.
	 */
	public int i;
	private Dialog myDialog;
	private TextView cardtext, cardtext1;
	private IptvApplication app;
	private TextView membernametxt, hinametxt, maintextapp, maintextth,
			maintexten, maintexthelp, websitetxt;
	private LinearLayout mainlayout;
	public String appurl;
	int textsize, textsize1;
	HomeTopView homeTopView;
	private String mxplayer;
	private ProgressDialog pdialog;
	private BroadcastReceiver receiver;
	TextView upgradetext, mactext;
	public MyToast myToast;
	public String closeapp = "";
	Button th, en, hp;
	private IptvConstant Constant;
	private SQLiteHelper myHelper;
	private Cursor cursor;
	/**
	 * Static, so the last fetched messages outlive this activity instance and onResume can show
	 * them again on a later instance.
	 */
	static List<Messages> messageList;
	HttpGet localHttpGet;
	HttpEntity localHttpEntity;	
	/**
	 * Holds the first line read from whichever settings file was read last; it is reset before the
	 * player file is read so the screen file's text is not decoded a second time.
	 */
	private String aBuffer = "";
	public String valurl;
	public byte[] buffer;
	DefaultHttpClient localDefaultHttpClient;	
	private File file;
	/**
	 * Key passed to NetBossUtils for both decoding and encoding the settings files, so both files
	 * must be written with the same key they are read with.
	 */
	private static String decode_s = "Iptv";
	private ProgressDialog pBar;
	private Dialog typeDialog;
	private EditText passwordtext;
	/**
	 * Set to 1 when the IP check fails; onDestroy then skips the teardown of the receiver, the
	 * toast and the ForceTV client, which are only set up on the success path.
	 */
	private int vclose = 0;
	private View messageView = null;
	/**
	 * Tells update() whether the downloaded archive is this app's own upgrade, which must pass the
	 * signature check, or another app's installer, which does not.
	 */
	private boolean selfUpdate = false;

	Locale locales;
	
	/**
	 * Enter key handler that forces the soft keyboard to toggle; it consumes only the key-up
	 * event, so the key-down still reaches the default handling.
	 */
	View.OnKeyListener onkey = new View.OnKeyListener() 
	{  
			@Override  
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{  
	            boolean ok=false;  
	            if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)  
	            { 
	            	if(event.getAction() == KeyEvent.ACTION_UP)
	            	{
	            		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	            		ok=true;   
	            	}
	            }  
	                  
	            return ok;  
	        }  
	    };
	 
	/**
	 * Runs on the main thread and receives results from background work: what 1 shows the error
	 * dialog, what 2 an info dialog with msg.obj, what 3 the validation result plus settings
	 * loading.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A message without obj is treated as "0", so a validation message with no payload
			// counts as not validated.
			String str ="0";
			if (msg.obj!=null) {
				str = msg.obj.toString();
			}
			switch (msg.what) {
			case 1:// show error
				myDialog = new Dialog( IptvActivity.this);  
				myDialog.show();
				myDialog.setCanceledOnTouchOutside(false);
				myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				myDialog.getWindow().setContentView(R.layout.errordialog);
				final View passwordview  = myDialog.getWindow().getDecorView();
					
				cardtext = (TextView) passwordview.findViewById(R.id.errortext);
				cardtext1 = (TextView) passwordview.findViewById(R.id.errortext1);
				
				// The error dialog shows the device MAC so the user can quote it to an
				// administrator.
				cardtext.setText(app.mac);
				cardtext1.setText("Please contact Admin!");
				
				// larger text on high-density screens
				if ((int)app.dp >= 2)
					{  
						cardtext.setTextSize(25);
						cardtext1.setTextSize(25);
					}
				

				Button close = (Button) passwordview
						.findViewById(R.id.errorclose);
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Closing this dialog ends the whole process, not just the activity.
						System.exit(0);
					}
				});
				break;
			case 2:
				new AlertDialog.Builder( IptvActivity.this)
                .setTitle("info")
                .setMessage(str)
                .setPositiveButton("ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	// With closeapp empty, OK exits the process; otherwise it chains to
                    	// message 1, so the user also sees the error dialog with the MAC before
                    	// exiting.
                    	if (closeapp.equals(""))
                    		System.exit(0);
                    	else
                    	{
                    		 Message msg = new Message();
                    		 msg.obj = "";
                       		 msg.what = 1;
                       		 handler.sendMessage(msg);
                    	}
                    }
                }).show();
				break;
			case 3:
				validate = str;
				myHelper = new SQLiteHelper( IptvActivity.this, "iptv.db", null, 1);
				SQLiteDatabase db = myHelper.getWritableDatabase();
				// Every row with a positive ID is selected, but only the first one is used.
				cursor = db.rawQuery("SELECT * FROM display WHERE ID>?", new String[] { "0" });
				cursor.moveToFirst();
				// First run: a default row is inserted so later reads find one, and the in-memory
				// screen mode gets the same default.
				if (cursor.getCount() == 0) {
					ContentValues values = new ContentValues();
					values.put("LanguageS", "TH");
					values.put("DisplayS", "Normal Screen");
					db.insert("display", "ID",
							values);
					values.clear();
					app.ScreenPlay = "Normal Screen";
				} else {
					// Reads the third column of the first row as the screen mode.
					app.ScreenPlay = cursor.getString(2);
				}
				cursor.close();
				db.close();
				try {
					// The Data folder is created first so the settings files below can be created
					// on a fresh device.
					File file5=new File(Environment.getExternalStorageDirectory() + "/Data");
					if (!file5.exists()) 
					{
						file5.mkdir();
					}
					String file3 = "/mnt/sdcard/Data/display.txt";
					file = new File(file3);		
					FileInputStream fIn = new FileInputStream(file); 
					BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
					String aDataRow = myReader.readLine();
					if (aDataRow != null)
					{
						aBuffer = aDataRow;
					}
					myReader.close();	
					// A value decoded from display.txt overrides the database value; if decoding
					// yields null, a default encoded line is appended instead.
					String ScreenString = NetBossUtils.hashmapt(aBuffer,decode_s);
					if (ScreenString!=null) 
					{
						app.ScreenPlay = ScreenString;
					}
					else
					{
						try 
							{
								if (!file.exists()) 
								{
									file.createNewFile();
								}
								// The file is opened in append mode, so an undecodable first line
								// stays first and the appended default is not what the next
								// readLine sees.
								FileWriter writer = new FileWriter(file,true);
								app.ScreenPlay = "Normal Srceen";
								writer.write(NetBossUtils.ehasmapt(app.ScreenPlay,decode_s)+"\n");
								writer.close();
								
							}
							catch (IOException e) {
								
							}
					}
				}
				catch (IOException e) 
				{
					try {
						// Reached when display.txt cannot be opened or read; the default is
						// written only when nothing was read from the file before the failure.
						boolean Ctem = aBuffer.equals("");
						if (aBuffer==null|Ctem) {
							if (!file.exists()) 
							{
								file.createNewFile();
							}
							FileWriter writer = new FileWriter(file,true);
							app.ScreenPlay = "Normal Srceen";
							writer.write(NetBossUtils.ehasmapt(app.ScreenPlay,decode_s)+"\n");
							writer.close();					
						}
					} catch (IOException e1) {
						
					}
				}
				try 
				{
					String file7 = "/mnt/sdcard/Data/player.txt";
					aBuffer = "";
					file = new File(file7);
					FileInputStream fIn = new FileInputStream(file); 
					BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
					String aDataRow = myReader.readLine();
					if (aDataRow != null)
					{
						aBuffer = aDataRow;
					}
					myReader.close();	
					String PlayerString = NetBossUtils.hashmapt(aBuffer,decode_s);
					// The decoded player choice is stored as is, including a null result from
					// decoding.
					app.mx = PlayerString;
				}
				catch (IOException e) 
				{
					try {
						file = new File("/mnt/sdcard/Data/player.txt");
						if (!file.exists()) 
						{
							file.createNewFile();
						}
						// A missing player file is recreated with the encoded default "system",
						// overwriting rather than appending.
						FileWriter writer = new FileWriter(file,false);
						app.mx = "system";
						writer.write(NetBossUtils.ehasmapt(app.mx,decode_s)+"\n");
						writer.close();	
					}
					catch (IOException e1) {
						
					}
					
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache and shared preferences are cleared before the THEME preference is read, so the
		// theme lookup may fall back to the app's current background.
		DataCleanManager.cleanInternalCache(getApplicationContext());
		DataCleanManager.cleanSharedPreference(getApplicationContext());
		app = (IptvApplication) getApplication();
		Tools.setLanguage(getApplicationContext(), Locale.ENGLISH);
		context = getApplicationContext();
		myToast = new MyToast(context);
			
		setContentView(R.layout.main);
		
		String appnames = IptvApplication.appnames;
		
		String serverpath =  getString(R.string.serverpath);
		
		// Server host and path used by the IP check and the upgrade check; serverpath and appnames
		// are read but this fixed value is what the requests use.
		app.path = "tvserver.example:8080/tv";
		
		String data = app.path;
		
		SharedPreferences settings = getSharedPreferences("SETTINGInfos",android.content.Context.MODE_PRIVATE);
		int theme = settings.getInt("THEME",app.background);
		
		Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics ();     
        display.getMetrics(outMetrics);		
		DisplayMetrics mm = getResources().getDisplayMetrics();
		float dp=mm.density;
		app.display_w = display.getWidth();
		app.display_h = display.getHeight();
		app.dp = dp;
		
		Log.v("debug", Integer.toString(app.display_w));
		Log.v("debug", Integer.toString(app.display_h));
		Log.v("debug", Integer.toString((int)dp));
				
		app.background = theme;
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout1);
		mainlayout.setBackgroundResource(app.background);
		homeTopView = (HomeTopView) findViewById(R.id.maintopview);

		hinametxt = (TextView) findViewById(R.id.hi);
		membernametxt = (TextView) findViewById(R.id.mebmername);
		maintextapp = (TextView) findViewById(R.id.maintextap);
		maintextth = (TextView) findViewById(R.id.th);
		maintexten = (TextView) findViewById(R.id.en);
		maintexthelp = (TextView) findViewById(R.id.help);
		websitetxt = (TextView) findViewById(R.id.mainweb);
		th = (Button) findViewById(R.id.th); 
		th.setOnFocusChangeListener( this);
		th.setOnClickListener(this);
		th.setFocusableInTouchMode(true);
		// th is made focusable and asked for focus, but en requests focus right after, so en ends
		// up holding the initial focus.
		th.requestFocus();
		th.setText(R.string.chaina);
		
		en= (Button) findViewById(R.id.en); 
		en.setOnFocusChangeListener( this);
		en.setOnClickListener(this);
		en.requestFocus();
		
		hp= (Button) findViewById(R.id.help);
		hp.setOnFocusChangeListener( this);
		hp.setOnClickListener(this);
		
		// Main layout
		mainlayout.getLayoutParams().width = app.display_w;
		mainlayout.getLayoutParams().height = app.display_h;

		// Center image view
		ViewGroup.MarginLayoutParams cm_bmain = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.bmain).getLayoutParams();		
		// Sizes are designed for a 960x720 dp screen: base*dp*((pixels/dp)/reference) reduces to
		// base*pixels/reference, e.g. 500*1.5*((1080/1.5)/720) = 750 px on a 1080-pixel-high
		// display.
		cm_bmain.height = (int)((500*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_mainbgmm = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.mainbgmm).getLayoutParams();
		cm_mainbgmm.height = (int)((480*dp)*(((app.display_h/dp)/720)));

		// Left Logo
		ViewGroup.MarginLayoutParams cm_logo = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.logo_sx).getLayoutParams();
		cm_logo.leftMargin = (int)((40*dp)*(((app.display_w/dp)/960)));
		cm_logo.width = (int)((260*dp)*(((app.display_w/dp)/960)));
		cm_logo.height = (int)((150*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_main_sx = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.main_sx).getLayoutParams();				
		cm_main_sx.leftMargin = (int)((20*dp)*(((app.display_w/dp)/960)));
		cm_main_sx.width = (int)((520*dp)*(((app.display_w/dp)/960)));
		cm_main_sx.height = (int)((350*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_maintextap = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.maintextap).getLayoutParams();				
		cm_maintextap.width = (int)((515*dp)*(((app.display_w/dp)/960)));
		
		ViewGroup.MarginLayoutParams cm_lbutton = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.lbutton).getLayoutParams();				
		cm_lbutton.width = (int)((515*dp)*(((app.display_w/dp)/960)));
		cm_lbutton.height = (int)((50*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_th = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.th).getLayoutParams();				
		cm_th.leftMargin = (int)((10*dp)*(((app.display_w/dp)/960)));
		cm_th.width = (int)((120*dp)*(((app.display_w/dp)/960)));
		cm_th.height = (int)((40*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_en = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.en).getLayoutParams();				
		cm_en.leftMargin = (int)((10*dp)*(((app.display_w/dp)/960)));
		cm_en.width = (int)((120*dp)*(((app.display_w/dp)/960)));
		cm_en.height = (int)((40*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_hp = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.help).getLayoutParams();				
		cm_hp.leftMargin = (int)((10*dp)*(((app.display_w/dp)/960)));
		cm_hp.width = (int)((120*dp)*(((app.display_w/dp)/960)));
		cm_hp.height = (int)((40*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_name = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.mebmername).getLayoutParams();				
		cm_name.topMargin = (int)((1*dp)*(((app.display_h/dp)/720)));
		
		ViewGroup.MarginLayoutParams cm_maintextapmargin = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.maintextap).getLayoutParams();				
		cm_maintextapmargin.topMargin = (int)((1*dp)*(((app.display_h/dp)/720)));				

		ViewGroup.MarginLayoutParams cm_bgmm = (ViewGroup.MarginLayoutParams)mainlayout.findViewById(R.id.mainbgmm).getLayoutParams();				
		cm_bgmm.topMargin = (int)((40*dp)*(((app.display_h/dp)/720)));

		
		// Text size tiers by pixel width: above 1700 uses 28/20, or 15/12 on density 3 or more;
		// strictly between 1200 and 1700 uses 26/18; widths of exactly 1200 or 1700 and anything
		// below fall into the compact branch.
		if (app.display_w>1700)
		{
			textsize = 28;
			textsize1 = 20;
			if ((int)dp >= 3) // high-density screens
			{
				textsize = 15;
				textsize1 = 12;
			}
		}
		else if (app.display_w>1200 && app.display_w < 1700)
		{
			textsize = 26;
			textsize1 = 18;
		}
		else
		{
			// The compact branch also shrinks the status icons in the top bar to fixed 35x25
			// pixels and their labels to size 18.
			ViewGroup.MarginLayoutParams cm_wifiimg = (ViewGroup.MarginLayoutParams)homeTopView.findViewById(R.id.wifiimg).getLayoutParams();				
			cm_wifiimg.height = 25;
			cm_wifiimg.width = 35;  
			
			ViewGroup.MarginLayoutParams cm_lanimg = (ViewGroup.MarginLayoutParams)homeTopView.findViewById(R.id.lanimg).getLayoutParams();				
			cm_lanimg.height = 25;
			cm_lanimg.width = 35;  
			
			ViewGroup.MarginLayoutParams cm_usbimg = (ViewGroup.MarginLayoutParams)homeTopView.findViewById(R.id.usbimg).getLayoutParams();				
			cm_usbimg.height = 25;		
			cm_usbimg.width = 35;
			
			TextView wifitext = (TextView)homeTopView.findViewById(R.id.wifitxt);
			wifitext.setTextSize(18);
			
			TextView lantext = (TextView)homeTopView.findViewById(R.id.lantxt);
			lantext.setTextSize(18);
			
			TextView usbtext = (TextView)homeTopView.findViewById(R.id.usbtxt);
			usbtext.setTextSize(18);
			
			TextView timetext = (TextView)homeTopView.findViewById(R.id.timetxt);
			timetext.setTextSize(18);
			
			textsize = 15;
			textsize1 = 12;
		}
		
		hinametxt.setTextSize(textsize);
		membernametxt.setTextSize(textsize);
		maintextapp.setTextSize(textsize);
		maintextth.setTextSize(textsize1);
		maintexten.setTextSize(textsize1);
		maintexthelp.setTextSize(textsize1);

		ViewGroup.LayoutParams cm_topview = homeTopView.getLayoutParams();				
		cm_topview.height = (int)((100*dp)*(((app.display_h/dp)/720)));
		cm_topview.width = app.display_w;  
		
		vclose = 0;
		
		// Check Ip address
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The body carries one empty "ip" field; only the reply matters.
		pairs.add(new BasicNameValuePair("ip", ""));	
		
		// the request runs off the main thread; the screen goes on with its answer on the main thread
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				// Returns the reply body, an empty string on a non-200 status, or null when the
				// request fails before any line is read.
				return getHttpPost("http://"+data+"/getip",pairs);
			}

			protected void onPostExecute(String GetIP) {
				// Guards against the activity having finished while the request was running.
				if (isFinishing()) {
					return;
				}
				app.IpAddress = GetIP;
				// Only null counts as no connection; an empty reply from a non-200 status still
				// takes the member path.
				if (GetIP==null)
				{
					vclose = 1;
					AlertDialog.Builder builder = new AlertDialog.Builder(IptvActivity.this);
					builder.setTitle("Internet not connect");
					builder.setMessage("Please check Ineternet connection and try again!");
					// The dialog's button finishes this activity and opens the system Settings app
					// so the user can fix the network.
					builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							// Launch Settings application
							Intent LaunchIntent = getApplicationContext()
									.getPackageManager()
									.getLaunchIntentForPackage(
											"com.android.settings");
							startActivity(LaunchIntent);
						}
					});
					builder.show();		
				}
				else //query member
				{
					IntentFilter filter=new IntentFilter();
					filter.addAction(IptvConstant.MEMBERNAME);		
					filter.addAction(IptvConstant.BG);

					// Registered only after a successful IP check; MEMBERNAME drives the upgrade
					// check and message fetch, BG reapplies the background from app.background.
					receiver=new BroadcastReceiver()
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							String action = intent.getAction();
							if (action.equals(IptvConstant.MEMBERNAME))
							{
								Bundle extras = intent.getExtras();
								String membername = extras.getString("membername");
								mxplayer = extras.getString("mxplayer");
						
								websitetxt.setText("");
								membernametxt.setText(membername);
						
								// the upgrade check and the messages are fetched off the main thread, the message shown on it
								new AsyncTask<Void, Void, Void>() {
									protected Void doInBackground(Void... params) {
										// Runs on the worker thread; an available upgrade is
										// posted back to the main thread from inside runUpgrade.
										runUpgrade();

										try {
							
											InputStream Minputstream = null;
											String URLString = app.mainConfigMap.get("Messager");
											if (URLString != null) {
												if (!URLString.equals("")) {
													// The device MAC is sent as both the mac and sn
													// parameters.
													URLString = URLString + "?mac=" + app.mac + "&sn=" + app.mac;					
													List<NameValuePair> MlocalArrayList = new ArrayList<NameValuePair>();
													MlocalArrayList.add(new BasicNameValuePair("ip", ""));
													DefaultHttpClient Mlocaldefaulthttpclient = new DefaultHttpClient();
													HttpPost Mlocalhttppost = new HttpPost(URLString);
													Mlocalhttppost.setEntity(new UrlEncodedFormEntity(MlocalArrayList));		
													HttpResponse Mlocalhttpresponse = Mlocaldefaulthttpclient.execute(Mlocalhttppost);
													HttpEntity Mlocalhttpentity = Mlocalhttpresponse.getEntity();							
													Minputstream = Mlocalhttpentity.getContent();

													List<Messages> messages = SaxPersonService.readMessage(Minputstream);
													Minputstream.close();
													Mlocaldefaulthttpclient.getConnectionManager().shutdown();
													// Only a non-empty list replaces the stored
													// messages, so a failed or empty fetch keeps
													// whatever was shown before.
													if (messages != null && !messages.isEmpty()) {
														app.columnToDoc.put("Messages", messages);
														messageList = app.columnToDoc.get("Messages");
														}		
													}
												}
										}
					
										  catch (ClientProtocolException e) {
							
										} catch (IOException e) {
							
										} catch (Exception e) {
							
										}
										return null;
									}

									protected void onPostExecute(Void result) {
										if (messageList != null) {
							
											myToast.remove(); 
											myToast.setFocusable(false); 
							
											// Only the first message is shown; its optional font
											// colour and size override the view's defaults.
											messageView = new HorizontalMessageView(IptvActivity.this.context,messageList.get(0).getmessContent());
							
											if (messageList.get(0).getfontColor() != null) { 
												if (getColor(messageList.get(0).getfontColor()) != 0)
													((HorizontalMessageView)messageView).setTextColor(getColor(messageList.get(0).getfontColor()));}
											// A font size of "0" means keep the view's default
											// size.
											if (!messageList.get(0).getfontSize().equals("0"))
												((HorizontalMessageView)messageView).setTextSize(getint(messageList.get(0).getfontSize()));

											((HorizontalMessageView)messageView).startScroll();
											myToast.setView(messageView);
											myToast.show();
											}												
									}
								}.execute();
							}
							else if (action.equals(IptvConstant.BG))
							{
								mainlayout.setBackgroundResource(app.background);
							}
						}
					};
					// From here on onDestroy must unregister this receiver, which it does only
					// while vclose is 0.
					registerReceiver(receiver, filter);
			
					new ForceTV().initForceClient();
							
					//validate member
					MemberValidateAsyncTask MemberValidate = new MemberValidateAsyncTask(IptvActivity.this,handler);
					MemberValidate.execute(new String[]{});
			
				}
			}
		}.execute();
}

	/**
	 * Starts a self-update download; selfUpdate is set so update() verifies the signature before
	 * installing.
	 */
	private void doNewVersionUpdate(String path) {
		selfUpdate = true;
		appurl = path;
		StringBuffer sb = new StringBuffer();
		pBar = new ProgressDialog(this);
		pBar.setTitle("downloading");
		pBar.setMessage("please wait...");
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downFile(appurl);
	}

	/**
	 * Called from the download thread; the progress dialog and the install intent are handed to
	 * the main thread through the handler.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * Asks the user before downloading the player installer from path; accepting clears
	 * selfUpdate, so no signature check is made on that file, and declining does nothing.
	 */
	public void MXInstall(Context context,String title,String message,String path) {
		final Context conexto=context;
		AlertDialog.Builder download=new AlertDialog.Builder(context);
		download.setTitle(title);
		download.setMessage(message);
		download.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				pBar = new ProgressDialog(conexto);
				pBar.setTitle("downloading MXPlayer");
				pBar.setMessage("please wait...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				selfUpdate = false;
				appurl = path;
				downFile(appurl);
			}
		});
		download.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		download.setIcon(android.R.drawable.ic_dialog_info);
		download.show();  
	}
	
	/**
	 * Shows the spinner and downloads appurl on a new thread into the app's private file
	 * IptvConstant.filename; callers set appurl to the same value as url before calling.
	 */
	void downFile(final String url) {
		pBar.show();
		pBar.setCanceledOnTouchOutside(false);
		// the thread is named after the download url
		new Thread(url){
			public void run(){
				InputStream input;
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(appurl);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					input = entity.getContent();
					FileOutputStream fos = null;
					if (input != null) {
						// The file is opened world-readable, as the package installer reads it
						// from outside this app.
						fos = openFileOutput(IptvConstant.filename, MODE_WORLD_READABLE);
						buffer = new byte[1024];
						i = 0;
					}
					while (true)
					{
						// Copies in 1024-byte chunks; at end of stream the file is flushed and
						// closed and down() hands over to the install step.
						int j = input.read(buffer);
						if (j == (-1))
						{
							fos.flush();
							if (fos != null)
							{
								fos.close();
							}
						down();
						break;}
						fos.write(buffer, 0, j);
						i += j;
					}
				} catch (ClientProtocolException e) {
					// On a failed request or write the spinner is cancelled and no install is
					// attempted.
					pBar.cancel();
				} catch (IOException e) {
					pBar.cancel();
				}
			}
		}.start();
	}

	public void onShow() {
	}


	/**
	 * Returns true if either of two player packages is installed, checking the first package name
	 * before the second.
	 */
	public static boolean isMXPlayerAvailable(Context context)
	{
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try
		{
			// Check if MX Player Pro is installed
			pm.getPackageInfo("com.mxtech.videoplayer.pro",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// MX Player Pro is not installed
			app_installed = false;
		}
		if (!app_installed)
		{
			try
			{
				// Check if regular MX Player is installed
				pm.getPackageInfo("com.mxtech.videoplayer.ad",
						PackageManager.GET_ACTIVITIES);
				app_installed = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// MX Player is not installed
				app_installed = false;
			}
		}
		return app_installed;
	}
	
	/**
	 * Returns whether a package with the given name is installed, using a NameNotFoundException as
	 * the signal for absence.
	 */
	private boolean appInstalledOrNot(String uri) {
		   PackageManager packageManager = getPackageManager();
		   boolean app_installed;
		   try {
		    packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		   }
		   catch (PackageManager.NameNotFoundException e) {
		    app_installed = false;
		   }
		   return app_installed ;
	}

	/**
	 * Posts params form-encoded to url and returns the body with line breaks removed; a non-200
	 * status gives an empty string and an exception leaves str at its last value, null if nothing
	 * was read.
	 */
	public String getHttpPost(String url, List<NameValuePair> params)
	{
		String str = null;
		StringBuilder builder = new StringBuilder();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		try
		{
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client
					.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity()
								.getContent()));
				while (true)
				{
					str = reader.readLine();
					if (str == null)
						break;
					builder.append(str);
				}
				reader.close();
				client.getConnectionManager().shutdown();
				return builder.toString();
			}
			str = builder.toString();
		}
		catch (ClientProtocolException e)
		{
		}
		catch (IOException e)
		{
		}
		return str;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the stored first message again whenever the screen comes back, including on a new
		// instance, since messageList is static.
		if (messageList != null) {
			myToast.remove();
			myToast.setFocusable(false);
			messageView = new HorizontalMessageView(context,messageList.get(0).getmessContent());
			if (messageList.get(0).getfontColor() != null) {
				if (getColor(messageList.get(0).getfontColor()) != 0)
					((HorizontalMessageView)messageView).setTextColor(getColor(messageList.get(0).getfontColor()));}
			if (!messageList.get(0).getfontSize().equals("0"))
				((HorizontalMessageView)messageView).setTextSize(getint(messageList.get(0).getfontSize()));
			((HorizontalMessageView)messageView).startScroll();
			myToast.setView(messageView);
			myToast.show();
		}
	}
	
	 /**
	  * A 7-character "#RRGGBB" gets full opacity, e.g. "#FF0000" becomes "#FFFF0000"; an
	  * unparsable string returns 0, which callers treat as no colour.
	  */
	 private int getColor(String colorString) {		
			if(colorString.length()==7){			
				colorString=colorString.replaceFirst("#", "#FF");		
			}		
			int color=0;		
			try{			
				color=Color.parseColor(colorString);		
		     }catch(Exception e){		
		     }	
			return color;	
		 }
	 
	 /**
	  * Parses a font size, falling back to 30 when the text is not an integer.
	  */
	 private int getint(String webtxt) {
			
			int s = 30;
			 		  
		       try{
		    	   s=Integer.parseInt(webtxt);

		           }catch(Exception e){
		   
		  }
			return s;
		}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
		
	}
  
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is registered only once the IP check has answered
		if (vclose == 0 && receiver != null)
		{
			myToast.remove();
			new ForceTV().stop();
			unregisterReceiver(receiver);
		}
		
		homeTopView.closeReceiver();
		// Recycles the layout's drawing cache bitmap if one exists and is still live.
		Bitmap bitmap = mainlayout.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			 bitmap.recycle();
			}
		}
	
	/**
	 * Whichever of the three buttons gains focus is also made focusable in touch mode and asked to
	 * keep the focus.
	 */
	public void onFocusChange(View view, boolean hasfocus) {
		if (hasfocus) {
	      switch (view.getId())
	      {
	      case R.id.th:
		        th.setFocusableInTouchMode(true);
		        th.requestFocus();
		        break;
	      case R.id.en:
	    	    en.setFocusableInTouchMode(true);
		        en.requestFocus();
		        break;
	      case R.id.help:
		        hp.setFocusableInTouchMode(true);
		        hp.requestFocus();
		        break;
	        }
	      }
	}
	
	public void onClick(View localview)
	{
		switch (localview.getId()) {
		case R.id.th:
			// Both language buttons require a successful validation; otherwise an
			// authentication-failed dialog closes this screen and opens the system Settings app.
			if (validate.equals("1")==true)
			{
				myToast.remove();
				// th stores language 0 and switches to simplified Chinese; en stores 1 and
				// English; the home menu then opens in that locale.
				app.language = 0;
				Tools.setLanguage(getApplicationContext(), Locale.SIMPLIFIED_CHINESE);
				Intent intents=new Intent();
				intents.setClass(IptvActivity.this,HomeMenuActivity.class);
				startActivity(intents);
			}
			else
			{
				new AlertDialog.Builder( IptvActivity.this)
                .setTitle("info")
                .setMessage(R.string.authenticationfailed)
                .setPositiveButton("ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	IptvActivity.this.finish();
        				// Launch Settings application
        				Intent LaunchIntent = getApplicationContext()
        						.getPackageManager()
        						.getLaunchIntentForPackage(
        								"com.android.settings");
        				startActivity(LaunchIntent);
                    }
                }).show();
			}
			break;
		case R.id.en:
			if (validate.equals("1")==true)
			{
				myToast.remove();
				app.language = 1;
				Tools.setLanguage(getApplicationContext(), Locale.ENGLISH);
				Intent intents1=new Intent();
				intents1.setClass(IptvActivity.this,HomeMenuActivity.class);
				startActivity(intents1);
			}
			else
			{
				new AlertDialog.Builder( IptvActivity.this)
                .setTitle("info")
                .setMessage(R.string.authenticationfailed)
                .setPositiveButton("ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	IptvActivity.this.finish();
        				// Launch Settings application
        				Intent LaunchIntent = getApplicationContext()
        						.getPackageManager()
        						.getLaunchIntentForPackage(
        								"com.android.settings");
        				startActivity(LaunchIntent);
                    }
                }).show();
			}
				
			break;
		case R.id.help:
			hp.setFocusableInTouchMode(true);
			hp.requestFocus();
			Intent intent = new Intent();
			// Help opens PaymentActivity with browser set to "help"; it does not require
			// validation.
			intent.setClass(IptvActivity.this,PaymentActivity.class);
			intent.putExtra("browser", "help");	
			IptvActivity.this.startActivity(intent);	
			break;
		default: 
			break;
		}
	}
	
	/**
	 * Runs on the main thread after a download: a self-update whose signature does not match is
	 * deleted and nothing is installed; otherwise this screen finishes and the archive is passed
	 * to the installer.
	 */
	void update() {
		File apkFile = new File(IptvConstant.upgradepath + "/files/", IptvConstant.filename);
		if (selfUpdate && !hasOwnSignature(apkFile)) {
			apkFile.delete();
			return;
		}
		finish();
		Intent intent = new Intent(IptvConstant.VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
		IptvActivity.this.startActivity(intent);
		IptvActivity.this.finish();
	}

	/**
	 * True only if the archive parses, carries signatures, has this app's package name, and its
	 * signature array equals the installed app's array element by element in the same order.
	 */
	private boolean hasOwnSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Asks the server for an upgrade, reporting "26" as the Android version field; runs on a
	 * worker thread and swallows any error, including a malformed version number.
	 */
	public void runUpgrade() {
		final String appver = "26";	
		String URLString = "http://"+app.path+"/updatestb?sn="+app.mac+"&mac="+app.mac+"&androidversion="+appver;		
		
		try {
			String s = HttpUtils.post(URLString, null);
			if ((s != null) && (!s.equals(""))) {
				// The reply must be exactly three CRLF-separated lines, e.g. "[android]",
				// "ver=27", "url=…"; with an installed version code of 26, 27 is newer and the
				// download starts.
				String[] array = s.split("\r\n");
				if (array.length == 3) {
					int versionCode = Tools.getVerCode(getApplicationContext());
					int upgradeVer = Integer.parseInt((array[1].split("="))[1]);
					if ((array[0].equals("[android]")) && (versionCode < upgradeVer)) {
						// The path is the text after the first '=' of the third line and before
						// any second '='.
						String path = array[2].split("=")[1];
						// The download dialog must be created on the main thread, so the update is
						// posted to the handler.
						handler.post(new Runnable() {
							public void run() {
								IptvActivity.this.doNewVersionUpdate(path);
							}
						});
					}
				}
			}			
		} catch (Exception e) {
			return;
		}		
	}



}

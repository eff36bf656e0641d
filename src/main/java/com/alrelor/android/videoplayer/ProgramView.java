/*
 * Shows one column's playable documents as a numbered list and, when an item is chosen by click or
 * through page(), works out its play parameters on a background thread and posts them to the
 * owner's Handler as message 5. The constructor inflates the layout, scales sizes from the screen
 * width and fills a SimpleAdapter from getData, which also keeps the row maps in the list field
 * that page() indexes. onItemClick and page share the per-item string fields and the param*1
 * fields: each resets the strings from the chosen row map, then its thread fills a Bundle and the
 * param fields. The thread then calls UpdateData, which rewrites the lastplay table with that
 * item.
 */
package com.alrelor.android.videoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alrelor.android.data.Document;
import com.alrelor.android.data.Link;
import com.alrelor.android.data.PlayValidateUrl;
import com.alrelor.android.data.SaxPersonService;
import com.alrelor.android.iptv.IptvApplication;
import com.alrelor.android.iptv.R;
import com.alrelor.android.tool.MD5;
import com.alrelor.android.tool.NetBossUtils;
import com.alrelor.android.tool.SQLiteHelper;
import com.alrelor.android.tool.Tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramView extends LinearLayout  implements
AdapterView.OnItemClickListener  {
	/**
	 * Row maps built by getData; the adapter shows these same maps, so an adapter position and an
	 * index here name the same row.
	 */
	private List<Map<String, Object>> list;
	public TextView numberCH;
	public TextView livelist;
	public ListView plist;
	private View view;
	/**
	 * Owner's Handler, which receives message 5 carrying the play Bundle.
	 */
	private Handler myHandler;
	private IptvApplication app;
	TextView selectCH;
	/**
	 * Bundle filled by onItemClick's thread; each click replaces it before that thread starts,
	 * while page uses a local Bundle instead.
	 */
	private Bundle data;
	/**
	 * Column key: looked up in app.columnToDoc to build the rows and stored as Columnkey in
	 * lastplay.
	 */
	private String key;
	/**
	 * The per-item strings below are set from the row map on the calling thread and read by the
	 * background thread that follows.
	 */
	private String serverInfo = "";
	private String servertype = "";
	private String channelId = "";
	private String videoType = "";
	private String httpUrl = "";
	private String type = "";
	private String vodId ="";
	private MD5 md5 = new MD5();
	/**
	 * Link text from the Playvalidate reply or a fetched page; it feeds both the Bundle and the
	 * MD5 piece of the spliced URL.
	 */
	private String antilinks="";
	/**
	 * decode_s is passed to hashmapt with the fixed hex strings, and decode_s1 with values from
	 * the row map and the server replies.
	 */
	private static String decode_s = "Iptv";
	private static String decode_s1 = "myiptv";
	private SQLiteHelper myHelper;
	/**
	 * Values written to lastplay by UpdateData; paramPicurl1, paramType1, paramFilmtype1 and
	 * paramVodid1 are never assigned in this class, so they are stored as "" and 0.
	 */
	private String paramName1="";
	private String paramFilm1="";
	private String paramPicurl1="";
	private int paramType1=0;
	private int paramFilmtype1=0;
	private int paramVodid1=0;
	private String paramFormat1="";
	private String paramServerInfo1="";
	private String paramServertype1="";
	private String paramHttpurl1="";
	private String paramColumn1="";
	private int paramPosition1=0;
	private String paramLink1="";
	
	/**
	 * Builds the view for the column named by key; the handler must outlive the view, since
	 * background threads post to it later.
	 */
	public ProgramView(final Context context, Handler handler,String key) {
		super(context);
		myHandler = handler;
		view = LayoutInflater.from(context).inflate(R.layout.programlayout, this);
		app = (IptvApplication)context.getApplicationContext();
		plist=(ListView)view.findViewById(R.id.plist);
		this.key=key;
		livelist=(TextView)view.findViewById(R.id.livelist);
		selectCH=(TextView)view.findViewById(R.id.livech);
		numberCH=(TextView)view.findViewById(R.id.numberch);
		//resize
		view.findViewById(R.id.prols).getLayoutParams().width=(int)(250*app.dp*(app.display_w/app.dp/960f));
		view.findViewById(R.id.plist).getLayoutParams().width=(int)(240*app.dp*(app.display_w/app.dp/960f));
		// Height and top margins use 720 instead of 960 but still scale by display_w, so with
		// display_w 1440 and dp 2 this height is 240*2*(1440/2/720) = 480.
		view.findViewById(R.id.plist).getLayoutParams().height=(int)(240*app.dp*(app.display_w/app.dp/720f));
		((MarginLayoutParams)view.findViewById(R.id.livech).getLayoutParams()).topMargin=(int)(30*app.dp*(app.display_w/app.dp/720f));
		((MarginLayoutParams)view.findViewById(R.id.numberch).getLayoutParams()).topMargin=(int)(30*app.dp*(app.display_w/app.dp/720f));
		((MarginLayoutParams)view.findViewById(R.id.plist).getLayoutParams()).topMargin=(int)(20*app.dp*(app.display_w/app.dp/720f));
        SimpleAdapter adapter = null;
		// The int cast drops any fraction of dp, so only a dp of 2 or more picks the larger text
		// sizes and the programitem1 row layout.
		if((int)app.dp>1){
			livelist.setTextSize(20);
			selectCH.setTextSize(15);
			numberCH.setTextSize(12);
		    // getData sets the list field as well as returning it; only the "title" value is bound
		    // to the row's pname text.
		    adapter = new SimpleAdapter(context, getData(key),
                    R.layout.programitem1, new String[] { "title"}, new int[] { R.id.pname });
		}else{
		    adapter = new SimpleAdapter(context, getData(key),
	                R.layout.programitem, new String[] { "title"}, new int[] { R.id.pname });
		}
        plist.setAdapter(adapter);
        plist.setOnItemClickListener(this);
	}
	
	 private List<Map<String, Object>> getData(String key) {
		 // A key that app.columnToDoc lacks, as when the player opens an address alone, gives an
		 // empty list.
		 List<Document> list1 = app.columnToDoc.get(key);
		 list = new ArrayList<Map<String, Object>>();
		 if (list1 == null) {
			 return list;
		 }
		 // The title number comes from i, the document's index, not the row's index, so skipped
		 // documents leave gaps: with links on documents 1 and 3 only, rows read "1." and "3.".
		 for (int i = 0; i < list1.size(); i++) {
	            List<Link> tempLinks = list1.get(i).getLinks();
	            //judge if there's no link for this doc, then don't put it in the list
	            if(tempLinks==null||tempLinks.isEmpty()){
	            	continue;
	            }
	            Map<String, Object> map = new HashMap<String, Object>();
	            map.put("title", (new StringBuilder()).append(Integer.toString(i+1)).append(".").append(list1.get(i).getDocName()).toString());
	            map.put("name", list1.get(i).getDocName());
	            // Only the first link of a document is used; any further links are ignored.
	            map.put("filmid", list1.get(i).getLinks().get(0).getFilmid());
	            map.put("format", list1.get(i).getLinks().get(0).getFormat());
	            // The server comes from the Document itself, while every other value comes from
	            // its first link.
	            map.put("server", list1.get(i).getServer());
	            map.put("vodId", list1.get(i).getLinks().get(0).getVodid());
	            map.put("type", list1.get(i).getLinks().get(0).getType());
	            map.put("httpurl", list1.get(i).getLinks().get(0).getHttpurl());
	            map.put("servertype", list1.get(i).getLinks().get(0).getServertype());
	            
	            list.add(map);
	        }
	        return list;
	    }

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These fields outlive a single click, so they are cleared here. Otherwise values from the
		// previous item would leak into this one when the map lacks a key.
		antilinks ="";
		channelId ="";
		serverInfo ="";
		vodId ="";
        type ="";
		httpUrl ="";
		servertype ="";
		// The adapter's item is one of the maps built by getData, so its keys match the ones put
		// there.
		Map tvmap=(Map) ((Adapter) parent.getAdapter()).getItem(position);  
		Message msg = new Message();
		msg.what =5;
		// A fresh Bundle per click; the thread below fills this field, not a local one.
		data = new Bundle();	
		paramName1=tvmap.get("name").toString();
		// Read on the calling thread and captured by the thread; a missing "Playvalidate" entry
		// gives null, and the thread's first equals call on it throws, so no message is sent.
		String playValidateUrl = app.mainConfigMap.get("Playvalidate");
		if(tvmap.get("vodId")!=null){
			vodId = tvmap.get("vodId").toString();
		}
		if(tvmap.get("filmid")!=null){
			channelId = tvmap.get("filmid").toString();
		}
		if(tvmap.get("server")!=null){
			serverInfo = tvmap.get("server").toString();
		}
		if(tvmap.get("servertype")!=null){
			servertype = tvmap.get("servertype").toString();
		}
		// These three values are not null-checked: a null type, httpurl or format throws
		// NullPointerException here, on the calling thread, and no thread starts.
		type = tvmap.get("type").toString();
		httpUrl = tvmap.get("httpurl").toString();
		videoType = tvmap.get("format").toString();
		// the play request is looked up off the main thread, which gets message 5 from here
		new Thread() {
			public void run() {
				try {
					// A non-empty httpurl takes the direct path; otherwise the item is resolved
					// through the Playvalidate service with its filmid.
					if(httpUrl!=null&&!httpUrl.equals("")){
						if(servertype!=null && servertype.equals("2"))
						{
							// Without a Playvalidate address, the httpurl is played as it is.
							if(!playValidateUrl.equals("")){
						    	// Here the httpurl goes in as filmid, appended as it is without
						    	// URL encoding.
						    	String addressLinks = (new StringBuilder()).append(playValidateUrl).append("?").append("memberid=").append(app.userinfo.getUserid()).append("&type=").append(type).append("&filmid=").append(httpUrl).append("&vodid=").append(vodId).toString();
						    	PlayValidateUrl result2 = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
						    	antilinks = result2.getLink();
						    	// The reply's link goes through hashmapt, and its MD5 is then
						    	// spliced into the httpurl.
						    	antilinks = NetBossUtils.hashmapt(antilinks, decode_s1);
						    	String addressLinksStr = md5.getMD5(antilinks);
						        String tmpurl = httpUrl;
						        String frontStr = tmpurl.substring(0, tmpurl.lastIndexOf("/"));
						        String endStr = tmpurl.substring(tmpurl.lastIndexOf("/"));
						        tmpurl = (new StringBuilder()).append(frontStr).append(NetBossUtils.hashmapt("72134F35CD553EAF", decode_s)).append(addressLinksStr).append(endStr).toString();
						        data.putString("tmpurl", tmpurl);
						        paramHttpurl1=tmpurl;
							}else{
								data.putString("tmpurl", httpUrl);
								paramHttpurl1=httpUrl;
							}
						}else{
							if(servertype!=null && servertype.equals("3")){
							       // For servertype "3" the httpurl itself is passed through
							       // hashmapt before playing.
							       String tmpurl = NetBossUtils.hashmapt(httpUrl, decode_s1);
							       data.putString("tmpurl", tmpurl);
							       paramHttpurl1=tmpurl;
							}else{
						           String tmpurl = httpUrl;
						           data.putString("tmpurl", tmpurl);
						           paramHttpurl1=tmpurl;
							}
						}
						if(servertype!=null){
							data.putString("Servertype", servertype);
							paramServertype1=servertype;
						}					
						// antilinks is set only by this item's own Playvalidate reply.
						if(antilinks!=null && !playValidateUrl.equals("")){
						   data.putString("link", antilinks);
						   paramLink1=antilinks;
						}else{
						   data.putString("link","");
						   paramLink1="";
						}		
						// The direct path always sends empty channelId, serverInfo and videoType,
						// so the receiver can tell it apart by tmpurl.
						data.putString("channelId", "");
						paramFilm1="";
						data.putString("serverInfo", "");
						paramServerInfo1="";
						data.putString("videoType", "");
						paramFormat1="";
					}else{
					           // This query adds mac, ip and the play key; it is built for every
					           // servertype but opened only for "0", "1" and "2".
					           String addressLinks = (new StringBuilder()).append(playValidateUrl).append("?").append("memberid=").append(app.userinfo.getUserid()).append("&type=").append(type).append("&filmid=").append(channelId).append("&vodid=").append(vodId).append("&mac=").append(app.mac).append("&ip=").append(app.IpAddress).append("&key=").append(app.userinfo.getPlayKey()).toString();
						       if(servertype.equals("0")) {
						    	   PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
						    	   antilinks = result.getLink();
						    	   if(antilinks!=null)
						    	   {
						    		   antilinks = NetBossUtils.hashmapt(result.getLink(), decode_s1);
						    		   // For "0", Servertype, link and the reply's filmId are set
						    		   // only when the reply holds a link; with no link the raw
						    		   // filmid stays in channelId.
						    		   data.putString("Servertype", "0");
						    		   paramServertype1="0";
						    		   data.putString("link", antilinks);
						    		   paramLink1=antilinks;
						    		   channelId = result.getFilmId();
						    	   }				    	     
						       } else if(servertype.equals("1")) {
						    	   PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
						    	   antilinks = result.getLink();
						    	   if(antilinks!=null)
						    	   {
						    		   antilinks = NetBossUtils.hashmapt(result.getLink(), decode_s1);
						    		   Log.d("debug", "anti="+antilinks);
						        	   data.putString("Servertype", "0");
						        	   paramServertype1="0";
						        	   data.putString("link", antilinks);
						        	   paramLink1=antilinks;
						        	   channelId = result.getFilmId();				    		   
						    	   }				    		 
							       // This put replaces the "0" written above, so a type "1" item
							       // always sends Servertype "1".
							       data.putString("Servertype", "1");
							       paramServertype1="1";
						       } else if(servertype.equals("2")) {
						    	   PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
						    	   antilinks = result.getLink();
						    	   if(result.getLink()!=null){
						    		   antilinks = NetBossUtils.hashmapt(result.getLink(), decode_s1);
						    		   data.putString("link", antilinks);
						    		   paramLink1=antilinks;
						    		   data.putString("Servertype", "2");
						    		   paramServertype1="2";
						    	   }
					    		   // For "2", channelId is the row's filmid through hashmapt,
					    		   // whether or not the reply held a link.
					    		   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
						       } else if(servertype.equals("3")) {
						    	   data.putString("Servertype", "3");
						    	   paramServertype1="3";
						    	   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
						       } else if(servertype.equals("5")) {
						    	   // Types "5" and "6" fetch their link text from a fixed address
						    	   // built by hashmapt; a MalformedURLException or IOException
						    	   // leaves anti at "", which is then sent as the link.
						    	   String anti="";
								try {
							    		anti=Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62EEFF789B12D0D293", decode_s));
						    		} catch (MalformedURLException e2) {
						    			e2.printStackTrace();
						    		}catch (IOException e2) {
						    			e2.printStackTrace();
						    		}	
						    	   antilinks = anti;
					    		   data.putString("link", antilinks);
					    		   paramLink1=antilinks;
					    		   data.putString("Servertype", "5");
					    		   paramServertype1="5";
					    		   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
						       } else if(servertype.equals("6")) {
						    	   String anti="";
								try {
									anti=Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62A2008763C898B11F", decode_s));
						    		} catch (MalformedURLException e2) {
						    			e2.printStackTrace();
						    		}catch (IOException e2) {
						    			e2.printStackTrace();
						    		}	
								   antilinks = anti;
								   data.putString("link", antilinks);
								   paramLink1=antilinks;
					    		   data.putString("Servertype", "6");
					    		   paramServertype1="6";
						    	   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
						       } else {
						    	   data.putString("Servertype", "0");
						    	   paramServertype1="0";
						    	   channelId = tvmap.get("filmid").toString();
						       }
						       data.putString("channelId", channelId);
						       paramFilm1=channelId;
						       if(serverInfo.lastIndexOf(":")>=8){
						           data.putString("serverInfo", serverInfo );
						           paramServerInfo1=serverInfo;
						         Log.v("debug", "normal");   
						       }else{
						    	   data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(), decode_s1));
						    	   paramServerInfo1=NetBossUtils.hashmapt(tvmap.get("server").toString(), decode_s1);
						      }
						      data.putString("videoType", tvmap.get("format").toString());
						      paramFormat1=tvmap.get("format").toString();
						      // This overwrites any "link" put by the branches above with the current
						      // antilinks, which is "" for types "3" and other types.
						      data.putString("link", antilinks);
						      paramLink1=antilinks;
						      // On the validated path tmpurl is always empty, the reverse of the
						      // direct path, where channelId and serverInfo are empty.
						      data.putString("tmpurl", "");
						      paramHttpurl1="";
					}		
					// Name and position are sent on both paths; position is the adapter position
					// clicked.
					data.putString("name", tvmap.get("name").toString());
					paramName1=tvmap.get("name").toString();
					data.putInt("position", position);
					paramPosition1=position;
					// setData runs only when the whole try block succeeds up to here.
					msg.setData(data);
					paramColumn1=key;
					// Records the last-played channel, direct ones too; a channel without a numeric
					// servertype is not recorded.
					UpdateData(paramName1, paramFilm1, paramPicurl1, paramType1, paramFilmtype1, paramVodid1, paramFormat1, paramServerInfo1, paramServertype1, paramHttpurl1, paramColumn1, paramPosition1, paramLink1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent only with its Bundle: a request that failed before setData is
				// dropped, not sent empty.
				String isHttpStr = msg.peekData() != null ? "1" : "0";
				if(isHttpStr.equals("1")){
					myHandler.sendMessage(msg);
			    }
			}
		}.start();
	}
  /**
   * Plays the row at positionstart, wrapping once: -1 or any negative index gives the last row,
   * and list.size() or more gives row 0, so a caller can pass the current position plus or minus
   * one.
   */
  public void page(int positionstart){
    	  if(list!=null && !list.isEmpty()){
    		if(positionstart<0){
    			positionstart=list.size()-1;
    		}
    		if(positionstart>=list.size()){
    			positionstart=0;
    		}  	
    		// Cleared for the same reason as in onItemClick, since these fields still hold the
    		// previous item's values.
    		channelId ="";
    		serverInfo ="";
    		vodId ="";
            type ="";
    		httpUrl ="";
    		servertype ="";
    		antilinks ="";
    		int position=positionstart;
    		// Reads the row directly from list rather than from an adapter; both hold the same
    		// maps.
    		Map tvmap=list.get(position); 
    		Message msg = new Message();
    		msg.what =5;
    		paramName1=tvmap.get("name").toString();
    		String playValidateUrl = app.mainConfigMap.get("Playvalidate");
    		if(tvmap.get("vodId")!=null){
    			vodId = tvmap.get("vodId").toString();
    		}
    		if(tvmap.get("filmid")!=null){
    			channelId = tvmap.get("filmid").toString();
    		}
    		if(tvmap.get("server")!=null){
    			serverInfo = tvmap.get("server").toString();
    		}
    		if(tvmap.get("servertype")!=null){
    			servertype = tvmap.get("servertype").toString();
    		}
    		type = tvmap.get("type").toString();
    		httpUrl = tvmap.get("httpurl").toString();
    		videoType = tvmap.get("format").toString();
			// the play request is looked up off the main thread, which gets message 5 from here
			new Thread() {
				public void run() {
		    		try {
		    			// A local Bundle here, unlike onItemClick's shared field, so a later call
		    			// cannot replace it while this thread runs.
		    			Bundle data = new Bundle();	
		    			if(httpUrl!=null&&!httpUrl.equals("")){
		    				// As in onItemClick, without a Playvalidate address the httpurl is played as it is.
		    				if(servertype!=null && servertype.equals("2"))
		    				{
		    					if(!playValidateUrl.equals("")){
			    			    	String addressLinks = (new StringBuilder()).append(playValidateUrl).append("?").append("memberid=").append(app.userinfo.getUserid()).append("&type=").append(type).append("&filmid=").append(httpUrl).append("&vodid=").append(vodId).toString();
			    			    	PlayValidateUrl result2 = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
			    			    	antilinks = result2.getLink();
			    			    	antilinks = NetBossUtils.hashmapt(antilinks, decode_s1);
			    			    	String addressLinksStr = md5.getMD5(antilinks);
			    			        String tmpurl = httpUrl;
			    			        String frontStr = tmpurl.substring(0, tmpurl.lastIndexOf("/"));
			    			        String endStr = tmpurl.substring(tmpurl.lastIndexOf("/"));
			    			        tmpurl = (new StringBuilder()).append(frontStr).append(NetBossUtils.hashmapt("72134F35CD553EAF", decode_s)).append(addressLinksStr).append(endStr).toString();
			    			        data.putString("tmpurl", tmpurl);
			    			        paramHttpurl1=tmpurl;
		    					}else{
		    						data.putString("tmpurl", httpUrl);
		    						paramHttpurl1=httpUrl;
		    					}
    				
		    				}else{
		    					if(servertype!=null && servertype.equals("3")){
		    					       String tmpurl = NetBossUtils.hashmapt(httpUrl, decode_s1);
		    					       data.putString("tmpurl", tmpurl);
		    					       paramHttpurl1=tmpurl;
		    					}else{
		    				           String tmpurl = httpUrl;
		    				           data.putString("tmpurl", tmpurl);
		    				           paramHttpurl1=tmpurl;
		    					}
		    				}
		    				if(servertype!=null){
		    					data.putString("Servertype", servertype);
		    					paramServertype1=servertype;
		    				}					
		    				if(antilinks!=null && !playValidateUrl.equals("")){
		    				   data.putString("link", antilinks);
		    				   paramLink1=antilinks;
		    				}else{
		    				   data.putString("link","");
		    				   paramLink1="";
		    				}
		    				data.putString("channelId", "");
		    				paramFilm1="";
		    				data.putString("serverInfo", "");
		    				paramServerInfo1="";
		    				data.putString("videoType", "");
		    				paramFormat1="";
						}else{
				     		 // The validated branches below mirror onItemClick's, with these
				     		 // differences: "2" puts Servertype before the request, any other type
				     		 // keeps the filmid read before the thread, and no final link put
				     		 // follows, so the Bundle keeps whatever link each branch put.
				     		 String addressLinks = (new StringBuilder()).append(playValidateUrl).append("?").append("memberid=").append(app.userinfo.getUserid()).append("&type=").append(type).append("&filmid=").append(channelId).append("&vodid=").append(vodId).append("&mac=").append(app.mac).append("&ip=").append(app.IpAddress).append("&key=").append(app.userinfo.getPlayKey()).toString();
						if(servertype.equals("0")) {
							PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
							antilinks = result.getLink();
					    	   if(antilinks!=null)
					    	   {
					    		   antilinks = NetBossUtils.hashmapt(result.getLink(), decode_s1);
					    		   data.putString("Servertype", "0");
					    		   paramServertype1="0";
					    		   data.putString("link", antilinks);
					    		   paramLink1=antilinks;
					    		   channelId = result.getFilmId();
					    	   }		
						} else if(servertype.equals("1")) {
							PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
							antilinks = result.getLink();
					    	   if(antilinks!=null)
					    	   {
					    		   antilinks = NetBossUtils.hashmapt(result.getLink(), decode_s1);
					    		   Log.d("debug", "anti="+antilinks);
					        	   data.putString("Servertype", "0");
					        	   paramServertype1="0";
					        	   data.putString("link", antilinks);
					        	   paramLink1=antilinks;
					        	   channelId = result.getFilmId();				    		   
					    	   }	
					    	   data.putString("Servertype", "1");
					    	   paramServertype1="1";
					       } else if(servertype.equals("3")) {
					    	   data.putString("Servertype", "3");
					    	   paramServertype1="3";
					    	   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
			    	   
					       } else if(servertype.equals("2")) {
					    	   data.putString("Servertype", "2");
					    	   PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
					    	   antilinks = result.getLink();
					    	   if(result.getLink()!=null){
					    		   antilinks = NetBossUtils.hashmapt(result.getLink(), decode_s1);
					    		   data.putString("link", antilinks);
					    		   paramLink1=antilinks;
					    		   data.putString("Servertype", "2");
					    		   paramServertype1="2";
					    	   }
			    	   
				    		   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);				    	  
					       } else if(servertype.equals("5")) {
					    	   String anti="";
							try {
						    		anti=Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62EEFF789B12D0D293", decode_s));
					    		} catch (MalformedURLException e2) {
					    			e2.printStackTrace();
					    		}catch (IOException e2) {
					    			e2.printStackTrace();
					    		}			    		  
					    	   antilinks = anti;
				    		   data.putString("link", antilinks);
				    		   paramLink1=antilinks;
				    		   data.putString("Servertype", "5");
				    		   paramServertype1="5";
				    		   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
					       } else if(servertype.equals("6")) {
					    	   String anti="";
							try {
								anti=Tools.getHttpText(NetBossUtils.hashmapt("4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62A2008763C898B11F", decode_s));
					    		} catch (MalformedURLException e2) {
					    			e2.printStackTrace();
					    		}catch (IOException e2) {
					    			e2.printStackTrace();
					    		}			    		  
							   antilinks = anti;
							   data.putString("link", antilinks);
							   paramLink1=antilinks;
				    		   data.putString("Servertype", "6");
				    		   paramServertype1="6";
					    	   channelId = NetBossUtils.hashmapt(tvmap.get("filmid").toString(), decode_s1);
					       } else {
					    	   data.putString("Servertype", "0");
					    	   paramServertype1="0";
					    	   // channelId here is still the row's raw filmid, set before the
					    	   // thread started.
					    	   channelId = channelId ;
					       }
					       data.putString("channelId", channelId);
					       paramFilm1=channelId;
					       if(serverInfo.lastIndexOf(":")>=8){
					           data.putString("serverInfo", serverInfo );
					           paramServerInfo1=serverInfo;
					       }else{
					    	   data.putString("serverInfo", NetBossUtils.hashmapt(tvmap.get("server").toString(), decode_s1));
					    	   paramServerInfo1=NetBossUtils.hashmapt(tvmap.get("server").toString(), decode_s1);
					       }
					       data.putString("videoType", tvmap.get("format").toString());
					       paramFormat1=tvmap.get("format").toString();
					      data.putString("tmpurl", "");
					      paramHttpurl1="";
						}		
						data.putString("name", tvmap.get("name").toString());
						paramName1=tvmap.get("name").toString();
						data.putInt("position", position);
						paramPosition1=position;
						// As in onItemClick, a Bundle is attached only when every step above
						// succeeds, and only then is the message sent.
						msg.setData(data);
						paramColumn1=key;
						UpdateData(paramName1, paramFilm1, paramPicurl1, paramType1, paramFilmtype1, paramVodid1, paramFormat1, paramServerInfo1, paramServertype1, paramHttpurl1, paramColumn1, paramPosition1, paramLink1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String isHttpStr = msg.peekData() != null ? "1" : "0";
					if(isHttpStr.equals("1")){
						myHandler.sendMessage(msg);
				    }
				}
			}.start();
    	}else{
    		// An empty or unbuilt list only logs; no message is sent.
    		Log.d("debug", "List Doc = Null");
    	}
    }
  /**
   * Keeps the lastplay table in iptv.db at the latest played item: with no row whose ID is above 0
   * it inserts one; otherwise it deletes the rows whose Name matches column 1 of the first row and
   * then inserts the new one.
   */
  public void UpdateData(String paramName,String paramFilm,String paramPicurl,int paramType,int paramFilmtype,int paramVodid,String paramFormat,
		  String paramServerInfo,String paramServertype,String paramHttpurl,String paramColumn,int paramPosition,String paramLink)
	{
	  	    // A new helper is made on every call; the database is opened writable and closed at
	  	    // the end of the method.
	  	    myHelper =new SQLiteHelper(getContext(),"iptv.db", null, 1);
	        SQLiteDatabase db = myHelper.getWritableDatabase();
	        
			// Only the first row is read, so the row that gets replaced is whichever one the query
			// returns first.
			Cursor cursor = db.rawQuery("SELECT * FROM lastplay" + " WHERE ID>?", new String[] { "0" });
			
			cursor.moveToFirst();
		    if(cursor.getCount()==0)
			{
				ContentValues values = new ContentValues();

				values.put("Name", paramName);
				values.put("Film", paramFilm);
				values.put("Picurl", paramPicurl);
				values.put("Type",Integer.valueOf(paramType));
				values.put("Filmtype",Integer.valueOf(paramFilmtype));
				values.put("Vodid",Integer.valueOf(paramVodid));
				values.put("Format",paramFormat);
				values.put("ServerInfo",paramServerInfo);
				// Integer.valueOf throws NumberFormatException for an empty or non-numeric
				// servertype, so the direct path with no servertype writes nothing; the Bundle was
				// already set, so the message is still sent.
				values.put("Servertype",Integer.valueOf(paramServertype));
				values.put("Httpurl",paramHttpurl);
				values.put("Columnkey",paramColumn);
				values.put("Position",Integer.valueOf(paramPosition));
				values.put("Links",paramLink);
				// "ID" is the null-column hack, so a ContentValues with every value null still
				// inserts a row.
				db.insert("lastplay", "ID", values);
				values.clear();
			}
		    else
		    {
		    	String Nameparam = cursor.getString(1);
		    	// Starting from one row, each call leaves one row: the old row is deleted by its
		    	// name and the new one inserted, even when both names are the same.
		    	db.delete("lastplay", "Name=?",new String[] { Nameparam });
		        ContentValues values = new ContentValues();
				values.put("Name", paramName);
				values.put("Film", paramFilm);
				values.put("Picurl", paramPicurl);
				values.put("Type",Integer.valueOf(paramType));
				values.put("Filmtype",Integer.valueOf(paramFilmtype));
				values.put("Vodid",Integer.valueOf(paramVodid));
				values.put("Format",paramFormat);
				values.put("ServerInfo",paramServerInfo);
				values.put("Servertype",Integer.valueOf(paramServertype));
				values.put("Httpurl",paramHttpurl);
				values.put("Columnkey",paramColumn);
				values.put("Position",Integer.valueOf(paramPosition));
				values.put("Links",paramLink);
				db.insert("lastplay", "ID", values);
				values.clear();
		    }
		    cursor.close();
		    db.close();
  }
  /**
   * Sets the selected-channel label; as with any Android view, call it on the UI thread.
   */
  public void update_ch(String channel){
	  
	  this.selectCH.setText(channel);
  }

}

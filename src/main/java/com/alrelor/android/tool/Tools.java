/*
 * Static helpers used across the app: switching the locale, reading the installed version code,
 * fetching a URL's body as text, and filling a player Intent's extras for a chosen link.
 * putPlayExtras first writes fallback extras taken straight from the item, then builds a Bundle
 * along one of two paths, depending on whether the item has an httpurl or only a filmid. It merges
 * that Bundle over the fallbacks only when every step succeeds. getHttpText serves that method's
 * servertype 5 and 6 branch.
 */
package com.alrelor.android.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.alrelor.android.data.Link;
import com.alrelor.android.data.PlayValidateUrl;
import com.alrelor.android.data.SaxPersonService;
import com.alrelor.android.iptv.IptvApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class Tools {
	/**
	 * Second argument to NetBossUtils.hashmapt: decode_s goes with the constant strings below,
	 * decode_s1 with values taken from the item, the server string and the Playvalidate response.
	 */
	private static String decode_s = "Iptv";
	private static String decode_s1 = "myiptv";

	/**
	 * Switches the app's resources to the locale, so strings load in that language from then on.
	 */
	public static void setLanguage(Context context, Locale locale) {
		// Setting the JVM default too means code that formats with Locale.getDefault() follows the
		// switch.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		// Views that already show text keep it until they set it again, which is what
		// HomeMenu.setText does.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * The installed package's versionCode, or -1 when it can't be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * The page's text, trimmed.
	 */
	public static String getHttpText(String url) throws IOException {
		InputStream input = new URL(url).openStream();
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks; read returns -1 only at end of stream, so the loop ends
			// there and nowhere else.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			// Decoding happens once all bytes are in, so a multi-byte UTF-8 character split across
			// two chunks stays whole; trim drops leading and trailing whitespace and line breaks.
			return text.toString("UTF-8").trim();
		} finally {
			input.close();
		}
	}

	/**
	 * Gives the player the tmpurl, ChannelId, ServerInfo, Servertype and link of an item's link and
	 * server, by the steps that ProgramView.onItemClick takes for the same item. When a step fails,
	 * the Playvalidate query among them, the item's own values stay: its httpurl, else its filmid,
	 * its server and servertype, and no link.
	 */
	public static void putPlayExtras(IptvApplication app, Link item, String server, Intent intent) {
		// Nulls become empty strings, so the equals checks below cannot throw on these values and
		// the queries never carry the word null.
		String httpUrl = item.getHttpurl() == null ? "" : item.getHttpurl();
		String channelId = item.getFilmid() == null ? "" : item.getFilmid();
		String serverInfo = server == null ? "" : server;
		String servertype = item.getServertype() == null ? "" : item.getServertype();
		String vodId = item.getVodid() == null ? "" : item.getVodid();
		// These extras are written first; if anything in the try block throws, putExtras(data) is
		// never reached and they remain the result.
		intent.putExtra("tmpurl", httpUrl);
		intent.putExtra("ChannelId", httpUrl.equals("") ? channelId : "");
		intent.putExtra("ServerInfo", serverInfo);
		intent.putExtra("Servertype", servertype);
		intent.putExtra("link", "");
		String playValidateUrl = app.mainConfigMap.get("Playvalidate");
		String antilinks = "";
		// putExtras overwrites only the keys the bundle holds, so a path that leaves a key out
		// keeps its fallback; e.g. servertype 0 with no link never sets Servertype, so the
		// fallback "0" stays.
		Bundle data = new Bundle();
		try {
			if (!httpUrl.equals("")) {
				if (servertype.equals("2")) {
					// without a Playvalidate address the item's httpurl stays
					if (!playValidateUrl.equals("")) {
						String addressLinks = (new StringBuilder()).append(playValidateUrl).append("?").append("memberid=").append(app.userinfo.getUserid()).append("&type=").append(item.getType()).append("&filmid=").append(httpUrl).append("&vodid=").append(vodId).toString();
						antilinks = NetBossUtils.hashmapt(SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream()).getLink(), decode_s1);
						// Splits at the last slash, which stays with the end part: for a/b/c.m3u8
						// the front is a/b and the end /c.m3u8. An httpurl with no slash gives -1,
						// substring throws, and the fallback extras stay.
						String frontStr = httpUrl.substring(0, httpUrl.lastIndexOf("/"));
						String endStr = httpUrl.substring(httpUrl.lastIndexOf("/"));
						// The result is the front, then the hashmapt of the constant, then the MD5
						// of the link, then the end part, so the inserted piece sits just before
						// the file name.
						data.putString("tmpurl", (new StringBuilder()).append(frontStr).append(NetBossUtils.hashmapt("72134F35CD553EAF", decode_s)).append(new MD5().getMD5(antilinks)).append(endStr).toString());
					}
				} else if (servertype.equals("3")) {
					data.putString("tmpurl", NetBossUtils.hashmapt(httpUrl, decode_s1));
				} else {
					data.putString("tmpurl", httpUrl);
				}
				data.putString("Servertype", servertype);
				// Only the servertype 2 branch with a Playvalidate address changes antilinks, so
				// every other httpurl case writes "".
				data.putString("link", antilinks != null && !playValidateUrl.equals("") ? antilinks : "");
				// On the httpurl path ChannelId and ServerInfo always end up empty, overriding the
				// fallback ServerInfo.
				data.putString("ChannelId", "");
				data.putString("ServerInfo", "");
			} else {
				// Unlike the httpurl query, this one adds mac, ip and the user's play key; only
				// servertypes 0, 1 and 2 send it.
				String addressLinks = (new StringBuilder()).append(playValidateUrl).append("?").append("memberid=").append(app.userinfo.getUserid()).append("&type=").append(item.getType()).append("&filmid=").append(channelId).append("&vodid=").append(vodId).append("&mac=").append(app.mac).append("&ip=").append(app.IpAddress).append("&key=").append(app.userinfo.getPlayKey()).toString();
				if (servertype.equals("0") || servertype.equals("1")) {
					PlayValidateUrl result = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream());
					antilinks = result.getLink();
					if (antilinks != null) {
						antilinks = NetBossUtils.hashmapt(antilinks, decode_s1);
						data.putString("Servertype", "0");
						// A returned link also replaces the filmid with the film id from the
						// response.
						channelId = result.getFilmId();
					}
					// servertype 1 is handed on as "1", with a link or without
					if (servertype.equals("1")) {
						data.putString("Servertype", "1");
					}
				} else if (servertype.equals("2")) {
					antilinks = SaxPersonService.readPlayvalidateUrl(new URL(addressLinks).openStream()).getLink();
					if (antilinks != null) {
						antilinks = NetBossUtils.hashmapt(antilinks, decode_s1);
						data.putString("Servertype", "2");
					}
					// The filmid is converted whether or not a link came back.
					channelId = NetBossUtils.hashmapt(channelId, decode_s1);
				} else if (servertype.equals("3")) {
					data.putString("Servertype", "3");
					channelId = NetBossUtils.hashmapt(channelId, decode_s1);
				} else if (servertype.equals("5") || servertype.equals("6")) {
					// A failed fetch is only printed: antilinks stays "" and the rest of this
					// branch still runs, whereas a failure anywhere else drops the whole bundle.
					try {
						antilinks = getHttpText(NetBossUtils.hashmapt(servertype.equals("5") ? "4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62EEFF789B12D0D293" : "4865847B1F498929FFE659EC2D2C5481FE1421996E2A13417887947B0A0342E50331D9A0E7242C62A2008763C898B11F", decode_s));
					} catch (IOException e) {
						e.printStackTrace();
					}
					data.putString("Servertype", servertype);
					channelId = NetBossUtils.hashmapt(channelId, decode_s1);
				} else {
					// Any other servertype goes out as "0", with the unconverted filmid and an
					// empty link.
					data.putString("Servertype", "0");
				}
				data.putString("ChannelId", channelId);
				data.putString("ServerInfo", serverInfo.lastIndexOf(":") >= 8 ? serverInfo : NetBossUtils.hashmapt(serverInfo, decode_s1));
				data.putString("link", antilinks);
				data.putString("tmpurl", "");
			}
			intent.putExtras(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

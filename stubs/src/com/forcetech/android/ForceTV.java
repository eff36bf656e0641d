// Stand-in for the ForceTV P2P live-stream engine (a native library that cannot be had here). It is not
// rebuilt: it only runs the engine's local control endpoint on 127.0.0.1:9916, which answers the cmd.xml
// requests switch_chan and stop_chan that the players send, so their P2P path runs.
package com.forcetech.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ForceTV {
	public static final int PORT = 9916;
	private static HttpServer server;
	private static String channel;

	public void initForceClient() {
		synchronized (ForceTV.class) {
			start();
		}
	}

	private static void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			return;
		}
		server.createContext("/cmd.xml", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			String cmd = query.get("cmd");
			String id = query.get("id");
			boolean ok = false;
			synchronized (ForceTV.class) {
				if ("switch_chan".equals(cmd) && id != null && !id.equals("")) {
					channel = id;
					ok = true;
				} else if ("stop_chan".equals(cmd) && id != null && id.equals(channel)) {
					channel = null;
					ok = true;
				}
			}
			byte[] body = ("<?xml version=\"1.0\"?><ret>" + (ok ? "ok" : "error") + "</ret>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	public void stop() {
		synchronized (ForceTV.class) {
			if (server != null) {
				server.stop(0);
				server = null;
			}
			channel = null;
		}
	}
}

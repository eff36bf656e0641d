// Stand-in for the TV server (tvserver.example:8080/tv), which cannot be had here. It serves on 127.0.0.1:8080:
// /tv/getip the caller's address; /tv/member the subscription check, which refuses every box unless this
// process's own call to acceptMember lets one in; /tv/verify the players' key check, likewise;
// /tv/playvalidate, for a memberid of a box let in (and, where mac and key are sent, that box's mac and
// playkey), the filmid asked and a play token for that box and film, encoded as the app decodes it, else no
// link; and any other path the file at that path under the data folder (query ignored, GET or POST).
// Run: java -cp target/classes tvserver.TvServer stubs/data
package tvserver;

import com.alrelor.android.tool.NetBossUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TvServer {
	private static TvServer running;
	private final HttpServer server;
	private final Map<String, String[]> members = new HashMap<String, String[]>();
	private volatile File dataDir;

	private TvServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		// Binds only to loopback on a fixed port, so a second server in the same process would
		// fail here with an IOException; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1:8080, or points the running one at this data folder. */
	public static synchronized TvServer start(String dataDir) throws IOException {
		if (running == null) {
			running = new TvServer(new File(dataDir));
		}
		// A repeat start keeps the same server and only swaps the data folder; the field is
		// volatile so handler threads see the swap.
		running.dataDir = new File(dataDir);
		return running;
	}

	/** Lets one box in: only a caller in this process can do it. */
	public synchronized void acceptMember(String mac, String name) {
		// Accepting a mac again replaces its entry, so the playkey it had before stops passing
		// /tv/verify and /tv/playvalidate.
		members.put(mac, new String[] { String.valueOf(members.size() + 1), name, UUID.randomUUID().toString() });
	}

	public synchronized void stop() {
		server.stop(0);
		// Clearing this lets the next start build a fresh server.
		running = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		byte[] body;
		int status = 200;
		if (path.equals("/tv/getip")) {
			body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes("UTF-8");
		} else if (path.equals("/tv/member")) {
			String[] member;
			synchronized (this) {
				// A request without mac looks up null, which a HashMap answers with null, so the
				// reply is ret 0.
				member = members.get(params.get("mac"));
			}
			String reply = member == null ? "<member><ret>0</ret></member>"
					: "<member><ret>1</ret><userid>" + member[0] + "</userid><username>" + member[1]
							+ "</username><playkey>" + member[2] + "</playkey></member>";
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes("UTF-8");
		} else if (path.equals("/tv/verify")) {
			boolean ok = false;
			synchronized (this) {
				String[] member = members.get(params.get("mac"));
				ok = member != null && member[2].equals(params.get("key"));
			}
			body = (ok ? "1" : "0").getBytes("UTF-8");
		} else if (path.equals("/tv/playvalidate")) {
			String[] member = null;
			synchronized (this) {
				for (Map.Entry<String, String[]> entry : members.entrySet()) {
					String[] box = entry.getValue();
					// mac and key are checked only when sent; memberid must always match.
					if (box[0].equals(params.get("memberid"))
							&& (!params.containsKey("mac") || entry.getKey().equals(params.get("mac")))
							&& (!params.containsKey("key") || box[2].equals(params.get("key")))) {
						member = box;
					}
				}
			}
			String filmid = params.get("filmid");
			String reply = "<playvalidate/>";
			if (member != null && filmid != null) {
				// A name-based UUID, so one box and film always get the same link.
				String token = UUID.nameUUIDFromBytes((member[2] + "/" + filmid).getBytes("UTF-8")).toString();
				reply = "<playvalidate link=\"" + NetBossUtils.ehasmapt(token, "myiptv") + "\" filmid=\"" + filmid + "\"/>";
			}
			body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes("UTF-8");
		} else {
			File file = new File(dataDir, path);
			// Rejecting ".." keeps reads inside the data folder.
			if (path.contains("..") || !file.isFile()) {
				status = 404;
				body = "not found".getBytes("UTF-8");
			} else {
				body = Files.readAllBytes(file.toPath());
			}
		}
		// An empty file gives length 0, which HttpServer treats as chunked; closing the stream
		// ends it.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String text = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		in.transferTo(form);
		if (form.size() > 0) {
			// Body pairs come after query pairs, so on a repeated name the body value wins.
			text = (text == null ? "" : text + "&") + form.toString("UTF-8");
		}
		Map<String, String> params = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without "=" or with an empty name are dropped; names are not decoded.
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/data");
		System.out.println("TV server stand-in on 127.0.0.1:8080");
	}
}

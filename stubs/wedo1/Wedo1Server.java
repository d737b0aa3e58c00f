// Stand-in for the Wedo1 server (the studio's config, promo and redemption server), on the JDK's
// HTTP server, serving the folder stubs/wedo1/data of the project:
//   GET /config?app=ID          the file ID.json, 404 when there is none
//   GET /redeem?app=ID&code=C   {"code":0,"value":"REWARD"} for a code of codes.properties not yet
//                               used, {"code":2,"value":"used"} for one already used,
//                               {"code":1,"value":"invalid"} otherwise
//   any other path              that file of the folder
package wedo1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Wedo1Server {
	static final File DATA = new File("stubs/wedo1/data");

	private final HttpServer server;
	private final Set<String> used = new HashSet<>();

	public Wedo1Server(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		byte[] body = null;
		if (path.equals("/redeem")) {
			body = redeem(query.get("app"), query.get("code")).getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(DATA, path.equals("/config") ? query.get("app") + ".json" : path.substring(1));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private synchronized String redeem(String app, String code) throws IOException {
		Properties codes = new Properties();
		try (Reader reader = new FileReader(new File(DATA, "codes.properties"))) {
			codes.load(reader);
		}
		String reward = code == null ? null : codes.getProperty(code);
		if (reward == null) {
			return "{\"code\":1,\"value\":\"invalid\"}";
		}
		if (!used.add(app + "/" + code)) {
			return "{\"code\":2,\"value\":\"used\"}";
		}
		return "{\"code\":0,\"value\":\"" + reward + "\"}";
	}
}

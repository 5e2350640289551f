package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's servers, which are not part of this project, on this machine's loopback
 * at the port of the system property standin.port. It is the more-game server, reached through the
 * http.proxyHost/http.proxyPort setting (its list of games is empty), and the app's GCM server at
 * the manifest's GCM_SERVER_URL, which keeps the registered ids.
 */
public final class StandInServer {
	private static final Set<String> registeredIds = ConcurrentHashMap.newKeySet();
	private static HttpServer server = null;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.port", 18089)), 0);
		server.createContext("/MoreGame/get.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String deviceType = query == null ? "" : query.replaceFirst("^.*devicetype=([^&]*).*$", "$1");
				respond(exchange, 200, "{\"devicetype\":\"" + deviceType + "\",\"games\":[]}");
			}
		});
		server.createContext("/gcm/register", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				registeredIds.add(regId(exchange));
				respond(exchange, 200, "");
			}
		});
		server.createContext("/gcm/unregister", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				respond(exchange, registeredIds.remove(regId(exchange)) ? 200 : 404, "");
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static Set<String> registeredIds() {
		return registeredIds;
	}

	private static String regId(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
		}
		return URLDecoder.decode(body.toString("UTF-8").replaceFirst("^regId=", ""), "UTF-8");
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

/*
 * Stand-in for the outside servers (feed hosts, the Twitter API): a JDK HTTP server on loopback
 * that answers each path with what it is given. It also takes requests as an HTTP proxy, so a
 * run that sets http.proxyHost/http.proxyPort to it gets the app's own feed URLs from it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer implements HttpHandler {

	/** Answers a request from its path and query. */
	public interface Route {
		byte[] answer(String path, String query);
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Serves fixed content at a path, whatever the query. */
	public void serve(String path, String type, final byte[] body) {
		route(path, type, new Route() {
			public byte[] answer(String p, String q) {
				return body;
			}
		});
	}

	public void route(String path, String type, Route route) {
		routes.put(path, route);
		types.put(path, type);
	}

	/** Points the JVM's plain HTTP connections at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Route route = routes.get(path);
		byte[] body = route == null ? null : route.answer(path, exchange.getRequestURI().getRawQuery());
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", types.get(path));
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}

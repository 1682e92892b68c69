/*
 * Plain stand-in of the game's HTTP API server and of its file host (the game's own servers, which
 * are not to be had here). The code's host names reach it through stubs/hosts
 * (-Djdk.net.hosts.file), the blacklist check's fixed address through -Daddblackname.host.
 *   /stickman/api/v1/sign/confirmSign   the blacklist check: always refuses (status 1103)
 *   /stickman/api/v1/pay/getPayWay      {"payway":"<payWay>"}
 *   /stickman/api/v1/report/pay         the pay report: {"status":1}
 *   /stickman/api/v1/pay/<device id>    {"orderId":"<a new id each time>"}
 *   /files/libcocos2dcpp.so             LIBRARY_SIZE bytes that stand in for the engine library
 * Every request is kept in requests, for a run to look at.
 * Start: java -cp target/classes gameserver.ApiServer [port]   (80 if none is given)
 */
package gameserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApiServer {
	public static final int LIBRARY_SIZE = 64 * 1024;
	public static final String AUTH_TITLE = "Blocked";
	public static final String AUTH_DESC = "This copy of the game may not be played.";

	/** The pay way that getPayWay answers. */
	public static volatile String payWay = "1";
	public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	private static int orders;
	private final HttpServer server;

	public static class Request {
		public final URI uri;
		public final Headers headers;

		Request(URI uri, Headers headers) {
			this.uri = uri;
			this.headers = headers;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("API server on " + port);
	}

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	private ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(new Request(exchange.getRequestURI(), exchange.getRequestHeaders()));
				byte[] body = answer(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] answer(String path) throws IOException {
		String json;
		if (path.equals("/stickman/api/v1/sign/confirmSign")) {
			json = "{\"responseBody\":{\"status\":1103,\"authTitle\":\"" + AUTH_TITLE + "\",\"authDesc\":\"" + AUTH_DESC
					+ "\"}}";
		} else if (path.equals("/stickman/api/v1/pay/getPayWay")) {
			json = "{\"payway\":\"" + payWay + "\"}";
		} else if (path.equals("/stickman/api/v1/report/pay")) {
			json = "{\"status\":1}";
		} else if (path.startsWith("/stickman/api/v1/pay/")) {
			synchronized (ApiServer.class) {
				json = "{\"orderId\":\"" + System.currentTimeMillis() + "-" + (++orders) + "\"}";
			}
		} else if (path.equals("/files/libcocos2dcpp.so")) {
			byte[] library = new byte[LIBRARY_SIZE];
			for (int i = 0; i < library.length; i++) {
				library[i] = (byte) i;
			}
			return library;
		} else {
			return null;
		}
		return json.getBytes("UTF-8");
	}
}

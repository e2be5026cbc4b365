/*
 * Runs a local HTTP server for tests on a loopback port, started by the constructor. Each handler
 * registered through handle() is wrapped so the request is logged into requests before the handler
 * runs, and serve() uses handle() to answer whole or ranged GET and HEAD requests from a byte
 * array. Tests build addresses with url() and end with stop().
 */
package com.fenribex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 for tests: serves byte arrays (with Range) or custom handlers, and
 * keeps each request's path and Range header.
 */
public class TestServer {

	private final HttpServer server;
	/** "METHOD path range" of every request, in order; range is "-" when absent. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public TestServer() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void handle(String path, final HttpHandler handler) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
						+ (range == null ? "-" : range));
				handler.handle(exchange);
			}
		});
	}

	/** Serves data at path with the content type, answering "bytes=N-" ranges with 206. */
	public void serve(String path, final String contentType, final byte[] data) {
		handle(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				int from = 0;
				int to = data.length - 1;
				if (range != null && range.startsWith("bytes=")) {
					// Limit -1 keeps an empty end bound: "bytes=100-" splits to "100" and "", so
					// to stays data.length - 1; "bytes=0-9" on 4 bytes caps to at 3.
					String[] bounds = range.substring(6).split("-", -1);
					from = Integer.parseInt(bounds[0]);
					if (!bounds[1].isEmpty()) {
						to = Math.min(to, Integer.parseInt(bounds[1]));
					}
				}
				exchange.getResponseHeaders().set("Content-Type", contentType);
				exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
				if (range != null) {
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				}
				boolean head = "HEAD".equals(exchange.getRequestMethod());
				// Any Range header gets 206. HEAD passes -1, meaning no body; otherwise from 100
				// to 999 sends 900 bytes.
				exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : to - from + 1);
				if (!head) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(data, from, to - from + 1);
					}
				}
				exchange.close();
			}
		});
	}

	public void stop() {
		// Delay 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}
}

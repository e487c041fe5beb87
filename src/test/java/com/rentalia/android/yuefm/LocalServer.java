/*
 * Runs a JDK HttpServer whose single root context logs "METHOD URI" for every request. For paths
 * starting "/slow", it then counts down arrived and blocks on release before passing the exchange
 * to the test's handler. Handlers run on a cached thread pool, so a held request does not stall
 * others. close releases held requests before stopping the server.
 */
package com.rentalia.android.yuefm;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.*;

/** A JDK HttpServer on 127.0.0.1 (ephemeral port) for the base library's tests; it records each request line. */
final class LocalServer implements AutoCloseable {
	final HttpServer server;
	final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Requests to a path starting "/slow" count down arrived and wait for release. */
	final CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);

	LocalServer(HttpServer server, HttpHandler handler) {
		this.server = server;
		server.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (ex.getRequestURI().getPath().startsWith("/slow")) {
				arrived.countDown();
				try {
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			handler.handle(ex);
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	LocalServer(HttpHandler handler) throws IOException {
		this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), handler);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// Drains the request body before replying.
		ex.getRequestBody().readAllBytes();
		// An empty body is sent with length -1, which the JDK server treats as "no response body".
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@Override
	public void close() {
		release.countDown();
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}
}

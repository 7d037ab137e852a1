/*
 * Stand-in for the game portal and the other servers the app talks to (a game's server is not
 * rebuilt): a small HTTP server on 127.0.0.1 that serves the files of a folder by request path,
 * whatever the host, answers 404 for the rest and logs each request. Runs reach it as the JVM's
 * HTTP proxy (http.proxyHost/http.proxyPort).
 */
package com.solletia.kuaiwan.kwbrowser.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {

	/** each request as "METHOD uri" */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File root;
	private final HttpServer server;

	public PortalServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts the server on stubs/portal and points the JVM's HTTP proxy at it. */
	public static PortalServer startAsProxy() throws IOException {
		PortalServer portal = new PortalServer(new File("stubs/portal"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.server.getAddress().getPort()));
		return portal;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		File file = new File(root, path);
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		boolean found = file.isFile()
				&& file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}

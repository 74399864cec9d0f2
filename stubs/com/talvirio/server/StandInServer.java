/*
 * Stand-in for the maker's server at 203.0.113.10 (usage counts, comments, the app's update check
 * and the hosts library), reached through the JVM's HTTP proxy setting. Each request is answered
 * with the file at its path under the data folder, or 404; the form body of each POST is appended
 * as one line to the file at that path with ".log" added.
 */
package com.talvirio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {
	private final HttpServer server;
	private final File dataDir;

	public StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod())) {
			File log = new File(dataDir, path + ".log");
			log.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(log, true)) {
				out.write(exchange.getRequestBody().readAllBytes());
				out.write('\n');
			}
		}
		File file = new File(dataDir, path);
		if (file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}

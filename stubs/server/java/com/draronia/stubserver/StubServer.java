// Small working replacement for the app's servers: listens on 127.0.0.1:80 and answers the m= commands
// of /api/traffic.c (mc.example) and /aiguang/*.c (mc.transit.example) in the XML their parsers read.
package com.draronia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 80;

	public static final String PATH_TRAFFIC = "/api/traffic.c";
	public static final String PATH_PLATFORM = "/aiguang/platform.c";
	public static final String PATH_SEARCH = "/aiguang/search.c";
	public static final String PATH_USER = "/aiguang/user.c";
	public static final String PATH_BUS = "/aiguang/bus.c";
	public static final String PATH_YINGXIAO = "/aiguang/yingxiao.c";
	public static final String PATH_YOUHUI = "/aiguang/youhui.c";

	private static final String[] PATHS = { PATH_TRAFFIC, PATH_PLATFORM, PATH_SEARCH, PATH_USER, PATH_BUS,
			PATH_YINGXIAO, PATH_YOUHUI };

	/** path → (command → handler). */
	private static final Map<String, Map<String, Command>> COMMANDS = new HashMap<String, Map<String, Command>>();
	/** Plain file paths (prefixes) with their own handlers, e.g. downloads answered in bytes. */
	private static final Map<String, com.sun.net.httpserver.HttpHandler> FILES = new HashMap<String, com.sun.net.httpserver.HttpHandler>();

	private static HttpServer sServer;

	static {
		for (String path : PATHS) {
			COMMANDS.put(path, new HashMap<String, Command>());
		}
		PlatformCommands.register();
		SearchCommands.register();
		LineCommands.register();
		StationCommands.register();
		TransferCommands.register();
		RealtimeCommands.register();
		OfflineCommands.register();
		UserCommands.register();
		SelfCommands.register();
	}

	private StubServer() {
	}

	static void register(String path, String m, Command command) {
		COMMANDS.get(path).put(m, command);
	}

	static void registerFile(String prefix, com.sun.net.httpserver.HttpHandler handler) {
		FILES.put(prefix, handler);
	}

	/** Starts the server once per JVM; later calls do nothing. Its threads are daemons. */
	public static synchronized void startOnce() {
		if (sServer != null) {
			return;
		}
		// The app's client reuses kept-alive connections without a stale check: keep idle ones open an hour, not 30 s.
		System.setProperty("sun.net.httpserver.idleInterval", "3600");
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
			for (String path : PATHS) {
				server.createContext(path, StubServer::handle);
			}
			FILES.forEach(server::createContext);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			sServer = server;
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot listen on " + HOST + ":" + PORT, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		startOnce();
		System.out.println("stub server listening on http://" + HOST + ":" + PORT);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String reply;
		int code = 200;
		try {
			Request request = new Request(exchange);
			Map<String, Command> commands = COMMANDS.get(request.path);
			Command command = commands == null ? null : commands.get(request.get("m"));
			if (command == null) {
				reply = Xml.status(404, "未知命令");
			} else {
				reply = command.run(request);
			}
		} catch (RuntimeException e) {
			code = 500;
			reply = Xml.status(500, "服务器错误：" + e);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

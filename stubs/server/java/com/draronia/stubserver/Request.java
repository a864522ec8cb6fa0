// Small working replacement for the app's servers: one client request, with the query and the form
// body read into one parameter map (the body wins on a clash).
package com.draronia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

	public final String path;
	public final String host;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	/** Multipart parts sent as files: part name → bytes. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	Request(HttpExchange exchange) throws IOException {
		path = exchange.getRequestURI().getPath();
		String h = exchange.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceFirst(":\\d+$", "");
		for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
			if (!e.getValue().isEmpty()) {
				headers.put(e.getKey().toUpperCase(), e.getValue().get(0));
			}
		}
		readForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			readForm(new String(body, StandardCharsets.UTF_8));
		} else if (body.length > 0 && type.startsWith("multipart/form-data")) {
			readMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		}
	}

	/** Text parts go to params, parts with a filename to files. */
	private void readMultipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private void readForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The parameter, or "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The client id the app sends in its UID header, or "". */
	public String uid() {
		String v = headers.get("UID");
		return v == null ? "" : v;
	}
}

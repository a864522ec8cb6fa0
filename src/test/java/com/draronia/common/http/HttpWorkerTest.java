/*
 * Checks HttpWorker against an in-process JDK HttpServer on a free loopback port. Each request the
 * server receives is logged to mSeen as its method, raw query, body and the PLATFORM_N and UID
 * headers, so the tests can compare what was sent and count how many requests got past the cache.
 * The request path picks the reply: /gzip sends the station XML gzip-compressed, /eNNN answers
 * with status NNN and a plain-text body, /noto sends a reply without a to block, and any other
 * path sends the full station XML. HttpWorker's cache is static, so it is cleared before and after
 * every test; otherwise a result cached in one test could stop a later test's request from
 * reaching the server.
 */
package com.draronia.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.parsers.BusstationParser;
import com.draronia.abbus.parsers.ResultParser;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbException;
import com.draronia.common.http.HttpWorker.RequestType;
import com.draronia.common.http.cache.CacheStrategy;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpWorker's request, cache and error mapping against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpWorkerTest {

	/**
	 * A reply with status 200 that has one candidate for from and one for to.
	 */
	private static final String STATIONS = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><status>200</status>"
			+ "<from><ambi><addr>西单</addr></ambi></from><to><ambi><addr>东单</addr></ambi></to></root>";
	/**
	 * The same reply without a to element. The cache test expects a result parsed from it never to
	 * be cached.
	 */
	private static final String NO_TO = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><status>200</status>"
			+ "<from><ambi><addr>西单</addr></ambi></from></root>";

	private HttpServer mServer;
	private String mBase;
	/**
	 * Holds one entry per request that reached the server, so its size is the number of cache
	 * misses.
	 */
	private final List<String> mSeen = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		HttpWorker.clearCache();
		// Port 0 lets the OS choose a free port, and a backlog of 0 uses the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body is read so the log can show it; a GET leaves it empty.
			byte[] posted = exchange.getRequestBody().readAllBytes();
			// A missing query or header is logged as the text null, and an empty body leaves two
			// spaces in a row.
			mSeen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ new String(posted, StandardCharsets.UTF_8) + " "
					+ exchange.getRequestHeaders().getFirst("PLATFORM_N") + " "
					+ exchange.getRequestHeaders().getFirst("UID"));
			int code = 200;
			byte[] body;
			if (path.equals("/gzip")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
					gz.write(STATIONS.getBytes(StandardCharsets.UTF_8));
				}
				body = bytes.toByteArray();
			} else if (path.startsWith("/e")) {
				// For example, /e401 becomes substring "401", which gives status 401.
				code = Integer.parseInt(path.substring(2));
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
				body = "坏请求".getBytes(StandardCharsets.UTF_8);
			} else {
				body = (path.equals("/noto") ? NO_TO : STATIONS).getBytes(StandardCharsets.UTF_8);
			}
			// The exact length is given, so the reply is sent with a fixed Content-Length rather
			// than chunked.
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		// Built from the port the server was actually bound to.
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		HttpWorker.clearCache();
	}

	/**
	 * Sends a GET with BusstationParser and the CURRENT_DAY cache strategy, so its results can be
	 * cached.
	 */
	private TransferStationSelectResult get(String path, AbNameValuePair... pairs) throws Exception {
		return (TransferStationSelectResult) new HttpWorker().request(RequestType.REQUEST_TYPE_GET,
				mBase + path, new BusstationParser(), CacheStrategy.CURRENT_DAY, pairs);
	}

	@Test
	public void getSendsQueryAndHeadersAndPostSendsForm() throws Exception {
		// Sets the id that the test expects in the UID header.
		AbbusApplication.getInstance().getSettingsManager().setClientId("cid-7");
		TransferStationSelectResult r = (TransferStationSelectResult) new HttpWorker().request(
				RequestType.REQUEST_TYPE_GET, mBase + "/s", new BusstationParser(),
				new AbNameValuePair("m", "busStatLoc"), new AbNameValuePair("city", "北京"),
				new AbNameValuePair("from", null));
		assertEquals("东单", r.mTo.get(0).mAddr);
		// The city is percent-encoded as UTF-8, and the pair whose value is null is left out of
		// the query. The space pair comes from the empty GET body.
		assertEquals("GET m=busStatLoc&city=%E5%8C%97%E4%BA%AC  abbus_android cid-7", mSeen.get(0));

		new HttpWorker().request(RequestType.REQUEST_TYPE_POST, mBase + "/p", new ResultParser(),
				new AbNameValuePair("m", "log"));
		// A POST has no query, so it logs null, and its pairs arrive as the form body.
		assertEquals("POST null m=log abbus_android cid-7", mSeen.get(1));
	}

	@Test
	public void cachesOnlyCacheableResultsUnderKeyWithoutIgnoredPairs() throws Exception {
		get("/s", new AbNameValuePair("city", "北京"), new AbNameValuePair("log_from", "a", true));
		get("/s", new AbNameValuePair("city", "北京"), new AbNameValuePair("log_from", "b", true));
		// The two calls differ only in the log_from pair that was built with true, and only one of
		// them reached the server. So pairs marked this way are not part of the cache key.
		assertEquals(1, mSeen.size());
		get("/s", new AbNameValuePair("city", "上海"));
		// A different city value gives a different key, so this request goes to the server.
		assertEquals(2, mSeen.size());

		get("/noto");
		get("/noto");
		// Both /noto requests reach the server (2 + 2 = 4), because a result with no to list is
		// not cached.
		assertEquals(4, mSeen.size());

		HttpWorker.clearCache();
		get("/s", new AbNameValuePair("city", "北京"));
		// After the cache is cleared, the same Beijing request goes to the server again.
		assertEquals(5, mSeen.size());
	}

	@Test
	public void gzipBodyIsUnpacked() throws Exception {
		// The server sets no Content-Encoding header, so this passes only if the worker recognises
		// and unpacks the gzip body on its own.
		assertEquals("西单", get("/gzip").mFrom.get(0).mAddr);
	}

	@Test
	public void errorStatusesMapToExceptions() throws Exception {
		// A 400 must raise AbException but not AbCredentialsException, and the plain-text body
		// must end up in mExtra. The credentials catch comes first so that such a mapping fails
		// the test.
		try {
			get("/e400");
			fail();
		} catch (AbCredentialsException e) {
			fail();
		} catch (AbException e) {
			assertEquals("坏请求", e.mExtra);
		}
		try {
			get("/e401");
			fail();
		} catch (AbCredentialsException expected) {
		}
		try {
			get("/e500");
			fail();
		} catch (AbCredentialsException e) {
			fail();
		} catch (AbException e) {
			// A 500 gives a general AbException whose message contains the status code.
			assertTrue(e.getMessage().contains("500"));
		}
	}
}

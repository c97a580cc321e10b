/*
 * Runs HttpManage against a local JDK HttpServer, with the test itself as the response handler.
 * Each callback stores the body, or a failure-marked body, in raw. await polls the Robolectric
 * main looper so the client's callbacks run.
 */
package com.android.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import org.apache.http.message.BasicHeader;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpManageTest extends JsonResponseHandler {

	private final HttpManage http = HttpManage.getInstance();

	private HttpServer server;

	private String url;

	private String raw;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the request; the path gives the status, then the Location.
		server.createContext("/", exchange -> {
			// A limit of 3 splits "/303/302/200/" into "", "303" and "302/200/", giving status 303
			// and Location "/302/200/"; a plain "/200/" gives Location "/".
			String[] path = exchange.getRequestURI().getPath().split("/", 3);
			exchange.getResponseHeaders().add("Location", "/" + path[2]);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
			exchange.sendResponseHeaders(Integer.parseInt(path[1]), 0);
			// The header entry set prints as "[Name=[value], ...]", so the echoed form body
			// follows the closing bracket.
			exchange.getResponseBody().write((exchange.getRequestHeaders().entrySet() + new String(exchange.getRequestBody().readAllBytes())).getBytes());
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/200/";
	}

	@Override
	public void onSuccess(String raw) {
		this.raw = raw;
	}

	@Override
	public void onFailure(Throwable e, String raw) {
		this.raw = "failed: " + raw;
	}

	private String await() throws InterruptedException {
		// Gives up after 2000 rounds of 10 ms (about 20 s) and then returns null.
		for (int i = 0; i < 2000 && raw == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return raw;
	}

	private String post(String url) throws InterruptedException {
		// Clearing raw makes await wait for this response, not an earlier one.
		raw = null;
		http.requestData(url, "name", "a b", this);
		return await();
	}

	@Test
	public void postsTextFields() throws Exception {
		// The space in "a b" is form-encoded as "+".
		assertTrue(post(url).endsWith("]name=a+b"));
	}

	// The tree map puts the missing file first.
	@Test
	public void uploadsFilesButOneThatCannotBeOpened() throws Exception {
		Map<String, File> files = new TreeMap<>(Map.of("a", new File("missing"), "b", Files.writeString(Files.createTempFile(null, null), "first").toFile(), "c", Files.writeString(Files.createTempFile(null, null), "second").toFile()));
		http.requestData(url, Map.of("field", "text"), files, this);
		// The unreadable file is skipped, and the field and both readable files still arrive in
		// key order.
		assertTrue(await().matches("(?s).*text.*first.*second.*"));
	}

	@Test
	public void sendsSharedHeadersAndThoseOfOneRequest() throws Exception {
		http.addHeader("X-Shared", "s");
		http.requestData(null, url, new BasicHeader[] { new BasicHeader("X-Once", "1") }, "text/x-test", null, null, this);
		// The JDK server capitalises only the first letter of each header name, so X-Once is
		// echoed as X-once.
		assertTrue(await().contains("Content-type=[text/x-test]") && raw.contains("X-once=[1]"));
		String later = post(url);
		// Shared headers stay on later requests; the per-request header does not.
		assertTrue(later.contains("X-shared=[s]") && !later.contains("X-once"));
	}

	@Test
	public void reportsFailures() throws Exception {
		// A 500 reply still carries the echoed headers, so the failure text begins with "[".
		assertTrue(post(url.replace("/200/", "/500/")).startsWith("failed: ["));
		server.stop(0);
		assertTrue(post(url).startsWith("failed"));
	}

	@Test
	public void keepsCookies() throws Exception {
		http.setCookie("app", "c1");
		post(url);
		assertTrue(post(url.replace("127.0.0.1", "localhost")).contains("app=c1"));
		assertEquals("s1", http.getJSessionId());
		// The app cookie plus one JSESSIONID for each of the two hosts.
		assertEquals(3, http.getCookies().size());
	}

	// The client keeps earlier redirects, so the second request revisits them.
	@Test
	public void followsCircularRedirects() throws Exception {
		http.setAllowCircularRedirects(true);
		// Steps through 303, then 302, then 200.
		String circle = url.replace("/200/", "/303/302/200/");
		assertFalse(post(circle).startsWith("failed"));
		assertFalse(post(circle).startsWith("failed"));
	}
}

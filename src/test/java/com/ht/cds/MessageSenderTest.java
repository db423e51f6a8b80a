/*
 * Tests MessageSender's fetch by calling doInBackground directly on the test thread against a
 * local HttpServer. The server's paths give a multi-line body, a 404, a redirect to that body and
 * a redirect with no Location header.
 */
package com.ht.cds;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from it only after start.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int status = 200;
			String body = "";
			if (path.equals("/lines")) {
				body = "first\nsecond\r\nthird\n";
			} else if (path.equals("/missing")) {
				status = 404;
			} else if (path.equals("/moved")) {
				status = 302;
				// The Location is absolute and built from base, which is set before any request
				// can arrive.
				exchange.getResponseHeaders().add("Location", base + "/lines");
			} else if (path.equals("/moved-nowhere")) {
				status = 301;
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
			// body.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String get(String url) throws Exception {
		// Calling doInBackground directly runs the request synchronously, so no looper or task
		// executor is involved.
		return new MessageSender(null).doInBackground(new URL(url));
	}

	@Test
	public void replyLinesAreJoinedWithNothingBetween() throws Exception {
		// Both "\n" and "\r\n" end a line and are dropped, so the three lines run together.
		assertEquals("firstsecondthird", get(base + "/lines"));
	}

	@Test
	public void aRedirectIsFollowed() throws Exception {
		assertEquals("firstsecondthird", get(base + "/moved"));
	}

	@Test
	public void failuresGiveConnectionError() throws Exception {
		assertEquals(MessageManager.CON_ERROR, get(base + "/missing"));
		assertEquals(MessageManager.CON_ERROR, get(base + "/moved-nowhere"));
		// The port is kept before stopping so the third call targets a port where nothing listens.
		int closedPort = server.getAddress().getPort();
		server.stop(0);
		assertEquals(MessageManager.CON_ERROR, get("http://localhost:" + closedPort + "/lines"));
	}
}

/*
 * Runs CzqHttp against an in-process HTTP server on a free local port. /echo answers with the
 * request method and body, and /moved answers 302 with a cookie and a Location back to /echo. One
 * test thus checks form posting, a plain GET, following a redirect and keeping its cookie.
 */
package com.alralix.awjkdoctor.tools;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CzqHttpTest {
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; base can only be built after start, and /moved
		// reads it on each request.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			byte[] out = (ex.getRequestMethod() + " " + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.createContext("/moved", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=abc; Path=/");
			ex.getResponseHeaders().add("Location", base + "/echo");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postsFormGetsWithoutParametersAndFollowsRedirect() throws Exception {
		CzqHttp ch = new CzqHttp();
		ch.setCharset("utf-8");
		Map<String, String> para = new HashMap<>();
		para.put("login_name", "doc");
		assertEquals("POST login_name=doc", ch.sendRequest(base + "/echo", para, new HashMap<String, String>()));
		assertEquals("GET ", ch.sendRequest(base + "/echo", new HashMap<String, String>(), null));
		// Only the final answer is seen: after the redirect, the request to /echo is a GET with no
		// body.
		assertEquals("GET ", ch.sendRequest(base + "/moved", para, null));
		assertEquals(base + "/echo", ch.getLastUrl());
		// The cookie came with the 302, not with the final answer, so it was kept across the
		// redirect.
		assertEquals("abc", ch.getCurrentCookie().get("PHPSESSID"));
	}
}

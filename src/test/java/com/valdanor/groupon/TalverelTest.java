/*
 * Runs a local HttpServer, points a Talverel client at it and checks the form body of one crash
 * report. The handler keeps the raw body. After the server stops, the body is split into decoded
 * pairs in the order they arrived. Those pairs are compared against the key order, the values, and
 * an HMAC-SHA1 computed here over the sorted pairs.
 */
package com.valdanor.groupon;

import static org.junit.Assert.*;

import com.googlecode.talverel.logging.Talverel;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class TalverelTest extends AppTestCase {

	// Job 24: crash report posted as form pairs in name order, signed with HMAC-SHA1 of the sorted block
	@Test
	public void sendCrashPostsSignedPairs() throws Exception {
		AtomicReference<String> body = new AtomicReference<>();
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/crash", ex -> {
			body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			Talverel t = new Talverel("pk1", "s3cret", "http://127.0.0.1:" + server.getAddress().getPort() + "/crash", "android", 10);
			// severity is null and does not appear in the body. The four other pairs, plus
			// product_key, client and hmac, make the six keys checked below.
			int status = t.sendCrash(new BasicNameValuePair("tag", "Main"), new BasicNameValuePair("short", "NPE at 1"),
					new BasicNameValuePair("long", "trace & more"), new BasicNameValuePair("severity", null)).getStatusLine().getStatusCode();
			assertEquals(200, status);
		} finally {
			server.stop(0);
		}
		Map<String, String> got = new LinkedHashMap<>();
		for (String pair : body.get().split("&")) {
			String[] kv = pair.split("=", 2);
			got.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		// The pairs come sorted by name, and hmac comes last.
		assertEquals("[client, long, product_key, short, tag, hmac]", got.keySet().toString());
		assertEquals("trace & more", got.get("long"));
		assertEquals("pk1", got.get("product_key"));
		assertEquals("android", got.get("client"));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// The signed text joins the sorted pairs without URL encoding, so "trace & more" keeps its
		// spaces and ampersand. The body itself is URL-encoded.
		byte[] raw = mac.doFinal("client=android&long=trace & more&product_key=pk1&short=NPE at 1&tag=Main"
				.getBytes(StandardCharsets.UTF_8));
		// The expected hmac is the digest as lowercase hex with leading zeros dropped, which is
		// what BigInteger.toString(16) gives.
		assertEquals(new BigInteger(1, raw).toString(16), got.get("hmac"));
	}
}

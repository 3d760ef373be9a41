package com.selmeto.server;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's receipt-verification server (a game's server, not rebuilt here), on
 * loopback at a free port. POST /iap/amazon with requestId, userId, token and androidId answers
 * the Base64 of the RC4-encrypted JSON {"is_valid": ...}: valid only for a token that the Amazon
 * store issued to that user.
 */
public class ReceiptServer {
	/** The key string that IAPManagerAmazon holds. */
	private static final String KEY = "YOUR_RC4_KEY";

	private final HttpServer mServer;

	public ReceiptServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/iap/amazon", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (!"POST".equals(exchange.getRequestMethod())) {
						exchange.sendResponseHeaders(405, -1);
						return;
					}
					Map<String, String> form = parseForm(exchange.getRequestBody());
					boolean valid = PurchasingManager.isIssued(form.get("token"), form.get("userId"));
					Cipher cipher = Cipher.getInstance("RC4");
					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "RC4"));
					byte[] body = Base64.getEncoder().encode(
							cipher.doFinal(("{\"is_valid\": " + valid + "}").getBytes("utf-8")));
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					exchange.sendResponseHeaders(500, -1);
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	/** The address to hand to IAPManagerAmazon as its server. */
	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), "utf-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"),
						URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return form;
	}
}

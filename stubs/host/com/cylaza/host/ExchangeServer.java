// Stand-in for the exchange-code server that ExchangeCodeDialog's fixed URL names
// (http://open.codes-api.example/api/i/excode.do?v=2&appid=…&chid=…&imsi=…&imei=…&excode=…), which
// cannot be reached from here. A small working replacement on loopback: it serves the path
// /api/i/excode.do, looks the excode parameter up in a file of codes (the file the system property
// "exchange.codes" names, else stubs/exchange-codes.json under the working directory) and answers
//   {"code":"200","content":{…the code's entry…}}   for a known code not used yet (then marks it used),
//   {"code":"404","msg":"…"} / {"code":"410","msg":"…"} / {"code":"400","msg":"…"}
//                                                   for an unknown, an already used or a missing code.
// Used codes are kept in memory, per server run. The game's URL stays unchanged: the host runner
// points the JVM's http.proxyHost/http.proxyPort at this server, and HttpURLConnection then sends it
// the request with the absolute URL.
//
// The codes file: one JSON object, code → the content MainMenu2 reads, e.g.
//   {"20140001": {"name": "新手礼包", "desc": "宝石X5000", "award": {"diamond": 5000, "bomb": 1, "shield": 1}}}
// (the dialog accepts only 8-character codes).
package com.cylaza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeServer {
	/** System property naming the codes file. */
	public static final String CODES_PROPERTY = "exchange.codes";
	/** The codes file when the property is not set, relative to the working directory. */
	public static final String DEFAULT_CODES = "stubs/exchange-codes.json";
	/** The path the game requests. */
	public static final String PATH = "/api/i/excode.do";

	private final HttpServer server;
	private final JSONObject codes;
	private final Set<String> used = new HashSet<String>();

	private ExchangeServer(JSONObject codes) throws IOException {
		this.codes = codes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, exchange -> {
			try {
				answer(exchange);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.start();
	}

	/** Starts a server on 127.0.0.1 and a free port with the codes file of the property or the default. */
	public static ExchangeServer start() throws IOException {
		return start(new File(System.getProperty(CODES_PROPERTY, DEFAULT_CODES)));
	}

	/** Starts a server on 127.0.0.1 and a free port with the given codes file. */
	public static ExchangeServer start(File codesFile) throws IOException {
		try {
			return new ExchangeServer(new JSONObject(new String(Files.readAllBytes(codesFile.toPath()), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(codesFile + ": a JSON object of codes expected", e);
		}
	}

	public String getHost() {
		return server.getAddress().getAddress().getHostAddress();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Whether a code has been exchanged in this run. */
	public synchronized boolean isUsed(String code) {
		return used.contains(code);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		String excode = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("excode=")) {
				excode = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
			}
		}
		JSONObject reply = new JSONObject();
		synchronized (this) {
			if (excode == null || excode.length() == 0) {
				reply.put("code", "400").put("msg", "缺少兑换码");
			} else if (!codes.has(excode)) {
				reply.put("code", "404").put("msg", "兑换码无效");
			} else if (!used.add(excode)) {
				reply.put("code", "410").put("msg", "兑换码已被使用");
			} else {
				reply.put("code", "200").put("content", codes.getJSONObject(excode));
			}
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

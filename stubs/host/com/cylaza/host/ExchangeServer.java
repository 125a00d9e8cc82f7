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
// (the dialog accepts only 8-character codes). Plain JDK only, so it carries its own small JSON reader.
package com.cylaza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExchangeServer {
	/** System property naming the codes file. */
	public static final String CODES_PROPERTY = "exchange.codes";
	/** The codes file when the property is not set, relative to the working directory. */
	public static final String DEFAULT_CODES = "stubs/exchange-codes.json";
	/** The path the game requests. */
	public static final String PATH = "/api/i/excode.do";

	private final HttpServer server;
	private final Map<String, Object> codes;
	private final Set<String> used = new HashSet<String>();

	private ExchangeServer(Map<String, Object> codes) throws IOException {
		this.codes = codes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Starts a server on 127.0.0.1 and a free port with the codes file of the property or the default. */
	public static ExchangeServer start() throws IOException {
		return start(new File(System.getProperty(CODES_PROPERTY, DEFAULT_CODES)));
	}

	/** Starts a server on 127.0.0.1 and a free port with the given codes file. */
	@SuppressWarnings("unchecked")
	public static ExchangeServer start(File codesFile) throws IOException {
		String text = new String(Files.readAllBytes(codesFile.toPath()), StandardCharsets.UTF_8);
		Object codes = new JsonReader(text).readDocument();
		if (!(codes instanceof Map)) {
			throw new IOException(codesFile + ": a JSON object of codes expected");
		}
		return new ExchangeServer((Map<String, Object>) codes);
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

	private void answer(HttpExchange exchange) throws IOException {
		String excode = queryParameter(exchange.getRequestURI().getRawQuery(), "excode");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		synchronized (this) {
			if (excode == null || excode.length() == 0) {
				reply.put("code", "400");
				reply.put("msg", "缺少兑换码");
			} else if (!codes.containsKey(excode)) {
				reply.put("code", "404");
				reply.put("msg", "兑换码无效");
			} else if (used.contains(excode)) {
				reply.put("code", "410");
				reply.put("msg", "兑换码已被使用");
			} else {
				used.add(excode);
				reply.put("code", "200");
				reply.put("content", codes.get(excode));
			}
		}
		byte[] body = toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String queryParameter(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name)) {
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** JSON text of a Map/List/String/Number/Boolean/null tree; non-ASCII as \\u escapes. */
	static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(sb, item);
			}
			sb.append(']');
		} else if (value instanceof String) {
			writeString(sb, (String) value);
		} else {
			sb.append(String.valueOf(value));
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** A small JSON reader: objects → LinkedHashMap, arrays → ArrayList, numbers → Long or Double. */
	static class JsonReader {
		private final String text;
		private int pos;

		JsonReader(String text) {
			this.text = text;
		}

		Object readDocument() throws IOException {
			Object value = readValue();
			skipSpace();
			if (pos != text.length()) {
				throw error("end of text expected");
			}
			return value;
		}

		private Object readValue() throws IOException {
			skipSpace();
			if (pos >= text.length()) {
				throw error("value expected");
			}
			char c = text.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				skipSpace();
				if (peek() == '}') {
					pos++;
					return map;
				}
				while (true) {
					skipSpace();
					if (peek() != '"') {
						throw error("name expected");
					}
					String key = readString();
					skipSpace();
					expect(':');
					map.put(key, readValue());
					skipSpace();
					if (peek() == ',') {
						pos++;
					} else {
						expect('}');
						return map;
					}
				}
			} else if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				skipSpace();
				if (peek() == ']') {
					pos++;
					return list;
				}
				while (true) {
					list.add(readValue());
					skipSpace();
					if (peek() == ',') {
						pos++;
					} else {
						expect(']');
						return list;
					}
				}
			} else if (c == '"') {
				return readString();
			} else if (text.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			} else if (text.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			} else if (text.startsWith("null", pos)) {
				pos += 4;
				return null;
			} else {
				int start = pos;
				while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
					pos++;
				}
				String number = text.substring(start, pos);
				try {
					if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
						return Long.valueOf(number);
					}
					return Double.valueOf(number);
				} catch (NumberFormatException e) {
					throw error("bad value");
				}
			}
		}

		private String readString() throws IOException {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= text.length()) {
					throw error("unterminated string");
				}
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= text.length()) {
					throw error("unterminated string");
				}
				char e = text.charAt(pos++);
				switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("bad \\u escape");
					}
					try {
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					} catch (NumberFormatException ex) {
						throw error("bad \\u escape");
					}
					pos += 4;
					break;
				default: sb.append(e); break;
				}
			}
		}

		private char peek() {
			return pos < text.length() ? text.charAt(pos) : '\0';
		}

		private void expect(char c) throws IOException {
			if (peek() != c) {
				throw error("'" + c + "' expected");
			}
			pos++;
		}

		private void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private IOException error(String what) {
			return new IOException("codes file, offset " + pos + ": " + what);
		}
	}
}

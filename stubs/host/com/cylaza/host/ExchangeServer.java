// Stand-in for the exchange-code server that ExchangeCodeDialog's fixed URL names
// (https://open.codes-api.example/api/i/excode.do?v=2&appid=…&chid=…&imsi=…&imei=…&excode=…), which
// cannot be reached from here. A small working replacement on loopback: it serves the path
// /api/i/excode.do, looks the excode parameter up in a file of codes (the file the system property
// "exchange.codes" names, else stubs/exchange-codes.json under the working directory) and answers
//   {"code":"200","content":{…the code's entry…}}   for a known code not used yet (then marks it used),
//   {"code":"404","msg":"…"} / {"code":"410","msg":"…"} / {"code":"400","msg":"…"}
//                                                   for an unknown, an already used or a missing code.
// Used codes are kept in memory, per server run. The game's URL stays unchanged: the host runner
// points the JVM's https.proxyHost/https.proxyPort at this server's tunnel, which answers the
// connection's CONNECT and hands the bytes on to the HTTPS server. Its certificate, for the URL's
// host, is made by the JDK's keytool at start; the host runner trusts it (trustingSocketFactory).
//
// The codes file: one JSON object, code → the content MainMenu2 reads, e.g.
//   {"20140001": {"name": "新手礼包", "desc": "宝石X5000", "award": {"diamond": 5000, "bomb": 1, "shield": 1}}}
// (the dialog accepts only 8-character codes).
package com.cylaza.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeServer {
	/** System property naming the codes file. */
	public static final String CODES_PROPERTY = "exchange.codes";
	/** The codes file when the property is not set, relative to the working directory. */
	public static final String DEFAULT_CODES = "stubs/exchange-codes.json";
	/** The path the game requests. */
	public static final String PATH = "/api/i/excode.do";
	/** The host of the game's URL, which the certificate names. */
	public static final String HOST = "open.codes-api.example";
	private static final char[] PASSWORD = "exchange".toCharArray();

	private final HttpsServer server;
	private final ServerSocket tunnel;
	private final KeyStore keys;
	private final JSONObject codes;
	private final Set<String> used = new HashSet<String>();

	private ExchangeServer(JSONObject codes) throws IOException, GeneralSecurityException {
		this.codes = codes;
		keys = makeKeys();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext(PATH, exchange -> {
			try {
				answer(exchange);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accepting = new Thread(() -> {
			while (true) {
				try {
					Socket client = tunnel.accept();
					Thread relay = new Thread(() -> relay(client), "exchange-relay");
					relay.setDaemon(true);
					relay.start();
				} catch (IOException e) {
					return; // stopped
				}
			}
		}, "exchange-tunnel");
		accepting.setDaemon(true);
		accepting.start();
	}

	/** A key pair and a certificate for HOST, made by the JDK's keytool in a temporary folder. */
	private static KeyStore makeKeys() throws IOException, GeneralSecurityException {
		File folder = Files.createTempDirectory("exchange").toFile();
		File file = new File(folder, "exchange.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "exchange", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", new String(PASSWORD))
				.redirectErrorStream(true).start();
		keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
		try {
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, PASSWORD);
		}
		file.delete();
		folder.delete();
		return keys;
	}

	/** A socket factory that trusts this server's certificate, for HttpsURLConnection's default. */
	public SSLSocketFactory trustingSocketFactory() throws GeneralSecurityException, IOException {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("exchange", keys.getCertificate("exchange"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	/** Answers a proxy's CONNECT, whatever host it names, then pipes both ways to the HTTPS server. */
	private void relay(Socket client) {
		try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			// the request line and headers end with an empty line
			for (int matched = 0; matched < 4;) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			// Unlike a real HTTP proxy, which opens a connection to the host and port named in the
			// CONNECT line, this tunnel never parses them and always relays to this server's own
			// HTTPS port.
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(target.getOutputStream());
				} catch (IOException e) {
					// closed
				}
			}, "exchange-relay-up");
			up.setDaemon(true);
			up.start();
			target.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// closed
		}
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
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The tunnel's address, for https.proxyHost. */
	public String getHost() {
		return tunnel.getInetAddress().getHostAddress();
	}

	/** The tunnel's port, for https.proxyPort. */
	public int getPort() {
		return tunnel.getLocalPort();
	}

	/** Whether a code has been exchanged in this run. */
	public synchronized boolean isUsed(String code) {
		return used.contains(code);
	}

	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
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

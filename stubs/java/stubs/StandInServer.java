// Stands in for the web servers the app calls: Google image search (https://www.google.co.jp/search),
// the category server (/wallpaper/getWallpaper.php) and the own-ad server (/android/ads/...).
// Reached as the http/https proxy the JVM settings name, and directly on 127.0.0.1 for images.
// Data and TLS keystore are read from stubs/server/ under the working directory.
// Run alone: java stubs/java/stubs/StandInServer.java [port]
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Acts as the app's HTTP proxy and answers every request itself instead of passing it on: for a
 * CONNECT it replies 200, then completes TLS with the certificate in keystore.p12 and serves the
 * request read inside that tunnel. Answers come only from files under stubs/server. A search
 * lists, in file-name order, each image whose name contains any word of as_q, each with h=48 and
 * w=64. The category call falls back to categories_en.json when no file matches la. The banner
 * call returns one fixed JSON. Any other path gets 404. Each reply closes the connection.
 */
public final class StandInServer implements Runnable {

	private static final File DIR = new File("stubs/server");
	private static boolean sStarted;

	private final ServerSocket mServer;
	private final int mPort;
	private final SSLContext mSsl;

	private StandInServer(int port) throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		mSsl = SSLContext.getInstance("TLS");
		mSsl.init(kmf.getKeyManagers(), null, null);
		mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		mPort = port;
	}

	/** Starts the server once per JVM in daemon threads; a port already taken is left to its holder. */
	public static synchronized void ensureStarted() {
		if (sStarted) {
			return;
		}
		sStarted = true;
		try {
			daemon(new StandInServer(Integer.getInteger("http.proxyPort", 18080))).start();
		} catch (BindException e) {
			System.err.println("StandInServer: port taken, using the server already there: " + e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).run();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "StandInServer");
		t.setDaemon(true);
		return t;
	}

	@Override
	public void run() {
		while (true) {
			try {
				final Socket s = mServer.accept();
				daemon(() -> handle(s)).start();
			} catch (IOException e) {
				System.err.println("StandInServer: " + e);
			}
		}
	}

	private void handle(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] req = readHead(in);
			if ("CONNECT".equals(req[0])) {
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				c.getOutputStream().flush();
				String host = req[1].substring(0, req[1].lastIndexOf(':'));
				try (SSLSocket t = (SSLSocket) mSsl.getSocketFactory().createSocket(c, host, c.getPort(), true)) {
					t.setUseClientMode(false);
					serve(readHead(new BufferedInputStream(t.getInputStream()))[1], t.getOutputStream());
				}
			} else {
				serve(req[1], c.getOutputStream());
			}
		} catch (Exception e) {
			System.err.println("StandInServer: " + e);
		}
	}

	/** Reads the request line and skips the headers; answers {method, target}. */
	private static String[] readHead(InputStream in) throws IOException {
		String first = readLine(in);
		while (first.isEmpty()) {
			first = readLine(in);
		}
		while (!readLine(in).isEmpty()) {
			// headers are not needed
		}
		String[] p = first.split(" ");
		return new String[] {p[0], p.length > 1 ? p[1] : "/"};
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) != '\n'; ) {
			if (ch < 0) {
				throw new IOException("connection closed");
			}
			if (ch != '\r') {
				b.write(ch);
			}
		}
		return b.toString("ISO-8859-1");
	}

	private void serve(String target, OutputStream out) throws IOException {
		int i = target.indexOf("://");
		if (i >= 0) {
			int j = target.indexOf('/', i + 3);
			target = j < 0 ? "/" : target.substring(j);
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : target.substring(q + 1);
		if (path.equals("/search")) {
			String[] words = param(query, "as_q").toLowerCase(Locale.ROOT).trim().split("\\s+");
			StringBuilder sb = new StringBuilder("<html><head><title>Google Search</title></head><body>\n");
			String[] names = new File(DIR, "images").list();
			Arrays.sort(names);
			for (String name : names) {
				for (String w : words) {
					if (!w.isEmpty() && name.toLowerCase(Locale.ROOT).contains(w)) {
						String url = "http://127.0.0.1:" + mPort + "/images/" + name;
						sb.append("<a href=\"/imgres?imgurl=").append(url).append("&amp;imgrefurl=").append(url)
								.append("&amp;h=48&amp;w=64\"><img src=\"").append(url).append("\"></a>\n");
						break;
					}
				}
			}
			send(out, 200, "text/html; charset=UTF-8", sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/images/")) {
			sendFile(out, new File(DIR, "images"), path.substring(8), "image/jpeg");
		} else if (path.equals("/wallpaper/getWallpaper.php")) {
			String name = "categories_" + param(query, "la") + ".json";
			sendFile(out, DIR, new File(DIR, name).isFile() ? name : "categories_en.json", "application/json; charset=UTF-8");
		} else if (path.equals("/android/ads/get_banner.php")) {
			String json = "{\"URL\":\"https://play.google.com/store/apps/details?id=example.banner.app\",\"IMG\":\"banner_01.jpg\"}";
			send(out, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/android/ads/imgs/")) {
			sendFile(out, new File(DIR, "ads"), path.substring(18), "image/jpeg");
		} else {
			send(out, 404, "text/plain", "Not Found\n".getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static String param(String query, String key) throws IOException {
		for (String kv : query.split("&")) {
			if (kv.startsWith(key + "=")) {
				return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
			}
		}
		return "";
	}

	private static void sendFile(OutputStream out, File dir, String name, String type) throws IOException {
		File f = new File(dir, name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
			send(out, 404, "text/plain", "Not Found\n".getBytes(StandardCharsets.ISO_8859_1));
		} else {
			send(out, 200, type, Files.readAllBytes(f.toPath()));
		}
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}

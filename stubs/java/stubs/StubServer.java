/*
 * Stand-in for the outside servers that the app calls and that can't be had here: the update notice
 * (notices.example), the tile-version page (maps.google.com), the online tile servers and the licence server.
 * One small HTTP server on 127.0.0.1. start() also installs an "https" URL handler that sends every https
 * request of the JVM to it, like a hosts file, so the URLs in the app's code stay as they are.
 *
 * What it answers for https://HOST/PATH:
 * - a file ROOT/HOST/PATH (the query left out) when it exists: the notice and the version page are files
 *   that the caller writes under ROOT;
 * - else, for a tile request (x=, y=, z= parameters, .../tile/z/y/x, or a bbox), a 256x256 PNG tile that it
 *   draws: a plain colour per server with the tile's border;
 * - else 403: every other request is refused, the licence server's included.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
	private static final Pattern XYZ = Pattern.compile("[?&]x=(\\d+)&y=(\\d+)&z=(\\d+)");
	private static final Pattern TILE = Pattern.compile("/tile/(\\d+)/(\\d+)/(\\d+)$");

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM (the state lives in system properties, because Robolectric loads this
	 * class again in each sandbox) and returns the folder whose files it serves.
	 */
	public static synchronized File start() throws IOException {
		File root = new File(System.getProperty("stubs.root", "target/stubs-www")).getAbsoluteFile();
		if (System.getProperty("stubs.port") != null) {
			return root;
		}
		root.mkdirs();
		System.setProperty("stubs.root", root.getPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", StubServer::answer);
		server.start();
		System.setProperty("stubs.port", String.valueOf(server.getAddress().getPort()));
		URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty("stubs.port")),
						"/" + u.getHost() + u.getFile()).openConnection();
			}
		} : null);
		return root;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String full = uri + (query == null ? "" : "?" + query);
		File file = new File(System.getProperty("stubs.root"), uri);
		byte[] body;
		int status = 200;
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			body = drawTile(uri.substring(1, uri.indexOf('/', 1) > 0 ? uri.indexOf('/', 1) : uri.length()), full);
			if (body == null) {
				status = 403;
				body = "refused".getBytes("UTF-8");
			} else {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A tile for a tile request, else null. */
	private static byte[] drawTile(String host, String request) throws IOException {
		Matcher xyz = XYZ.matcher(request);
		Matcher tile = TILE.matcher(request);
		if (!xyz.find() && !tile.find() && !request.toLowerCase().contains("bbox=")) {
			return null;
		}
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((host.hashCode() & 0xff) / 255f, 0.25f, 0.95f));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, 255, 255);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend server on this machine (JDK HttpServer, state in memory).
 * POST /api/&lt;ssid&gt; with a form or multipart body answers a call (see Api);
 * GET /img/&lt;name&gt;.png a plain coloured square made for the name; GET /upload/&lt;n&gt;.&lt;ext&gt; an
 * uploaded picture; GET /page/... a plain article page for the web screens.
 */
public class StubServer {
	private final HttpServer server;
	private final ExecutorService executor;
	private final Api api = new Api();
	private final Map<String, byte[]> images = new HashMap<>();

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::serve);
	}

	/** Starts a server on the port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
		System.out.println("stand-in server at http://127.0.0.1:" + s.port() + "/");
	}

	// =============================================================================================

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
			if (path.startsWith("/api/")) {
				if (!"POST".equals(ex.getRequestMethod())) {
					send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Map<String, String> params = new HashMap<>();
				Map<String, Api.Upload> files = new HashMap<>();
				readBody(ex, params, files);
				String ssid = path.substring("/api/".length());
				JsonObject reply = api.handle(ssid, params, files, base);
				if (reply == null) {
					reply = new JsonObject();
					reply.addProperty("code", 404);
					reply.addProperty("message", "없는 요청입니다: " + ssid);
					send(ex, 404, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
			} else if (path.startsWith("/upload/") && api.upload(path) != null) {
				Api.Upload up = api.upload(path);
				String type = up.contentType == null || !up.contentType.startsWith("image/") ? (path.endsWith(".png") ? "image/png" : "image/jpeg") : up.contentType;
				send(ex, 200, type, up.bytes);
			} else if (path.startsWith("/page/")) {
				send(ex, 200, "text/html; charset=utf-8", page(path.substring(6)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 500);
			reply.addProperty("message", "서버 오류: " + e);
			send(ex, 500, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// =============================================================================================
	// request bodies

	private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Api.Upload> files) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(body, boundary(type), params, files);
		else
			parseForm(new String(body, StandardCharsets.UTF_8), params);
	}

	static void parseForm(String body, Map<String, String> params) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new IllegalArgumentException("multipart without boundary");
	}

	/**
	 * multipart/form-data: parts between "--boundary" lines, each with its headers, a blank line
	 * and its bytes. Parts with a filename are files; the others are text fields.
	 */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Api.Upload> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break; // closing delimiter
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = null, fileName = null, type = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attribute(line, "name");
					fileName = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			if (name != null) {
				if (fileName != null) {
					Api.Upload up = new Api.Upload();
					up.fileName = fileName;
					up.contentType = type;
					up.bytes = data;
					files.put(name, up);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attribute(String header, String attr) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith(attr + "=")) {
				String v = part.substring(attr.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// =============================================================================================
	// images and pages

	/** A 120×120 square in a colour taken from the name, made once per name. */
	private byte[] image(String name) throws IOException {
		synchronized (images) {
			byte[] png = images.get(name);
			if (png == null) {
				BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
				g.fillRect(0, 0, 120, 120);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				png = out.toByteArray();
				images.put(name, png);
			}
			return png;
		}
	}

	/** A plain page (news article, humour page, blog) long enough to be scrolled to its end. */
	private static String page(String name) {
		name = name.replaceAll("[^A-Za-z0-9/_-]", "");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'>"
				+ "<meta name='viewport' content='width=device-width'><title>" + name + "</title></head><body>");
		html.append("<h2>").append(name.replace('/', ' ')).append("</h2>");
		for (int i = 1; i <= 40; i++)
			html.append("<p>").append(i).append(". 마이트롯 예시 페이지의 본문입니다.</p>");
		return html.append("</body></html>").toString();
	}
}

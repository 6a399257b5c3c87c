/*
 * Stand-in for the photo feed server, which can no longer be had. For each subfolder of a folder
 * of pictures it serves at /<subfolder> a feed of one entry per picture, sorted by name, each
 * picture its own three thumbnails, and the pictures at /<subfolder>/<file>.
 */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedServer {
	/** Serves the folder on this machine's loopback address at the given port. */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path);
			byte[] body = null;
			try {
				if (file.isDirectory() && path.matches("/[^/]+"))
					body = feed(file, "http://" + exchange.getRequestHeaders().getFirst("Host"))
							.getBytes(StandardCharsets.UTF_8);
				else if (file.isFile())
					body = Files.readAllBytes(file.toPath());
			} catch (Exception e) {
				System.err.println(path + ": " + e);
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String feed(File dir, String base) throws JSONException {
		String[] names = dir.list();
		Arrays.sort(names);
		JSONArray entries = new JSONArray();
		for (String name : names) {
			String url = base + "/" + dir.getName() + "/" + name;
			JSONArray thumbnails = new JSONArray();
			for (int i = 0; i < 3; i++)
				thumbnails.put(new JSONObject().put("url", url));
			entries.put(new JSONObject().put("media$group", new JSONObject()
					.put("media$content", new JSONArray().put(new JSONObject().put("url", url)))
					.put("media$thumbnail", thumbnails)));
		}
		return new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString();
	}
}

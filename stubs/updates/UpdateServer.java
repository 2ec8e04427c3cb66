/*
 * Stand-in for the app's update server (www.updates.example), which can't be had here. It holds one release
 * for one client type, as its caller starts it, and answers GET /app/version.php?type=N in the JSON that
 * ApkUtils reads. stubs/hosts points the update host at 127.0.0.1; it listens on port 80, as the URL names none.
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {
	private final HttpServer server;
	private final String type;
	private final JSONObject release = new JSONObject();

	public UpdateServer(int type, int versionCode, String versionName, String updateText, String apkUrl)
			throws IOException, JSONException {
		this.type = String.valueOf(type);
		release.put("versionCode", versionCode).put("versionName", versionName)
				.put("versionUpdataContent", updateText).put("appPath", apkUrl);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/app/version.php", this::answer);
		server.start();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String asked = null;
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("type=")) {
				asked = pair.substring("type=".length());
			}
		}
		JSONObject json = new JSONObject();
		try {
			if (type.equals(asked)) {
				json.put("status", "200").put("msg", release);
			} else {
				json.put("status", "404").put("msg", "no release for client type " + asked);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}

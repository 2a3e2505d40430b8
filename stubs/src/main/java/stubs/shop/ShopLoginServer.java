// Stands in for the shop's buyer login endpoint (https://wap.shop.example/v2/buyer/kdtunion/index.json) that
// the SDK's UserSessionManager.login posts to. It listens for HTTPS on port 443 of this machine; the host name
// reaches it through the JVM's hosts file setting (jdk.net.hosts.file), and its key is the JVM's
// javax.net.ssl.keyStore setting (the default SSL context).
package stubs.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public final class ShopLoginServer {
	public static final String PATH = "/v2/buyer/kdtunion/index.json";

	/** The running server; null until start() is first called. */
	private static HttpsServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException, NoSuchAlgorithmException {
		if (server != null) {
			return;
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext(PATH, ShopLoginServer::login);
		https.start();
		server = https;
	}

	/** A form post with a user_id gets a new KDTSESSIONID cookie; anything else is refused without one. */
	private static void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String userId = form.get("user_id");
		int status;
		String answer;
		if (userId == null || userId.isEmpty()) {
			status = 400;
			answer = "{\"code\":400,\"msg\":\"user_id is required\"}";
		} else {
			String session = UUID.randomUUID().toString().replace("-", "");
			exchange.getResponseHeaders().add("Set-Cookie", "KDTSESSIONID=" + session + "; Path=/; HttpOnly");
			status = 200;
			answer = "{\"code\":0,\"msg\":\"ok\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

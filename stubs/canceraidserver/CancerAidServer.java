// Stands in for the app's CancerAid server (https://<host>:<port>/canceraid/...): a sign-in service
// that keeps its accounts in memory, and the booklet list, read from booklets.json beside this file.
// Run from the project folder after a build: java -Djavax.net.ssl.keyStore=target/canceraid.p12
// -Djavax.net.ssl.keyStorePassword=canceraid -cp target/classes:<android-all jar> canceraidserver.CancerAidServer [port]
package canceraidserver;

import com.belrania.cancercare.account.EncryptionService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CancerAidServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** The Authorization header CancerCareApplication.AUTH_KEY sends. */
	private static final String AUTH_KEY = "AUTHKEY "
			+ Base64.getUrlEncoder().encodeToString("YOUR_AUTH_KEY".getBytes(UTF8));
	private static final String BOOKLETS = "stubs/canceraidserver/booklets.json";
	/** Accounts by e-mail, as the app's signup sent them. */
	private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private static HttpsServer server;

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CancerAid server on https://127.0.0.1:" + port + "/canceraid");
	}

	/** Starts with no accounts, on TLS with the key of javax.net.ssl.keyStore; port 0 takes a free port. Returns the port. */
	public static int start(int port) throws Exception {
		accounts.clear();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/canceraid/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/canceraid/".length());
		int status = 200;
		String body = "";
		try {
			if (!AUTH_KEY.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
			} else if ("GET".equals(exchange.getRequestMethod()) && "booklets".equals(path)) {
				body = new String(Files.readAllBytes(Paths.get(System.getProperty("canceraid.booklets", BOOKLETS))), UTF8);
			} else if ("POST".equals(exchange.getRequestMethod())) {
				body = post(path, new JSONObject(read(exchange.getRequestBody())));
				if ("signup".equals(path))
					status = 201;
			} else {
				status = 404;
			}
		} catch (Refused e) {
			status = e.status;
		} catch (JSONException e) {
			status = 400;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		byte[] bytes = body.getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	/**
	 * signup keeps the account; the others need a known e-mail (404 otherwise). login and changepw
	 * send the Base64 of the typed password, checked as the app stores it (EncryptionService with
	 * the account's salt); checkin sends the stored password itself. A wrong one gets 403.
	 */
	private static String post(String path, JSONObject request) throws Exception {
		String email = request.getString("email");
		JSONObject account = accounts.get(email);
		if ("signup".equals(path)) {
			if (account != null)
				throw new Refused(409);
			accounts.put(email, request);
			return "";
		}
		if (account == null)
			throw new Refused(404);
		if ("resetpw".equals(path)) {
			// The new password would go out by mail; this stand-in prints it.
			String password = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);
			account.put("password", encrypt(password, account));
			System.out.println("New password for " + email + ": " + password);
			return "";
		}
		if (!"login".equals(path) && !"changepw".equals(path) && !"checkin".equals(path))
			throw new Refused(404);
		String password = "checkin".equals(path) ? request.getString("password")
				: encrypt(decode(request.getString("password")), account);
		if (!password.equals(account.getString("password")))
			throw new Refused(403);
		if ("changepw".equals(path))
			account.put("password", encrypt(decode(request.getString("newPassword")), account));
		account.put("loggedIn", 1);
		account.put("loginDate", System.currentTimeMillis());
		return account.toString();
	}

	private static String encrypt(String password, JSONObject account) throws Exception {
		return EncryptionService.getEncodedEncryptedPassword(password, account.getString("salt"));
	}

	/** The app encodes with Base64.DEFAULT, which ends the text with a line break. */
	private static String decode(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), UTF8);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		return new String(out.toByteArray(), UTF8);
	}

	private static class Refused extends Exception {
		final int status;

		Refused(int status) {
			this.status = status;
		}
	}
}

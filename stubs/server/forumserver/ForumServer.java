/*
 * Stand-in for the forum's server, JDK only: serves the forum in a data file (read anew on each
 * request) over HTTP with JSON answers, keeps sessions for guests and signed-in members, and
 * counts its statistics from the data and the sessions.
 * Run: java stubs/server/forumserver/ForumServer.java stubs/server/forum.properties 8090
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private final Path data;
	// session -> member name, "" for a guest
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private ForumServer(Path data) {
		this.data = data;
	}

	public static HttpServer start(Path data, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ForumServer(data)::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Forum server on http://127.0.0.1:" + args[1]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Properties forum = new Properties();
		try (Reader reader = Files.newBufferedReader(data)) {
			forum.load(reader);
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		String session = exchange.getRequestHeaders().getFirst("X-Session");
		String member = session == null ? null : sessions.get(session);
		StringBuilder json = new StringBuilder("{");
		switch (exchange.getRequestURI().getPath()) {
		case "/avatar.png":
			send(exchange, 200, "image/png", Files.readAllBytes(data.resolveSibling("avatar.png")));
			return;
		case "/info":
			if (member == null) {
				session = UUID.randomUUID().toString();
				sessions.put(session, "");
			}
			for (String name : forum.stringPropertyNames()) {
				if (name.startsWith("forum.")) {
					field(json, name.substring(6), forum.getProperty(name));
				}
			}
			field(json, "session", session);
			break;
		case "/signin":
			String name = form.get("user");
			String[] account = name == null ? null : forum.getProperty("member." + name, "").split(",", -1);
			if (account == null || account.length < 3 || !account[1].equals(form.get("password"))) {
				json.append("\"success\":false,");
				field(json, "message", "Wrong user name or password.");
				break;
			}
			if (session != null) {
				sessions.remove(session);
			}
			session = UUID.randomUUID().toString();
			sessions.put(session, name);
			String avatar = account[2].startsWith("/") ? "http://" + exchange.getRequestHeaders().getFirst("Host") + account[2] : account[2];
			json.append("\"success\":true,");
			field(json, "userId", account[0]);
			field(json, "userName", name);
			field(json, "avatarUrl", avatar);
			field(json, "session", session);
			break;
		case "/signout":
			json.append("\"success\":").append(session != null && sessions.remove(session) != null).append(',');
			break;
		case "/statistics":
			if ("0".equals(forum.getProperty("forum.guestStatistics")) && (member == null || member.isEmpty())) {
				json.append("\"success\":false,");
				field(json, "message", "Statistics are shown to members only.");
				break;
			}
			int threads = 0, posts = 0, members = 0;
			Set<String> authors = new HashSet<>();
			for (String key : forum.stringPropertyNames()) {
				if (key.startsWith("thread.")) {
					threads++;
					for (String author : forum.getProperty(key).split(",")) {
						posts++;
						authors.add(author.trim());
					}
				} else if (key.startsWith("member.")) {
					members++;
				}
			}
			Set<String> online = new HashSet<>(sessions.values());
			long guests = sessions.values().stream().filter(String::isEmpty).count();
			online.remove("");
			json.append("\"success\":true,\"totalThreads\":").append(threads).append(",\"totalPosts\":").append(posts)
					.append(",\"totalMembers\":").append(members).append(",\"activeMembers\":").append(authors.size())
					.append(",\"totalOnline\":").append(online.size() + guests).append(",\"guestOnline\":").append(guests).append(',');
			break;
		default:
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		json.setLength(json.length() - 1);
		send(exchange, 200, "application/json", (json + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void field(StringBuilder json, String name, String value) {
		json.append('"').append(name).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

/*
 * Stand-in for the Digital Enterprise Suite (DES) server, which can't be had here. It serves only the endpoints
 * that des-cli calls, with in-memory state: one for the server itself and one per vhost. Sign-in is a plain
 * stand-in: a table of bearer tokens given at start.
 */
package com.valbetra.des.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DesServerStub {

	static final String BRIDGE = "/admin/api/vhost-bridge/";

	static final String POOL = "des-stub-request-";

	/** What a handler answers: a status, a content type and a body. */
	record Reply(int status, String type, byte[] body) {

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(Object json) {
			return new Reply(200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A failed request: its status and why. */
	static class Failure extends RuntimeException {

		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A request as a handler sees it: the caller's email and the tenant (server or vhost) it addresses. */
	record Call(String method, Map<String, String> query, byte[] body, String caller, Tenant tenant) {
	}

	interface Handler {
		Reply handle(Call call) throws Exception;
	}

	/** bearer token to email */
	final Map<String, String> users = new LinkedHashMap<>();

	/** place GUID to name */
	final Map<String, String> places = new LinkedHashMap<>();

	final List<String> products = new ArrayList<>();

	final Map<String, Tenant> vhosts = new LinkedHashMap<>();

	/** bearer token to its session */
	final Map<String, JSONObject> sessions = new LinkedHashMap<>();

	final Map<String, Handler> handlers = new LinkedHashMap<>();

	final Tenant server;

	final HttpServer http;

	public DesServerStub(String... args) throws IOException {
		int port = 8080;
		for (int i = 0; i < args.length; i += 2) {
			String value = args[i + 1];
			switch (args[i]) {
			case "--port" -> port = Integer.parseInt(value);
			case "--user" -> users.put(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
			case "--place" -> places.put(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
			case "--product" -> products.add(value);
			default -> throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		server = newTenant();
		AdminApi admin = new AdminApi(this);
		handlers.put("/publicapi/login", this::login);
		handlers.put("/publicapi/session", call -> Reply.json(new JSONObject().put("data",
				new JSONObject().put("sessions", new JSONArray(sessions.values())))));
		handlers.put("/admin/api/preferences", admin::preferences);
		handlers.put("/admin/api/user", admin::licences);
		handlers.put("/admin/api/vhost", admin::vhosts);
		handlers.put("/admin/api/thread", admin::threads);
		handlers.put("/admin/api/ddc-build", admin::ddcBuild);
		PlaceApi place = new PlaceApi();
		handlers.put("/admin/api/repository", place::repositories);
		handlers.put("/admin/api/repository-index", place::index);
		handlers.put("/admin/api/model-upgrade", place::index);
		handlers.put("/publicapi/repositorycontent", place::content);
		GraphApi graph = new GraphApi();
		handlers.put("/admin/api/graph-index", graph::index);
		handlers.put("/ds/query/", graph::query);

		AtomicInteger count = new AtomicInteger();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> new Thread(r, POOL + count.incrementAndGet())));
		http.createContext("/", this::serve);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		DesServerStub stub = new DesServerStub(args);
		System.out.println("DES server stand-in listening on http://localhost:" + stub.http.getAddress().getPort());
	}

	Tenant newTenant() {
		return new Tenant(places, users.values());
	}

	static String name(String email) {
		return email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
	}

	Reply login(Call call) {
		JSONObject data = new JSONObject();
		if (call.caller() != null) {
			data.put("name", name(call.caller())).put("email", call.caller());
		}
		return Reply.json(new JSONObject().put("data", data));
	}

	void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = dispatch(exchange);
		} catch (Failure e) {
			reply = Reply.text(e.status, e.getMessage());
		} catch (Exception e) {
			reply = Reply.text(500, e.toString());
		}
		// a thread request may have interrupted the very thread that serves it
		Thread.interrupted();
		exchange.getResponseHeaders().set("Content-Type", reply.type());
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		exchange.getResponseBody().write(reply.body());
		exchange.close();
	}

	synchronized Reply dispatch(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Tenant tenant = server;
		if (path.startsWith(BRIDGE)) {
			String vhost = path.substring(BRIDGE.length()).replaceAll("/.*", "");
			path = path.substring(BRIDGE.length() + vhost.length());
			tenant = vhosts.get(vhost);
			if (tenant == null || !tenant.loaded) {
				return Reply.text(404, "Vhost " + vhost + " not found");
			}
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
		String caller = token != null ? users.get(token) : null;
		if (caller != null && !sessions.containsKey(token)) {
			String[] agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).split("/", 2);
			sessions.put(token, new JSONObject().put("id", UUID.randomUUID().toString()).put("member", caller)
					.put("productName", agent[0]).put("productVersion", agent.length > 1 ? agent[1] : null)
					.put("since", Instant.now().toString()));
		}
		Handler handler = handlers.get(path);
		if (handler == null) {
			return Reply.text(404, "No such endpoint: " + path);
		}
		if (caller == null && !path.equals("/publicapi/login")) {
			return Reply.text(401, "Unknown or missing bearer token");
		}
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] split = pair.split("=", 2);
			query.put(URLDecoder.decode(split[0], StandardCharsets.UTF_8),
					split.length > 1 ? URLDecoder.decode(split[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		return handler.handle(new Call(exchange.getRequestMethod(), query, body, caller, tenant));
	}
}

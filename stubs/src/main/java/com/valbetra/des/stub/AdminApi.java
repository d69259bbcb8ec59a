/*
 * Stand-in for the Digital Enterprise Suite (DES) server: preferences, client access licences, vhosts, threads and
 * distributed container builds.
 */
package com.valbetra.des.stub;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valbetra.des.stub.DesServerStub.Call;
import com.valbetra.des.stub.DesServerStub.Failure;
import com.valbetra.des.stub.DesServerStub.Reply;

class AdminApi {

	final DesServerStub stub;

	AdminApi(DesServerStub stub) {
		this.stub = stub;
	}

	static List<String> names(Call call) {
		return Arrays.stream(call.query().getOrDefault("preferences", "").split(",")).map(String::trim)
				.filter(name -> !name.isEmpty()).toList();
	}

	static String required(Call call, String name) {
		String value = call.query().get(name);
		if (value == null || value.isEmpty()) {
			throw new Failure(400, "Missing parameter " + name);
		}
		return value;
	}

	Reply preferences(Call call) {
		Map<String, String> preferences = call.tenant().preferences;
		JSONObject data = new JSONObject();
		switch (call.method()) {
		case "GET" -> names(call).stream().filter(preferences::containsKey).forEach(name -> data.put(name, preferences.get(name)));
		case "PUT" -> {
			for (Map.Entry<String, String> preference : call.query().entrySet()) {
				if (preference.getKey().isEmpty()) {
					return new Reply(400, "application/json", JSONObject.quote("The preference name is empty").getBytes());
				}
				preferences.put(preference.getKey(), preference.getValue());
				data.put(preference.getKey(), preference.getValue());
			}
		}
		case "DELETE" -> {
			if (names(call).stream().filter(name -> preferences.remove(name) != null).count() == 0) {
				throw new Failure(404, "No such preference: " + names(call));
			}
		}
		default -> throw new Failure(405, call.method());
		}
		return Reply.json(new JSONObject().put("data", data));
	}

	Reply licences(Call call) {
		Map<String, JSONObject> licences = call.tenant().licences;
		if (call.method().equals("GET")) {
			return Reply.json(new JSONObject().put("data", new JSONObject().put("members", new JSONArray(licences.values()))));
		}
		String email = required(call, "email");
		JSONObject licence = licences.get(email);
		if (call.method().equals("POST")) {
			if (licence != null) {
				throw new Failure(409, email + " has a licence already");
			}
			licence = new JSONObject().put("name", DesServerStub.name(email)).put("email", email).put("products", stub.products);
			licences.put(email, licence);
		} else if (licence == null) {
			throw new Failure(404, email + " has no licence");
		} else if (call.method().equals("PUT")) {
			licence.put("expire", call.query().get("expire"));
		} else {
			licences.remove(email);
		}
		return Reply.json(new JSONObject().put("data", licence));
	}

	Reply vhosts(Call call) {
		if (call.method().equals("GET")) {
			JSONArray list = new JSONArray();
			stub.vhosts.forEach((name, tenant) -> list.put(new JSONObject().put("vhost", name).put("name", name).put("expire", tenant.expire)));
			return Reply.json(list);
		}
		String name = required(call, "vhost");
		Tenant vhost = stub.vhosts.get(name);
		if (call.method().equals("POST") && !call.query().containsKey("load")) {
			if (vhost != null) {
				throw new Failure(409, "Vhost " + name + " exists already");
			}
			stub.vhosts.put(name, stub.newTenant());
			return Reply.text(200, "Vhost " + name + " created");
		}
		if (vhost == null) {
			throw new Failure(404, "Vhost " + name + " not found");
		}
		if (call.query().containsKey("load") || call.query().containsKey("unload")) {
			vhost.loaded = call.query().containsKey("load");
			return Reply.text(200, "Vhost " + name + (vhost.loaded ? " loaded" : " unloaded"));
		}
		stub.vhosts.remove(name);
		return Reply.text(200, "Vhost " + name + " deleted");
	}

	Reply threads(Call call) throws InterruptedException {
		List<Thread> threads = Thread.getAllStackTraces().keySet().stream().sorted(Comparator.comparingLong(Thread::getId)).toList();
		if (call.method().equals("GET")) {
			StringBuilder listing = new StringBuilder();
			for (Thread thread : threads) {
				if ("true".equals(call.query().get("all")) || thread.getName().startsWith(DesServerStub.POOL)) {
					listing.append(thread.getId()).append(' ').append(thread.getName()).append(' ').append(thread.getState()).append('\n');
				}
			}
			return Reply.text(200, listing.toString());
		}
		String id = required(call, "id");
		Thread thread = threads.stream().filter(t -> id.equals(String.valueOf(t.getId()))).findFirst()
				.orElseThrow(() -> new Failure(404, "Thread " + id + " not found"));
		thread.interrupt();
		String what = "Thread " + id + " (" + thread.getName() + ") interrupted";
		if ("true".equals(call.query().get("stop"))) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				// it is the thread that serves this request
			}
			what += thread.isAlive() ? ", still alive (" + thread.getState() + ")" : " and stopped";
		}
		return Reply.text(200, what);
	}

	Reply ddcBuild(Call call) {
		String name = call.query().get("name");
		return Reply.text(200, "Build of " + (name == null ? "all environments" : name) + " started");
	}
}

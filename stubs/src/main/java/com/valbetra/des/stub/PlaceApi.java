/*
 * Stand-in for the Digital Enterprise Suite (DES) server: places, their index and upgrade, and their content.
 */
package com.valbetra.des.stub;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valbetra.des.stub.DesServerStub.Call;
import com.valbetra.des.stub.DesServerStub.Failure;
import com.valbetra.des.stub.DesServerStub.Reply;
import com.valbetra.des.stub.Tenant.File;
import com.valbetra.des.stub.Tenant.Place;

class PlaceApi {

	/** the web and XML mimetypes of the same kind of model */
	static final Map<String, String> COUNTERPARTS = Map.of(
			"application/vnd.triso-cmmn+json", "application/cmmn-1-1+xml",
			"application/cmmn-1-1+xml", "application/vnd.triso-cmmn+json",
			"application/vnd.triso-dmn+json", "application/dmn-1-2+xml",
			"application/dmn-1-2+xml", "application/vnd.triso-dmn+json");

	static Place place(Call call, String id) {
		Place place = call.tenant().places.get("|personal|".equals(id) ? call.caller() : id);
		if (place == null) {
			throw new Failure(404, "Place " + id + " not found");
		}
		return place;
	}

	/** The places that a query names: all without a type, else the one of type group or personal. */
	static List<Place> selected(Call call) {
		String type = call.query().get("type");
		if (type == null) {
			return List.copyOf(call.tenant().places.values());
		}
		return List.of(place(call, AdminApi.required(call, type.equals("group") ? "group" : "email")));
	}

	static String folder(String path) {
		path = path == null || path.isEmpty() ? "/" : path.startsWith("/") ? path : "/" + path;
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	static String parent(String folder) {
		return folder.lastIndexOf('/') == 0 ? "/" : folder.substring(0, folder.lastIndexOf('/'));
	}

	Reply repositories(Call call) {
		JSONArray list = new JSONArray();
		call.tenant().places.values().forEach(place -> list.put(new JSONObject().put("id", place.id()).put("name", place.name()).put("type", place.type())));
		return Reply.json(list);
	}

	Reply index(Call call) {
		return Reply.text(200, "Started for " + selected(call).size() + " place(s)");
	}

	Reply content(Call call) {
		Place place = place(call, AdminApi.required(call, "repository"));
		String path = folder(call.query().get("path"));
		String name = call.query().get("name");
		String mimetype = call.query().get("mimetype");
		if (call.method().equals("POST")) {
			File file = new File(path, AdminApi.required(call, "name"), AdminApi.required(call, "mimetype"),
					UUID.randomUUID().toString(), Instant.now().toString(), call.caller(), call.body());
			for (File old : List.copyOf(place.files())) {
				if (old.path().equals(path) && old.name().equals(name) && old.mimetype().equals(mimetype)) {
					place.files().remove(old);
					file = new File(path, name, mimetype, old.id(), file.updated(), file.updater(), file.content());
				}
			}
			place.files().add(file);
			for (String folder = path; place.folders().add(folder); folder = parent(folder)) {
			}
			return Reply.json(new JSONObject().put("data", new JSONObject().put("file", file.json())));
		}
		if (!place.folders().contains(path)) {
			throw new Failure(404, "Folder " + path + " not found in place " + place.id());
		}
		if (name != null) {
			for (File file : place.files()) {
				if (file.path().equals(path) && file.name().equals(name)
						&& (file.mimetype().equals(mimetype) || file.mimetype().equals(COUNTERPARTS.get(mimetype)))) {
					return new Reply(200, file.mimetype(), file.content());
				}
			}
			throw new Failure(404, "File " + name + " (" + mimetype + ") not found in " + path);
		}
		JSONArray data = new JSONArray();
		for (String folder : place.folders()) {
			if (!folder.equals(path) && parent(folder).equals(path)) {
				data.put(new JSONObject().put("folder", new JSONObject().put("name", folder.substring(folder.lastIndexOf('/') + 1)).put("path", folder)));
			}
		}
		place.files().stream().filter(file -> file.path().equals(path)).forEach(file -> data.put(new JSONObject().put("file", file.json())));
		return Reply.json(new JSONObject().put("data", data));
	}
}

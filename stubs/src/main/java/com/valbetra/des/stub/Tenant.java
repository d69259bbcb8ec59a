/*
 * Stand-in for the Digital Enterprise Suite (DES) server: the state of the server itself or of one of its vhosts.
 */
package com.valbetra.des.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.json.JSONObject;

class Tenant {

	final Map<String, String> preferences = new LinkedHashMap<>();

	/** email to client access licence */
	final Map<String, JSONObject> licences = new LinkedHashMap<>();

	/** a vhost's state is served only while it is loaded */
	boolean loaded = true;

	/** when a vhost's term ends, in epoch milliseconds: a year after its creation */
	final long expire = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000;

	/** place id (a GUID, or an email for a personal place) to place */
	final Map<String, Place> places = new LinkedHashMap<>();

	/** the named graphs of the places, built by a graph index */
	final Dataset graph = DatasetFactory.create();

	/** A place: a tree of folders, each path with its files. */
	record Place(String id, String name, String type, Set<String> folders, List<File> files) {
	}

	/** A file of a place, in the folder of the given path. */
	record File(String path, String name, String mimetype, String id, String updated, String updater, byte[] content) {

		JSONObject json() {
			return new JSONObject().put("name", name).put("mimetype", mimetype).put("updated", updated)
					.put("updater", updater).put("id", id);
		}
	}

	Tenant(Map<String, String> shared, Collection<String> emails) {
		shared.forEach((id, name) -> places.put(id, new Place(id, name, "group", new TreeSet<>(Set.of("/")), new ArrayList<>())));
		emails.forEach(email -> places.put(email, new Place(email, DesServerStub.name(email), "personal", new TreeSet<>(Set.of("/")), new ArrayList<>())));
	}
}

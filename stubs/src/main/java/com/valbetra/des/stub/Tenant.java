/*
 * Stand-in for the Digital Enterprise Suite (DES) server: the state of the server itself or of one of its vhosts.
 */
package com.valbetra.des.stub;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

class Tenant {

	final Map<String, String> preferences = new LinkedHashMap<>();

	/** email to client access licence */
	final Map<String, JSONObject> licences = new LinkedHashMap<>();

	/** a vhost's state is served only while it is loaded */
	boolean loaded = true;

	/** when a vhost's term ends, in epoch milliseconds: a year after its creation */
	final long expire = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000;

	Tenant(Map<String, String> places, Collection<String> emails) {
	}
}

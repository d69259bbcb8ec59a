/*
 * Fetches the current sessions from the server and prints them as columns through ColumnRenderer,
 * taking the id, member, productName, productVersion and since fields of each session.
 */
package com.valbetra.des.cli.commands.session;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.ColumnRenderer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import picocli.CommandLine.Command;

@Command(
		name = "list",
		description = "list current sessions"
)
public class SessionList extends BaseCommand implements Callable<Integer> {
	
	public Integer call() throws Exception {
		JSONObject response = executeJSONObjectRequest("/publicapi/session");
		ColumnRenderer renderer = new ColumnRenderer();
		if (response.has("data")) {
			// The cast throws ClassCastException if "data" is present but is not a JSON object.
			JSONObject data = (JSONObject) response.get("data");
			if (data.has("sessions")) {
				JSONArray sessions = data.getJSONArray("sessions");
				for (Object session : sessions) {
					// Array entries that are not JSON objects are skipped without notice.
					if (session instanceof JSONObject) {
						renderer.add((JSONObject) session, "id","member","productName","productVersion","since");
					}
				}
			}
		}
		// write runs even when no session was added, for example when "data" or "sessions" is
		// missing.
		renderer.write(System.out);
		return 0;
	}

}

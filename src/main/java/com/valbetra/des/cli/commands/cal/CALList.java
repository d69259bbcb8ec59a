/*
 * Prints every client access license as a table by fetching the admin user endpoint and passing
 * each member object to a ColumnRenderer. The renderer is limited to the name, email, products and
 * expire fields.
 */
package com.valbetra.des.cli.commands.cal;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.ColumnRenderer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import picocli.CommandLine;

/**
 * 
 * Client access license list command
 *
 */
@CommandLine.Command(
		name = "list",
		description = "list client access license")
public class CALList extends BaseCommand implements Callable<Integer>{

	@Override
	public Integer call() throws Exception {
		JSONObject response = executeJSONObjectRequest("/admin/api/user");
		ColumnRenderer renderer = new ColumnRenderer();
		// If "data" or "members" is missing, nothing is added, and the renderer still writes its
		// (empty) output. Array entries that are not JSON objects are skipped.
		if(response.has("data")) {
			JSONObject data = (JSONObject) response.get("data");
			if(data.has("members")) {
				JSONArray members = data.getJSONArray("members");
				for(Object member : members) {
					if(member instanceof JSONObject) {
						renderer.add((JSONObject) member, "name", "email", "products", "expire");
					}
				}
			}
		}
		renderer.write(System.out);
		return 0;
	}
}

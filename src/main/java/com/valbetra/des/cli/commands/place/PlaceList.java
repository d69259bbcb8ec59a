/*
 * Prints the id and name of every group place, taken from the admin repository endpoint's JSON
 * array. PlaceLs also reuses it as the listing shown when no path is given.
 */
package com.valbetra.des.cli.commands.place;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.ColumnRenderer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import picocli.CommandLine;

/**
 * 
 * Place list command
 *
 */
@CommandLine.Command(
		name = "list",
		description = "list group places")
public class PlaceList extends BaseCommand implements Callable<Integer>{

	@Override
	public Integer call() throws Exception {
		JSONArray repositories = executeJSONArrayRequest("/admin/api/repository");
		ColumnRenderer data = new ColumnRenderer();
		for(Object obj : repositories) {
			if(obj instanceof JSONObject) {
				JSONObject repository = (JSONObject) obj;
				// Only objects whose "type" equals "group", ignoring case, are kept. Entries
				// without a type, or with any other value, are left out of the table.
				if(repository.has("type") && "group".equalsIgnoreCase(repository.getString("type"))) {
					data.add(repository, "id", "name");
				}
			}
		}
		data.write(System.out);
		return 0;
	}
}

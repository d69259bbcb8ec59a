/*
 * Reads one or more server preferences by name with a single request that carries every requested
 * name, then prints the matching values from the response's "data" object.
 */
package com.valbetra.des.cli.commands.preferences;

import com.valbetra.des.cli.BaseCommand;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
		name = "get",
		description = "get preference by name"
)
public class PrefGet extends BaseCommand implements Callable<Integer> {

	@Parameters(
			arity = "1..*",
			description = "preference names"
			)
	protected List<String> names;
	
	public Integer call() throws Exception {
		// A list's toString gives "[a, b]"; cutting off the first and last characters leaves "a,
		// b", which URLEncoder turns into "a%2C+b".
		String namesStr = names.toString();
		namesStr = namesStr.substring(1, namesStr.length()-1);
		JSONObject response = executeJSONObjectRequest("/admin/api/preferences?preferences="+URLEncoder.encode(namesStr,StandardCharsets.UTF_8));
		if (response.has("data")) {
			JSONObject data = response.getJSONObject("data");
			// With several names each line is "name=value"; with one name only the bare value is
			// printed. A name missing from data prints "null", and the exit code stays 0.
			if (names.size()>1) {
				for (String name : names) {
					System.out.println(name+"="+(data.has(name)?data.get(name):"null"));
				}
			}
			else {
				System.out.println(data.has(names.get(0))?data.get(names.get(0)):"null");
			}
		}
		return 0;
	}

}

/*
 * Deletes one or more server preferences by name with one DELETE request whose query lists every
 * name, and prints a confirmation only on status 200.
 */
package com.valbetra.des.cli.commands.preferences;

import com.valbetra.des.cli.BaseCommand;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
		name = "remove",
		description = "delete preference by name"
)
public class PrefRemove extends BaseCommand implements Callable<Integer> {

	@Parameters(
			arity = "1..*",
			description = "preference names"
			)
	protected List<String> names;
	
	public Integer call() throws Exception {
		String namesStr = names.toString();
		// Joins the names the same way as the get command: "[a, b]" becomes "a, b" before
		// encoding.
		namesStr = namesStr.substring(1, namesStr.length()-1);
		HttpResponse<String> response = executeRequest("/admin/api/preferences?preferences="+URLEncoder.encode(namesStr,StandardCharsets.UTF_8));
		// Any status other than 200 prints nothing and the command still returns 0.
		if (response.statusCode()==200) {
			System.out.println("Preference removed.");
		}
		return 0;
	}
	
	/**
	 * Switches this command's request to the HTTP DELETE method.
	 */
	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {
		return builder.DELETE();
	}

}

/*
 * Sets one server preference. It passes the name as the query key and the value as its query value
 * in a PUT request with an empty body, and reports the outcome.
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
		name = "set",
		description = "set preference value"
)
public class PrefSet extends BaseCommand implements Callable<Integer> {

	@Parameters(
			arity = "2",
			description = "preference name and value"
			)
	protected List<String> params;
	
	public Integer call() throws Exception {
		// Only the value is URL-encoded; the name goes into the query as typed. For example,
		// params ["theme", "dark mode"] give "?theme=dark+mode".
		HttpResponse<String> response = executeRequest("/admin/api/preferences?"+params.get(0)+"="+URLEncoder.encode(params.get(1),StandardCharsets.UTF_8));
		if (response.statusCode()==200) {
			System.out.println("Preference updated.");
		}
		else {
			// Prints the error body to stderr with every double quote removed, so "\"bad value\""
			// shows as bad value. The exit code is still 0.
			System.err.println(response.body().replace("\"", ""));
		}
		return 0;
	}
	
	/**
	 * The data travels in the query string, so the PUT carries no body.
	 */
	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {
		return builder.PUT(HttpRequest.BodyPublishers.noBody());
	}

}

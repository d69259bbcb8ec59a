/*
 * Fetches the server's thread listing and prints the raw response body, with the -a/--all flag
 * forwarded as a query value.
 */
package com.valbetra.des.cli.commands.thread;

import com.valbetra.des.cli.BaseCommand;

import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
		name = "list",
		description = "list threads"
)
public class ThreadList extends BaseCommand implements Callable<Integer> {

	@Option(
			names = { "-a", "--all" },
			description = "display all threads"
			)
	protected boolean all;
	
	public Integer call() throws Exception {
		// The boolean becomes "true" or "false" in the query, for example "?all=false" without the
		// flag. The body is printed whatever the status code.
		HttpResponse<String> result = executeRequest("/admin/api/thread?all="+all);
		System.out.println(result.body());
		return 0;
	}

}

/*
 * Asks the server to stop one thread by id, using a DELETE request with stop=true, and prints the
 * reply body on success.
 */
package com.valbetra.des.cli.commands.thread;

import com.valbetra.des.cli.BaseCommand;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Parameters;

@Command(
		name = "stop",
		description = "stop a thread"
)
public class ThreadStop extends BaseCommand implements Callable<Integer> {
	

	@Parameters(
			description = "thread id"
			)
	protected String id;
	
	public Integer call() throws Exception {
		// The id is appended without encoding. A status of 300 or more prints nothing, and the
		// exit code stays 0.
		HttpResponse<String> result = executeRequest("/admin/api/thread?stop=true&id="+id);
		if (result.statusCode()<300) {
			System.out.println(result.body());
		}
		return 0;
	}

	/**
	 * Uses DELETE, the same method as the interrupt command; only the stop query value differs.
	 */
	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {
		return builder.DELETE();
	}

}

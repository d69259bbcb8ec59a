/*
 * Sends the contents of a SPARQL query file to the "/ds/query/" endpoint and prints the raw
 * response body, to stdout on 200 and to stderr otherwise. call() validates the file before
 * issuing the request. The method() override then streams that file as the POST body, and
 * configureRequest adds SPARQL content-type and JSON-results accept headers on top of the base
 * configuration.
 */
package com.valbetra.des.cli.commands.graph;

import com.valbetra.des.cli.BaseCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * 
 * Graph query command
 *
 */
@CommandLine.Command(
		name = "query",
		description = "query the graph")
public class GraphQuery extends BaseCommand implements Callable<Integer>{

	@CommandLine.Parameters(index = "0", description = "file containing a SPARQL query")
	File query = null;
	
	
	@Override
	public Integer call() throws Exception {
		if(query==null) {
			System.err.println("No SPARQL query file provided.");
			return 0;
		}
		// Checking existence here, before executeRequest, means the ofFile call in method()
		// normally finds the file. A missing path or a directory ends the command with 0 and sends
		// no request.
		if(!query.exists() || query.isDirectory()) {
			System.err.println("SPARQL query file "+query.getAbsolutePath() + " was not found.");
			return 0;
		}
		HttpResponse<String> response = executeRequest("/ds/query/");
		if(response.statusCode()==200) {
			System.out.println(response.body());		
		}else {
			System.err.println(response.body());
		}
		return 0;
	}
	
	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {	
		try {
			// The body is streamed from the file path, not read into memory here. If the file
			// cannot be opened, the builder is returned unchanged and no POST is set.
			return builder.POST(HttpRequest.BodyPublishers.ofFile(query.toPath()));
		} catch (FileNotFoundException e) {
			return builder;
		}	
	}
	
	@Override
	protected HttpRequest.Builder configureRequest(HttpRequest.Builder builder) {
		// The base configuration is applied first, and these two headers are then added to it.
		return super.configureRequest(builder).header("Content-Type", "application/sparql-query")
							.header("Accept", "application/sparql-results+json");
	}
}

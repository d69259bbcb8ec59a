/*
 * Triggers a digital distributed container build on the server with a bodiless POST. With no
 * argument, the request has no query string and covers all environments. With a name, the name is
 * first converted by GraphUtil.getGraphId and sent as the encoded "name" parameter. Only HTTP 200
 * prints "Completed"; any other status prints the response body to stderr. The exit code stays 0
 * either way.
 */
package com.valbetra.des.cli.commands.ddc;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.GraphUtil;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * 
 * Digital distributed containers builder
 *
 */
@CommandLine.Command(
		name = "build",
		description = "build digital distributed containers")
public class DigitalDistributedContainerIndex extends BaseCommand implements Callable<Integer>{

	/**
	 * Left null when omitted, which selects the unfiltered build request in call().
	 */
	@CommandLine.Parameters(index = "0", arity = "0..1", description = "the name of the environment, all if ommited")
	String name = null;
	
	
	@Override
	public Integer call() throws Exception {
		HttpResponse<String> response;
		if(name==null) {
			response = executeRequest("/admin/api/ddc-build");
		}else {
			// The user-supplied name goes through GraphUtil.getGraphId before encoding, so the
			// server receives that derived id rather than the raw text.
			response = executeRequest("/admin/api/ddc-build?name="+URLEncoder.encode(GraphUtil.getGraphId(name), StandardCharsets.UTF_8));
		}
		if(response.statusCode()==200) {
			System.out.println("Completed");
		}else {
			// On failure the server's body is shown as is, but the exit code is still 0.
			System.err.println(response.body());
		}
		return 0;
	}

	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {		
		return builder.POST(HttpRequest.BodyPublishers.noBody());
	}
}

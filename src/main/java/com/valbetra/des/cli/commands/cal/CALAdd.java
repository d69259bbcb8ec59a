/*
 * Registers a client access license for one email address by sending a bodiless POST to the admin
 * user endpoint, with the email as a query parameter. It returns 0 whatever the server answers.
 */
package com.valbetra.des.cli.commands.cal;

import com.valbetra.des.cli.BaseCommand;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * 
 * Client access license add command
 *
 */
@CommandLine.Command(
		name = "add",
		description = "add a client access license")
public class CALAdd extends BaseCommand implements Callable<Integer>{

	@CommandLine.Parameters(description = "email")
	protected String email;	
	
	@Override
	public Integer call() throws Exception {
		// Encoding keeps characters such as '+' or '&' in an address from being read as query
		// syntax; for example, "a+b@x" is sent as "a%2Bb%40x".
		executeRequest("/admin/api/user?email="+URLEncoder.encode(email, StandardCharsets.UTF_8));
		return 0;
	}

	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {		
		// All the data travels in the query string, so the POST carries an empty body.
		return builder.POST(HttpRequest.BodyPublishers.noBody());
	}
}

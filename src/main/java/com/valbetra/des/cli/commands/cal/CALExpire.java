/*
 * Changes a client access license's expiration with a bodiless PUT to the same user endpoint that
 * add and remove use. The email is always sent. The expiration is appended only when the optional
 * second argument is given, so without it the request carries just the email. The command returns
 * 0 regardless of the response.
 */
package com.valbetra.des.cli.commands.cal;

import com.valbetra.des.cli.BaseCommand;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * 
 * Client access license expiration command
 *
 */
@CommandLine.Command(
		name = "expire",
		description = "change the expiration date of a client access license")
public class CALExpire extends BaseCommand implements Callable<Integer>{

	/**
	 * The first positional argument is required and identifies the license holder.
	 */
	@CommandLine.Parameters(index = "0", description = "email", arity = "1")
	protected String email;	
	
	/**
	 * The expiration is optional (arity 0..1), and picocli leaves it null when it is omitted.
	 */
	@CommandLine.Parameters(index = "1", description = "expiration", arity = "0..1")
	protected Date expire;
		
	
	@Override
	public Integer call() throws Exception {
		// An empty suffix means the URL built below contains no expire parameter at all.
		String expireStr = "";
		if(expire!=null) {
			// The pattern gives local time with milliseconds and a numeric zone offset such as
			// +0200. Encoding turns that '+' into %2B, so the server does not read it as a space.
			expireStr = "&expire="+URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(expire), StandardCharsets.UTF_8);
		}
		executeRequest("/admin/api/user?email="+URLEncoder.encode(email, StandardCharsets.UTF_8)+expireStr);
		return 0;
	}

	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {		
		// As with add, the query string carries everything, so the PUT body is empty.
		return builder.PUT(HttpRequest.BodyPublishers.noBody());
	}
}

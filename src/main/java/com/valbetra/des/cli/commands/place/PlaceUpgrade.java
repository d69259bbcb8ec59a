/*
 * Triggers a model upgrade for places with a bodiless POST to the model-upgrade endpoint, using
 * the same argument rules as PlaceIndex. With no argument, all places are upgraded. A trimmed
 * GUID-like id is sent as "group" and an email as "email", and the shared check runs first.
 * Anything else prints an explanation and returns 0 without a request. On 200 a confirmation line
 * is printed; otherwise the server body goes to stderr.
 */
package com.valbetra.des.cli.commands.place;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.RepoUtil;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import picocli.CommandLine;

/**
 * 
 * Place upgrade command
 *
 */
@CommandLine.Command(
		name = "upgrade",
		description = "upgrade the models in place(s)")
public class PlaceUpgrade extends BaseCommand implements Callable<Integer>{

	@CommandLine.Parameters(index = "0", arity = "0..1", description = "place identificator: guid (shared place) or email address (personal place)")
	protected String placeId;
	
	
	@Override
	public Integer call() throws Exception {
		HttpResponse<String> response;
		if(placeId==null) {
			response = executeRequest("/admin/api/model-upgrade");
		}
		else if (RepoUtil.isSharedPlace(placeId.trim())){
			response = executeRequest("/admin/api/model-upgrade?type=group&group="+URLEncoder.encode(placeId.trim(), StandardCharsets.UTF_8));
		}
		else if (RepoUtil.isPersonal(placeId.trim())){
			response = executeRequest("/admin/api/model-upgrade?type=personal&email="+URLEncoder.encode(placeId.trim(), StandardCharsets.UTF_8));
		}else {
			System.err.println("Invalid placeId identifier. It needs to be either a GUID (shared place) or an email address (personal place)");
			return 0;
		}
		// Every outcome returns 0, so only the printed text shows whether the server accepted the
		// request.
		if(response.statusCode()!=200) {
			System.err.println(response.body());
		}else {
			System.out.println("Indexing started");
		}
		return 0;
	}

	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {
		return builder.POST(HttpRequest.BodyPublishers.noBody());
	}
}

/*
 * Starts reindexing of graphs on the server through a bodiless POST to the admin graph-index
 * endpoint. The optional identifier decides the scope: all graphs, the framework graph, one
 * personal graph or one shared graph. Each case uses its own type parameter. A 200 response prints
 * "Indexing started"; any other status prints the body to stderr. The command returns 0 in every
 * case.
 */
package com.valbetra.des.cli.commands.graph;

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
 * Graph indexing command
 *
 */
@CommandLine.Command(
		name = "index",
		description = "reindex the graph(s)")
public class GraphIndex extends BaseCommand implements Callable<Integer>{

	@CommandLine.Parameters(index = "0", arity = "0..1", description = "graph identificator in the format: GUID (place identificator), email address (personal places), 'framework' (framework graph)")
	String graphId = null;
	
	
	/**
	 * The argument is classified in a fixed order: absent, then framework, then personal, then
	 * shared. The first match picks the query string, so an id that satisfies two tests takes the
	 * earlier branch. An id that matches none returns 0 without sending a request or printing
	 * anything.
	 */
	@Override
	public Integer call() throws Exception {
		HttpResponse<String> response;
		if(graphId==null){
			response = executeRequest("/admin/api/graph-index");
		}
		else if(GraphUtil.isFrameworkGraph(graphId)) {
			response = executeRequest("/admin/api/graph-index?type=framework");
		}
		else if(GraphUtil.isPersonalGraph(graphId)) {
			// Personal graphs send the converted id as "email", while shared graphs below send it
			// as "group". Both are URL-encoded after GraphUtil.getGraphId.
			response = executeRequest("/admin/api/graph-index?type=personal&email="+URLEncoder.encode(GraphUtil.getGraphId(graphId), StandardCharsets.UTF_8));
		}
		else if(GraphUtil.isSharedGraph(graphId)) {
			response = executeRequest("/admin/api/graph-index?type=group&group="+URLEncoder.encode(GraphUtil.getGraphId(graphId), StandardCharsets.UTF_8));
		}else {
			return 0;
		}
		if(response.statusCode()==200) {
			System.out.println("Indexing started");			
		}else {
			System.err.println(response.body());
		}
		return 0;
	}

	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {		
		return builder.POST(HttpRequest.BodyPublishers.noBody());
	}
}

/*
 * Stand-in for the Digital Enterprise Suite (DES) server: the graph of the places' files, a Jena dataset per
 * tenant, and SPARQL queries on it, which are Jena's work.
 */
package com.valbetra.des.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QueryParseException;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;

import com.valbetra.des.stub.DesServerStub.Call;
import com.valbetra.des.stub.DesServerStub.Reply;
import com.valbetra.des.stub.Tenant.Place;

class GraphApi {

	static final String GRAPH = "http://valbetra.com/graph/1.0/graph#";

	static final String MODEL = "http://valbetra.com/graph/1.0/model#";

	static final String FRAMEWORK = "application/vnd.triso-framework+json";

	/** Builds the named graph from the files of the places; only the framework files for the framework graph. */
	static void build(Tenant tenant, String graph, List<Place> places) {
		Model model = ModelFactory.createDefaultModel();
		for (Place place : places) {
			for (Tenant.File file : place.files()) {
				if (!graph.equals(GRAPH + "framework") || file.mimetype().equals(FRAMEWORK)) {
					model.createResource("urn:uuid:" + file.id())
							.addProperty(model.createProperty(MODEL, "name"), file.name())
							.addProperty(model.createProperty(MODEL, "mimetype"), file.mimetype())
							.addProperty(model.createProperty(MODEL, "path"), file.path())
							.addProperty(model.createProperty(MODEL, "place"), place.id());
				}
			}
		}
		tenant.graph.replaceNamedModel(graph, model);
	}

	Reply index(Call call) {
		if ("framework".equals(call.query().get("type"))) {
			build(call.tenant(), GRAPH + "framework", List.copyOf(call.tenant().places.values()));
		} else {
			for (Place place : PlaceApi.selected(call)) {
				build(call.tenant(), GRAPH + (place.type().equals("personal") ? "|personal|/" : "") + place.id(), List.of(place));
			}
		}
		return Reply.text(200, "Indexing started");
	}

	Reply query(Call call) {
		Query query;
		try {
			query = QueryFactory.create(new String(call.body(), StandardCharsets.UTF_8));
		} catch (QueryParseException e) {
			return Reply.text(400, e.getMessage());
		}
		// the union of the named graphs is the default graph
		Dataset graph = call.tenant().graph;
		Dataset dataset = DatasetFactory.create(graph.getUnionModel());
		graph.listModelNames().forEachRemaining(name -> dataset.addNamedModel(name, graph.getNamedModel(name)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (QueryExecution execution = QueryExecutionFactory.create(query, dataset)) {
			if (query.isAskType()) {
				ResultSetFormatter.outputAsJSON(out, execution.execAsk());
			} else {
				ResultSetFormatter.outputAsJSON(out, execution.execSelect());
			}
		}
		return new Reply(200, "application/sparql-results+json", out.toByteArray());
	}
}

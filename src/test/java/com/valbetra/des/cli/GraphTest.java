/*
 * Copies model files into places with the CLI, indexes them into the server's graph and runs
 * SPARQL queries from files through the CLI. The graph of a place is empty until it is indexed, so
 * each test copies first, then indexes, then queries. Results come back as pretty-printed SPARQL
 * JSON, which the tests search as text.
 */
package com.valbetra.des.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The graph against the DES server stand-in: graph index and graph query.
 */
class GraphTest extends ServerTest {

	GraphTest() throws Exception {
	}

	/**
	 * Writes a SELECT of model names from one named graph, narrowed by the given triple pattern
	 * and sorted by name, to a file in the Cli's home folder.
	 */
	Path query(String graph, String condition) throws Exception {
		return Files.writeString(cli.home.resolve("query.sparql"), "PREFIX m: <http://valbetra.com/graph/1.0/model#>\n"
				+ "SELECT ?name WHERE { GRAPH <http://valbetra.com/graph/1.0/graph#" + graph + "> { ?model m:name ?name ; " + condition + " } } ORDER BY ?name");
	}

	@Test
	void graphQuery() throws Exception {
		Files.writeString(cli.home.resolve("order.bpmn"), "<definitions/>");
		Files.writeString(cli.home.resolve("pricing.dmn"), "<definitions/>");
		cli.run("place", "cp", cli.home.resolve("order.bpmn").toString(), SALES + ":/models");
		cli.run("place", "cp", cli.home.resolve("pricing.dmn").toString(), SALES + ":/models");
		Path query = query(SALES, "m:place \"" + SALES + "\"");
		// Nothing is indexed yet, so the bindings list is empty.
		assertTrue(cli.run("graph", "query", query.toString()).out().contains("\"bindings\": [\n      \n    ]"));
		assertEquals("Indexing started\n", cli.run("graph", "index", SALES).out());
		String found = cli.run("graph", "query", query.toString()).out();
		// The names carry no file extension, and ORDER BY puts order before pricing.
		assertTrue(found.indexOf("\"value\": \"order\"") > 0 && found.indexOf("\"value\": \"order\"") < found.indexOf("\"value\": \"pricing\""));
	}

	@Test
	void graphIndex() throws Exception {
		Files.writeString(cli.home.resolve("strategy.framework"), "{}");
		cli.run("place", "cp", cli.home.resolve("strategy.framework").toString(), "personal:/");
		assertEquals("Indexing started\n", cli.run("graph", "index").out());
		assertEquals("Indexing started\n", cli.run("graph", "index", "alice@example.com").out());
		assertEquals("Indexing started\n", cli.run("graph", "index", "framework").out());
		// The .framework file lands in the framework graph, with the owner's email as its place.
		assertTrue(cli.run("graph", "query", query("framework", "m:place \"alice@example.com\"").toString()).out().contains("\"value\": \"strategy\""));
		assertTrue(cli.run("graph", "index", "00000000-0000-4000-8000-000000000000").err().startsWith("Not Found [404]\n"));
	}

	@Test
	void queryMistakes() throws Exception {
		Path missing = cli.home.resolve("missing.sparql");
		// The CLI checks that the query file exists and names it in the message.
		assertEquals("SPARQL query file " + missing + " was not found.\n", cli.run("graph", "query", missing.toString()).err());
		Path wrong = Files.writeString(cli.home.resolve("wrong.sparql"), "SELEKT ?x WHERE { ?x ?y ?z }");
		// The server answers a query that won't parse with 400 and the parser's message, which is
		// expected on stderr.
		assertTrue(cli.run("graph", "query", wrong.toString()).err().startsWith("Lexical error at line 1, column 7."));
	}
}

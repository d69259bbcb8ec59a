/*
 * Runs the CLI in child JVMs against the stub server that ServerTest starts once for the class,
 * signed in as the T1 user, and checks exact stdout, stderr and exit codes for status, saved
 * server identities, sessions, preferences, licences, vhosts, the vhost bridge, threads, ddc build
 * and request dumps. JUnit builds a new instance per test, so each test gets a Cli with a fresh
 * home folder. The server and its in-memory data are shared by all tests of the class, so tests
 * use names no other test touches or remove what they add.
 */
package com.valbetra.des.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Sign-in, sessions, preferences, licences, vhosts, threads and ddc build against the DES server stand-in.
 */
class AdminTest extends ServerTest {

	AdminTest() throws Exception {
	}

	@Test
	void status() throws Exception {
		assertEquals("Server  : " + url + " with a bearer token\nIdentity: alice [alice@example.com]\n", cli.run("status").out());
		// This --bearer comes after the T1 of the Cli options, and the expected failure shows that
		// the later value is used; T9 is not in the server's --user table, so status must exit
		// with 1.
		Cli.Result unknown = cli.run("status", "--bearer", "T9");
		assertEquals(1, unknown.exit());
		assertEquals("Identity: Unauthorized (invalid bearer token)\n", unknown.err());
	}

	@Test
	void serverIdentities() throws Exception {
		Cli kept = new Cli();
		kept.run("server", "add", "--server", url, "--bearer", "T1");
		kept.run("server", "add", "--server", url.replace("localhost", "127.0.0.1"), "--bearer", "T9");
		assertEquals(url + " => alice@example.com\n", kept.run("server", "default", "--identity").out());
		// An unknown token prints Unauthorized in place of an email without failing the rest of
		// the listing.
		assertEquals(url + " => alice@example.com\n" + url.replace("localhost", "127.0.0.1") + " => Unauthorized\n",
				kept.run("server", "list", "--identity").out());
	}

	@Test
	void sessionList() throws Exception {
		// The server records a session, keyed by token, the first time it sees a known token, so
		// this call makes sure one exists; only T1 is known, so the list has exactly one line.
		cli.run("status");
		assertTrue(cli.run("session", "list").out().matches(
				"[-0-9a-f]{36} +alice@example.com +Java-http-client +17[.0-9]* +\\d{4}-\\d\\d-\\d\\dT[0-9:.]+Z +\n"));
	}

	@Test
	void preferences() throws Exception {
		assertEquals("Preference updated.\n", cli.run("pref", "set", "colour", "dark blue").out());
		cli.run("pref", "set", "size", "12");
		assertEquals("dark blue\n", cli.run("pref", "get", "colour").out());
		// Names the server does not hold are left out of its answer, and the CLI prints null for
		// them.
		assertEquals("colour=dark blue\nsize=12\nshape=null\n", cli.run("pref", "get", "colour", "size", "shape").out());
		assertEquals("Preference removed.\n", cli.run("pref", "remove", "colour", "size").out());
		assertEquals("null\n", cli.run("pref", "get", "size").out());
		// Removing only absent names makes the server answer 404, printed as the status line
		// first.
		assertTrue(cli.run("pref", "remove", "size").err().startsWith("Not Found [404]"));
		assertEquals("The preference name is empty\n", cli.run("pref", "set", "", "x").err());
	}

	@Test
	void licences() throws Exception {
		// A new licence takes the part of the email before the @ as its name, plus every --product
		// given at server start.
		cli.run("cal", "add", "carol@example.com");
		assertEquals("carol    carol@example.com    Modeler, Analytics    -    \n", cli.run("cal", "list").out());
		cli.run("cal", "expire", "carol@example.com", "2027-01-31");
		assertTrue(cli.run("cal", "list").out().contains("Modeler, Analytics    2027-01-31T00:00:00.000+0000"));
		// With no date the server stores a null expiry, which org.json's put treats as removing
		// the key, so the listing shows - again.
		cli.run("cal", "expire", "carol@example.com");
		assertTrue(cli.run("cal", "list").out().endsWith("Analytics    -    \n"));
		cli.run("cal", "remove", "carol@example.com");
		assertEquals("", cli.run("cal", "list").out());
		assertEquals("Not Found [404]\ncarol@example.com has no licence\n", cli.run("cal", "remove", "carol@example.com").err());
		// a server that sends the expiry as a number
		HttpServer numbers = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A throwaway server on a free loopback port answers every path with the same body, so
		// this Cli needs no token; its member has no email and no products.
		numbers.createContext("/", call -> {
			byte[] body = "{\"data\":{\"members\":[{\"name\":\"dan\",\"products\":[],\"expire\":1800000000000}]}}".getBytes();
			call.sendResponseHeaders(200, body.length);
			call.getResponseBody().write(body);
			call.close();
		});
		numbers.start();
		// The missing email and the empty product list both print as -, and the numeric expiry is
		// printed unchanged.
		assertEquals("dan    -    -    1800000000000    \n",
				new Cli("--server", "http://127.0.0.1:" + numbers.getAddress().getPort()).run("cal", "list").out());
		numbers.stop(0);
	}

	@Test
	void vhosts() throws Exception {
		assertEquals("Successfully created\n", cli.run("vhost", "create", "acme").out());
		assertEquals("Vhost acme exists already\n", cli.run("vhost", "create", "acme").err());
		assertTrue(cli.run("vhost", "list").out().matches("(?s).*acme    acme    \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d    \n.*"));
		assertEquals("Successfully unloaded\n", cli.run("vhost", "unload", "acme").out());
		assertEquals("Successfully loaded\n", cli.run("vhost", "load", "acme").out());
		assertEquals("Successfully deleted\n", cli.run("vhost", "delete", "acme").out());
		assertFalse(cli.run("vhost", "list").out().contains("acme"));
		assertEquals(1, cli.run("vhost", "load", "acme").exit());
	}

	@Test
	void vhostBridge() throws Exception {
		cli.run("vhost", "create", "globex");
		// --vhost routes the call through the server's vhost bridge path, and each vhost keeps
		// preferences of its own, apart from the server's.
		cli.run("--vhost", "globex", "pref", "set", "theme", "light");
		assertEquals("light\n", cli.run("--vhost", "globex", "pref", "get", "theme").out());
		assertEquals("null\n", cli.run("pref", "get", "theme").out());
		cli.run("vhost", "unload", "globex");
		// The bridge refuses an unloaded vhost before sign-in or endpoint lookup, with 404 and
		// nothing on stdout.
		Cli.Result unloaded = cli.run("--vhost", "globex", "pref", "get", "theme");
		assertEquals("", unloaded.out());
		assertEquals("Not Found [404]\nVhost globex not found\n", unloaded.err());
	}

	@Test
	void threads() throws Exception {
		String pool = cli.run("thread", "list").out();
		// Without -a only the server's request pool threads are listed, one id, name and state per
		// line, followed by an empty line.
		assertTrue(pool.matches("(\\d+ des-stub-request-\\d+ [A-Z_]+\n)+\n"));
		assertTrue(cli.run("thread", "list", "-a").out().contains(" Reference Handler "));
		String id = pool.substring(0, pool.indexOf(' '));
		assertTrue(cli.run("thread", "interrupt", id).out().startsWith("Thread " + id + " (des-stub-request-"));
		// Stop also waits up to a second for the thread to end; a pool worker outlives an
		// interrupt, so it is reported still alive with its state.
		assertTrue(cli.run("thread", "stop", id).out().matches("Thread " + id + " \\(.*\\) interrupted, still alive \\(.*\n"));
		assertEquals("Not Found [404]\nThread 0 not found\n", cli.run("thread", "stop", "0").err());
	}

	@Test
	void ddcBuild() throws Exception {
		assertEquals("Completed\n", cli.run("ddc", "build").out());
		assertEquals("Completed\n", cli.run("ddc", "build", "production").out());
	}

	@Test
	void dump() throws Exception {
		String out = cli.run("pref", "get", "--dump", "missing").out();
		// The first line holds the full URL with its query, then the HTTP version and the status
		// in brackets.
		assertTrue(out.startsWith(url + "/admin/api/preferences?preferences=missing / HTTP_1_1 [200]\n"));
		assertTrue(out.contains("--------------- Body ----------------\n{\"data\":{}}\n"));
	}
}

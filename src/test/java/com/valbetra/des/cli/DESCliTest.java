/*
 * Checks the jobs that need no server: the usage text, the version banner, and adding, listing,
 * choosing and deleting saved servers in ~/.des-cli. Each test has a Cli with its own home folder,
 * so servers saved by one test are never seen by another.
 */
package com.valbetra.des.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The jobs that need no server: usage, version and the servers kept in ~/.des-cli.
 */
class DESCliTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty configuration.
	 */
	Cli cli = new Cli();

	DESCliTest() throws Exception {
	}

	@Test
	void usage() throws Exception {
		assertTrue(cli.run().out().startsWith("Usage: des-cli "));
		assertTrue(cli.run("place").out().startsWith("Usage: des-cli place "));
		assertTrue(cli.run("help", "cal").out().contains("manage client access licenses"));
	}

	@Test
	void version() throws Exception {
		assertEquals("Digital Enterprise Suite Command Line Interface (des-cli)\n" + System.getProperty("des-cli.version") + "\n",
				cli.run("--version").out());
	}

	@Test
	void serverAddAndList() throws Exception {
		cli.run("server", "add", "--server", "http://localhost:1111", "--bearer", "T1");
		cli.run("server", "add", "--server", "http://localhost:2222");
		assertEquals("http://localhost:1111\nhttp://localhost:2222\n", cli.run("server", "list").out());
		// The token is kept in the JSON of ~/.des-cli.
		assertTrue(Files.readString(cli.home.resolve(".des-cli")).contains("\"bearer\":\"T1\""));
	}

	@Test
	void serverUseAndDefault() throws Exception {
		cli.run("server", "add", "--server", "http://localhost:1111");
		cli.run("server", "add", "--server", "http://localhost:2222");
		// Until one is chosen, the first server added is the default.
		assertEquals("http://localhost:1111\n", cli.run("server", "default").out());
		// Part of a saved URL is enough to choose that server.
		cli.run("server", "use", "--server", "2222");
		assertEquals("http://localhost:2222\n", cli.run("server", "default").out());
		assertEquals("nope does not exist. Please add it first.\n", cli.run("server", "use", "--server", "nope").err());
		Cli.Result missing = cli.run("server", "use");
		assertEquals(1, missing.exit());
		assertEquals("Missing required --server=<URL> parameter.\n", missing.err());
	}

	@Test
	void serverDelete() throws Exception {
		cli.run("server", "add", "--server", "http://localhost:1111");
		cli.run("server", "add", "--server", "http://localhost:2222");
		cli.run("server", "use", "--server", "http://localhost:2222");
		// Deleting the default server makes the remaining one the default.
		assertEquals(0, cli.run("server", "delete", "--server", "http://localhost:2222").exit());
		assertEquals("http://localhost:1111\n", cli.run("server", "list").out());
		assertEquals("http://localhost:1111\n", cli.run("server", "default").out());
		Cli.Result never = cli.run("server", "delete", "--server", "http://localhost:3333");
		// Deleting a server that was never saved exits with 1.
		assertEquals(1, never.exit());
		assertEquals("http://localhost:3333 did not exist\n", never.err());
		cli.run("server", "delete", "--server", "http://localhost:1111");
		// Once every server is deleted, commands that need one fail with this message.
		assertTrue(cli.run("status").err().startsWith("No server configured."));
	}
}

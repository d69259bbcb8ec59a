package com.valbetra.des.cli;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Tests against the DES server stand-in of stubs/, started for each test class on a free loopback port, as its
 * users start it.
 */
abstract class ServerTest {

	static final String SALES = "5a1e5000-0000-4000-8000-000000000001";

	static final String OPS = "0b500000-0000-4000-8000-000000000002";

	static Process server;

	static String url;

	Cli cli = new Cli("--server", url, "--bearer", "T1");

	ServerTest() throws Exception {
	}

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server take a free port; the jar path is relative, so tests must run
		// from the project root once that jar is built.
		server = new ProcessBuilder(List.of(Cli.java(), "-jar", "stubs/target/des-server-stub.jar", "--port", "0",
				"--user", "T1=alice@example.com", "--place", SALES + "=Sales", "--place", OPS + "=Ops",
				"--product", "Modeler", "--product", "Analytics")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Blocks until the server prints its first line, which ends with the URL.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		url = line.substring(line.indexOf("http://"));
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}
}

package com.valbetra.des.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs des-cli as its users do: a child JVM with a home folder of its own, and
 * the DES server stand-in of stubs/ on a free loopback port.
 */
public class Cli {

	public record Result(int exit, String out, String err) {
	}

	public final Path home;

	public final List<String> options = new ArrayList<>();

	public Cli(String... options) throws IOException {
		home = Files.createTempDirectory("des-cli");
		this.options.addAll(List.of(options));
	}

	public Result run(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(java(), "-Duser.home=" + home, "-Duser.timezone=UTC", "-cp",
				System.getProperty("java.class.path"), DESCli.class.getName()));
		command.addAll(options);
		command.addAll(List.of(args));
		File out = home.resolve("out.txt").toFile();
		File err = home.resolve("err.txt").toFile();
		int exit = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start().waitFor();
		return new Result(exit, Files.readString(out.toPath()), Files.readString(err.toPath()));
	}

	/** Starts the stand-in with the given arguments; returns its URL. */
	public static String startServer(List<Process> started, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(java(), "-jar", "stubs/target/des-server-stub.jar", "--port", "0"));
		command.addAll(List.of(args));
		Process server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		started.add(server);
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		return line.substring(line.indexOf("http://"));
	}

	private static String java() {
		return Path.of(System.getProperty("java.home"), "bin", "java").toString();
	}
}

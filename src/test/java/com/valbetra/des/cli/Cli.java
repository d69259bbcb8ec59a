/*
 * Runs DESCli the way its users do, in a child JVM on the test class path, with user.home set to a
 * temporary folder of its own so that each Cli keeps its own ~/.des-cli. It captures the exit
 * code, stdout and stderr of each run.
 */
package com.valbetra.des.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs des-cli as its users do: a child JVM with a home folder of its own.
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
		// The constructor options go before the arguments of each run, and UTC is fixed so that
		// printed times don't depend on the machine.
		List<String> command = new ArrayList<>(List.of(java(), "-Duser.home=" + home, "-Duser.timezone=UTC", "-cp",
				System.getProperty("java.class.path"), DESCli.class.getName()));
		command.addAll(options);
		command.addAll(List.of(args));
		File out = home.resolve("out.txt").toFile();
		File err = home.resolve("err.txt").toFile();
		// Output goes to files in the home folder, which each run overwrites, and is read only
		// after the process has exited.
		int exit = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start().waitFor();
		return new Result(exit, Files.readString(out.toPath()), Files.readString(err.toPath()));
	}

	static String java() {
		return Path.of(System.getProperty("java.home"), "bin", "java").toString();
	}
}

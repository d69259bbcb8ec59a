/*
 * Entry point of the tool: it registers the subcommands with picocli, stores the inherited
 * --server, --bearer and --vhost options in GlobalOptions, installs one handler for both kinds of
 * exception, and exits with the executed command's status. With no subcommand it prints its usage.
 */
package com.valbetra.des.cli;

import com.valbetra.des.cli.commands.cal.CAL;
import com.valbetra.des.cli.commands.ddc.DigitalDistributedContainer;
import com.valbetra.des.cli.commands.graph.Graph;
import com.valbetra.des.cli.commands.info.Status;
import com.valbetra.des.cli.commands.place.Place;
import com.valbetra.des.cli.commands.preferences.Pref;
import com.valbetra.des.cli.commands.server.Server;
import com.valbetra.des.cli.commands.session.Session;
import com.valbetra.des.cli.commands.vhost.Vhost;

import java.util.concurrent.Callable;

import picocli.CommandLine;

@CommandLine.Command(name = "des-cli", subcommands = { 
		CommandLine.HelpCommand.class,
		Status.class,
		Server.class,
		Pref.class,
		Graph.class,
		Place.class,
		Vhost.class,
		Session.class,
		CAL.class,
		com.valbetra.des.cli.commands.thread.Thread.class,
		DigitalDistributedContainer.class
 }, versionProvider = VersionProvider.class)
public class DESCli extends BaseCommand implements Callable<Integer> {

	@CommandLine.Option(names = "--version", versionHelp = true, description = "display version info")
	protected boolean versionInfoRequested;

	// INHERIT scope lets these options follow any subcommand; each setter stores the value
	// globally so that BaseCommand.getInstance can read it from any command object.
	@CommandLine.Option(names = "--server", description = "use the provider server URL", scope = CommandLine.ScopeType.INHERIT)
	protected void setServer(String server) {
		GlobalOptions.SERVER = server;
	}

	@CommandLine.Option(names = "--bearer", description = "use the provided bearer token to authenticate to the server", scope = CommandLine.ScopeType.INHERIT)
	protected void setBearerToken(String token) {
		GlobalOptions.BEARER_TOKEN = token;
	}

	@CommandLine.Option(names = { "-v", "--vhost" }, paramLabel = "VHost", description = "virtual host to use (applicable only for multi-tenant deployments)", scope = CommandLine.ScopeType.INHERIT)
	protected void setVHost(String vhost) {
		GlobalOptions.VHOST = vhost;
	}

	private static CommandLine commandLine;

	public static void main(String... args) {
		commandLine = new CommandLine(new DESCli());
		// Set before parsing so that HelpSubCommand can read the parse result later.
		GlobalOptions.COMMAND_LINE = commandLine;
		ExceptionHandler exceptionHandler = new ExceptionHandler();
		commandLine.setExecutionExceptionHandler(exceptionHandler);
		commandLine.setParameterExceptionHandler(exceptionHandler);
		try {
			// Parses once up front so that invalid arguments throw here; in that case the message
			// is printed and main returns without calling System.exit. Otherwise execute parses
			// again, and its return code becomes the exit status.
			commandLine.parseArgs(args);
			System.exit(commandLine.execute(args));
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	// Runs only when no subcommand is given.
	@Override
	public Integer call() throws Exception {
		commandLine.usage(System.out);
		return 0;
	}

}

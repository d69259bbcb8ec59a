/*
 * Registers "session" as a command that only groups the help and list subcommands.
 */
package com.valbetra.des.cli.commands.session;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine.Command;
import picocli.CommandLine.HelpCommand;

@Command(
		name = "session",
		description = "manage sessions",
		subcommands = { HelpCommand.class,
						 SessionList.class
						}
)
public class Session extends HelpSubCommand {

}

/*
 * Registers "pref" as a command that only groups the help, get, set and remove preference
 * subcommands and adds no behaviour of its own.
 */
package com.valbetra.des.cli.commands.preferences;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine.Command;
import picocli.CommandLine.HelpCommand;

@Command(
		name = "pref",
		description = "manage the preferences of a server",
		subcommands = { HelpCommand.class,
						 PrefGet.class,
						 PrefSet.class,
						 PrefRemove.class
						}
)
public class Pref extends HelpSubCommand {

}

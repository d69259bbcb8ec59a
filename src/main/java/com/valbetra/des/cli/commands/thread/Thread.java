/*
 * Registers "thread" as a command that groups the list, interrupt and stop subcommands. Unlike the
 * other groups, it lists no help subcommand.
 */
package com.valbetra.des.cli.commands.thread;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine.Command;

@Command(
		name = "thread",
		description = "manage threads",
		subcommands = { ThreadList.class,
						 ThreadInterrupt.class,
						 ThreadStop.class
						}
)
public class Thread extends HelpSubCommand {

}

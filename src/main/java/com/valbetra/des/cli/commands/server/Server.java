/*
 * Registers "server" as a command that only groups the help, list, default, add, use and delete
 * subcommands for the servers this tool stores.
 */
package com.valbetra.des.cli.commands.server;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine.Command;
import picocli.CommandLine.HelpCommand;

@Command(
		name = "server",
		description = "manage the connected digital enterprise servers",
		subcommands = { HelpCommand.class,
						ServerList.class,
						ServerDefault.class,
						ServerAdd.class,
						ServerUse.class,
						ServerDelete.class
					   }
)
public class Server extends HelpSubCommand {

}

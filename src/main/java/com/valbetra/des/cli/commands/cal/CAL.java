package com.valbetra.des.cli.commands.cal;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine;

/**
 * 
 * CAL parent command
 *
 */

@CommandLine.Command(
		name = "cal",
		description = "manage client access licenses",
		subcommands = {CommandLine.HelpCommand.class, CALList.class, CALAdd.class, CALRemove.class, CALExpire.class})
public class CAL extends HelpSubCommand {

}

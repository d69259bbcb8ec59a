package com.valbetra.des.cli.commands.ddc;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine;

/**
 * 
 * Digital distributed containers parent command
 *
 */

@CommandLine.Command(
		name = "ddc",
		description = "manage digital distributed containers",
		subcommands = {CommandLine.HelpCommand.class, DigitalDistributedContainerIndex.class})
public class DigitalDistributedContainer extends HelpSubCommand {

}

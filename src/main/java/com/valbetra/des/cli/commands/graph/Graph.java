package com.valbetra.des.cli.commands.graph;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine;

/**
 * 
 * Graph parent command
 *
 */

@CommandLine.Command(
		name = "graph",
		description = "manage graph indexer",
		subcommands = {CommandLine.HelpCommand.class, GraphIndex.class, GraphQuery.class})
public class Graph extends HelpSubCommand {

}

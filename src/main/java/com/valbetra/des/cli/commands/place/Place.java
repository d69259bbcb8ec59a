package com.valbetra.des.cli.commands.place;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine;

/**
 * 
 * Places parent command
 *
 */

@CommandLine.Command(
		name = "place",
		description = "manage places",
		subcommands = {CommandLine.HelpCommand.class, PlaceList.class, PlaceLs.class, PlaceCp.class, PlaceIndex.class, PlaceUpgrade.class})
public class Place extends HelpSubCommand {

}

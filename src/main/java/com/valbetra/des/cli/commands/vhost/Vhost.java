/*
 * Registers the list, create, delete, load and unload vhost commands as picocli subcommands of a
 * single vhost command.
 */
package com.valbetra.des.cli.commands.vhost;

import com.valbetra.des.cli.HelpSubCommand;

import picocli.CommandLine;

@CommandLine.Command(
        name = "vhost",
        description = "manage vhosts",
        subcommands = {
            VhostList.class,
            VhostCreate.class,
            VhostDelete.class,
            VhostLoad.class,
            VhostUnload.class,
        }
        )
public class Vhost extends HelpSubCommand {

}

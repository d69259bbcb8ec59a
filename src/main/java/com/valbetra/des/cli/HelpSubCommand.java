/*
 * Prints usage for the deepest command in the current parse; this needs DESCli.main to have set
 * COMMAND_LINE first.
 */
package com.valbetra.des.cli;

import java.util.List;

import picocli.CommandLine;

public class HelpSubCommand implements Runnable {

	@Override
	public void run() {

		List<CommandLine> commandList = GlobalOptions.COMMAND_LINE.getParseResult().asCommandLineList();
		CommandLine currentCommandLine = commandList.get(commandList.size() - 1);
		currentCommandLine.usage(System.out);
	}

}

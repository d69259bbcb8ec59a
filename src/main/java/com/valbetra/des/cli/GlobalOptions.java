/*
 * Process-wide mutable settings, written by DESCli and read by BaseCommand and HelpSubCommand.
 */
package com.valbetra.des.cli;

import picocli.CommandLine;

public class GlobalOptions {
	public static String VHOST = null;
	public static CommandLine COMMAND_LINE = null;
	public static String SERVER = null;
	public static String BEARER_TOKEN = null;
}

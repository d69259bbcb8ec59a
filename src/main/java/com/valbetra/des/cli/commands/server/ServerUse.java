/*
 * Makes the server named by --server the current one through InstanceManager, and warns when that
 * server was never added.
 */
package com.valbetra.des.cli.commands.server;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.GlobalOptions;
import com.valbetra.des.cli.instances.InstanceManager;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;

@Command(
		name = "use",
		description = "use server as default"
)
public class ServerUse extends BaseCommand implements Callable<Integer> {

	public Integer call() throws Exception {
		// System.exit(1) ends the run, so setCurrentInstance is never called with a null URL.
		if (GlobalOptions.SERVER==null) {
			System.err.println("Missing required --server=<URL> parameter.");
			System.exit(1);
		}
		// A false result only prints a warning; the command still returns 0.
		if (!InstanceManager.getInstance().setCurrentInstance(GlobalOptions.SERVER)) {
			System.err.println(GlobalOptions.SERVER+" does not exist. Please add it first.");
		}
		return 0;
	}

}

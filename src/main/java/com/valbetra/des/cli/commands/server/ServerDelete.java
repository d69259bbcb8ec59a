/*
 * Removes a stored server connection, found by the URL of the instance that getInstance returns,
 * and reports when no such server was stored.
 */
package com.valbetra.des.cli.commands.server;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.GlobalOptions;
import com.valbetra.des.cli.instances.Instance;
import com.valbetra.des.cli.instances.InstanceManager;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;

@Command(
		name = "delete",
		description = "disconnect a server"
)
public class ServerDelete extends BaseCommand implements Callable<Integer> {

	public Integer call() throws Exception {
		// System.exit(1) stops the process, so deleteInstance is never reached without --server.
		if (GlobalOptions.SERVER==null) {
			System.err.println("Missing required --server=<URL> parameter.");
			System.exit(1);
		}
		Instance instance = getInstance();
		Instance deletedInstance = InstanceManager.getInstance().deleteInstance(instance.getUrl());
		// deleteInstance returning null means nothing was removed. That prints the URL as given in
		// --server and gives exit code 1.
		if (deletedInstance==null) {
			System.err.println(GlobalOptions.SERVER+" did not exist");
			return 1;
		}
		return 0;
	}

}

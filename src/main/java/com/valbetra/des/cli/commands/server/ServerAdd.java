/*
 * Stores a new server connection in InstanceManager, built from the URL and bearer token of the
 * instance that getInstance returns, and fails when --server is not given.
 */
package com.valbetra.des.cli.commands.server;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.GlobalOptions;
import com.valbetra.des.cli.instances.Instance;
import com.valbetra.des.cli.instances.InstanceManager;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;

@Command(
		name = "add",
		description = "connect to a new server"
)
public class ServerAdd extends BaseCommand implements Callable<Integer> {

	public Integer call() throws Exception {
		// System.exit(1) ends the process here, so the lines below never run without a server URL.
		if (GlobalOptions.SERVER==null) {
			System.err.println("Missing required --server=<URL> parameter.");
			System.exit(1);
		}
		Instance instance = getInstance();
		Instance newInstance = InstanceManager.getInstance().newInstance(instance.getUrl(),instance.getBearerToken());
		// A null result from newInstance is the only failure signal and gives exit code 1.
		if (newInstance==null) {
			System.err.println("Could not add new server.");
			return 1;
		}
		return 0;
	}

}

/*
 * Prints every server stored by InstanceManager, one URL per line. With --identity it also runs a
 * login request for each server in turn and appends that server's email or "Unauthorized". An
 * empty list prints nothing and still returns 0.
 */
package com.valbetra.des.cli.commands.server;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.GlobalOptions;
import com.valbetra.des.cli.instances.Instance;
import com.valbetra.des.cli.instances.InstanceManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
		name = "list",
		description = "list connected servers"
)
public class ServerList extends BaseCommand implements Callable<Integer> {

	@Option(names="--identity",description="display the identities")
	protected boolean identities;
	
	public Integer call() throws Exception {
		List<Instance> instances = InstanceManager.getInstance().getInstances();
		for (Instance instance : instances) {
			if (identities) {
				// Each pass overwrites the shared GlobalOptions.SERVER and BEARER_TOKEN with this
				// instance's values before the login request. After the loop they keep the values
				// of the last listed instance.
				GlobalOptions.SERVER = instance.getUrl();
				GlobalOptions.BEARER_TOKEN = instance.getBearerToken();
				JSONObject data = executeJSONObjectRequest("/publicapi/login");
				// The outer object is the response, and its "data" member holds the identity. A
				// missing "data" or a missing "email" both print "Unauthorized".
				if (data.has("data")) {
					JSONObject identity = data.getJSONObject("data");
					if (identity.has("email")) {
						System.out.println(instance.getUrl()+" => "+identity.getString("email"));
					}
					else {
						System.out.println(instance.getUrl()+" => Unauthorized");
					}
				}
				else {
					System.out.println(instance.getUrl()+" => Unauthorized"); 
				}
			}
			else {
				System.out.println(instance.getUrl());
			}
		}
		return 0;
	}

}

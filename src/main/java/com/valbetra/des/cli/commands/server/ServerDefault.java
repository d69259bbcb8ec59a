/*
 * Prints the URL of the current instance, or "None" when there is none. With --identity it also
 * asks the server's login endpoint who the token belongs to and appends that email or
 * "Unauthorized".
 */
package com.valbetra.des.cli.commands.server;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.instances.Instance;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
		name = "default",
		description = "display current default server"
)
public class ServerDefault extends BaseCommand implements Callable<Integer> {

	@Option(names="--identity",description="display the identity")
	protected boolean identity;
	
	public Integer call() throws Exception {
		Instance instance = getInstance();
		// No current instance prints "None"; the --identity flag is ignored in that case.
		if (instance==null) {
			System.out.println("None");
		}
		else {
			if (identity) {
				// The whole response is named data, and its "data" member holds the identity
				// fields.
				JSONObject data = executeJSONObjectRequest("/publicapi/login");
				if (data.has("data")) {
					// Inside this block this local JSONObject named identity hides the boolean
					// field of the same name.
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

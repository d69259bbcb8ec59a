/*
 * Reports which server the CLI is connected to and whether a bearer token is stored, then asks
 * "/publicapi/login" who the token belongs to. It returns 1 when no instance is configured or when
 * the login data lacks an email. Otherwise it prints the identity as the name followed by the
 * bracketed email and returns 0.
 */
package com.valbetra.des.cli.commands.info;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.GlobalOptions;
import com.valbetra.des.cli.instances.Instance;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import picocli.CommandLine;

/**
 * 
 * Status command
 *
 */
@CommandLine.Command(
		name = "status",
		description = "display information on the currently connected server")
public class Status extends BaseCommand implements Callable<Integer>{

	@Override
	public Integer call() throws Exception {
		Instance instance = getInstance();
		// A null instance means no server has been added yet. The hint reuses the running
		// command's name so it matches how the CLI was invoked.
		if(instance==null) {
			System.out.println("Not connected.");
			System.out.println("Please run "+ GlobalOptions.COMMAND_LINE.getCommandName()+
					" server add <instance url>");
			return 1;
		}
		
		System.out.println("Server  :"
				+" "+instance.getUrl()
				+" with "+(instance.getBearerToken()==null?"no credentials":"a bearer token"));
		JSONObject response = executeJSONObjectRequest("/publicapi/login");
		// If the response has no "data" at all, no identity line is printed, and the result is
		// still 0.
		if(response.has("data")) {
			JSONObject data = response.getJSONObject("data");
			// Data without an email is treated as a rejected token, and the exit code 1 signals
			// this to scripts.
			if(!data.has("email")) {
				System.err.println("Identity: Unauthorized (invalid bearer token)");
				return 1;
			}
			System.out.print("Identity: ");
			if(data.has("name")) {
				System.out.print(data.getString("name"));
			}
			if(data.has("email")) {
				System.out.print(" ["+data.getString("email")+"]");
			}			
			System.out.println();
		}
		return 0;
	}
}

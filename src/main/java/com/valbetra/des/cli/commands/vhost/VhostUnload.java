/*
 * Unloads a vhost by sending a DELETE with an unload flag in the query. Any status below 300
 * prints success and exits 0; otherwise it exits 1 with no output.
 */
package com.valbetra.des.cli.commands.vhost;

import com.valbetra.des.cli.BaseCommand;

import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import picocli.CommandLine;

@CommandLine.Command(
        name = "unload",
        description = "unload a vhost"
        )
public class VhostUnload extends BaseCommand implements Callable<Integer> {

    @CommandLine.Parameters(description = "name of the vhost to unload")
    protected String vhost;

    @Override
    public Integer call() throws Exception {
        // Delete uses the same verb and endpoint, so unload=true is the only thing that separates
        // the two requests.
        HttpResponse<String> result = executeRequest("/admin/api/vhost?unload=true&vhost=" + URLEncoder.encode(vhost, StandardCharsets.UTF_8));
        if (result.statusCode() < 300) {
            System.out.println("Successfully unloaded");
        } else {
            return 1;
        }
        return 0;
    }

    @Override
    protected HttpRequest.Builder method(HttpRequest.Builder builder) {
        return builder.DELETE();
    }
}

/*
 * Deletes a vhost by sending a DELETE to the same admin endpoint and query string that create
 * uses. The verb alone tells the two apart. On failure it exits 1 without printing the reply body.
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
        name = "delete",
        description = "delete a vhost"
        )
public class VhostDelete extends BaseCommand implements Callable<Integer> {

    @CommandLine.Parameters(description = "name of the vhost to delete")
    protected String vhost;

    @Override
    public Integer call() throws Exception {
        HttpResponse<String> result = executeRequest("/admin/api/vhost?vhost=" + URLEncoder.encode(vhost, StandardCharsets.UTF_8));
        // Any status below 300 counts as success, so a 204 reply also prints the success message.
        if (result.statusCode() < 300) {
            System.out.println("Successfully deleted");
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

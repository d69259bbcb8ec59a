/*
 * Creates a vhost by sending a bodiless POST to the admin vhost endpoint, with the name in the
 * query string. A 200 reply prints a success line and exits 0. Any other status prints the reply
 * body to stderr and exits 1.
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
        name = "create",
        description = "create a new vhost"
        )
public class VhostCreate extends BaseCommand implements Callable<Integer> {

    @CommandLine.Parameters(description = "name of the vhost to create")
    protected String vhost;

    @Override
    public Integer call() throws Exception {
        // URL-encoding keeps names with spaces or ampersands from breaking the query; "a b" is
        // sent as a+b.
        HttpResponse<String> result = executeRequest("/admin/api/vhost?vhost=" + URLEncoder.encode(vhost, StandardCharsets.UTF_8));
        if (result.statusCode() == 200) {
            System.out.println("Successfully created");
        } else {
            System.err.println(result.body());
            return 1;
        }
        return 0;
    }

    @Override
    protected HttpRequest.Builder method(HttpRequest.Builder builder) {
        // Overrides the base class hook that sets the request's HTTP verb, here a POST with an
        // empty body.
        return builder.POST(HttpRequest.BodyPublishers.noBody());
    }
}

/*
 * Fetches the vhost array from the admin API and prints it as columns of vhost, name and expire.
 * Numeric expiry timestamps are turned into readable dates before rendering, and the command
 * always exits 0 once the fetch returns.
 */
package com.valbetra.des.cli.commands.vhost;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.ColumnRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import picocli.CommandLine;

@CommandLine.Command(
        name = "list",
        description = "list vhosts"
        )
public class VhostList extends BaseCommand implements Callable<Integer> {

    @Override
    public Integer call() throws Exception {
        JSONArray vhosts = executeJSONArrayRequest("/admin/api/vhost");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ColumnRenderer data = new ColumnRenderer();
        for (Object obj : vhosts) {
            // Array elements that are not JSON objects are skipped silently.
            if (obj instanceof JSONObject) {
                JSONObject vhost = (JSONObject) obj;
                if (vhost.has("expire")) {
                    // The value is taken as epoch milliseconds and formatted in the JVM's default
                    // time zone, so 0 prints as 1970-01-01 00:00:00 under UTC. The number is
                    // overwritten in the object itself, and only the string reaches the renderer.
                    long expire = vhost.getLong("expire");
                    vhost.put("expire", dateTimeFormat.format(new Date(expire)));
                }
                data.add(vhost, "vhost", "name", "expire");
            }
        }
        data.write(System.out);
        return 0;
    }

}

/*
 * Holds an immutable server URL and bearer token for one instance, set once in the constructor.
 */
package com.valbetra.des.cli.instances;

public class Instance {

    private final String url;

    private final String bearerToken;

    public Instance(String url, String bearerToken) {
        this.url = url;
        this.bearerToken = bearerToken;
    }

    public String getUrl() {
        return url;
    }

    public String getBearerToken() {
        return bearerToken;
    }

}

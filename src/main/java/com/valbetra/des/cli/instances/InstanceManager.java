/*
 * Holds the known server instances, each a URL with an optional bearer token, read from two JSON
 * files in the user's home directory. It resolves a full or partial URL to one instance and tracks
 * which instance is current. Every lookup searches the main file before the localhost file and
 * tries an exact match before a substring match. Changes go into the main file's in-memory object
 * and are then saved back to that file. The localhost file is only ever read.
 */
package com.valbetra.des.cli.instances;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstanceManager {

    /**
     * Created on the first getInstance call. Both files are parsed only then, so edits made to
     * them on disk later in the run are not seen.
     */
    private static InstanceManager INSTANCE = null;
    /**
     * The main file, and the only one writeConfig saves.
     */
    protected static Path CONFIG_FILE = Paths.get(System.getProperty("user.home"), ".des-cli");
    /**
     * Its instances are listed and searched after those of the main file.
     */
    protected static Path CONFIG_FILE_LOCALHOST = Paths.get(System.getProperty("user.home"), ".des-cli-localhost");

    /**
     * Parsed main file. setCurrentInstance, deleteInstance and newInstance change it, and
     * writeConfig saves it whole.
     */
    private JSONObject configurations;

    private JSONObject configurationsLocalhost;

    /**
     * Set only by setCurrentInstance and cleared by deleteInstance. While it is null,
     * getCurrentInstance works the choice out from the files on each call.
     */
    private Instance currentInstance;

    /**
     * A missing or unreadable file counts as an empty object, but a file with invalid JSON makes
     * the JSONObject constructor throw.
     */
    private InstanceManager() {
        String content;
        try {
            content = Files.readString(CONFIG_FILE);
        } catch (IOException e) {
            content = "{}"; // no preferences
        }
        this.configurations = new JSONObject(content);
        try {
            content = Files.readString(CONFIG_FILE_LOCALHOST);
        } catch (IOException e) {
            content = "{}"; // no preferences
        }
        this.configurationsLocalhost = new JSONObject(content);
    }

    public static InstanceManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InstanceManager();
        }
        return INSTANCE;
    }

    /**
     * Returns the main-file entries followed by the localhost entries. If the main file has no
     * instances key, the result is empty even when the localhost file lists some.
     */
    public List<Instance> getInstances() {
        if (!configurations.has("instances")) {
            return Collections.emptyList();
        }

        List<Instance> retVal = new LinkedList<>();
        JSONArray instances = configurations.getJSONArray("instances");
        for (Object elem : instances) {
            if (elem instanceof JSONObject) {
                JSONObject instance = (JSONObject) elem;
                // An entry without a url key makes getString throw; a missing bearer key becomes a
                // null token.
                retVal.add(new Instance(
                        instance.getString("url"), 
                        instance.has("bearer") ? instance.getString("bearer") : null));
            }
        }
        if (configurationsLocalhost.has("instances")) {
            instances = configurationsLocalhost.getJSONArray("instances");
            for (Object elem : instances) {
                if (elem instanceof JSONObject) {
                    JSONObject instance = (JSONObject) elem;
                    retVal.add(new Instance(
                            instance.getString("url"), 
                            instance.has("bearer") ? instance.getString("bearer") : null));
                }
            }
        }
        return retVal;
    }

    /**
     * Lookup order is main exact, main substring, localhost exact, localhost substring, and the
     * first hit wins. For example, with entries alpha-host and beta-host, the argument BETA fails
     * the exact pass and then matches beta-host in the substring pass.
     */
    public Instance getInstance(String url) {
        if (configurations.has("instances")) {
            JSONArray instances = configurations.getJSONArray("instances");
            
            // First do a check on the equality
            for (Object elem : instances) {
                if (elem instanceof JSONObject) {
                    JSONObject instance = (JSONObject) elem;
                    if (url.equalsIgnoreCase(instance.getString("url"))) {
                        return new Instance(
                                instance.getString("url"), 
                                instance.has("bearer") ? instance.getString("bearer") : null);
                    }
                }
            }
                                    
            // Then check if one of the instance URLs contains the parameter.
            for (Object elem : instances) {
                // Reached only when no entry equals the argument. A fragment shared by several
                // URLs resolves to the earliest of them.
                if (elem instanceof JSONObject) {
                    JSONObject instance = (JSONObject) elem;
                    if (instance.getString("url") != null && instance.getString("url").toLowerCase().contains(url.toLowerCase())) {
                        return new Instance(
                                instance.getString("url"), 
                                instance.has("bearer") ? instance.getString("bearer") : null);
                    }
                }
            }
        }

        // Searched only if the main file gave no match of either kind, so a substring hit in the
        // main file beats an exact hit here.
        if (configurationsLocalhost.has("instances")) {
            JSONArray instances = configurationsLocalhost.getJSONArray("instances");
            
            // First do a check on the equality
            for (Object elem : instances) {
                if (elem instanceof JSONObject) {
                    JSONObject instance = (JSONObject) elem;
                    if (url.equalsIgnoreCase(instance.getString("url"))) {
                        return new Instance(
                                instance.getString("url"), 
                                instance.has("bearer") ? instance.getString("bearer") : null);
                    }
                }
            }
                                    
            // Then check if one of the instance URLs contains the parameter.
            for (Object elem : instances) {
                if (elem instanceof JSONObject) {
                    JSONObject instance = (JSONObject) elem;
                    if (instance.getString("url") != null && instance.getString("url").toLowerCase().contains(url.toLowerCase())) {
                        return new Instance(
                                instance.getString("url"), 
                                instance.has("bearer") ? instance.getString("bearer") : null);
                    }
                }
            }
        }

        // Null means no entry in either file matched.
        return null;
    }

    /**
     * Stores the resolved full URL rather than the fragment passed in. Returns false when nothing
     * matches or the save fails; in the second case the in-memory choice has already changed.
     */
    public boolean setCurrentInstance(String url) {
        var instance = getInstance(url);
        if (instance == null) {
            return false;
        }

        currentInstance = instance;
        // Written to the main file even when the instance came from the localhost file.
        configurations.put("currentInstance", instance.getUrl());
        try {
            writeConfig();
        } catch (IOException e) {
            System.out.println("Could not write preferences file at: " + CONFIG_FILE + ". " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The derived result is not cached, so each call repeats the lookup until setCurrentInstance
     * sets a value.
     */
    public Instance getCurrentInstance() {
        // If not set, retrieve the one dynamically.
        if (currentInstance == null) {

            // First check the current instance configured
            if (configurations.has("currentInstance")) {
                String url = configurations.getString("currentInstance");
                if (url != null) {
                    // The result is returned even if it is null; a saved URL that no longer
                    // matches anything gives null instead of falling back to the first instance.
                    return getInstance(url);
                }
            }

            // Second default on the first one 
            if (configurations.has("instances")) {
                JSONArray instances = configurations.getJSONArray("instances");
                // An empty main array returns null without looking at the localhost file.
                if (instances == null || instances.length() == 0) {
                    return null;
                }

                // Looking up the first entry by its own URL finds it in the exact-match pass.
                return getInstance(instances.getJSONObject(0).getString("url"));
            }

            // First check the current instance configured
            if (configurationsLocalhost.has("currentInstance")) {
                String url = configurationsLocalhost.getString("currentInstance");
                if (url != null) {
                    return getInstance(url);
                }
            }

            // Second default on the first one 
            if (configurationsLocalhost.has("instances")) {
                JSONArray instances = configurationsLocalhost.getJSONArray("instances");
                if (instances == null || instances.length() == 0) {
                    return null;
                }

                return getInstance(instances.getJSONObject(0).getString("url"));
            }
        }

        return currentInstance;
    }

    /**
     * Removes only main-file entries whose URL equals the argument, ignoring case. The value
     * returned comes from the earlier getInstance call, which may have matched a different entry
     * by substring.
     */
    public Instance deleteInstance(String url) {
        var instance = getInstance(url);
        if (!configurations.has("instances")) {
            return null;
        }
        JSONArray instances = configurations.getJSONArray("instances");
        for (int i = 0; i < instances.length(); i++) {
            JSONObject ins = instances.getJSONObject(i);
            if (url.equalsIgnoreCase(ins.getString("url"))) {
                instances.remove(i);
                // The cached current instance is cleared whenever a currentInstance key exists.
                // The key itself is removed only on a case-sensitive match with the argument.
                if (configurations.has("currentInstance")) {
                    String current = configurations.getString("currentInstance");
                    if (url.equals(current)) {
                        configurations.remove("currentInstance");
                    }
                    currentInstance = null;
                }
                try {
                    writeConfig();
                } catch (IOException e) {
                    System.out.println("Could not write preferences file at: " + CONFIG_FILE + ". " + e.getMessage());
                    // After a failed save the entry stays removed in memory and the scan goes on.
                    // The method then returns null unless another matching entry is removed and
                    // saved.
                    continue;
                }
                return instance;
            }
        }
        return null;
    }

    /**
     * An old entry is replaced only when its URL equals this one ignoring case. An entry that
     * getInstance matched only by substring is left in place beside the new one.
     */
    public Instance newInstance(String url, String bearerToken) {
        var old = getInstance(url);
        if (old != null) {
            deleteInstance(url);
        }

        JSONArray instances;
        if (!configurations.has("instances")) {
            instances = new JSONArray();
            configurations.put("instances", instances);
        } else {
            instances = configurations.getJSONArray("instances");
        }
        JSONObject instance = new JSONObject();
        // The URL is stored and returned in lower case. Under org.json, putting a null token
        // leaves no bearer key, which getInstances reads back as null.
        instance.put("url", url.toLowerCase());
        instance.put("bearer", bearerToken);
        instances.put(instance);

        try {
            writeConfig();
        } catch (IOException e) {
            // A failed save is only reported. The entry stays in memory and is still returned.
            System.out.println("Could not write preferences file at: " + CONFIG_FILE + ". " + e.getMessage());
        }

        return new Instance(url.toLowerCase(), bearerToken);
    }

    /**
     * TRUNCATE_EXISTING stops a shorter document from leaving the old file's tail behind; CREATE
     * makes the file on first save.
     */
    protected void writeConfig() throws IOException {
        Files.writeString(CONFIG_FILE, configurations.toString(), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING);
    }

}

/*
 * Holds one connector's fields as Gson fills them from JSON keys matching the field names, and
 * exposes name, URL and ID through ISFConnector; debugDumpList writes every field to the debug
 * log, printing null for absent ones.
 */
package com.bradarex.mobile.mdxConnectors;

import com.bradarex.core.log.Log2;

/**
 * Gson data container class that represents connector data received from MDX.
 *
 */
public class MDXConnector implements ISFConnector {

    /**
     * Static, so Gson leaves it out of both parsing and serialization.
     */
    public static final String TAG = MDXConnector.class.getSimpleName();

    public String id;

    public String name;

    public String description;

    public String link;

    public String url;

    public String metadata;

	public MDXConnector() {
	}

	public void debugDumpList() {
        Log2.debug(TAG, "  Name: " + name);
        Log2.debug(TAG, "  Id: " + id);
        Log2.debug(TAG, "  Description: " + description);
        Log2.debug(TAG, "  Link: " + link);
        Log2.debug(TAG, "  Metadata: " + metadata);
        Log2.debug(TAG, "  Url: " + url);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public String getID() {
        return id;
    }
}

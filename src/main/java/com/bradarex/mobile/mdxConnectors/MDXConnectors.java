/*
 * Wraps the parsed connectors list and hands it out as ISFConnector items.
 */
package com.bradarex.mobile.mdxConnectors;

import com.bradarex.core.log.Log2;

import java.util.ArrayList;

/**
 * Gson data container class that represents connector data received from MDX.
 *
 */
public class MDXConnectors {

    public static final String TAG = MDXConnectors.class.getSimpleName();

	public ArrayList<MDXConnector> connectors;
    public static String OnPremAccountName = "OnPrem";
    public static String OnPremAccountSFUserId = "OnPremSFUserID";
    /**
     * Returns the parsed list itself, not a copy; it is null when the JSON had no connectors key.
     */
    public ArrayList<? extends ISFConnector> getConnectorsList() {
        return connectors;
    }

    public void debugDumpList() {
        Log2.debug(TAG, "MDX Connectors - list:");
        // Needs connectors to be non-null; each entry logs its own fields under its index.
        for (int i=0; i<connectors.size(); i++) {
            Log2.debug(TAG, " Connector[" + i + "]");
            connectors.get(i).debugDumpList();
        }
        Log2.debug(TAG, "MDX Connectors - end of list.");
    }
}

package com.bradarex.mobile.mdxConnectors;

/**
 * A connector (a provisioned link to an external storage) as read from configuration.
 */
public interface ISFConnector {
    String getName();

    String getURL();

    String getID();
}

/*
 * Event carrying one ItemPreview, set at construction and returned unchanged by getConnector.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.preview.ItemPreview;

public class ConnectorMessage implements DateFormats.FormatMarker {

    private final ItemPreview connector;

    public ConnectorMessage(ItemPreview connector) {
        this.connector = connector;
    }

    public ItemPreview getConnector() {
        return connector;
    }
}

/*
 * Event holding one WorkflowItem, fixed at construction and read back through getItem.
 */
package com.bradarex.mvvm.workflow;

import com.bradarex.mvvm.DateFormats;

public class ItemClickedEvent implements DateFormats.FormatMarker {

    private final WorkflowItem item;

    public ItemClickedEvent(WorkflowItem item) {
        this.item = item;
    }

    public WorkflowItem getItem() {
        return item;
    }
}

/*
 * Event holding one WorkflowItem; WorkflowListViewModelImpl.selectItem posts it on the event bus.
 */
package com.bradarex.mvvm.workflow;

import com.bradarex.mvvm.DateFormats;

public class ItemSelectedEvent implements DateFormats.FormatMarker {

    private final WorkflowItem item;

    public ItemSelectedEvent(WorkflowItem item) {
        this.item = item;
    }

    public WorkflowItem getItem() {
        return item;
    }
}

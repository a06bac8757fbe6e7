/*
 * Keeps one QueueItemViewModel per queue item, keyed by the item's local id. setItems replaces the
 * whole set, and lookups go through the same local id.
 */
package com.bradarex.mvvm.model;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mobile.dataobjects.v3.QueueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueManager implements com.bradarex.mvvm.DateFormats {


    private Settable<Boolean> isLoading = new MutableValue<Boolean>(false);
    /**
     * Keyed by QueueItem local id; if several items share an id, only the last one added is kept.
     */
    private Map<Long, QueueItemViewModel> items = new HashMap<>();

    public void setItems(List<QueueItem> items) {
        // Replaces rather than merges: every call builds new view models, so ones handed out
        // earlier are no longer held here.
        this.items.clear();

        for (QueueItem item : items) {
            QueueItemViewModel queueViewModel = new QueueItemViewModel(item);

            this.items.put(item.getLocalId(), queueViewModel);
        }
    }

    public QueueItemViewModel getItem(QueueItem item){
        // Returns null when no item with this local id was set.
        return this.items.get(item.getLocalId());
    }

    public List<QueueItemViewModel> getAllItems() {
        // Returns a new list in HashMap iteration order, which need not match the order given to
        // setItems.
        return new ArrayList<>(this.items.values());
    }

    /** Same as {@link #getAllItems()}. */
    public List<QueueItemViewModel> getItems() {
        return getAllItems();
    }



}

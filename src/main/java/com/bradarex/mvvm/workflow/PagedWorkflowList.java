/*
 * Holds a growing list of workflows loaded page by page: subclasses supply fetchPage, and this
 * class tracks the server's total count to decide when to stop. loadMore fetches from the index
 * equal to the number of items already held and appends the results; reset zeroes the count so the
 * next loadMore fetches again.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFWorkflow;

import java.util.ArrayList;

public abstract class PagedWorkflowList {
    /**
     * getItems returns this same list, and reset and loadMore change it in place, so anyone
     * holding the reference sees both.
     */
    protected final MutableValue<ArrayList<WorkflowItem>> items = new MutableValue<>(new ArrayList<WorkflowItem>());
    protected boolean hasMore = true;
    protected int totalCount = 0;

    public void reset(boolean clearItems) {
        hasMore = true;
        totalCount = 0;
        if (clearItems) {
            items.get().clear();
        }
    }

    public ArrayList<WorkflowItem> getItems() {
        return items.get();
    }

    public void loadMore(final ResultCallback<Boolean> callback) {
        // Fetch again unless the server's total count has already been loaded.
        hasMore = totalCount == 0 || totalCount != items.get().size();
        if (!hasMore) {
            callback.onSuccess(true);
            return;
        }
        fetchPage(items.get().size(), new ResultCallback<SFODataFeed<SFWorkflow>>() {
            @Override
            public void onSuccess(SFODataFeed<SFWorkflow> result) {
                totalCount = result.getcount();
                for (SFWorkflow work : result.getFeed()) {
                    items.get().add(new WorkflowItemImpl(work));
                }
                callback.onSuccess(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception exception) {
                callback.onError(errorCode, errorMessage, exception);
            }
        });
    }

    protected abstract void fetchPage(int index, ResultCallback<SFODataFeed<SFWorkflow>> callback);
}

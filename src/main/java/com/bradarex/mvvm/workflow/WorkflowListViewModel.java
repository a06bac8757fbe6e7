/*
 * Contract for a workflow list that toggles between outgoing and incoming through
 * isShowingOutgoing, pages with loadMore, exposes current items, reports selection and resets with
 * refresh.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.DateFormats;

import java.util.ArrayList;

public interface WorkflowListViewModel extends DateFormats {

    Settable<Boolean> isShowingOutgoing();

    void loadMore(ResultCallback<Boolean> callback);

    void selectItem(WorkflowItem item);

    ArrayList<WorkflowItem> getItems();

    void refresh();

}

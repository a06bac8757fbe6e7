/*
 * Switches between an outgoing and an incoming PagedWorkflowList using showOutgoing, so loadMore
 * and getItems act on whichever list is selected while each keeps its own items and paging.
 * refresh clears both without fetching, so a loadMore must follow to repopulate; selectItem posts
 * an ItemSelectedEvent on the event bus.
 */
package com.bradarex.mvvm.workflow;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class WorkflowListViewModelImpl implements WorkflowListViewModel {

    public com.pelvaro.binding.observable.ConstantValue<Boolean> loading = new ConstantValue<>(false);
    /**
     * Starts true, so the outgoing list is shown first.
     */
    private final MutableValue<Boolean> showOutgoing = new MutableValue<>(true);
    private final OutgoingWorkflowList outgoingList = new OutgoingWorkflowList();
    private final IncomingWorkflowList incomingList = new IncomingWorkflowList();

    public WorkflowListViewModelImpl() {
        // On freshly built lists this only sets them to their reset state; no data is fetched yet.
        this.refresh();
    }

    @Override
    public void refresh() {
        outgoingList.reset(true);
        incomingList.reset(true);
    }

    @Override
    public Settable<Boolean> isShowingOutgoing() {
        return showOutgoing;
    }

    @Override
    public void loadMore(ResultCallback<Boolean> callback) {
        if (showOutgoing.get()) {
            outgoingList.loadMore(callback);
        } else {
            incomingList.loadMore(callback);
        }
    }

    @Override
    public ArrayList<WorkflowItem> getItems() {
        return showOutgoing.get() ? outgoingList.getItems() : incomingList.getItems();
    }

    @Override
    public void selectItem(WorkflowItem item) {
        ServiceLocator2.getEventBus().post(new ItemSelectedEvent(item));
    }
}

/*
 * Posts an item-selected event for the held workflow item and clears the pending action; the
 * account argument is not used.
 */
package com.bradarex.mvvm.action;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.workflow.ItemSelectedEvent;
import com.bradarex.mvvm.workflow.WorkflowItem;

public class OpenDetailsAction implements Action
{
    private final String itemId;

    /**
     * Sent as-is inside the event; itemId is only what getId returns.
     */
    private final WorkflowItem item;

    public OpenDetailsAction(String itemId, WorkflowItem item)
    {
        this.itemId = itemId;
        this.item = item;
    }

    @Override
    public String getId()
    {
        return itemId;
    }

    @Override
    public void execute(AccountModel accountModel)
    {
        ServiceLocator2.getMessageBus().post(new ItemSelectedEvent(item));
        ViewModels.getAccountManager().getPendingAction().setValue(null);
    }
}

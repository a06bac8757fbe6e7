/*
 * Posts the held account event message only when the connection state is present, non-empty and
 * true, and the message's account id matches the current account's id3 ignoring case. The pending
 * action is cleared only in that case; otherwise it stays set.
 */
package com.bradarex.mvvm.action;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.AccountEventMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class RemoveItemAction implements Action
{
    private final AccountEventMessage item;

    public RemoveItemAction(AccountEventMessage item)
    {
        this.item = item;
    }

    @Override
    public String getId()
    {
        return item.getAccountId();
    }

    @Override
    public void execute(AccountModel accountModel)
    {
        if(ViewModels.getConnectionState().getValue() !=null &&
           !ViewModels.getConnectionState().getValue().isEmpty() &&
            ViewModels.getConnectionState().getValue().getValue() &&
                       item.getAccountId().equalsIgnoreCase(ViewModels.getAccountManager().getCurrentAccount().getValue().getId3()))
        {
            ServiceLocator2.getMessageBus().post(item);
            ViewModels.getAccountManager().getPendingAction().setValue(null);
        }
    }
}

/*
 * Posts the held tag message when its tag equals the current account's id3 ignoring case, and
 * clears the pending action either way. execute calls equalsIgnoreCase on the tag, so it must be
 * non-null.
 */
package com.bradarex.mvvm.action;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewButtonTagMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class RemoveSelectedAction implements Action
{
    private final ViewButtonTagMessage item;

    public RemoveSelectedAction(ViewButtonTagMessage item)
    {
        this.item = item;
    }

    @Override
    public String getId()
    {
        return item.getTag();
    }

    @Override
    public void execute(AccountModel accountModel)
    {
        if(item.getTag().equalsIgnoreCase(ViewModels.getAccountManager().getCurrentAccount().getValue().getId3()))
        {
            ServiceLocator2.getMessageBus().post(item);
        }
        ViewModels.getAccountManager().getPendingAction().setValue(null);
    }
}

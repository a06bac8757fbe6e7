/*
 * Loads the item at a stored URI for an account and, when it is a folder, posts a toggle event for
 * it and selects it in the browse view model. If the load returns a non-folder or fails, the error
 * is logged. The account manager's pending action is set to null on each of the three callback
 * paths.
 */
package com.bradarex.mvvm.action;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;

public class NavigateToParentAction implements Action
{
    private static final String TAG = NavigateToParentAction.class.getSimpleName();
    private final String itemId;

    private final String uri;

    public NavigateToParentAction(String itemId, String uri)
    {
        this.itemId = itemId;
        this.uri = uri;
    }

    @Override
    public String getId()
    {
        return itemId;
    }

    @Override
    public void execute(final AccountModel accountModel)
    {
        // URI.create throws IllegalArgumentException on a malformed uri string; that happens
        // before the load starts, and the pending action is not cleared.
        ServiceLocator2.getItemService().loadItemByName(accountModel, URI.create(uri), (String) null, (ResultCallback) new ResultCallback<ItemViewModel>()
        {
            @Override
            public void onSuccess(ItemViewModel item)
            {
                if (item != null && item instanceof FolderItem)
                {
                    BrowseViewModel browseVM = (BrowseViewModel)ViewModels.getViewModel(BrowseViewModel.class);
                    // The toggle event carries the folder's URI string and is posted before the
                    // item is selected.
                    ServiceLocator2.getMessageBus().post(new NamedToggleEvent(item.getUri().toString()));
                    browseVM.selectItem(item);
                    ViewModels.getAccountManager().getPendingAction().setValue(null);
                }
                else
                {
                    // The null and non-folder cases share this branch and log the same synthetic
                    // exception.
                    Log2.errorWithThrowable(TAG, new Exception("Parent Item of the uploaded file not a folder"));

                    ViewModels.getAccountManager().getPendingAction().setValue(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Exception ex)
            {
                Log2.errorWithThrowable(TAG, ex);

                ViewModels.getAccountManager().getPendingAction().setValue(null);
            }
        });


    }
}

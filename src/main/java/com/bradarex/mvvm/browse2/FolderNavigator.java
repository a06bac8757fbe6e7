/*
 * Drives folder browsing from an account's sync results. At construction it takes the current
 * account, or waits for one through hostListener, and attaches itemListener to that account's sync
 * result. Each non-null result resets the folder stack to that one folder, makes it current and
 * clears the selection. Clicks on folders, and on listings typed "folder" or "filebox", go to the
 * base class; other items go to openItem.
 */
package com.bradarex.mvvm.browse2;

import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderStack;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel.ItemListing;

public class FolderNavigator extends BrowseViewModel
{
    private AccountModel host = null;

    private final ValueListener<FolderItem> itemListener = new ValueListener<FolderItem>()
    {
        @Override
        public void onChanged(FolderItem newValue, FolderItem oldValue)
        {
            // Only the new value is used, and only when it is non-null; the stack is replaced
            // with a new one holding just that folder.
            if (newValue != null)
            {
                folderStack.set(new FolderStack());
                folderStack.get().push(newValue);
                setCurrentFolder(newValue);
                selection.clear();
            }
        }
    };

    private final ValueListener<AccountModel> hostListener = new ValueListener<AccountModel>()
    {
        @Override
        public void onChanged(AccountModel newValue, AccountModel oldValue)
        {
            // Only the first non-null account is taken; later changes of the current account are
            // ignored, so itemListener is added just once.
            if (newValue != null && host == null)
            {
                host = newValue;

                host.observeSyncResult().addListener(itemListener);
            }
        }
    };

    {
        // Wait for the account when it is not available yet.
        if (ViewModels.getAccountManager().getCurrentAccount().isEmpty())
        {
            ViewModels.getAccountManager().getCurrentAccount().addListener(hostListener);
        }
        else
        {
            // This is the same attachment that hostListener makes once an account arrives.
            host = ViewModels.getAccountManager().getCurrentAccount().get();
            host.observeSyncResult().addListener(itemListener);
        }
    }

    @Override
    protected boolean isDashboardEnabled()
    {
        return true;
    }

    @Override
    public void onItemClicked(ItemViewModel item)
    {
        // Navigable items take the base class's click handling; any other item is opened directly.
        if (canNavigateTo(item))
        {
            super.onItemClicked(item);
        }
        else
        {
            openItem(item);
        }
    }

    @Override
    public void openFolder(FolderItem folder)
    {
    }

    @Override
    public void openDownloadedItem(ItemViewModel item)
    {
    }

    @Override
    public void openItem2(final ItemViewModel item)
    {
    }

    /**
     * A FolderItem is always navigable, and an ItemListing is navigable only when its type is
     * "folder" or "filebox". So a listing typed "file" returns false, as does any other kind of
     * item.
     */
    boolean canNavigateTo(ItemViewModel item)
    {
        if (item instanceof FolderItem)
        {
            return true;
        }
        else if (item instanceof ItemListing)
        {
            switch (item.getType())
            {
                case "folder":
                case "filebox":
                    return true;
            }
        }

        return false;
    }
}

package com.bradarex.mvvm.browse2;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderStack;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

/**
 * A directory navigator that navigates upload folder list
 */
public class UploadFolderNavigator extends AbstractFolderNavigator {

    /**
     * Attaches navigationObserver once the current account is known. If there is none yet,
     * folderObserver waits for it; otherwise the account is adopted immediately.
     */
    public UploadFolderNavigator() {
        //start with empty page
        pageSize = 0;
        if (ViewModels.getAccountManager().currentAccount().isEmpty()) {
            ViewModels.getAccountManager().currentAccount().addListener(folderObserver);
        } else {
            currentFolder2 = ViewModels.getAccountManager().currentAccount().getValue();
            currentFolder2.observeSyncResult().addListener(navigationObserver);
        }
    }

    @Override public void openFolder(FolderItem folder) {
    }

    /**
     * Only folders navigate. Any other item is logged and dropped, so selecting or opening a file
     * never leaves the current folder.
     */
    private void handleNavigation(ItemViewModel item) {
        if (item instanceof FolderItem) {
            openFolderItem((FolderItem)item);
        } else {
            Log2.logDebugCallerDeprecated("Files not displayed for Upload navigator.");
        }
    }

    @Override public void onItemClicked(ItemViewModel item) {
        handleNavigation(item);
    }

    @Override public void openItem(ItemViewModel item) {
        handleNavigation(item);
    }

    private AccountModel currentFolder2 = null;

    //waits for the current account to become available
    private final ValueListener<AccountModel> folderObserver = new ValueListener<AccountModel>() {
        @Override public void onChanged(AccountModel value, AccountModel oldValue) {
            // The null check on currentFolder2 means only the first non-null account is adopted,
            // and navigationObserver is never attached twice. Later account changes are ignored
            // here.
            if (value != null && currentFolder2 == null) {
                currentFolder2 = value;
                currentFolder2.observeSyncResult().addListener(navigationObserver);
            }
        }
    };

    private final ValueListener<FolderItem> navigationObserver = new ValueListener<FolderItem>() {
        @Override public void onChanged(FolderItem value, FolderItem oldValue) {
            // Each non-null sync result resets the stack to that single folder, discarding any
            // earlier frames. Null results are ignored.
            if(value != null) {

                //compose full stack to root
                folderStack.setValue(new FolderStack());
                folderStack.getValue().push(value);//place the first frame
                setCurrentFolder(value);

            }
        }
    };


    @Override public boolean navigateBack() {
        boolean hasBackStack = false;

        // This has side effects: it resets the folder stack and starts an asynchronous folder load.
        // It returns true before that load completes.
        if(canNavigateUp()) {
            hasBackStack = true;

            //compose full stack to root
            getFolderStack().setValue(new FolderStack());

            //get the current user folder
            ServiceLocator2.getFolderService().loadConnectorItems(ViewModels.getAccountManager().currentAccount().getValue(), 1,
                    new ResultCallback<FolderItem>() {
                        // Runs after navigateBack has already returned.
                        @Override public void onResult(FolderItem folder) {
                            getFolderStack().getValue().add(folder);
                            currentItem().setValue(folder);
                        }
                    });
        } else {
            hasBackStack = super.navigateBack();
        }
        return hasBackStack;
    }
}

/*
 * Opens a folder URI in the folder navigator tab. execute switches the tab, marks the account
 * manager busy and navigates through RecentFolderNavigator. On success, it pushes the folder into
 * the browse view model, clears the pending action and adds the folder to the recent folders. On
 * failure, it builds a confirm dialog, keeps it in errorDialog and posts it; later executes repost
 * that dialog until it is confirmed. The dialog's OK button falls back to navigateToFolder, which
 * uses the stored recent folder or the first child of the sync root.
 */
package com.bradarex.mvvm.action;

import android.content.DialogInterface;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ConfirmDialogMessage;
import com.bradarex.mvvm.account.NavigationViewModel;
import com.bradarex.mvvm.account.SignOutMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.RecentFolderNavigator;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.recentfolder.RecentFolderStore;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.util.QueueException;
import com.bradarex.resources.Resources2;

import java.net.URI;

public class OpenFolderAction implements Action
{
    private final String itemId;

    private final String itemUri;

    /**
     * Null until a navigation fails; while it exists and is unconfirmed, execute only reposts it
     * and does not navigate again.
     */
    private ConfirmDialogMessage errorDialog;

    public OpenFolderAction(String itemId, String itemUri)
    {
        this.itemId = itemId;
        this.itemUri = itemUri;
    }

    @Override
    public String getId()
    {
        return itemId;
    }

    @Override
    public void execute(final AccountModel account)
    {
        // Navigation runs only on the first execute or after the user has confirmed the previous
        // error dialog.
        if (errorDialog == null || errorDialog.isConfirmed())
        {
            // Busy is set before the async navigate, and both callbacks clear it first.
            ViewModels.getAccountManager().getBusy().setValue(true);

            final NavigationViewModel.NavigatorTab navigatorTab;
            navigatorTab = NavigationViewModel.NavigatorTab.FOLDER_NAVIGATOR;
            ViewModels.getAccountManager().getSelectedTab().setValue(navigatorTab);

            // The callback is followed by 0 and itemUri as the remaining navigate arguments.
            RecentFolderNavigator.navigate(account, new ResultCallback<FolderItem>()
            {
                @Override
                public void onSuccess(FolderItem folderItem)
                {
                    FolderView browseVM = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
                    ViewModels.getAccountManager().getBusy().setValue(false);

                    browseVM.hasAccount().setValue(folderItem);
                    ViewModels.getAccountManager().getPendingAction().setValue(null);

                    // itemUri is passed both as the second and the third argument, with the
                    // folder's key last; the SignOutMessage is posted only when add returns true.
                    if(ServiceLocator2.getRecentFolders().add(itemId, itemUri, itemUri, folderItem.getItemKey()))
                    {
                        ServiceLocator2.getMessageBus().post(new SignOutMessage());
                    }
                }

                @Override
                public void onFailure(int source, String errorCode, Exception exception)
                {
                    ViewModels.getAccountManager().getBusy().setValue(false);

                    String defaultMessage = ServiceLocator2.getStrings().getString(
                            Resources2.Strings.strFolderUnavailable);

                    String errMessage = defaultMessage;
                    // A QueueException's own message is shown; any other failure, including a null
                    // exception, shows the generic folder-unavailable string.
                    if (exception instanceof QueueException)
                    {
                        errMessage = exception.getMessage();
                    }
                    // The dialog has the folder title, the chosen message and an OK button that
                    // runs navigateToFolder; it has no second button, and its last flag is false.
                    errorDialog = new ConfirmDialogMessage(ServiceLocator2.getStrings().getString(Resources2.Strings.strFolder), errMessage,
                                        ServiceLocator2.getStrings().getString(Resources2.Strings.strOK),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    navigateToFolder(account);
                                }
                            }, null, null, false);

                    ServiceLocator2.getMessageBus().post(errorDialog);
                }
            }, 0, itemUri);
        }
        else
        {
            ServiceLocator2.getMessageBus().post(errorDialog);
        }
    }

    /**
     * Falls back after a failed navigation: either reuses the stored recent folder when it is this
     * same URI, or fetches the recent folder asynchronously.
     */
    private void navigateToFolder(final AccountModel account)
    {
        final RecentFolderStore store = RecentFolderStoreImpl.getInstance(account);
        URI recentFolder = store.getRecentFolder();
        // Example: a stored recent folder whose string equals itemUri takes this branch, with no
        // fetch and no busy flag; a null or different folder goes to the fetch.
        if ((recentFolder != null) && recentFolder.toString().equals(itemUri))
        {
            ViewModels.getAccountManager().getPendingAction().setValue(null);

            // The boolean result of isRecentFolderSaved is not read; the call is made before
            // openFirstChild.
            store.isRecentFolderSaved();
            openFirstChild(account);
        }
        else
        {
            // Busy is only set on the fetch path, and both fetch callbacks clear it.
            ViewModels.getAccountManager().getBusy().setValue(true);

            store.fetchRecentFolder(new ResultCallback<FolderItem>()
            {
                @Override
                public void onSuccess(FolderItem folderItem)
                {
                    FolderView browseVM = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
                    ViewModels.getAccountManager().getBusy().setValue(false);

                    browseVM.hasAccount().setValue(folderItem);
                    ViewModels.getAccountManager().getPendingAction().setValue(null);
                }

                @Override
                public void onFailure(int source, String errorCode, Exception exception)
                {
                    // A failed fetch ends in the same first-child fallback as the matching-URI
                    // branch above.
                    ViewModels.getAccountManager().getBusy().setValue(false);
                    ViewModels.getAccountManager().getPendingAction().setValue(null);

                    store.isRecentFolderSaved();
                    openFirstChild(account);
                }
            }, 0);
        }
    }

    /**
     * Opens the first child by ascending name. It does nothing when there is no sync root, no
     * children collection, an empty sorted list or a first element that is not a FolderItem.
     */
    private void openFirstChild(AccountModel account)
    {
        FolderItem syncRoot = account.observeSyncResult().getValue();
        if (syncRoot != null)
        {
            ItemViewModel[] sorted = null;
            ItemCollection sorter = syncRoot.getChildren().getValue();
            if (sorter != null)
            {
                sorted = sorter.getSorted(ItemCollection.SortType.NAME_UP);
            }
            // Only index 0 is examined, so a non-folder first element stops navigation even if
            // later elements are folders.
            if (sorted != null && sorted.length > 0 && sorted[0] instanceof FolderItem)
            {
                FolderView browseVM = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                browseVM.navigateTo((FolderItem)sorted[0]);
            }
        }
    }
}

/*
 * Serves items from the device file system for browsing. Each URI is turned into a local path with
 * LocalRootFolderViewModel.localIdFromUri and wrapped by LocalItemFactory. Lookup failures go to
 * the callback with code -1 and a "File Not Found" message. Folder creation and recursive deletion
 * work on java.io.File, and both check whether the file exists afterwards to decide between
 * success and error.
 */
package com.bradarex.mvvm.services.items;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.i;
import com.pelvaro.sharefile.api.f.n;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderZoneSource;
import com.bradarex.mvvm.browse.LocalRootFolderViewModel;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.LocalItemFactory;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ExtendedItemService;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;

import java.io.File;
import java.net.URI;

/**
 * Resolves local files and folders from LocalRootFolderViewModel urls.
 */

public class LocalFileService implements ExtendedItemService {
    @Override
    public void loadConnectorItems(AccountModel account, int path, ResultCallback<FolderItem> folderItemResultCallback) {

    }

    /**
     * Returns null when the factory yields no item; callers turn that into a -1 error.
     */
    private FolderItem getLocalFile(AccountModel account, URI uri) {
        String p = LocalRootFolderViewModel.localIdFromUri(uri);
        return (FolderItem) LocalItemFactory.create(account, new File(p));
    }

    @Override
    public void loadUri(AccountModel account, URI uri, ResultCallback<FolderItem> folderItemResultCallback, int top, boolean expand) {
        FolderItem folderItem = getLocalFile(account, uri);
        if (folderItem != null) {
            folderItemResultCallback.onSuccess(folderItem);
        } else {
            folderItemResultCallback.onError(-1, "File Not Found", new i("File Not Found"));
        }

    }

    @Override
    public void loadChildren(FolderItem folderItem, ResultCallback<ItemCollection> resultCallback, int flags, boolean refresh) {

        // Builds a new item from the folder's account and URI instead of reading children from the
        // passed folderItem.
        FolderItem returnItem = getLocalFile(folderItem.getAccount(), folderItem.getUri());

        if (returnItem != null) {
            // Flag bit 1 keeps only folders in the result.
            if ((flags & 1) == 1) {
                // The filter removes entries from the collection held by the children state, which
                // is read again below, so the filtered collection is what gets returned. For
                // example, flags 3 keeps only folders, while flags 2 leaves the children
                // unfiltered.
                ItemCollection children = returnItem.getChildrenState().getValue();
                for (ItemViewModel child: children.getAll()){
                    if (! (child instanceof FolderItem)) {
                        children.remove(child);
                    }
                }
            }
            ItemCollection coll = returnItem.getChildrenState().getValue();
            resultCallback.onSuccess(coll);

        } else {
            resultCallback.onError(-1, "File Not Found", new i("File Not Found"));
        }
    }

    @Override
    public void search(AccountModel account, String query, ResultCallback<SearchSource> searchSourceResultCallback) {

    }

    @Override
    public void loadItemByName(AccountModel account, URI uri, String path, ResultCallback<ItemViewModel> callback) {
        // The item is found from the URI alone.
        String p = LocalRootFolderViewModel.localIdFromUri(uri);
        ItemViewModel vm = LocalItemFactory.create(account, new File(p));
        if (vm!=null) {
            callback.onSuccess(vm);
        } else {
            callback.onError(-1, "File Not Found", new i("File Not Found"));
        }
    }

    @Override
    public void loadItemByNames(AccountModel account, URI uri, String folder, String url, ResultCallback<ItemViewModel> callback) {
        // url is passed as the path, which loadItemByName ignores, and folder is unused.
        loadItemByName(account, uri, url, callback);
    }

    @Override
    public void loadCapabilities(AccountModel account, URI uri, ResultCallback<SFODataFeed<SFCapability>> capabilityCallback) {

    }

    @Override
    public void createFolder(FolderZoneSource createFolderRequest, ResultCallback<FolderItem> itemCallback) {
        String p = LocalRootFolderViewModel.localIdFromUri(createFolderRequest.getParentUri());
        File file = new File(p, createFolderRequest.getName().getValue());

        // An existing name is reported through the folderExists string, and mkdir is not
        // attempted.
        if (file.exists()){
            String message=ServiceLocator2.getInstance().getString(R.string.folderExists);
            Exception exception=new n(-1,message);
            itemCallback.onError(-1, message,exception);
        } else {
            // mkdir creates only the last path segment, and its return value is ignored. Success
            // is judged by whether the folder exists afterwards.
            file.mkdir();
            if(file.exists()){
                LocalRootFolderViewModel folder = (LocalRootFolderViewModel) LocalItemFactory.create(createFolderRequest.getAccount(), file);
                itemCallback.onSuccess(folder);
            }else {
                String message=ServiceLocator2.getInstance().getString(R.string.strUnknownErrorWithPeriod);
                Exception exception=new n(-1,message);
                itemCallback.onError(-1, message,exception);
            }
        }
    }

    @Override
    public void deleteItem(ItemViewModel item, ResultCallback callback) {
        // The cast requires a FileItemViewModel, since the item's File is what gets deleted.
        FileItemViewModel itemViewModel = (FileItemViewModel) item;
        deleteRecursive(itemViewModel.getFile());
        // Success is reported only if the item no longer exists after the deletes.
        if (itemViewModel.getFile().exists()) {
            String message=ServiceLocator2.getInstance().getString(R.string.strUnknownErrorWithPeriod);
            Exception exception=new n(-1,message);
            callback.onError(-1, message,exception);
            return;
        }
        callback.onSuccess(null);
    }

    private void deleteRecursive(File fileOrDirectory) {

        // Children are deleted first because File.delete fails on a non-empty directory. listFiles
        // returns null on an I/O error, and that case is skipped. Delete results are ignored here,
        // and deleteItem checks existence afterwards instead.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }
}

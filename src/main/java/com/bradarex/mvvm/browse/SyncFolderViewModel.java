package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.account.ItemTypeMessage.ItemType;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Wraps a folder item for the sync list; it is never deletable and always reports the folder type.
 */
public class SyncFolderViewModel extends ZoneFolderViewModel {
    public SyncFolderViewModel(FolderItem item){
        super(item);
    }

    public void load(ResultCallback<FolderItem> callback) {
        // The item loader loads the wrapped folder and reports it to the given callback.
        ServiceLocator2.getItemLoader().load(folder, callback);
    }

    @Override
    public ItemType getItemType(){
        return ItemType.FOLDER;
    }

    public boolean isDeletable() {
        return false;
    }
}

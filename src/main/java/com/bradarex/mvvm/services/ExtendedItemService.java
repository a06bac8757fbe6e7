package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderZoneSource;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * items.LocalFileService provides this through getExtendedItemService. deleteItem takes a raw
 * ResultCallback, so its result type is unchecked.
 */
public interface ExtendedItemService extends ItemOperations {
    void createFolder(FolderZoneSource zoneItem, ResultCallback<FolderItem> callback);
    void deleteItem(ItemViewModel folderPathItem, ResultCallback resultCallback);
}

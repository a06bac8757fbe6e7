/*
 * Plain folder variant of the zone folder model: it reports type FOLDER and fetches the zone list
 * at construction only when zones are selectable there.
 */
package com.bradarex.mvvm.browse;

import com.bradarex.mvvm.account.ItemTypeMessage;

public class PlainFolderViewModel extends ZoneFolderViewModel implements FolderZoneSource {

    protected PlainFolderViewModel(FolderItem folder) {
        super(folder);

        if (isRootOrAllShared()) {
            loadZones();
        }
    }

    @Override
    public ItemTypeMessage.ItemType getItemType() {
        return ItemTypeMessage.ItemType.FOLDER;
    }

}

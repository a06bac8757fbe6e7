package com.bradarex.mvvm.browse;

import com.bradarex.mvvm.events.ItemEvent;

public class PlainFolderViewModel extends ZoneFolderViewModel implements FolderZoneSource {

    protected PlainFolderViewModel(FolderItem folder) {
        super(folder);

        // Zones are loaded only where one can be chosen: root or allshared with a zone-selecting
        // account.
        if (isRootOrAllShared()) {
            loadZones();
        }
    }

    @Override
    public ItemEvent.ItemType getItemType() {
        return ItemEvent.ItemType.FOLDER;
    }

}

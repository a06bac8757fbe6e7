package com.bradarex.mvvm.services.events;

import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Records where the user goes in the browse view with the analytics tracker: the folder opened,
 * the list or grid view chosen, the dashboard item picked.
 */
public class NavigationState {

    /**
     * The folder opened; its URL tells the kind of provider it belongs to.
     */
    public void record(String folderUrl) {
        ServiceLocator2.getTracker().openFolder(folderUrl);
    }

    public void record(boolean isListView) {
        ServiceLocator2.getTracker().trackFolderViewType(isListView);
    }

    public void record(ItemListing dashboardItem) {
        ServiceLocator2.getTracker().trackDashItemSelected(dashboardItem);
    }
}

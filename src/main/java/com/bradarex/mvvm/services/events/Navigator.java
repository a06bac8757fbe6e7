package com.bradarex.mvvm.services.events;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Moves between screens and folders.
 */
public class Navigator {

    /**
     * Screens open on the navigation messages they hear from the event bus.
     */
    public void navigate(Object navigation) {
        ServiceLocator2.getEventBus().post(navigation);
    }

    /**
     * Shows the folder in the browse view in place of the folder on top of its stack.
     */
    public void navigateTo(FolderItem folder) {
        FolderView folderView = ViewModels.getViewModel(BrowseViewModel.class);
        folderView.pushItem(folder);
    }
}

package com.bradarex.mvvm.services.events;

import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Opens the request of files into a folder by a share link.
 */
public class Router {

    public boolean openItem(ItemViewModel folder) {
        return ServiceLocator2.getSharingService().requestShareLink(folder);
    }
}

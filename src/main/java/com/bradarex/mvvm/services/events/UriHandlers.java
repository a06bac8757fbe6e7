package com.bradarex.mvvm.services.events;

import android.net.Uri;

import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.List;

/**
 * The apps that can open a link, each as an action that opens the link in it.
 */
public class UriHandlers {

    public List<ActionItem> find(Uri uri) {
        return ServiceLocator2.getOpenOptionsService().getShareApps(uri);
    }
}

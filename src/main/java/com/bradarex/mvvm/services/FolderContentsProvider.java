/*
 * Builds action items from file labels; LocalViewEditAppsService provides it through
 * getDownloadService.
 */
package com.bradarex.mvvm.services;

import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.file.FileLabels;

import java.util.ArrayList;

public interface FolderContentsProvider {
    ArrayList<ActionItem> getActions(FileLabels fileLabels);
}

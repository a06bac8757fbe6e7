package com.bradarex.mvvm.services;

import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.browse.FolderItem;

import java.util.List;

/**
 * Counts pending uploads, either for a given folder or overall
 */
public interface UploadCounter {
    /**
     * Counts the entries of allPending that belong to folderItem. The other overload counts the
     * whole list.
     */
    int countUploads(FolderItem folderItem, List<UploadInfo> allPending);

    int countUploads(List<UploadInfo> uploadInfos);

}

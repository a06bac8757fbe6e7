package com.bradarex.mvvm.services;

import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.browse.FolderItem;

import java.util.List;

/**
 * Queues uploads, either into a given folder or for the open file request, and counts those
 * queued
 */
public interface UploadCounter {
    /**
     * Queues every entry of allPending into folderItem and returns how many were queued.
     * enqueueForFileRequest queues the list under the registered share model instead.
     */
    int enqueue(FolderItem folderItem, List<UploadInfo> allPending);

    int enqueueForFileRequest(List<UploadInfo> uploadInfos);

}

/*
 * Queues uploads through QueueManager and reports how many were accepted, counting an upload only
 * when the queue call returns non-null. One path files uploads under a folder's account, the other
 * under the account and parent id of the view model registered for ShareRequest.
 */
package com.bradarex.mvvm.services;

import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.share.ShareModel;
import com.bradarex.mvvm.share.ShareRequest;

import java.util.List;

public class UploadCounter2 implements UploadCounter {
    private static final String TAG = UploadCounter2.class.getSimpleName();

    @Override public int enqueue(FolderItem item, List<UploadInfo> uploads) {
        int count = 0;
        // An empty list returns 0, and a null list throws on iteration.
        for (UploadInfo upload : uploads) {
            if (QueueManager.enqueueUpload(item.getAccount().getId3(), upload) != null) {
                ++count;
            }
        }
        return count;
    }

    @Override public int enqueueForFileRequest(List<UploadInfo> uploads) {
        int count = 0;
        // When no ShareRequest is registered (the request dialog registers it), this returns 0
        // without enqueuing anything. Otherwise uploads go under the share model's account and
        // parent id.
        ShareModel shareModel = (ShareModel) ViewModels.getViewModel(ShareRequest.class);
        if (shareModel != null) {
            for (UploadInfo upload : uploads) {
                if (QueueManager.enqueueUploadWithParent(shareModel.getAccount().getId3(), upload, shareModel.getParentId()) != null) {
                    ++count;
                }
            }
        }
        return count;
    }


}

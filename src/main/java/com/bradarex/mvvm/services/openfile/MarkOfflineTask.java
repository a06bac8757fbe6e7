package com.bradarex.mvvm.services.openfile;

import android.os.AsyncTask;

import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;

/**
 * Keeps a downloaded file for offline access: copies it from the download path into the account
 * folder under the item's file name and records that copy as the item's local file. The result is
 * true only when both the copy and the record succeed.
 */
public class MarkOfflineTask extends AsyncTask<Void, Void, Boolean> {

    private final FileViewContract item;
    private final String downloadPath;
    private final String targetPath;

    public MarkOfflineTask(FileViewContract item, String downloadPath, String targetPath) {
        this.item = item;
        this.downloadPath = downloadPath;
        this.targetPath = targetPath;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File source = new File(downloadPath);
        if (!source.isFile()) {
            return false;
        }
        File target = new File(targetPath, item.getFileName());
        if (!FileUtils.copyFile(source, target, false)) {
            return false;
        }
        // Keyed like the local file look-up: the item url with its id replaced by the stream id.
        String streamUrl = ShareFileUtils.buildStreamUrl(item.getUrl().toString(), item.getId(), item.getStreamId());
        String parentUrl = item.getParent() != null && item.getParent().getUrl() != null ? item.getParent().getUrl().toString() : null;
        return ServiceLocator2.getLocalStore().addFileInfo(item.getAccount().getId3(), streamUrl, parentUrl, target.getPath(), item.getHash());
    }
}

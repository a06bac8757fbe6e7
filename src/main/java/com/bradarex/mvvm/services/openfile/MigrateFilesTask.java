/*
 * Runs migrateFile over each queued entry through WorkQueueManager and reports through the
 * callback whether every entry succeeded.
 */
package com.bradarex.mvvm.services.openfile;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.services.localfile.LocalFileService.LocalFileEntry;
import com.bradarex.mvvm.util.WorkQueueManager;

import java.util.List;

/**
 * Migrate a list of files
 */
public class MigrateFilesTask<T extends LocalFileEntry> extends WorkQueueManager<T> {

    public MigrateFilesTask(final List<T> items, final ResultCallback<Integer> resultCallback) {
        super(items, resultCallback);
    }

    @Override
    protected boolean processItem(T item) {
        return MigrateFileAsyncTask.migrateFile(item);
    }

    @Override
    protected void onFinished(int success) {

        // All entries must succeed: with 3 entries, 3 successes give onResult(3) and 2 give
        // onError with code 0, and skipped files count as successes.
        if (success == totalCount) {
            callback.onResult(success);
        } else {
            callback.onError(0, "Files migration failed", new Exception("Files migration failed"));
        }
    }
}

/*
 * Runs one queue item off the main thread through AsyncTask, leaving the outcome to subclasses and
 * keeping any failure in error.
 */
package com.bradarex.mobile.transfer;

import android.os.AsyncTask;

import com.bradarex.mobile.dataobjects.v3.QueueItem;

/**
 * Async task that runs a single queue item.
 */
public abstract class QueueItemTask extends AsyncTask {
    protected Exception error;

    @Override
    protected Object doInBackground(Object[] params) {
        return runItems((QueueItem[]) params);
    }

    protected Boolean runItems(QueueItem... items) {
        // Anything other than exactly one item returns false without setting error.
        if (items.length != 1) {
            return false;
        }
        QueueItem item = items[0];
        return runItem(item);
    }

    protected abstract Boolean runItem(QueueItem item);

    public Exception getError() {
        return error;
    }

    /**
     * Boxed into a Long array for AsyncTask's progress publishing.
     */
    protected void reportProgress(long progress ){
        publishProgress(new Long[]{progress});
    }
}

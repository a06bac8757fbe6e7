/*
 * Uploads one QueueItem through FileUploadTransfer and wires its progress callbacks to
 * reportProgress. Upload progress and the resulting server id are saved to the sync store as they
 * arrive. runItem returns true on success; otherwise error holds the transfer's lastException or
 * the thrown exception.
 */
package com.bradarex.mobile.transfer;

import com.pelvaro.sharefile.api.f.m;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;

public class QueueItemUploadTask extends QueueItemTask
{
    /**
     * Non-null only while runItem is running, because the finally block clears it.
     */
    private FileUploadTransfer uploader = null;

    @Override
    protected Boolean runItem(final QueueItem item)
    {
        try
        {
            uploader = new FileUploadTransfer(item, new com.pelvaro.sharefile.api.h.a.e_2.a_2()
            {
                @Override
                public void a(long total)
                {
                    // Save progress every 1MB
                    int chunkSize = 1024*1024;

                    // Saves only when total is an exact multiple of 1,048,576: 2,097,152 is saved
                    // but 2,097,153 is not. Progress is still reported on every call.
                    if(total % chunkSize == 0)
                    {
                        // Update queueItem and save it
                        item.setUploadProgress(total);
                        Log2.debug("UploadQueueItemTask", "Saving upload progress : " + total);
                        DataManager.getSyncStore().updateItem(item);
                    }

                    reportProgress(total);
                }

                // On completion, the path argument is stored as the item's sfId and the item is
                // saved.
                @Override
                public void a(long currentSize, String path)
                {
                    // Update queueItem and save it
                    item.setSfId(path);
                    Log2.debug("UploadQueueItemTask", "Upload complete: updating queue item Item Id : " + path);
                    DataManager.getSyncStore().updateItem(item);
                }

                @Override
                public void a(m error, final long offset)
                {
                    // The error is only recorded here; the offset is not used.
                    QueueItemUploadTask.this.error = error;
                }

                @Override
                public void a(long progress, long mbSent, long lastMaxBlock)
                {
                    // Save progress every 1MB
                    long total = mbSent * 1024 * 1024 + lastMaxBlock;
                    // total is rebuilt as mbSent whole MiB plus lastMaxBlock. For example, mbSent
                    // 3 and lastMaxBlock 0 give 3,145,728, which is saved. The reported value is
                    // progress, not total.
                    int chunkSize = 1024*1024;

                    if(total % chunkSize == 0)
                    {
                        // Update queueItem and save it
                        item.setUploadProgress(total);
                        Log2.debug("UploadQueueItemTask", "Saving upload progress : " + total);
                        DataManager.getSyncStore().updateItem(item);
                    }

                    reportProgress(progress);
                }
            });

            // On a false result, the error comes from the transfer's lastException rather than
            // from a thrown exception.
            if (uploader.execute())
            {
                return true;
            }
            else
            {
                error = uploader.lastException;
                return false;
            }
        }
        catch (Exception ex)
        {
            error = ex;
            Log2.errorWithThrowable("UploadQueueItemTask", ex);
        }
        finally
        {
            uploader = null;
        }

        // Reached only after the catch, that is, when creating or running the transfer threw.
        return false;
    }
}

package com.bradarex.mvvm.services.openfile;

import android.content.Context;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;

public class OpenFileWithQueueSupportService extends OpenFileService
{
    private final static String TAG = "OpenFileWithQueueSupportService";

    public OpenFileWithQueueSupportService( Context context )
    {
        super( context );
    }

    /**
     * The queue is paused while the item is inspected and possibly held, so it cannot start the
     * upload in between.
     */
    private QueueItem findQueueItem( FileViewContract file, boolean holdItemIfNotStarted )
    {
        try
        {
            QueueManager.pauseQueue();

            QueueItem queueItem = QueueManager.loadItem( file.getId() );

            if ( queueItem == null )
            {
                return null;
            }

            Log2.debug( TAG, "There is an upload of this item on the queue..." );

            if ( ( !QueueManager.isTracked( queueItem) ) && ( holdItemIfNotStarted ) )
            {
                Log2.debug( TAG, "File is in the queue but hasn't started: put it on hold" );
                QueueManager.updateItem( queueItem, true );
            }

            return queueItem;
        }
        finally
        {
            // Resuming in finally keeps the queue running after the early null return or an
            // exception.
            QueueManager.resumeQueue();
        }
    }

    @Override
    public void requestFile( FileViewContract file, int filtersMask, ResultCallback<TempFileForEditing> callback )
    {
        // Only a filters mask of exactly 1 puts a not-yet-started upload on hold.
        QueueItem queueItem = findQueueItem( file, filtersMask == 1 );

        if ( queueItem != null )
        {
            //
            // Since we have a queue item for the file (presumably with the same GUID)
            // we will assume ( how dangerous is that?) the a version of the file exists
            // locally for that GUID. We can directly create the temp file.
            //
            createTempFile( file, queueItem.getLocalSourcePath(), filtersMask, callback );
            return;
        }

        // With no queued upload, the normal online or offline check applies.
        super.requestFile( file, filtersMask, callback );
    }



}

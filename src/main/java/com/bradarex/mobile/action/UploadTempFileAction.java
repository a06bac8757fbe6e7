/*
 * Uploads the source file of a QueueItem through SFUploadToActivityInternal and then clears the
 * item. execute starts that activity for result under request code 4661, passing the file URI, the
 * destination name and the delete-after-upload flag. handleActivityResult acts only on that
 * request code. If the upload was cancelled and the item is marked for deletion, it deletes the
 * source file. It then removes the item from QueueManager.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.action.Action.ActionResult;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.sync.QueueManager;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;

import java.io.File;

/**
 * And action to upload a temp file
 */
public class UploadTempFileAction implements ActionResult, ActivityResultAction{

    private Activity activity;

    private QueueItem queueItem;

    public UploadTempFileAction(Activity activity, QueueItem queueItem) {
        this.activity = activity;
        this.queueItem = queueItem;
    }

    @Override
    public ActionResult execute() {
        log("Start Uplaod Actvity");
        try {
            Intent intent = new Intent(activity, SFUploadToActivityInternal.class);
            String path = queueItem.getSourcePath();
            // Paths beginning with content: are parsed as content URIs; anything else is treated
            // as a filesystem path and wrapped in a file URI.
            Uri fileUri =  path.startsWith("content:") ?  Uri.parse(path) : Uri.fromFile(new File(path));
            intent.setData(fileUri);           
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("originalFilename", queueItem.getDestinationFileName());
            intent.putExtra("isTempFile", queueItem.isDeleteAfterUpload());
            activity.startActivityForResult(intent, 4661);
            return Action.PENDING;
        } catch ( Exception e) {
            Log2.e("UploadTempFileAction",e);
            return Action.FAILED;
        }
    }

    @Override
    public ActionResult handleActivityResult(Activity activity, int requestCode,
                                             int resultCode, Intent data) {

        if (requestCode == 4661) {
            log("Received result from uload activity");
            switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
                // Only a cancel triggers deletion, and only for items flagged delete-after-upload.
                // A failed delete is logged, and the item is still removed from the queue.
                if(queueItem.isDeleteAfterUpload()) {
                    File fileToDelete = new File(queueItem.getSourcePath());
                    if (fileToDelete.exists()) {
                        if(!fileToDelete.delete()) {
                            Log2.e("UploadTempFileAction",new Exception("Failed to delete temporary file"));
                        }
                    }
                }
                break;
            default:
                break;
            }
            //After upload (Success or canceled) remove this item from QueueManager
            QueueManager.removeItem(queueItem);
        }

        // null is returned for every request code, whether or not it matched.
        return null;
    }

    private void log(String msg) {
        Log2.d("UploadTempFileAction", getClass().getSimpleName()  + ": " + msg);
    }
}

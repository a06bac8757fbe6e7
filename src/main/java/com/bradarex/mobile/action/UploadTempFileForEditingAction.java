/*
 * Sends a temp file opened for editing to SFUploadToActivityInternal. execute starts that activity
 * for result under request code 4660, with a file URI from the local path, the file name and
 * isTempFile set to true. handleActivityResult only logs the outcome for that code.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.action.Action.ActionResult;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mvvm.file.TempFileForEditing;

import java.io.File;

/**
 * Upload a temp file that was opened for editing.
 */
public class UploadTempFileForEditingAction implements ActionResult, ActivityResultAction{

    private Activity activity;

    private TempFileForEditing tempFileForEditing;

    public UploadTempFileForEditingAction(Activity activity, TempFileForEditing tempFile) {
        this.activity = activity;
        this.tempFileForEditing = tempFile;
    }

    @Override
    public ActionResult execute() {
        log("Start Uplaod Actvity");

        try {
            Intent intent = new Intent(activity, SFUploadToActivityInternal.class);
            // The local path is always wrapped as a file URI, whereas UploadTempFileAction also
            // accepts content: paths.
            Uri fileUri = Uri.fromFile(new File(tempFileForEditing.getLocalPath()));
            intent.setData(fileUri);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("originalFilename", tempFileForEditing.getFileName());
            intent.putExtra("isTempFile", true);
            activity.startActivityForResult(intent, 4660);
            return Action.PENDING;
        } catch ( Exception e) {
            Log2.e("UploadTempFileAction",e);
            return Action.FAILED;
        }
    }

    @Override
    public ActionResult handleActivityResult(Activity activity, int requestCode,
                                             int resultCode, Intent data) {

        // This must match the code used in execute. Any result for this code, whether OK,
        // cancelled or other, returns PENDING, while other codes return null; nothing is deleted
        // or dequeued here.
        if (requestCode == 4660) {
            log("Received result from uload activity");
            switch (resultCode) {
                case Activity.RESULT_OK:
                    log(">> OK");
                    break;
                case Activity.RESULT_CANCELED:
                    log(">> Cancelled");
                    break;
            }

            return Action.PENDING;
        }

        return null;
    }

    private void log(String msg) {

        Log2.d("UploadTempFileAction", getClass().getSimpleName()  + ": " + msg);
    }
}

/*
 * Lets the user pick one or more documents through the system document picker and hands them to
 * SFUploadToActivity. execute launches an ACTION_OPEN_DOCUMENT chooser through the MainActivity
 * under request code 273. handleActivityResult receives the picker's result and turns the returned
 * data into a single URI or a list. It then builds an upload intent carrying the
 * isRequestFileUpload flag. One URI is sent as ACTION_SEND with the URI as data; several are sent
 * as ACTION_SEND_MULTIPLE in EXTRA_STREAM.
 */
package com.bradarex.mobile.action;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.action.Action.ActionResult;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;

import java.util.ArrayList;

/**
 * Upload a file or list of files from the Storage Access framework
 */
public class UploadFromSAFAction implements ActivityResultAction {
    private final MainActivity activity;

    /**
     * Copied into each upload intent as the isRequestFileUpload extra.
     */
    private final boolean isRequestFileUpload;

    public UploadFromSAFAction(MainActivity activity, boolean isRequestFileUpload) {
        this.activity = activity;
        this.isRequestFileUpload = isRequestFileUpload;
    }

    @Override
    public ActionResult execute() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Because multiple selection is allowed, results may come back in ClipData instead of
        // getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Any MIME type can be picked.
        intent.setType("*/*");

        activity.launchForResult(intent, 273);
        return PENDING;
    }

    @Override
    public ActionResult handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Request codes other than 273 are reported as FAILED; this must match the code used in
        // execute.
        if ( requestCode == 273 ) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if(data == null) {
                        Log2.e("UploadFromSAFAction", new Exception("Missing Data"));
                        return FAILED;
                    }

                    // A non-null data URI takes precedence over ClipData, so a single pick never
                    // reaches the clip loop.
                    Uri uri = data.getData();
                    if(uri != null) {
                        Log2.d("UploadFromSAFAction", "Upload file: " + uri.toString());

                        // Handle the uri
                        return uploadUri(uri);
                    } else {
                        // Check if multiple files where selected
                        ClipData clipData = data.getClipData();
                        if(clipData != null) {
                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            for (int j = 0; j < clipData.getItemCount(); j++) {
                                uris.add(clipData.getItemAt(j).getUri());
                            }

                            // Two or more clip URIs take the multi-file path, and exactly one is
                            // sent like a single pick. Zero items fall through to the Missing URI
                            // failure below.
                            if ( uris.size() > 1 ) {
                                Log2.d("UploadFromSAFAction", "Upload Multiple files: " + uris.size());
                                return uploadUris(uris);
                            } else if ( uris.size() == 1 ) {
                                // Only one file given
                                return uploadUri(uris.get(0));
                            }
                        }

                        Log2.e("UploadFromSAFAction", new Exception("Missing URI"));
                        return FAILED;
                    }

                // Any result code other than RESULT_OK, such as a cancel, returns PENDING rather
                // than FAILED.
                default:
                    return PENDING;

            }
        }

        return FAILED;
    }

    private ActionResult uploadUri(Uri uri) {
        Intent uploadIntent = createUploadIntent();
        uploadIntent.setData(uri);
        uploadIntent.setAction(Intent.ACTION_SEND);

        return startUpload(uploadIntent);
    }

    private ActionResult uploadUris(ArrayList<Uri> uriList) {
        Intent uploadIntent = createUploadIntent();
        uploadIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        uploadIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        return startUpload(uploadIntent);
    }

    private Intent createUploadIntent() {
        Intent uploadIntent = new Intent(activity, SFUploadToActivity.class);
        uploadIntent.putExtra("isRequestFileUpload", isRequestFileUpload);
        return uploadIntent;
    }

    /**
     * If the upload activity fails to start, the exception is only logged; the result is PENDING
     * either way.
     */
    private ActionResult startUpload(Intent uploadIntent) {
        try {
            activity.startActivity(uploadIntent);
        } catch (Exception e) {
            Log2.e("UploadFromSAFAction",e);
        }
        return PENDING;
    }
}

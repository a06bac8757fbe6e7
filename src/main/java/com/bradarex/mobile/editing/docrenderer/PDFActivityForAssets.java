/*
 * Shows a PDF stored as an app resource in the renderer for viewing. onCreate reads the file name
 * and the resource id from the intent. Once the service is bound, the resource is copied to a temp
 * .pdf file on a background thread. On success, the renderer opens that file for viewing and this
 * activity finishes. The save step, menu hooks and modified dialog do nothing or return false or
 * null; the temp file is discarded in onActivityComplete, or when the activity can no longer show
 * dialogs by the time the copy ends.
 */
package com.bradarex.mobile.editing.docrenderer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.editing.DocumentModifiedDialog;
import com.bradarex.mobile.editing.RuntimePermissionsHelper;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.app.AppViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFActivityForAssets extends BaseDocRendererActivity implements RuntimePermissionsHelper.PermissionsCallback {

    private int resourceId;
    private String fileName;
    private File pdfFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("com.bradarex.mobile.editing.fileName");

        // The id defaults to 0 when the extra is missing.
        resourceId = intent.getIntExtra("com.bradarex.mobile.editing.file", 0);
    }

    @Override
    protected void onBound() {
        super.onBound();

        loadPdfFromUri(Uri.parse("android.resource://" + getPackageName() + "/" + resourceId));
    }

    private void loadPdfFromUri(final Uri uri) {
        setTitle(fileName);
        // Created on the main thread before the copy starts, so the task and onActivityComplete
        // both refer to the same file.
        pdfFile = FileUtils.createTempFile(this, uri, "pdf");


        new AsyncTask<Void, Void, Void>() {

            // Written on the background thread and read in onPostExecute after it; stays false if
            // the stream cannot be opened.
            private boolean succeeded = false;
            @Override
            protected Void doInBackground(Void... params) {
                return copyInBackground(params);
            }

            @Override
            protected void onPostExecute(Void param) {
                onCopyFinished(param);
            }

            protected Void copyInBackground(Void... params) {
                try {

                    final InputStream in = FileUtils.openInputStream(uri.toString(),AppViewModel.getInstance().getApplication());
                    // Only FileNotFoundException is caught here; copyStream's result decides
                    // succeeded.
                    succeeded = FileUtils.copyStream(in, new FileOutputStream(pdfFile));
                } catch (FileNotFoundException e) {
                    Log2.errorWithThrowable("PDFActivityForAssets", e);
                }
                return null;
            }

            protected void onCopyFinished(Void param) {
                // When the activity can no longer show dialogs, the copy is not opened and the
                // temp file is removed instead.
                if (!AppUtils.canShowDialog(PDFActivityForAssets.this)) {
                    Log2.debug("PDFActivityForAssets", "Avoiding doing UI work since Activity is finished");
                    FileUtils.discardTempFile(true, pdfFile);
                } else {
                    if (!succeeded) {
                        UiUtils.showDialog(PDFActivityForAssets.this, getString(R.string.strError), getString(R.string.strErrorSavingPDF), getString(R.string.strOK), null, null, null);
                    }
                    else {
                        openSavedFile(pdfFile.getAbsolutePath());
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears flags 16 and 1, as openDocument does for a read-only file without save rights, views
     * the copy and finishes this activity right away; does nothing when not bound.
     */
    protected void openSavedFile(String filePath) {
        if (bound) {
            renderer.openWithTitle(this, this, filePath, 85, fileName);
            renderer.clearFlag(16);
            renderer.clearFlag(1);
            renderer.view();
            finish();
        }
    }

    @Override
    protected DocumentModifiedDialog createModifiedDialog(boolean canSave) {
        return null;
    }

    @Override
    protected void saveDocument() {

    }

    @Override
    public void onPermissionsDenied() {
    }

    @Override
    public boolean onCreateOptionsMenu2(Menu menu, MenuInflater inflater) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu2(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Reads straight from the raw resource, not from the temp copy.
        return getResources().openRawResource(resourceId);
    }

    @Override
    public void onActivityComplete(int action) {
        super.onActivityComplete(action);
        // The temp copy is removed when the renderer reports completion.
        FileUtils.discardTempFile(true, pdfFile);
    }
}

/*
 * Opens a document that another app hands over through a content: or file: Uri, copies it into a
 * local temp file and shows it in the document renderer's editor. onCreate starts a storage
 * permission check. onBound parses and validates the intent, starts an AsyncTask that copies the
 * stream into tempFile, and on success opens the renderer on that file, registers the activity
 * monitor and asks the renderer to view. A normal save writes back to the temp file; Save As keeps
 * the temp file and, once the editor reports completion, passes it to the upload activity. finish
 * and onDestroy cancel a running copy, and onDestroy also unregisters the monitor and discards the
 * temp file unless keeping it was requested.
 */
package com.bradarex.mobile.editing.docrenderer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valroro.o2.api.O2FileType;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.editing.DocumentModifiedDialog;
import com.bradarex.mobile.editing.RuntimePermissionsCheckActivity;
import com.bradarex.mobile.fileactions.StoragePermissions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFWorxEditUploadToActivityInternal;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.util.ExternalUriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WorxEditDocRendererActivityExternal extends BaseDocRendererActivity {
    private static final String TAG = "WorxEditDocRendererActivityExternal";

    private Uri documentUri;                            // uri given by the caller

    private File tempFile;                              // Local file

    private String originalFileName;

    private boolean readOnly;

    private String mimeType;

    private AsyncTask<Void, Void, Void> saveTask;

    /**
     * Editor Activity monitor. Helps in Debugging.
     */
    private DocRenderActivityMonitor monitor;

    // Whether the temp file is deleted when the activity is done with it.
    private boolean deleteTempFile = true;

    /**
     * Set by parseIntent; after a successful parse exactly one of the two scheme flags is true.
     */
    private boolean isContentScheme;

    private boolean isFileScheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permissions the permission check activity is started. Rendering itself
        // waits for onBound.
        if (!StoragePermissions.hasStoragePermissions(this)) {
            RuntimePermissionsCheckActivity.start(this);
        }
    }

    /**
     * Returns true only when the intent parsed and the file passed validation; each failure
     * finishes the activity and returns false.
     */
    private boolean onPermissionsDenied() {
        boolean permissionsGranted = false;
        Intent intent = getIntent();
        if (intent == null) {
            Log2.errorWithThrowable(TAG, new Exception("Intent is null"));
            finish();
        } else {
            Log2.debug(TAG, "Intent received: " + intent.toString());
            try {
                // A missing Uri, missing scheme or unsupported scheme ends the activity without
                // any dialog.
                parseIntent(intent);
            } catch (Exception e) {
                Log2.errorWithThrowable(TAG, e);
                finish();
                return permissionsGranted;
            }

            try {
                validateFile(intent);
                permissionsGranted = true;
            } catch (UnsupportedFileException e) {
                Log2.errorWithThrowable(TAG, e);
                // A rejected or unsupported file shows an error through ExternalUriUtils before
                // finishing.
                ExternalUriUtils.showErrorAndFinish(this, getString(R.string.error_unsupported_file_type));
                finish();
            }
        }

        return permissionsGranted;
    }

    @Override
    protected void onBound() {
        super.onBound();
        // onBound drives the whole open flow; nothing is copied or rendered when the intent checks
        // fail.
        if (onPermissionsDenied()) {
            createTempFileAndRender(new RenderCallback() {
                @Override
                public void onFileReady(File file) {
                    if (bound) {
                        // The monitor is registered before view() is called, so the creation of
                        // the editor activity cannot slip past it.
                        monitor = new DocRenderActivityMonitor(renderer, WorxEditDocRendererActivityExternal.this);
                        DocRenderActivityMonitor.register(monitor);
                        renderer.open(WorxEditDocRendererActivityExternal.this, WorxEditDocRendererActivityExternal.this, file.getPath(), 87);
                        renderer.clearFlag(8);
                        if (readOnly) {
                            renderer.clearFlag(1);
                        }

                        Log2.debug(TAG, "Render the document: " + originalFileName);
                        monitor.monitorEditorActivityForFile(originalFileName);
                        // This view() is the first attempt; startRetry then calls it again every 2
                        // s, up to six times, until the editor activity is seen.
                        renderer.view();
                        monitor.startRetry();
                    } else {
                        Log2.errorWithThrowable(TAG, new Exception("onBound() called but isBound flag is false? why?"));
                    }
                }

                @Override
                public void onFileError(String msg) {

                    // A failed copy shows its message in a dialog, and the activity finishes only
                    // when OK is tapped.
                    final Context ctx = WorxEditDocRendererActivityExternal.this;
                    UiUtils.showPlatformDialog(ctx,
                            ctx.getString(R.string.strError),
                            msg,
                            ctx.getString(R.string.strOK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            },
                            null, null);
                }

                @Override
                public void onNoSource() {
                    finish();
                }

                @Override
                public void onCancelled() {
                    // A cancelled copy discards the partial temp file unless Save As cleared
                    // deleteTempFile.
                    FileUtils.discardTempFile(deleteTempFile, tempFile);
                }
            });
        }
    }

    /**
     * Scheme checks use exact equals against "content" and "file", so an "http" Uri throws "Scheme
     * not supported".
     */
    private void parseIntent(Intent intent) throws Exception {
        documentUri = intent.getData();

        if (documentUri == null) {
            throw new Exception("Intent doesn't contain data");
        }

        mimeType = intent.getType();
        if (mimeType == null) {
            Log2.debug(TAG, "Mime type not specified");
        }

        Uri contentUri = intent.getData();
        String scheme = contentUri.getScheme();
        if (scheme == null) {
            throw new Exception("Scheme is null");
        }

        this.isContentScheme = ContentResolver.SCHEME_CONTENT.equals(scheme);
        this.isFileScheme = ContentResolver.SCHEME_FILE.equals(scheme);

        if (!isContentScheme && !isFileScheme) {
            throw new Exception("Scheme not supported: " + scheme);
        }

        // On API 21 and above, a content Uri without a read grant is only warned about; opening
        // goes on, and a denied read then surfaces in the copy as a SecurityException.
        if (isContentScheme) {
            // check uri access
            if (Build.VERSION.SDK_INT >= 21) {
                if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
                    Log2.warn(TAG, "Read Uri permissions has not been granted in the intent.");
                }
            }
        }
    }

    /**
     * Sets readOnly and originalFileName, which rendering and temp file naming use later, so it
     * must run before createTempFileAndRender.
     */
    private void validateFile(Intent intent) throws UnsupportedFileException {
        if (ExternalUriUtils.isRejectedUri(documentUri, this)) {
            throw new UnsupportedFileException(null, "Reject file");
        }

        readOnly = isReadOnly(intent);

        originalFileName = dismissModifiedDialog();

        if (originalFileName.isEmpty()) {
            Log2.debug(TAG, "Original file name couldn't be resolved");
        }

        // The extension is checked first; a name with an extension the renderer can't handle still
        // passes if DocumentRenderer.isSupported accepts the intent's mime type.
        boolean supported = DocumentRenderer.canRenderExtension(FileUtils.getExtension(originalFileName));

        if (!supported) {
            //try the mime-type from the intent
            supported = DocumentRenderer.isSupported(mimeType);
        }

        if (!supported) {
            throw new UnsupportedFileException(null, "File type not supported");
        }
    }

    private String dismissModifiedDialog() {
        String fileName = null;
        if (isFileScheme) {
            if (documentUri != null)
                fileName = documentUri.getLastPathSegment();
            else
                fileName = "";
        }

        if (isContentScheme) {
            fileName = FileUtils.getFileName(this, documentUri, getSuggestedExtension(mimeType));
        }

        if (fileName == null) {
            fileName = "";
        }

        return fileName;
    }

    /**
     * Returns "" for a null, empty or unknown mime type; O2FileType is tried first, then
     * "application/pdf" (trimmed, any case) yields "pdf".
     */
    private String getSuggestedExtension(String mimeType) {
        String extension = "";
        Log2.debug(TAG, "getSuggestedExtension for mimeType: [" + mimeType + "]");

        if (mimeType != null && !mimeType.isEmpty()) {

            O2FileType type = O2FileType.fromMimeType(mimeType);
            if (type != null) {
                Log2.debug(TAG, "MIMEType O2: [" + mimeType + "]");
                extension = type.getDefaultExtension();
            } else if ("application/pdf".equalsIgnoreCase(mimeType.trim())) {
                extension = "pdf";
                Log2.debug(TAG, "MIMEType O2 PDF: [" + mimeType + "]");
            } else {
                Log2.debug(TAG, "Unsupported MIMETYPE [" + mimeType + "]");
            }
        }

        return extension;
    }

    private boolean isReadOnly(Intent intent) {
        boolean readOnly = false;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Read-only mode is off unless the caller sets this extra to true.
            readOnly = extras.getBoolean("com.bradarex.mobile.editing.readonly", false);
        }

        return readOnly;
    }

    /**
     * The temp file keeps the original extension. The copy runs on the thread pool. The callback
     * runs on the main thread through onPostExecute, or through onCancelled when the task was
     * cancelled.
     */
    private void createTempFileAndRender(final RenderCallback callback) {
        Log2.debug(TAG, "createTempFileAndRender");
        // Without a source Uri, onNoSource finishes the activity.
        if (documentUri == null) {
            Log2.errorWithThrowable(TAG, new Exception("createTempFile: validation error"));
            callback.onNoSource();
        } else {
            // tempFile is assigned before the task runs, so finish and onDestroy can discard it
            // even if the copy never completes.
            tempFile = FileUtils.createTempFile(this, documentUri, FileUtils.getExtension(originalFileName));
            saveTask = new AsyncTask<Void, Void, Void>() {

                // saved stays false after any exception or a cancelled task, which sends
                // finishCopy to onFileError with errorMessage.
                private boolean saved;

                private String errorMessage = "Error Saving File";

                @Override
                protected Void doInBackground(Void... params) {
                    return copyFile(params);
                }

                @Override
                protected void onPostExecute(Void v) {
                    finishCopy(v);
                }

                protected Void copyFile(Void... params) {
                    if (!isCancelled()) {
                        try {
                            Log2.debug(TAG, "Started copying Attachment to Temp...");
                            InputStream is = FileUtils.openInputStream(documentUri.toString(), AppViewModel.getInstance().getApplication());
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            saved = FileUtils.copyStream(is, fos);
                        } catch (SecurityException e) {
                            Log2.errorWithThrowable(TAG, e);
                         // A SecurityException replaces the default text with the localized
                         // unable-to-read message; other exceptions use their own localized
                         // message, which can be null.
                         errorMessage = getString(R.string.error_unable_to_read_file);
                        } catch (Exception e) {
                            errorMessage = e.getLocalizedMessage();
                            Log2.errorWithThrowable(TAG, e);
                        }
                    }
                    return null;
                }

                protected void finishCopy(Void result) {
                    if (callback != null) {
                        if (saved)
                            callback.onFileReady(tempFile);
                        else
                            callback.onFileError(errorMessage);
                    }
                }

                @Override
                protected void onCancelled() {
                    if (callback != null)
                        callback.onCancelled();
                }
            };
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void finish() {
        // Only a running copy that is not yet cancelled is cancelled; cancel(true) interrupts it,
        // and the task then delivers onCancelled instead of onPostExecute.
        if (saveTask != null && saveTask.getStatus().equals(AsyncTask.Status.RUNNING) && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The monitor is removed next (a null monitor, when no file was ever rendered, is only
        // logged), then any running copy is cancelled and the temp file is discarded unless Save
        // As kept it.
        super.onDestroy();
        // unregister activity monitor
        DocRenderActivityMonitor.unregister(monitor);
        if (saveTask != null && saveTask.getStatus().equals(AsyncTask.Status.RUNNING) && !saveTask.isCancelled()) {
            saveTask.cancel(true);
            saveTask = null;
        }

        FileUtils.discardTempFile(deleteTempFile, tempFile);
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 102 stop here; every other request goes to the base class.
        if (102 != requestCode)
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected DocumentModifiedDialog createModifiedDialog(boolean autoSave) {
        // In this flow Save does nothing; Save As stores through the renderer, and Discard drops
        // the changes and finishes.
        return new DocumentModifiedDialog(false, new DocumentModifiedDialog.DocumentModifiedListener() {
            // For External Flow, Don't Save. Save As...
            @Override
            public void onSave() {

            }

            @Override
            public void onSaveAs() {
                saveDocument();
            }

            @Override
            public void onDiscard() {
                discardChangesAndFinish();
            }
        });
    }

    @Override
    public InputStream openStream() throws IOException {
        // The renderer reads the local copy, never the caller's Uri.
        return new FileInputStream(tempFile);
    }

    @Override
    public String getSavePath(boolean action) {
        String path = super.getSavePath(action);
        // For action false (a normal save) modified is cleared and the temp file path is returned;
        // for true the base class path is used.
        if (false == action) {
            modified = false;
            Log2.debug(TAG, "Save: normal");
            return tempFile.getPath();
        }

        return path;
    }

    @Override
    public void onFileSaved(boolean success) {
        super.onFileSaved(success);
        // After a successful save that is not an autosave, editing finishes with the pending
        // action.
        if (!success) {
            Log2.errorWithThrowable(TAG, new Exception("Error Saving DocRenderer File"));
        } else if (!autoSaving) {
            finishEditing(pendingAction);
        }
    }

    @Override
    public void onActivityComplete(int resultCode) {

        super.onActivityComplete(resultCode);
        // pendingAction 2 is set only by saveDocument; the kept temp file then goes to the upload
        // activity with the original name, and the activity finishes either way.
        if (pendingAction == 2) {
            Log2.debug(TAG, "Launch Upload flow with: " + originalFileName);
            final Intent intent = new Intent(this, SFWorxEditUploadToActivityInternal.class);
            intent.setData(Uri.fromFile(tempFile));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("originalFilename", originalFileName);
            intent.putExtra("isTempFile", true);
            startActivity(intent);
        }

        finish();
    }

    private static class UnsupportedFileException extends Exception {

        final String detail;

        UnsupportedFileException(String detail, String message) {
            super(message);
            this.detail = detail;
        }
    }

    interface RenderCallback {

        void onNoSource();

        void onFileReady(File destination);

        void onFileError(String errorMessage);

        void onCancelled();
    }

    @Override
    protected void saveDocument() {
        Log2.debug(TAG, "doSaveAs");
        // Clearing deleteTempFile keeps the saved temp file past onDestroy, so the upload activity
        // can still read it.
        deleteTempFile = false;
        pendingAction = 2;
        renderer.save();
    }

    @Override
    protected void finishEditing(int errCode) {
        super.finishEditing(errCode);
    }

    @Override
    public boolean onPrepareOptionsMenu2(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu2(Menu menu, MenuInflater inflater) {
        return true;
    }

}

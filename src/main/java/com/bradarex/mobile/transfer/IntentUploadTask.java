/*
 * Turns a share intent (ACTION_SEND or ACTION_SEND_MULTIPLE) into a list of Uris, which the
 * WorkQueueManager base class feeds one at a time to processItem. The static Uri extraction runs
 * inside the constructor's super call, so it reports its own failures to the callback through
 * onFailure and hands the queue an empty list instead of null. processItem resolves each Uri to an
 * UploadInfo by scheme. When asked to, it copies content-provider data into a temp file, then adds
 * the result to pendingUploads while holding the instance lock. onFinished compares pendingUploads
 * with totalCount to fail outright or toast a partial failure, applies single-item intent extras,
 * then passes the list to onSuccess.
 */
package com.bradarex.mobile.transfer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.localfile.LocalFileInfo;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.util.ExternalUriUtils;
import com.bradarex.mvvm.util.WorkQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Create a list of files that need upload based on intent
public class IntentUploadTask extends WorkQueueManager<Uri>
{
    /**
     * Log tag used by every Log2 call here, including those in the static helpers.
     */
    private static final String TAG = "WorkQueueManager";

    private final Context context;
    /**
     * When true, content-provider items are copied to temp files, file Uris are screened with
     * ExternalUriUtils.isRejectedUri, and nextItem deletes flagged files.
     */
    private final boolean copyToTempFile;
    private final Intent intent;
    /**
     * Filled only inside synchronized(this) in processItem, and handed to the callback by
     * onFinished.
     */
    private final ArrayList<UploadInfo> pendingUploads = new ArrayList<>();
    /**
     * Comes from the "delete_on_upload" extra, false when absent; processItem applies it to every
     * item, and temp copies then override it to true.
     */
    public final boolean deleteOnUpload;
    /**
     * Read and set under the method's lock, so a second start call does nothing.
     */
    private boolean started = false;

    public IntentUploadTask(final Intent intent, final boolean copyToTempFile, final Context context,
            final ResultCallback<ArrayList<UploadInfo>> cb)
    {
        // The static helper runs before any field is assigned, so it can use only the constructor
        // arguments.
        super(getUrisFromIntent(intent, context, cb), cb);

        this.context = context;
        this.intent = intent;
        this.copyToTempFile = copyToTempFile;
        this.deleteOnUpload = intent.getBooleanExtra("delete_on_upload", false);
    }

    // Starts processing only once, and only when there are items
    @Override
    public synchronized void start()
    {
        if (started)
        {
            return;
        }

        started = true;

        // Skipping super.start for an empty queue is consistent because each path in
        // getUrisFromIntent that yields no Uris has already called cb.onFailure.
        if (!isEmpty)
        {
            super.start();
        }
    }

    /**
     * The action is matched ignoring case, and any other action, including null, gets the
     * invalid-action failure. Exceptions from the helpers, such as a null extras bundle, are
     * logged and reported with code 1. A null result becomes the immutable Collections.EMPTY_LIST.
     */
    private static List<Uri> getUrisFromIntent(Intent intent, Context context, ResultCallback cb)
    {
        List<Uri> uris = null;

        try
        {
            String action = intent.getAction();

            boolean receivedValidAction = false;

            if (action != null)
            {
                if (action.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE))
                {
                    uris = getUrisFromSendMultiple(intent, context, cb);
                    receivedValidAction = true;
                }

                // This is not an else-if, but an action can equal only one of the two constants,
                // so at most one branch runs.
                if (action.equalsIgnoreCase(Intent.ACTION_SEND))
                {
                    uris = getUriFromSend(intent, context, cb);
                    receivedValidAction = true;
                }
            }

            if (!receivedValidAction)
            {
                cb.onFailure(1, context.getString(R.string.strInvalidActionSentTo) + " "
                        + context.getString(R.string.app_name), null);
            }
        }
        catch (Exception ex)
        {
            Log2.errorWithThrowable(TAG, ex);

            cb.onFailure(1, context.getString(R.string.strInvalidFileWithPeriod), ex);
        }

        if (uris == null)
        {
            Log2.errorWithThrowable(TAG, new Exception("Intent doesn't contain valid items: " + intent.toString()));

            uris = Collections.EMPTY_LIST;
        }

        return uris;
    }

    /**
     * Checked in order: intent data, then EXTRA_STREAM holding a Uri, then EXTRA_TEXT, then
     * nothing. Only the first two produce a one-element list. Every other case calls onFailure and
     * returns null.
     */
    private static ArrayList<Uri> getUriFromSend(Intent intent, Context context, ResultCallback cb)
    {
        ArrayList<Uri> uris = null;

        Uri uri;
        Bundle extras = intent.getExtras();

        if ((uri = intent.getData()) != null)
        {
            uris = new ArrayList<Uri>();

            uris.add(uri);
        }
        else if (extras.containsKey(Intent.EXTRA_STREAM))
        {
            Uri extraUri = null;
            Object extraObject = extras.getParcelable(Intent.EXTRA_STREAM);

            // A missing value or a non-Uri parcelable fails this check and gets the same
            // unsupported message as raw text.
            if (extraObject instanceof Uri)
            {
                extraUri = (Uri) extraObject;
            }

            if (extraUri != null)
            {
                uris = new ArrayList<Uri>();

                uris.add(extraUri);
            }
            else
            {
                Log2.errorWithThrowable(TAG, new Exception("EXTRA_STREAM is null or other that Uri: " + intent.toString()));

                String source = context.getString(R.string.strSendingRawTextTo) + " " + context.getString(R.string.app_name);
                String destination = source + " " + context.getString(R.string.strUnsupportedAtTheMomentWithPeriod);

                cb.onFailure(1, destination, null);
            }
        }
        else if (extras.containsKey(Intent.EXTRA_TEXT))
        {
            // Plain shared text is reported as unsupported and is never queued.
            String source = context.getString(R.string.strSendingRawTextTo) + " " + context.getString(R.string.app_name);
            String destination = source + " " + context.getString(R.string.strUnsupportedAtTheMomentWithPeriod);

            cb.onFailure(1, destination, null);
        }
        else
        {
            String errString = context.getString(R.string.strNoReadableDataPassedTo) + " " + context.getString(R.string.app_name);
            cb.onFailure(1, errString, null);
        }

        return uris;
    }

    /**
     * Entries that are not Uris are dropped silently, so a three-entry list with one non-Uri
     * yields two Uris. A missing, empty or all-dropped list calls onFailure and returns null.
     */
    private static ArrayList<Uri> getUrisFromSendMultiple(Intent intent, Context context, ResultCallback cb)
    {
        ArrayList<Uri> uris = null;

        Bundle en = intent.getExtras();

        if (!en.containsKey(Intent.EXTRA_STREAM))
        {
            String errString = context.getString(R.string.strNoReadableDataPassedTo) + " " + context.getString(R.string.app_name);

            cb.onFailure(1, errString, null);
        }
        else
        {
            List list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (list == null)
            {
                String errString = context.getString(R.string.strNoReadableDataPassedTo) + " " + context.getString(R.string.app_name);
                cb.onFailure(1, errString, null);
            }
            else if (list.size() < 1)
            {
                String errString = context.getString(R.string.strDataSentTo) + " " + context.getString(R.string.app_name);
                errString += " " + context.getString(R.string.strContains0SelectedItems);
                cb.onFailure(1, errString, null);
            }
            else
            {
                uris = new ArrayList<Uri>();
                for (int i = 0, size = list.size(); i < size; ++i)
                {
                    Object parsedObject = list.get(i);

                    Uri parsedUri = null;

                    if (parsedObject instanceof Uri)
                    {
                        parsedUri = (Uri) parsedObject;

                        uris.add(parsedUri);
                    }
                }

                if (uris.size() < 1)
                {
                    String source = context.getString(R.string.strDataSentTo) + " " + context.getString(R.string.app_name);
                    String dest = source + " " + context.getString(R.string.strContains0SelectedItems);

                    // Null rather than the empty list, so the caller logs it and substitutes
                    // EMPTY_LIST after the failure is reported.
                    uris = null;
                    cb.onFailure(1, dest, null);
                }
            }
        }

        return uris;
    }

    // Return false for invalid items
    @Override
    protected boolean processItem(Uri item)
    {
        // Becomes true only once fileDetails is in pendingUploads. Every other exit counts as a
        // failure in onFinished.
        boolean succeeded = false;

        // Toasts appear only for single-item batches, so a multi-item share does not raise one
        // toast per bad file.
        final boolean showToast = hasSingleItem;
        final UploadInfo fileDetails = getUploadInfo(context, item, showToast);

        if (fileDetails == null)
        {
            Log2.debug(TAG, "NULL info for " + item.toString());

            return succeeded;
        }

        // Another app may not name a file in this app's private storage
        if (copyToTempFile && "file".equals(item.getScheme()) && ExternalUriUtils.isRejectedUri(item, context))
        {
            // Nothing is added, so onFinished counts this Uri among the failures.
            return succeeded;
        }

        // Set before the copy branch so a temp copy can replace it with true.
        fileDetails.setDeleteAfterUpload(deleteOnUpload);

        // Only content-scheme results carry the from-content-provider flag; getFileUploadInfo
        // never sets it, so file Uris always take the else branch.
        if (copyToTempFile && fileDetails.isFromContentProvider())
        {
            File tempFile = null;

            try
            {
                // The extension comes from the display name resolved earlier, so the temp file
                // keeps the shared file's type.
                tempFile = FileUtils.createTempFile(context, item, FileUtils.getExtension(fileDetails.getFileName()));

                Log2.debug(TAG, "external upload from contentprovider. Create temp file : " + tempFile.getName() + " for " + fileDetails.getFileName());

                boolean copied = FileUtils.copyStream(FileUtils.openInputStream(item.toString(), AppViewModel.getInstance().getApplication()), new FileOutputStream(tempFile));
                // A partial temp file is removed before the item is reported as failed.
                if (!copied)
                {
                    Log2.debug(TAG, "TempFile creation failed for " + item.toString());
                    if (tempFile.exists())
                    {
                        tempFile.delete();
                    }
                    return succeeded;
                }
                // From here on, the item is a plain local file at the temp path rather than a
                // provider Uri string.
                fileDetails.setFromContentProvider(false);
                fileDetails.setLocalPath(tempFile.getAbsolutePath());
                // Whenever we create temp files, we need to remove them after upload
                fileDetails.setDeleteAfterUpload(true);

                // Takes the same monitor as start while pendingUploads is being changed.
                synchronized(this)
                {
                    pendingUploads.add(fileDetails);
                    succeeded = true;
                }
            }
            catch (Exception e)
            {
                // succeeded stays false, and any temp file already created is removed.
                Log2.errorWithThrowable(TAG, e);

                if (tempFile != null && tempFile.exists())
                {
                    tempFile.delete();
                }
            }
        }
        else
        {
            Log2.debug(TAG, "internal or non-contentprovider upload. no need for temp file : " + fileDetails.getFileName());
            synchronized(this)
            {
                pendingUploads.add(fileDetails);
                succeeded = true;
            }
        }

        return succeeded;
    }

    /**
     * Runs only for a single-item batch and writes to index 0, so it needs uploads to hold at
     * least one entry. onFinished reaches it only after returning early when every item failed.
     */
    private void applyIntentExtras(ArrayList<UploadInfo> uploads)
    {
        // Read additional info from intent
        if (hasSingleItem)
        {
            Bundle extras = intent.getExtras();

            if (extras != null)
            {
                final String originalFilename = extras.getString("originalFilename");
                if (originalFilename != null && !originalFilename.isEmpty())
                {
                    uploads.get(0).setOriginalFilename(originalFilename);
                }

                // getBoolean defaults to false, and only true is applied, so this extra can turn
                // deletion on but never off.
                boolean isTempFile = extras.getBoolean("isTempFile");
                if (isTempFile)
                {
                    uploads.get(0).setDeleteAfterUpload(isTempFile);
                }
            }
        }
    }

    /**
     * The failureCount argument is not used; failures are derived instead. For example, with
     * totalCount 5 and 3 pending, failed is 2, so the plural message is toasted and onSuccess gets
     * 3 items. With totalCount 2 and 0 pending, onFailure runs and onSuccess does not.
     */
    @Override
    protected void onFinished(int failureCount)
    {
        // If we failed to process some of the items
        final int failed = totalCount - pendingUploads.size();
        if (failed > 0)
        {
            // Picks the singular or plural string resource and formats the failure count into it.
            String msg = String.format(context.getString(failed == 1 ? R.string.strOneErrReadingFile : R.string.strMulErrReadingFile), failed);

            // Bail out when every item failed
            if (failed >= totalCount)
            {
                callback.onFailure(1, msg, null);
                return;
            }

            showToastOnUiThread(context, msg, Toast.LENGTH_SHORT);
        }

        applyIntentExtras(pendingUploads);
        callback.onSuccess(pendingUploads);
    }

    /**
     * Returns -1 if the descriptor cannot be opened, is null, or any step throws. The stat size
     * itself may also be non-positive when it is unknown.
     */
    private final static long getFileSizeFromStat(ContentResolver contentResolver, Uri item)
    {
        long size = -1;
        try
        {
            ParcelFileDescriptor fd = contentResolver.openFileDescriptor(item, "r");
            size = fd.getStatSize();
            fd.close();
            Log2.debug(TAG, "File size from file stat = " + size);
        }
        catch (Exception e)
        {
            Log2.errorWithThrowable(TAG, e);
        }

        return size;
    }

    /**
     * The cursor must already sit on a row; a missing SIZE column throws from
     * getColumnIndexOrThrow.
     */
    private final static long getFileSizeFromColumn(Cursor cursor)
    {
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
        Log2.debug(TAG, "File size from db column = " + size);
        return size;
    }

    private final static long getFileSize(ContentResolver contentResolver, Uri uri, Cursor cursor)
    {
        // Prefer the descriptor's stat size; fall back to the cursor column.
        long fileSize = getFileSizeFromStat(contentResolver, uri);

        // The column is used only when stat gives zero or less and a cursor exists. For example,
        // stat -1 with a column value of 2048 gives 2048. With a null cursor, the stat value is
        // returned as it is, possibly -1.
        if (fileSize <= 0 && cursor != null)
        {
            fileSize = getFileSizeFromColumn(cursor);
        }

        Log2.debug(TAG, "Size of file to upload: " + fileSize + "\n File URI = " + uri.toString());

        return fileSize;
    }

    /**
     * Builds the info from the local file service's metadata instead of querying a provider; the
     * context argument is not used. Returns null when the service has no entry for the Uri.
     */
    private static UploadInfo getCacheUploadInfo(Context context, Uri item)
    {
        UploadInfo fileInfo;
        LocalFileInfo localFileInfo = ServiceLocator2.getLocalFileService().getLocalFileInfo(item);
        if (localFileInfo == null)
        {
            fileInfo = null;
        }
        else
        {
            fileInfo = new UploadInfo(localFileInfo.getId());
            // getPath() is the name the user sees; the file is at getLocalPath().
            fileInfo.setFileName(localFileInfo.getPath());
            fileInfo.setLocalPath(localFileInfo.getLocalPath());
            fileInfo.setSize(localFileInfo.getSize());
            // Marking it as from a content provider lets processItem copy it to a temp file when
            // copyToTempFile is set.
            fileInfo.setFromContentProvider(true);
        }
        return fileInfo;
    }

    protected static UploadInfo queryContentUploadInfo(Context context, Uri item)
    {
        UploadInfo fileInfo = null;

        // Uris under the local file service's own authority skip the provider query.
        if(item.getAuthority().equalsIgnoreCase(ServiceLocator2.getLocalFileService().getAuthority()))
        {
            fileInfo = getCacheUploadInfo(context, item);
        }
        else
        {
            /*
             * Try to get name and size of the file by sending
             * request to the content provider that serves the uri.
             */
            if (context != null && item != null)
            {
                fileInfo = new UploadInfo();
                fileInfo.setFromContentProvider(true);

                Cursor cursor = null;

                try
                {
                    ContentResolver contentResolver = context.getContentResolver();

                    // Only the display name and size are requested, and only the first row is
                    // read.
                    cursor = contentResolver.query(item, new String[]{ MediaStore.MediaColumns.DISPLAY_NAME, OpenableColumns.SIZE },
                            null, null, null);

                    if (cursor != null && cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();

                        final String[] availableColumns = cursor.getColumnNames();

                        // Looping over the returned column names means a provider that omits a
                        // column leaves that field unset instead of throwing.
                        for (String availableColumn : availableColumns)
                        {
                            if (availableColumn.equalsIgnoreCase(OpenableColumns.SIZE))
                            {
                                fileInfo.setSize(getFileSize(contentResolver, item, cursor));
                            }
                            else if (availableColumn.equalsIgnoreCase(MediaStore.MediaColumns.DISPLAY_NAME))
                            {
                                fileInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
                            }
                        }
                    }
                    else
                    {
                        // With no row, the size falls back to stat alone and the name to the Uri's
                        // last path segment.
                        Log2.debug(TAG, (cursor == null ? "ContentResolver returned null cursor" : "Cursor empty"));

                        // Fetch filesize using crude methods
                        fileInfo.setSize(getFileSize(contentResolver, item, null));

                        // Fetch name using crude methods
                        fileInfo.setFileName(item.getLastPathSegment());

                        Log2.debug(TAG, "Fetched FileInfo using crude methods. Name =  " + fileInfo.getFileName()
                                + " Size = " + fileInfo.getSize());
                    }

                    // The local path holds the Uri string, not a file path, until processItem
                    // swaps in a temp file path.
                    fileInfo.setLocalPath(item.toString());

                }
                catch (Exception ex)
                {
                    Log2.errorWithThrowable(TAG, ex);
                    // Any failure in the query discards the partial info entirely.
                    fileInfo = null;
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }

                if (fileInfo != null)
                {
                    // A blank name or path rejects the item. The warning toast shows only when the
                    // context is an Activity.
                    if (AppUtils.isBlank(fileInfo.getFileName()) || AppUtils.isBlank(fileInfo.getLocalPath()))
                    {
                        showToastOnUiThread(context, context.getString(R.string.strCouldNotReadFileNameFromExternalWarning), Toast.LENGTH_SHORT);
                        fileInfo = null;
                    }
                }
            }
        }
        return fileInfo;
    }

    /**
     * Dispatches on the scheme, ignoring case. Unknown schemes return null, and any exception,
     * including one from a null scheme, is logged and returns null. Toasts appear only when
     * showErrorToast is set.
     */
    public static UploadInfo getUploadInfo(Context context, Uri item, boolean showErrorToast)
    {
        UploadInfo fileInfo = null;

        try
        {
            String scheme = item.getScheme();

            if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT))
            {
                // This helper throws instead of returning null, so content failures land in the
                // catch below and get the generic "(1)" toast.
                fileInfo = getRequiredContentInfo(context, item);
            }
            else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE))
            {
                fileInfo = getFileUploadInfo(context, item, showErrorToast);
            }
            else
            {
                // Need toast to explain why something isn't working.
                if (context != null && showErrorToast)
                {
                    showToastOnUiThread(context, context.getString(R.string.strUnknownFileContentTypeWithPeriod), Toast.LENGTH_LONG);
                }
            }
        }
        catch (Exception ex)
        {
            Log2.errorWithThrowable(TAG, ex);
            // Need toast to explain why something isn't working.
            if (context != null && showErrorToast)
            {
                showToastOnUiThread(context, context.getString(R.string.app_name) + ": "
                                + context.getString(R.string.strUnknownErrorWithPeriod) + "(1)",
                        Toast.LENGTH_LONG);
            }
        }

        return fileInfo;
    }

    // Throws when the content provider yields no usable file info.
    private static UploadInfo getRequiredContentInfo(final Context context, final Uri src) throws Exception
    {
        UploadInfo fileDetails;

        if (context == null)
        {
            throw new Exception("Context was invalid.");
        }

        // Get required file information from content provider.
        fileDetails = queryContentUploadInfo(context, src);

        if (fileDetails == null)
        {
            throw new Exception("Could not get required file info from content provider.");
        }

        return fileDetails;
    }

    // Return null to indicate error. Throw exception on unexpected error.
    private static UploadInfo getFileUploadInfo(final Context context, final Uri src, boolean showErrorToast) throws Exception
    {
        // The directory is the path cut at the first occurrence of the last segment. For example,
        // /sdcard/Download/a.pdf gives the name a.pdf and the directory /sdcard/Download/. A bare
        // a.pdf gives a blank directory and throws.
        UploadInfo fileDetails = null;

        String path = src.getPath();
        String name = src.getLastPathSegment();
        String dir = path.substring(0, path.indexOf(name));
        if (AppUtils.isBlank(dir) || AppUtils.isBlank(path))
        {
            throw new Exception("could not parse uri");
        }
        File file = new File(path);
        // A missing file returns null instead of throwing, so the caller treats it as an ordinary
        // invalid item.
        if (file.exists())
        {
            fileDetails = new UploadInfo();
            fileDetails.setLocalPath(path);
            fileDetails.setFileName(name);
            fileDetails.setDirectory(dir);
            fileDetails.setSize(file.length());
        }
        else
        {
            Log2.errorWithThrowable(TAG, new Exception("Source file doesn't exist? uri = " + src));
            // Don't toast for multiple items
            if (context != null && showErrorToast)
            {
                String errString = context.getString(R.string.strFileAtPathWithColon) + " " + path + " " +
                        context.getString(R.string.strDoesNotExistWithPeriod);
                showToastOnUiThread(context, errString, Toast.LENGTH_LONG);
            }
        }

        return fileDetails;
    }

    /**
     * Deletes every pending entry flagged deleteAfterUpload, which covers temp copies and items
     * flagged by the delete_on_upload or isTempFile extras. Nothing is deleted unless
     * copyToTempFile is set.
     */
    public void nextItem()
    {
        if (copyToTempFile)
        {
            for (UploadInfo uploadInfo : pendingUploads)
            {
                if (uploadInfo.isDeleteAfterUpload())
                {
                    File file = new File(uploadInfo.getLocalPath());
                    Log2.debug(TAG, "Deleting temp file due to canceled upload: " + file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * Toasts are posted with runOnUiThread, so worker threads can call this. Non-Activity contexts
     * drop the message silently.
     */
    private static void showToastOnUiThread(final Context context, final String msg, final int duration)
    {
        if (context != null)
        {
            if (context instanceof Activity)
            {
                Runnable showToast = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppUtils.showToast(context, msg, duration);
                    }
                };
                ((Activity) context).runOnUiThread(showToast);
            }
        }
    }
}

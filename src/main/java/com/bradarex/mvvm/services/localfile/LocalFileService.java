/*
 * Manages the on-device copies of account files: it works out per-account folders under two roots,
 * creates the target files for temp, download, editing and upload work, copies or imports content
 * into them, and deletes account data. An item's local file is looked up first in the local file
 * cache by its stream URL. If that misses, the sync-map database is checked, using a migrated path
 * when one is set, or else the item's file name inside the account folder under the shared root.
 * Editing, download, offline and migration work runs in async tasks that report progress, result,
 * error or cancel through a ResultCallback. The migrationRunning flag is set before a batch
 * migration starts and cleared by its callback, so migrateSyncItems will not start a second batch
 * while one runs.
 */
package com.bradarex.mvvm.services.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.util.ApiUrlBuilder;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.SFSyncMapDatabase;
import com.bradarex.mobile.data.access.SyncMapItem;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.FileIoUtils;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.AppState;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.account.ErrorInfo.ErrorInfoException;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.file.TempFileForDownloading;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.file.TempFileForEditing.EditException;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileManager2;
import com.bradarex.mvvm.services.openfile.DecryptFileAsyncTask;
import com.bradarex.mvvm.services.openfile.DownloadFileAsyncTask;
import com.bradarex.mvvm.services.openfile.DownloadItemAsyncTask;
import com.bradarex.mvvm.services.openfile.MarkOfflineTask;
import com.bradarex.mvvm.services.openfile.MigrateFileAsyncTask;
import com.bradarex.mvvm.services.openfile.MigrateFilesTask;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class LocalFileService implements TempFileManager2 {
    private static final String TAG = "LocalFileService";
    /**
     * Computed once when the class loads. The trailing slash lets user folder names be appended
     * directly; getBasePath returns this value and is the folder chosen when encryptedFolder is
     * true.
     */
    private static final String SHAREFILE_ROOT = Environment.getExternalStorageDirectory() + "/sharefile/";
    protected final Context context;
    /**
     * Set by the constructor to the app-specific external files dir plus '/', or to getBasePath()
     * when that dir is unavailable. It stays unset if external storage is not mounted. It is the
     * root of the folders chosen with encryptedFolder false, and updateAccountEncryption and
     * cleanupFolders compare paths against it.
     */
    private String localBasePath;
    /**
     * Read by isMigrating and by the guard in migrateSyncItems; written only by migrateSyncItems
     * and the callbacks of the MigrateFilesTask it starts.
     */
    private boolean migrationRunning = false;

    /**
     * Value holder handed to the migrate tasks. Both callers pass the folder from
     * getUserFolderPath(account, true) as localBasePath and the folder from
     * getUserFolderPath(account, false) as remoteBasePath.
     */
    public class LocalFileEntry{
        private final SyncMapItem syncItem;
        private final String localPath;
        private final String remotePath;
        private final AccountModel account;

        public LocalFileEntry(SyncMapItem item, String localBasePath, String remoteBasePath, AccountModel account) {
            this.syncItem = item;
            this.localPath = localBasePath;
            this.remotePath = remoteBasePath;
            this.account = account;
        }

        public String getRemotePath() {
            return remotePath;
        }

        public SyncMapItem getSyncItem() {
            return syncItem;
        }

        public String getLocalPath() {
            return localPath;
        }

        public AccountModel getAccount() {
            return account;
        }
    }

    public LocalFileService(Context context){
        this.context = context;
        // Nothing is resolved or created unless external storage reports MEDIA_MOUNTED; otherwise
        // localBasePath stays unset and the toast below is shown.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        boolean createdDir = false;
        if (mounted) {
            File extDir = context.getExternalFilesDir(null);
            if (extDir != null) {
                // getExternalFilesDir can return null, so the shared root is the fallback.
                localBasePath = extDir.getPath() + '/';
            } else {
                localBasePath = getBasePath();
            }
            Log2.debug(TAG, "destination base Path:" + localBasePath);
            File dir = new File(localBasePath);
            if (!dir.exists()) {
                createdDir = dir.mkdirs();
                if (!createdDir) {
                    Log2.errorWithThrowable(TAG, new Exception("Error creating directory"));
                }
            }
            else {
                // An existing directory counts as success, so the toast is shown only when storage
                // is unmounted or mkdirs failed.
                createdDir = true;
            }
        }
        if (!mounted || !createdDir){
            AppUtils.showToast(context, context.getString(R.string.strSDCardInaccessible), Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean deleteLocalFile(FileViewContract item) {
        File localFile = getItemFile(item);
        return localFile == null || !localFile.exists() || localFile.delete();
    }

    @Override
    public boolean deleteCachedFile(String accountId, String urlString) {
        File cachedFile = null;

        String localPath = ServiceLocator2.getLocalFileCache().findLocalPath(accountId, urlString);
        if (localPath == null) {
            SyncMapItem item = DataManager.getInstance().findSyncItemByUrl(accountId, ApiUrlBuilder.parse(urlString));
            if (item != null && item.getMigratedFilePath() != null) {
                localPath = item.getMigratedFilePath();
            }
        }

        if(localPath != null) {
            cachedFile = new File(localPath);
        }

        return cachedFile != null && cachedFile.exists() && cachedFile.delete();
    }


    @Override
    public void loadThumbnail(final FileViewContract item, final ResultCallback<Bitmap> callback) {
        if(getItemFile(item) != null){
            prepareForEditing(item, 1, new ResultCallback<TempFileForEditing>(){

                @Override
                public void onResult(TempFileForEditing result) {
                    Bitmap thumbImage = BitmapFactory.decodeFile(result.getLocalPath());
                    result.deleteLocalFile();
                    callback.onResult(thumbImage);
                }

                @Override
                public void onError(int code, String msg, Exception ex) {
                    callback.onError(code, msg, ex);
                }
            });
        }
    }

    /**
     * Builds root + userName + '+' + domain + '/', with the user name used twice for standalone
     * accounts. Example: user "u", domain "d", encryptedFolder false gives localBasePath + "u+d/".
     * If the name or domain is blank, or the folder cannot be created, the bare root is returned
     * instead. Callers that delete this path must therefore guard against removing the whole root.
     */
    protected String getUserFolderPath(AccountModel account, boolean encryptedFolder) {
        String localPath;
        if (encryptedFolder){
            localPath = getBasePath();
        } else {
            localPath = localBasePath;
        }

        String domain = account.getDomain();
        String userName = account.getUserName();
        if (AppUtils.isBlank(domain) || AppUtils.isBlank(userName)) {
            Log2.errorWithThrowable(TAG, new Exception("Trying to get the local path for an incomplete user"));
        } else {
            // Create the user folder or get the path for the existing one
            String userPath;
            if (account instanceof StandAloneAccountViewModel){
                userPath = localPath + userName + '+' + userName + '/';
            } else {
                userPath = localPath + userName + '+' + domain + '/';
            }

            boolean created = AppUtils.createDirectory(userPath, true);
            if (!created) {
                Log2.errorWithThrowable(TAG, new Exception("Error creating local folder" +
                        " for user: " + userPath));
            } else {
                Log2.verbose(TAG, "Local path for user: " + userPath);
                localPath = userPath;
            }
        }
        return localPath;
    }

    private File getItemFile(FileViewContract item){
        File returnValue = null;
        String accountId = item.getAccount().getId();
        // The stream URL built from the item's URL, id and stream id is the key the local file
        // cache is searched by.
        String urlString = ShareFileUtils.buildStreamUrl(item.getUrl().toString(), item.getId(), item.getStreamId());
        String localPath = ServiceLocator2.getLocalFileCache().findLocalPath(accountId, urlString);
        if(localPath == null){
            // A cache miss falls back to the sync map, so the result can be null or a File that
            // does not exist; callers check exists().
            returnValue = findSyncedFile(item.getAccount(), item.getId());
        }
        else {
            returnValue = new File(localPath);
        }

        return returnValue;
    }

    /**
     * A non-empty migrated path wins. Otherwise the sync item's file name is resolved inside the
     * account folder under the shared root. The result is null when there is no sync item or when
     * the name resolves outside that folder.
     */
    private File findSyncedFile(AccountModel account, String id){
        File returnValue = null;
        SyncMapItem item = DataManager.getInstance().findSyncItem(account.getId(), id);
        if(item != null){
            if(!TextUtils.isEmpty(item.getMigratedFilePath())){
                returnValue = new File(item.getMigratedFilePath());
            } else {
                returnValue = fileInDirectory(new File(getUserFolderPath(account, true)), item.getFileName());
            }
        }
        return returnValue;
    }

    /**
     * Accepts the file only if its canonical path lies under the directory's canonical path.
     * Example: dir /a/b with name "../c" resolves to /a/c, which does not start with "/a/b/", so
     * null is returned. The separator is appended so that a sibling such as /a/bc is not accepted
     * as inside /a/b. An IOException from canonicalisation also gives null.
     */
    private static File fileInDirectory(File dir, String fileName) {
        File file = new File(dir, fileName);
        // With no directory there is nothing to check against, and the name is returned as a File
        // on its own.
        if (dir == null) {
            return file;
        }
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
            Log2.errorWithThrowable(TAG, new Exception("File name outside of directory: " + fileName));
        } catch (IOException e) {
            Log2.errorWithThrowable(TAG, e);
        }
        return null;
    }

    @Override
    public boolean hasLocalFile(FileViewContract item) {
        File localFile = getItemFile(item);
        return (localFile != null && localFile.exists());
    }

    @Override
    public void refreshLocalCopy(FileViewContract item, String path) {
        String accountId = item.getAccount().getId();
        String fileId = item.getId();
        SyncMapItem syncItem = DataManager.getInstance().findSyncItem(accountId, fileId);
        if (syncItem != null && TextUtils.isEmpty(syncItem.getMigratedFilePath())) {
            if (syncItem.isCheckAutosync()){
                String bPath;
                String nPath;
                bPath = new File(getUserFolderPath(item.getAccount(), false)).getPath();
                nPath = new File(getUserFolderPath(item.getAccount(), true)).getPath();

                LocalFileEntry lfe = new LocalFileEntry(syncItem, nPath, bPath, item.getAccount());
                MigrateFileAsyncTask task = new MigrateFileAsyncTask(lfe);
                task.migrateInBackground(new Void[0]);
            }

        }
    }


    /**
     * Joins day of month, hour, minute and second with '-', without padding. Example: the 5th at
     * 09:03:07 gives "5-9-3-7". Two calls in the same second give the same string.
     */
    private static String getTimestamp() {
        final Calendar now = Calendar.getInstance();
        String timeStamp = now.get(Calendar.DATE) + "-";
        timeStamp += now.get(Calendar.HOUR_OF_DAY) + "-";
        timeStamp += now.get(Calendar.MINUTE) + "-";
        timeStamp += now.get(Calendar.SECOND) + "";
        return timeStamp;
    }

    /**
     * The "_sharefilemedia" folder sits inside the account's "ctxdec" temp folder. The File is
     * returned even when mkdirs fails; the failure is only logged.
     */
    private File getMediaDirectory(AccountModel account){
        File mediaDirectory = null;
        File tempDir = getTempDirectory(account, false);
        mediaDirectory = new File(tempDir,"_sharefilemedia");

        if (!mediaDirectory.exists()) {
            if (!mediaDirectory.mkdirs()){
                Log2.errorWithThrowable(TAG, new Exception("Directory not created"));
            }
        }
        return mediaDirectory;
    }

    @Override
    public TempFile createTempFile(TempFileManager2.TempFileType type) {
        File videoDir = getMediaDirectory(AppState.getInstance().getActiveAccount().getValue());
        final String fileName = buildFileName(type);
        final String path = videoDir.getAbsolutePath() + '/' + fileName;
        return new TempFile(AppState.getInstance().getActiveAccount().getValue(), path);
    }

    private String buildFileName(TempFileManager2.TempFileType type) {
        String timeStamp = getTimestamp();
        return type.prefix + timeStamp + type.extension;
    }

    /**
     * needUniqueNameCheck picks both the folder and the naming. True selects the internal "temp"
     * folder and a random UUID name with the source's extension. False selects the account's
     * "ctxdec" folder and keeps the source's base name. Either way, an existing file is never
     * reused: a clashing name is swapped once for a UUID name. The result is null only when the
     * temp directory cannot be made.
     */
    private File createTargetFile(AccountModel account, String path, boolean needUniqueNameCheck) {
        File file = null;
        File tempDirectory = getTempDirectory(account, needUniqueNameCheck);
        if (tempDirectory != null){

            String ext = FileNameUtils.getExtensionOrNull(path);
            if (ext == null) {
                 Log2.errorWithThrowable(TAG, new Exception("No file extension found:" + path));
            }

            String fileName = "";
            if (needUniqueNameCheck) {
                fileName = java.util.UUID.randomUUID().toString() + "." + ext;
            }
            else {
                fileName = new File(path).getName();
            }

            file = new File(tempDirectory, fileName);

            // Prevent overwriting an existing file with the same name
            if (file.exists()) {
                fileName = java.util.UUID.randomUUID().toString() + "." + ext;
                file = new File(tempDirectory, fileName);
            }
        }
        return file;
    }


    @Override
    public File getTempDirectory(AccountModel account, boolean checkSpace) {
        File tempDirectory = null;

        if (checkSpace){
            tempDirectory = new File(context.getFilesDir(),"temp");
        }
        else {
            tempDirectory = new File(getUserFolderPath(account, false) + "/ctxdec/");
        }

        if (!tempDirectory.exists()) {
            boolean created = false;
            for (int i = 0; i < 3; i++) {
                tempDirectory.mkdirs();
                if (tempDirectory.exists()) {
                    created = true;
                    break;
                }
            }

            if (!created) {
                Exception e = new Exception("Could not create temporary dir: " + tempDirectory.getPath());
                Log2.errorWithThrowable(TAG, e);
                return null;
            }
        }
        return tempDirectory;
    }


    @Override
    public TempFileForEditing createEditingFile(AccountModel account, String fileName, int destinationType) {
        File dir = getTempDirectory(account, true);
        File path = fileInDirectory(dir, fileName);
        if (path == null) {
            return null;
        }
        return new TempFileForEditing(account, path.toString());
    }

    @Override
    public TempFileForDownloading createDownloadFile(AccountModel account, String filename, int destinationType, boolean autoSync) {
        // A destinationType of 1 means private, which createTargetFile maps to the internal temp
        // folder with a UUID name.
        boolean isPrivate = destinationType == 1;
        File targetFile = null;
        if (autoSync){
            // Autosync downloads go straight into the account folder under their own name, after
            // the containment check, instead of a temp folder.
            File destinationDir = new File(getUserFolderPath(account, false));
            targetFile = fileInDirectory(destinationDir, filename);
        }
        else {
            targetFile = createTargetFile(account,filename, isPrivate);
        }

        if (targetFile == null){
            Exception e = new Exception("Cannot create tempfile. Destination type:  " + (isPrivate ? "private" : "public"));
            Log2.errorWithThrowable(TAG,e);
            return null;
        }
        else {
            return new TempFileForDownloading(account, targetFile.getPath());
        }
    }


    @Override
    public String copyFileToLocal(AccountModel account, String source, boolean needUniqueNameCheck) throws EditException {
        try {
            if(source == null) {
                throw new EditException("source file not found");
            }

            File sourceFile = new File(source);

            if (!sourceFile.exists() || !sourceFile.canRead()) {
                throw new EditException("source file not found");
            }
            File targetFile = createTargetFile(account, source, needUniqueNameCheck);
            if (targetFile == null){
                throw new EditException("Cannot create target file");
            }
            String target = targetFile.getAbsolutePath();
            try (FileInputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new FileOutputStream(targetFile)) {

                int read;
                byte [] buff = new byte[1024];
                // read returns -1 at end of stream; with a non-empty buffer it does not return 0,
                // so "> 0" ends the loop only at EOF.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            }


            if(!targetFile.exists()) {
                return null;
            } else {
                return target;
            }

        } catch (final FileNotFoundException ex) {
            throw new EditException(ex);
        } catch (final IOException ex) {
            throw new EditException(ex);
        }
    }

    @Override
    public String copyItemToLocal(FileViewContract item, String source, boolean needUniqueNameCheck) throws EditException {
        String sourcePath = null;
        if (source == null){
            if (item instanceof FileItemViewModel){
                sourcePath = item.getPath();
            }
            else{
                File itemFile = getItemFile(item);
                sourcePath = itemFile == null ? null : itemFile.getPath();
            }
        }
        else {
            sourcePath = source;
        }
        return copyFileToLocal(item.getAccount(), sourcePath, needUniqueNameCheck);
    }

    @Override
    public void removeAccountFiles(AccountModel account, final ResultCallback<Boolean> callback) {
        // Adapts the integer result of RemoveDownloadsTask to the boolean callback. Codes other
        // than 0 and 1 produce no callback, and a null callback is allowed.
        RemoveDownloadsTask rdtask = new RemoveDownloadsTask(new com.bradarex.mobile.shared.ResultCallback(){
            @Override
            public void onResult(Integer result) {
                // 0 reports success, 1 reports failure
                switch (result) {
                    case 0:
                        if (callback != null){
                            callback.onResult(true);
                        }
                        break;
                    case 1:
                        if (callback != null){
                            callback.onError(0, "Undefined Error", null);
                        }
                        break;
                }

            }
        });

        // removeDownloads takes an array, so the single account is wrapped.
        final AccountModel[] accounts = {account};
        rdtask.removeDownloads(accounts);
    }

    @Override
    public void importFromUri(final AccountModel account, final Uri uri, final String fileName, final ResultCallback<File> callback) {
        new AsyncTask<Void, Void, File>() {

            private IOException error = null;

            @Override
            protected File doInBackground(Void... params) {
                File file = null;
                try {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    // The private, unique-name target is used because the caller's file name may
                    // already exist in the folder.
                    file = createTargetFile(account, fileName, true);

                    OutputStream out = new FileOutputStream(file);
                    FileIoUtils.copyStream(in, out);
                } catch(IOException e) {
                    error = e;
                    file = null;
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                if(callback != null) {
                    if(file != null) {
                        callback.onResult(file);
                    } else {
                        callback.onError(0, null, error);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean updateAccountEncryption(AccountModel account,
            boolean isEncrypted) {
        boolean res = false;
        if (account != null) {
            String userDecryptedPath = null;
            String userEncryptedPath = null;

            String domain = account.getDomain();
            String userName = account.getUserName();
            if (AppUtils.isBlank(domain) || AppUtils.isBlank(userName)) {
                res = true;
            } else {
                // get the existing user folder or the path
                userEncryptedPath = getUserFolderPath(account, true);
                userDecryptedPath = getUserFolderPath(account, false);

                boolean encryptedDeleted = false;
                if (userEncryptedPath != null) {
                    // do not delete the base folder only the account
                    // folder
                    if (!userEncryptedPath.equalsIgnoreCase(getBasePath())) {
                        File file = new File(userEncryptedPath);
                        encryptedDeleted = deleteWithRetry(file);
                    }
                } else {
                    encryptedDeleted = true;
                }
                if (userDecryptedPath != null) {
                    // do not delete the base folder only the account
                    // folder
                    if (!userDecryptedPath.equalsIgnoreCase(localBasePath)) {
                        File file = new File(userDecryptedPath);
                        boolean decryptedDeleted = false;
                        if (encryptedDeleted) {
                            decryptedDeleted = deleteWithRetry(file);
                        }
                        if (encryptedDeleted && decryptedDeleted) {
                            res = true;
                        } else {
                            res = false;
                        }

                    }

                }
            }
        }
        if (account != null && isEncrypted) {
            SFSyncMapDatabase.markAccountEncrypted(context, account.getId());
        } else if (account != null) {
            SFSyncMapDatabase.markAccountDecrypted(context, account.getId());
        }
        return res;
    }

    /**
     * Makes up to five attempts with a 10 ms sleep after each, including the last. A file that
     * does not exist counts as deleted. Exceptions are logged and trigger another attempt.
     * Example: a folder that is busy for two attempts and frees on the third returns true after
     * three passes, about 30 ms.
     */
    private boolean deleteWithRetry(File file) {
        // this may not get rid of all the items if a process is accessing
        // them so retry a few times
        boolean deleted = false;
        int count = 0;
        do {
            boolean retry = false;
            deleted = true;
            Exception except = null;
            try {
                if (file.exists()) {
                    if (!deleted || !AppUtils.deleteRecursively(file, null)) {
                        deleted = false;
                    }
                }
            } catch (Exception ex) {
                except = ex;
                retry = true;
            }

            if (retry) {
                Log2.errorWithThrowable(TAG, except);
                deleted = false;
            }

            try {
                Thread.sleep(10);
            } catch (Exception ex) {
                // do nothing
            }

            count = count + 1;
        } while (!deleted && count < 5);
        return deleted;
    }

    @Override
    public boolean isMigrating() {
        return migrationRunning;
    }

    @Override
    public boolean removeDownloads(AccountModel account, boolean alsoDecrypted) {
        boolean deleted = deleteWithRetry(new File(getUserFolderPath(account, true)));
        if (alsoDecrypted) {
            deleted = deleteWithRetry(new File(getUserFolderPath(account, false))) && deleted;
        }
        return deleted;
    }

    @Override
    public boolean cleanupFolders() {
        String folders[] = { localBasePath, getBasePath() };
        boolean allDeleted = true;
        for (String path : folders) {
            File file = new File(path);
            if (!(allDeleted && deleteWithRetry(file))) {
                allDeleted = false;
            }
        }

        // Recreate the base folder.
        String path = localBasePath;
        AppUtils.createDirectory(path, true);
        return allDeleted;
    }

    @Override
    public ParcelFileDescriptor openUploadDescriptor(final String fileName, final ItemViewModel item, int mode, Handler handler,
                                                     final CancellationSignal cancelSignal, final ResultCallback<UploadInfo> callback) throws IOException {
        File targetFile = createTargetFile(item.getAccount(), fileName, true);

        return ParcelFileDescriptor.open(targetFile, mode, handler, new ParcelFileDescriptor.OnCloseListener() {
            @Override
            public void onClose(IOException e) {
                UploadInfo uploadInfo = null;
                FolderItem folder = null;
                Log2.verbose(TAG, "File closed");
                if (cancelSignal != null && cancelSignal.isCanceled()) {
                    Log2.verbose(TAG, "Saving was canceled");
                } else {
                    if (item instanceof FileViewContract) {
                        uploadInfo = UploadInfo.fromFileItem(targetFile, (FileViewContract) item);
                        folder = item.getParentModel();
                    } else if (item instanceof FolderItem) {
                        uploadInfo = UploadInfo.fromFileAndNode(targetFile, fileName, null, (FolderItem) item, null);
                        folder = (FolderItem) item;
                    }
                    boolean success = false;
                    if (uploadInfo != null && folder != null) {
                        ArrayList<UploadInfo> uploadQueue = new ArrayList<>();
                        uploadQueue.add(uploadInfo);
                        success = ServiceLocator2.getUploadManager().enqueue(folder, uploadQueue) > 0;
                    }
                    if (!success) {
                        Log2.errorWithThrowable(TAG, new Exception("Error adding file to the queue"));
                        if (callback != null) {
                            callback.onError(0,"Error adding file to the queue", new Exception());
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(uploadInfo);
                        }
                        Tracker2.sendLabel(Event.UploadOnDemand, FileNameUtils.getExtension(fileName));
                        Log2.verbose(TAG, "File successfully added to the upload queue");
                    }
                }
            }
        });
    }

    @Override
    public void prepareForEditing(final FileViewContract item, int destinationType, final ResultCallback<TempFileForEditing> callback){
        boolean isPrivate = destinationType == 1;
        File file = getItemFile(item);
        if (file != null && file.exists()) {
            String title = ServiceLocator2.getStrings().getString(R.string.strPreparingToOpenFile);
            // Reports indeterminate progress (0 of 0) before any work starts.
            callback.onProgress(0, 0, title);

            File tempFile = createTargetFile(item.getAccount(), item.getFileName(), isPrivate);
            // Each failed check has already sent an error to the callback, so returning without
            // further work is enough.
            if (checkTempFile(tempFile, callback)) {
                File tempDirectory = getTempDirectory(item.getAccount(), isPrivate);
                if(checkTempFile(tempDirectory, callback)) {
                    File decryptedFile = new File(tempDirectory,
                            tempFile.getName() + '.' + "ctxdec");

                    new DecryptFileAsyncTask(item.getAccount(), file.getPath(),
                            tempFile.getPath(), decryptedFile.getPath(),
                            callback.cancelToken.cancelled) {

                        protected void onProgressValues(Integer... values) {
                            super.onProgressUpdate(values);
                            int progress = values[0];
                            // Progress arrives as a 0 to 100 value and is forwarded with a fixed
                            // total of 100.
                            String title = ServiceLocator2.getStrings().getFormattedString(R.string.strPrepareOpenFile, progress);
                            callback.onProgress(progress, 100, title);
                        }

                        @Override
                        protected void onPostExecute(File result) {
                            onDecryptComplete(result);
                        }

                        @Override
                        protected void onProgressUpdate(Integer[] values) {
                            onProgressValues(values);
                        }

                        protected void onDecryptComplete(File result){
                            // The cancel token is checked first, so a cancelled request reports
                            // cancel even if the task produced a file.
                            if(callback.cancelToken.isCancelled()) {
                                callback.cancel();
                            }
                            else {
                                if(result != null && result.exists()) {
                                    callback.onResult(new TempFileForEditing(item, result.toString()));
                                } else {
                                    // decryption failed for some reason
                                    Exception except = new Exception("failed to decode file before editing");
                                    Log2.errorWithThrowable(TAG, except);
                                    callback.onError(0,"Failed to decrypt file", exception);
                                }
                            }
                        }
                    }.executeAsync(new String[0]);
                }
            }
        } else {

            String msg = ServiceLocator2.getStrings().getString(R.string.strFileDoesNotExist);

            // The exception carries the file path when a path was found, otherwise the same user
            // message.
            String targetPath = file == null ? msg : file.toString();

            callback.onError(0, msg, new FileNotFoundException(targetPath));
        }
    }

    /**
     * Null means a temp file or folder could not be created; the error is reported through the
     * callback and false is returned, so callers just stop.
     */
    private boolean checkTempFile(Object file, ResultCallback callback) {
        boolean returnValue = false;
        if(file != null) {
            returnValue = true;
        }
        else {
            String errorMessage = ServiceLocator2.getLocalizer().getString(R.string.strTempFileError);
            callback.onError(0, errorMessage, new ErrorInfoException(errorMessage));
        }
        return returnValue;
    }

    @Override
    public void downloadForEditing(final FileViewContract item, final FileViewContract parent, int destinationType, final ResultCallback<TempFileForEditing> callback){
        final TempFileForDownloading downloadFile = createDownloadFile(item.getAccount(), item.getFileName(), destinationType, false);
        if(checkTempFile(downloadFile, callback)) {

            DownloadFileAsyncTask task = new DownloadFileAsyncTask(item, parent, context, downloadFile){

                @Override
                protected void onPostExecute(Boolean result) {
                    onDownloadComplete(result);
                }

                @Override
                protected void onProgressUpdate(Integer[] values) {
                    onProgressValues(values);
                }

                protected void onProgressValues(Integer... values) {
                    int progress = values[0];
                    // The progress is passed as a float to fit the format of the download-progress
                    // string.
                    String title = ServiceLocator2.getStrings().getFormattedString(R.string.downloadProgress, (float) progress);
                    callback.onProgress(progress, 100, title);
                }

                @Override
                protected void onDownloadComplete(Boolean success){
                    super.onDownloadComplete(success);
                    if (!success) {
                        if (callback.cancelToken.isCancelled()) {
                            callback.cancel();
                        } else {
                            String downloadError = ServiceLocator2.getStrings().getString(R.string.downloadError);
                            callback.onError(0, downloadError, downloader.getLastException());
                        }
                    } else {
                        Log2.debug(TAG, "Temporary File Download successful");
                        callback.onResult(new TempFileForEditing(item.getAccount(), parent, downloadFile.getLocalPath()));
                    }
                }
            };
            callback.cancelToken.register(task.cancelListener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void autoMarkOffline(final FileViewContract item, String downloadPath, final ResultCallback<Boolean> callback){
        if (item != null && !hasLocalFile(item)) {
            String targetPath = getUserFolderPath(item.getAccount(), false);
            MarkOfflineTask task = new MarkOfflineTask(item, downloadPath, targetPath){
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    onMarked(aBoolean);
                }

                protected void onMarked(Boolean result){
                    Log2.debug(TAG, "Auto marking of file (" + item.getId() + ") for Offline access " + (result ? "successful" : "failed"));
                    callback.onResult(result);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            callback.onResult(false);
        }
    }

    @Override
    public void openForEditing(RemoteFileViewModel item, int destinationType, ResultCallback<TempFileForEditing> callback) {
        openForEditingInternal(item, item.getFileName(), item.getFileUri().toString(), item.isOpenable(), destinationType, callback);
    }

    @Override
    public void openZipForEditing(ZipFolderViewModel item, int destinationType, ResultCallback<TempFileForEditing> callback) {
        openForEditingInternal(item, item.getZipName(), item.getRedirectUri().toString(), item.isForEditing(), destinationType, callback);
    }

    /**
     * Works like downloadForEditing but uses DownloadItemAsyncTask with an explicit URI and is not
     * registered with the cancel token. On failure the error prefers the last exception's
     * localized message over the generic download error. On success the display name is set on the
     * result, because a private download file may carry a UUID name.
     */
    private void openForEditingInternal(final ItemViewModel item, final String fileName, final String itemUri, boolean useCredentials, int destinationType, final ResultCallback<TempFileForEditing> callback){
        final TempFileForDownloading downloadFile = createDownloadFile(item.getAccount(), fileName, destinationType, false);
        if(checkTempFile(downloadFile, callback)){

            DownloadItemAsyncTask task = new DownloadItemAsyncTask(item, context, itemUri, useCredentials, downloadFile){
                @Override
                protected void onPostExecute(Boolean result) {
                    onDownloadComplete(result);
                }

                @Override
                protected void onProgressUpdate(Integer[] values) {
                    onProgressValues(values);
                }

                protected void onProgressValues(Integer... values) {
                    int progress = values[0];
                    String title = ServiceLocator2.getStrings().getFormattedString(R.string.downloadProgress, (float) progress);
                    callback.onProgress(progress, 100, title);
                }

                @Override
                protected void onDownloadComplete(Boolean success){
                    super.onDownloadComplete(success);
                    if (!success) {
                        if (callback.cancelToken.isCancelled()) {
                            callback.cancel();
                        } else {
                            String downloadError = ServiceLocator2.getStrings().getString(R.string.downloadError);
                            String status = downloader.getLastException().getLocalizedMessage();
                            if (status != null){
                                callback.onError(0, status, null);
                            }
                            else{
                                callback.onError(0, downloadError, null);
                            }
                        }
                    } else {
                        Log2.debug(TAG, "Temporary File Download successful");
                        TempFileForEditing result = new TempFileForEditing(item.getAccount(), downloadFile.getLocalPath());
                        result.setFileName(fileName);
                        callback.onResult(result);
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Protected so a subclass can supply a different shared root; the constructor also calls it as
     * its fallback root.
     */
    protected String getBasePath(){
        return SHAREFILE_ROOT;
    }


    @Override
    public void migrateSyncItems() {
        if(!migrationRunning) {
            List<SyncMapItem> sourceItems = DataManager.getInstance().getSyncItems();
            List<LocalFileEntry> destinationItems = new ArrayList<LocalFileEntry>();
            for (SyncMapItem item : sourceItems){
                if(TextUtils.isEmpty(item.getMigratedFilePath())){
                    AccountModel account = ServiceLocator2.getAccountManager().findAccount(item.getUserId());
                    if(account != null) {
                        destinationItems.add(new LocalFileEntry(item, getUserFolderPath(account, true), getUserFolderPath(account, false), account));
                    }
                }
            }
            if(!destinationItems.isEmpty()) {
                for (AccountModel account : ServiceLocator2.getAccountManager().getAccounts()) {
                    if (!ServiceLocator2.getAccountSettings().contains("com.bradarex.mvvm.services.localFile.accountEncryptionRequired", account.getId())) {
                        ServiceLocator2.getAccountSettings().putBoolean("com.bradarex.mvvm.services.localFile.accountEncryptionRequired", account.getId(), account.observeAuthType().getValue() != AccountModel.AuthType.NONE);
                    }
                }

                MigrateFilesTask task = new MigrateFilesTask<LocalFileEntry>(destinationItems, new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        migrationRunning = false;
                    }

                    @Override
                    public void onError(int errorCode, String userMessage, Exception error) {
                        Log2.errorWithThrowable(TAG, new Exception("Migration failed"));
                        migrationRunning = false;
                    }
                });
                migrationRunning = true;
                task.start();
            }
        }
    }

    @Override
    public boolean hasCachedFile(String accountId, String streamUrl) {
        boolean returnValue = false;

        String localPath = ServiceLocator2.getLocalFileCache().findLocalPath(accountId, streamUrl);
        if (localPath == null) {
            SyncMapItem item = DataManager.getInstance().findSyncItemByUrl(accountId, ApiUrlBuilder.parse(streamUrl));
            if (item != null && item.getMigratedFilePath() != null) {
                localPath = item.getMigratedFilePath();
            }
        }

        if(localPath != null) {
            File localFile = new File(localPath);
            returnValue = (localFile != null && localFile.exists());
        }

        return returnValue;
    }

    @Override
    public String getLocalPath(AccountModel account, String id) {
        File itemFile = findSyncedFile(account, id);
        String returnValue = null;
        if(itemFile != null) {
            returnValue = itemFile.getPath();
        }
        return returnValue;
    }
}

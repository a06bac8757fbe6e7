/*
 * Migrates a locally synced file into the account's remote folder as an encrypted copy named after
 * its stream id, then deletes the source and records the new path. migrateFile does the work, and
 * both this task and MigrateFilesTask call it. It returns false only when encryption throws, and
 * true both when the file is skipped and when it is migrated. A per-account preference decides
 * whether the source is re-encrypted through ReEncryptInputStream or encrypted through
 * EncryptOutputStream.
 */
package com.bradarex.mvvm.services.openfile;

import android.text.TextUtils;

import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.data.access.SyncMapItem;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.shared.EncryptOutputStream;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mobile.shared.FileIoUtils;
import com.bradarex.mobile.shared.ReEncryptInputStream;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.localfile.LocalFileService.LocalFileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

public class MigrateFileAsyncTask extends ExecutorAsyncTask<Void, Void, Boolean> {

    private final static String TAG = "MigrateFileAsyncTask";

    private final LocalFileEntry item;

    public MigrateFileAsyncTask(LocalFileEntry item) {
        this.item = item;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        return migrateInBackground(params);
    }

    /**
     * Copies in 1 MiB chunks and closes both streams only when the copy completes, so on failure
     * the caller closes them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        int size;
        final byte[] theData = new byte[1048576];
        while ((size = in.read(theData)) > 0) {
            out.write(theData, 0, size);
        }
        in.close();
        out.close();
    }

    /**
     * Reads and discards in 1 MiB chunks, then closes only the input stream.
     */
    private static void drainStream(InputStream in) throws IOException {
        final byte[] buffer = new byte[1048576];

        // Read the stream to its end
        while (in.read(buffer) > 0) {}

        in.close();
    }

    public static boolean migrateFile(LocalFileEntry item) {

                final SyncMapItem si = item.getSyncItem();
                final String localFolderPath = item.getLocalPath();
                final String remoteFolderPath = item.getRemotePath();
                final AccountModel account = item.getAccount();
                File srcFile = new File(localFolderPath, si.getFileName());

                // A missing account, or a source that is absent, unreadable or not a regular file,
                // is skipped but still returns true, so it counts as a success for callers.
                if (account == null || !srcFile.exists() || !srcFile.canRead() || !srcFile.isFile()) {
                    return true;
                }

                String ext = FileUtils.getExtension(si.getFileName());
                // The target name is the stream id, a dot and the extension of the original name,
                // placed in the remote folder.
                String encFilename = si.getStreamId() + "." + ext;
                final File dstFile = new File(remoteFolderPath, encFilename);
                final String newLocalFullPath = dstFile.getPath();

                // Only files enabled for auto sync that have not been migrated yet are encrypted.
                if (si.isCheckAutosync() && TextUtils.isEmpty(si.getMigratedFilePath())) {

                    // Looked up by account id with a default of false, so accounts without the
                    // setting take the plain encryption branch.
                    boolean accountEncryptionRequired = ServiceLocator2.getPreferences().getBoolean(
                            "com.bradarex.mvvm.services.localFile.accountEncryptionRequired",
                            account.getId3(),
                            false
                    );

                    try {

                        final Cipher cipher = CryptoKeyManager.getInstance().getCipher(true, account.getId3());

                        if (accountEncryptionRequired) {

                            // The re-encrypting stream writes to the output stream while it is drained.
                            final FileOutputStream outputStream = new FileOutputStream(newLocalFullPath);
                            final InputStream inputStream = new ReEncryptInputStream(
                                    new FileInputStream(srcFile),
                                    DataManager.getApplication(),
                                    outputStream,
                                    cipher
                            );

                            try {
                                drainStream(inputStream);
                            } catch (final IOException e) {
                                FileIoUtils.closeQuietly(inputStream);
                                FileIoUtils.closeQuietly(outputStream);
                                // Both streams are closed here because drainStream closes the
                                // input only on success; the rethrow reaches the outer catch and
                                // yields false.
                                throw e;
                            }
                        } else {
                            final OutputStream outputStream = new EncryptOutputStream(new FileOutputStream(newLocalFullPath), cipher);
                            final InputStream inputStream = new FileInputStream(srcFile);

                            try {
                                copyStream(inputStream, outputStream);
                            } catch (final IOException e) {
                                FileIoUtils.closeQuietly(inputStream);
                                FileIoUtils.closeQuietly(outputStream);
                                throw e;
                            }
                        }
                        // The source is deleted only after the encrypted copy is written, and the
                        // new path is then recorded against the file id.
                        srcFile.delete();

                        DataManager.getSyncStore().setMigratedFilePath(si.getFileId(), newLocalFullPath);

                        return true;
                    } catch (final Exception e) {
                        /* if encrypting fails, the source file is left in place */
                        Log2.errorWithThrowable(TAG, e);
                        return false;
                    }
                }
        // Files not enabled for auto sync, or already carrying a migrated path, reach here
        // untouched and count as a success.
        return true;
    }

    public Boolean migrateInBackground(Void... params) {

        // The params are ignored, and the entry given to the constructor is the one migrated.
        return migrateFile(item);
    }
}

/*
 * Encrypts a local file with the owning account's cipher into a randomly named file under a
 * destination folder, then records that file with pending changes so it can be uploaded later. The
 * stored URLs come from the item's URL through replaceIfContains, once with the new stream id and
 * once with the latest stream id in place of the file id. The reference URI falls back to the
 * first of these URLs. The result is true only when the copy and both pending-change calls
 * complete.
 */
package com.bradarex.mvvm.services.openfile;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.crypto.CryptoException;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.shared.EncryptOutputStream;
import com.bradarex.mobile.shared.FileIoUtils;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class EncryptFileAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = EncryptFileAsyncTask.class.getSimpleName();

    private FileViewContract fileItem;
    private String sourcePath;
    private String destinationDir;

    public EncryptFileAsyncTask(FileViewContract file, String sp, String dd) {
        fileItem = file;
        sourcePath = sp;
        destinationDir = dd;
    }

    protected Boolean doInBackground(Void... params) {
        Boolean retVal = false;
        // A null or empty path, or a missing file below, returns false before any stream is
        // opened.
        if(sourcePath == null || TextUtils.isEmpty(sourcePath)) {
            Log2.warn(TAG, "Invalid source file path");
            return retVal;
        }

        EncryptOutputStream outputStream = null;
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        File encryptedFile;
        File srcFile = new File(sourcePath);

        if (!srcFile.exists()) {
            Log2.warn(TAG, "Source file doesn't exist");
            return retVal;
        }

        try {
            AccountModel account = fileItem.getAccount();
            // Using a random UUID as the name keeps each encrypted copy distinct within the
            // destination folder.
            String fileName = UUID.randomUUID().toString();
            File dir = new File(destinationDir);

            encryptedFile = new File(dir, fileName);
            inputStream = new FileInputStream(srcFile);

            fileOutputStream = new FileOutputStream(encryptedFile);
            outputStream = new EncryptOutputStream(fileOutputStream,
                    CryptoKeyManager.getInstance().getCipher(true, account.getId3()));

            // Read input file and write it based on the cipher
            FileIoUtils.copyStream(inputStream, outputStream);

            outputStream.flush();

            // When the item has no hash, its file id is stored in the hash's place.
            String existingHash = fileItem.getHash() != null ? fileItem.getHash() : fileItem.getFileId();
            String oldStreamId = fileItem.getFileId();
            String newStreamId = fileItem.getNewStreamId();
            String url = fileItem.getUri().toString();
            String oldUrl = ShareFileUtils.replaceIfContains(url, oldStreamId, newStreamId);
            String uriString = ShareFileUtils.replaceIfContains(url, oldStreamId, fileItem.getLatestStreamId());
            // The reference URI is used when present, and otherwise oldUrl stands in.
            String refUri = fileItem.getReferenceUri().isEmpty() ? oldUrl : fileItem.getReferenceUri().get();

            // Store those Original, Reference and New URI's in Pending Changes
            ServiceLocator2.getPendingChanges().addSyncFile(account.getId3(), oldUrl, uriString, refUri, true);

            // Add file to sync list to be uploaded later
            ServiceLocator2.getPendingChanges().addFileInfo(account.getId3(), oldUrl, uriString, encryptedFile.getAbsolutePath(), existingHash);

            // Set only after both pending-change calls return; every catch below just logs, which
            // leaves false.
            retVal = true;
        } catch (FileNotFoundException e) {
            Log2.errorWithThrowable(TAG, e);
        } catch (IOException e) {
            Log2.errorWithThrowable(TAG, e);
        } catch (CryptoException e) {
            Log2.errorWithThrowable(TAG, e);
        } catch (Exception e) {
            Log2.errorWithThrowable(TAG, e);
        } finally {
            // The encrypting stream is closed before the underlying file stream it wraps.
            FileIoUtils.closeQuietly(outputStream);
            FileIoUtils.closeQuietly(fileOutputStream);
            FileIoUtils.closeQuietly(inputStream);
        }

        return retVal;
    }
}

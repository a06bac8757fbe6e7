/*
 * Decrypts an account's encrypted file into a temporary file, reports percent progress, and then
 * renames the temporary file onto the destination path. doInBackground records the source length
 * that decryptStream needs for its percentages, opens a decrypting stream with the account's
 * cipher, and polls the shared cancel signal after each chunk. Failure and cancellation both end
 * with a null result and the temporary file removed. Failures are kept in exception, while
 * cancellation leaves it null.
 */
package com.bradarex.mvvm.services.openfile;

import com.pelvaro.binding.observable.MutableValue;
import com.bradarex.core.log.Log2;
import com.bradarex.core.ErrorCode;
import com.bradarex.core.ServiceException;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.DecryptInputStream;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class DecryptFileAsyncTask extends ExecutorAsyncTask<String, Integer, File> {

    private final static String TAG = "DecryptFileAsyncTask";

    /**
     * Set in doInBackground before decryptStream runs, since the progress percentages are computed
     * against it.
     */
    private long sourceLength = 0;
    protected Exception exception = null;

    private final AccountModel account;
    private final String sourcePath;
    private final File destinationFile;
    private final File tempFile;
    private final MutableValue<Boolean> cancelSignal;

    public DecryptFileAsyncTask(AccountModel acct, String srcPath, String dstFileName, String tempFileName, MutableValue<Boolean> cancel) {
        account = acct;
        sourcePath = srcPath;
        destinationFile = new File(dstFileName);
        tempFile = new File(tempFileName);
        cancelSignal = cancel;
    }

    private void decryptStream(InputStream inputStream, FileOutputStream outputStream) throws IOException {
        int size;

        // Plaintext is copied 2048 bytes at a time, and cancellation is checked only between
        // chunks, so up to one more chunk is written after the signal turns true.
        final byte[] theData = new byte[2048];

        double len = 0.0;
        int lastProgress = 0;
        while ((size = inputStream.read(theData)) > 0) {
            outputStream.write(theData, 0, size);

            len += size;
            int progress = AppUtils.toPercent((long) len, sourceLength);
            // Publishing only on change sends at most one update per distinct percent value rather
            // than one per chunk.
            if (progress != lastProgress) {
                publishProgress(progress);
                lastProgress = progress;
            }
            if (cancelSignal.getValue()) {
                Log2.debug(TAG, "File Decrypt cancelled: " + sourcePath);
                // Returns without flushing, because doInBackground checks the same signal next and
                // deletes the partial temporary file.
                return;
            }
        }
        outputStream.flush();
    }

    /**
     * Rename the temp file to the destination file.
     *
     * @throws ServiceException if the rename fails
     */
    private void moveTempFileToDestination() throws ServiceException {
        boolean success;
        int tries = 0;
        // At most two rename attempts are made: a failure with tries at 1 retries, and a failure
        // with tries at 2 stops and throws.
        do {
            tries++;
            success = tempFile.renameTo(destinationFile);
        } while (!success && (tries < 2));

        if (!success) {
            // Unable to move the temp file to destination.
            throw new ServiceException(ErrorCode.ERROR_INTERNAL, "Moving the decrypted temp file to the permanent path failed.");
        }
    }

    @Override
    protected File doInBackground(String... params) {

        FileOutputStream outputStream = null;
        DecryptInputStream inputStream = null;

        try {
            if (tempFile != null) {

                final File inputFile = new File(sourcePath);

                sourceLength = inputFile.length();
                // File.length also gives 0 for a missing file, so a missing or empty source fails
                // here before any cipher or stream is opened.
                if (sourceLength == 0) {
                    exception = new ServiceException(ErrorCode.ERROR_INTERNAL, "Source file has no bytes");
                    Log2.errorWithThrowable(TAG, exception);
                    return null;
                }

                final Cipher cipher = CryptoKeyManager.getInstance().getCipher(false, account.getId3());
                inputStream = new DecryptInputStream(new FileInputStream(inputFile), cipher);
                outputStream = new FileOutputStream(tempFile);

                decryptStream(inputStream, outputStream);

                // Re-checking the signal separates a cancelled copy from a complete one, so a
                // partial file never reaches the destination.
                if (cancelSignal.getValue()) {
                    deleteTempFile();
                    return null;
                }

                moveTempFileToDestination();

                return destinationFile;
            } else {
                exception = new ServiceException(ErrorCode.ERROR_INTERNAL, "Can't create temporary file/folder");
                return null;
            }

        } catch (Exception e) {
            exception = e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Reached only after the catch, and the finally block has already closed both streams
        // before the temporary file is deleted.
        Log2.error(TAG, "doInBackground: Exception", exception);

        deleteTempFile();
        return null;
    }

    private void deleteTempFile() {
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                Log2.errorWithThrowable(TAG, new Exception("Failed to delete temporary file"));
            }
        }
    }
}

/*
 * Streams a remote file into a ParcelFileDescriptor on a new background thread, so the caller gets
 * control back at once. A file model or an endpoint URI picks the source. run copies in 10240-byte
 * chunks until the stream ends or the signal is cancelled. An I/O failure closes the descriptor
 * with an error message so the reading side sees the failure.
 */
package com.bradarex.saf;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.pelvaro.sharefile.api.f.m;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class DocumentDownloader {

    /**
     * Returns as soon as the thread starts; the outcome of the copy is reported only through the
     * descriptor.
     */
    static public void startDownload(ParcelFileDescriptor descriptor, AccountModel accountModel, FileViewContract fileNodeModel, CancellationSignal signal) {
        DownloadThread downloadThread = new DownloadThread(accountModel, fileNodeModel, descriptor, signal);
        downloadThread.start();
    }

    static public void startDownload(ParcelFileDescriptor descriptor, AccountModel accountModel, URI endPointUri, CancellationSignal signal) {
        DownloadThread downloadThread = new DownloadThread(accountModel, endPointUri, descriptor, signal);
        downloadThread.start();
    }

    private static class DownloadThread extends Thread {

        private AccountModel account;
        /**
         * Exactly one of file or uri is set, depending on which constructor was used.
         */
        private FileViewContract file;
        private ParcelFileDescriptor descriptor;
        private CancellationSignal cancellationSignal;
        private URI uri;

        DownloadThread(AccountModel account, FileViewContract file, ParcelFileDescriptor descriptor, CancellationSignal signal) {
            this.account = account;
            this.file = file;
            this.descriptor = descriptor;
            cancellationSignal = signal;
        };

        DownloadThread(AccountModel account, URI uri, ParcelFileDescriptor descriptor, CancellationSignal signal) {
            this.account = account;
            this.uri = uri;
            this.descriptor = descriptor;
            cancellationSignal = signal;
        };
        /**
         * Opens from the file model when one was given, otherwise from the URI. An API exception
         * from the file service closes the descriptor with its message and yields null, which run
         * treats as nothing to copy.
         */
        private InputStream openStream() throws IOException {
            InputStream inputStream = null;
            try {
                if (file != null) {
                    inputStream = ServiceLocator2.getFileService().open(account, file);
                } else {
                    inputStream = ServiceLocator2.getFileService().open(account, uri);
                }
            } catch (m apiException) {
                descriptor.closeWithError(apiException.getLocalizedMessage());
            }
            return inputStream;
        }
        @Override
        public void run() {
            int read;
            byte[] transferBuffer = new byte[10240];
            OutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
            InputStream inputStream = null;
            try {
                inputStream = openStream();
                if (inputStream!=null) {
                    while (true) {
                        read = inputStream.read(transferBuffer);
                        // A read of zero or -1 ends the copy.
                        if (read <= 0) {
                            Log2.debug("SAFDownloader", "End of file");
                            break;
                        }
                        outputStream.write(transferBuffer, 0, read);
                        // Cancellation is checked only after each chunk is written, so the chunk
                        // in hand when the signal fires is still delivered.
                        if (cancellationSignal!=null && cancellationSignal.isCanceled()) {
                            Log2.warn("SAFDownloader", "Canceled");
                            break;
                        }
                    }
                    inputStream.close();
                }
                // Closing the AutoCloseOutputStream also closes the descriptor, which marks the
                // end of data for the reader.
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Log2.error("SAFDownloader","Transferring", e);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeException) {
                    Log2.error("SAFDownloader","Closing input", closeException);
                }
                try {
                    // closeWithError refuses a null message, and many IOExceptions carry none.
                    descriptor.closeWithError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                } catch (IOException closeException) {
                    Log2.error("SAFDownloader","Closing descriptor", closeException);
                }
            }
        }
    }
}

/*
 * Downloads one item's content into a temporary file, optionally wrapped in encryption, and
 * reports whether the temp file finished. transfer looks up credentials for the item, opens the
 * temp output, calls streamContent, which subclasses may override, and deletes the partial file on
 * most failures. execute in FileTransfer runs transfer between registering and unregistering it.
 */
package com.bradarex.mobile.transfer;

import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.h.c_2.a_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.shared.EncryptOutputStream;
import com.bradarex.mobile.shared.credentials.Credentials;
import com.bradarex.mvvm.file.TempFileForDownloading;
import com.bradarex.mvvm.item.ItemViewModel;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

public class FileDownloadTransfer extends FileTransfer {
    protected final String itemId;
    /**
     * Byte position the session is asked to start from; both constructors leave it at 0.
     */
    protected int offset = 0;
    protected final boolean encrypted;
    protected final a_2 callback;
    protected final TempFileForDownloading tempFile;

    /**
     * The download transfer which encrypts the local file.
     */
    public FileDownloadTransfer(QueueItem item, a_2 progressCallback, TempFileForDownloading tempFile) throws f_2 {
        // The item's sfId becomes the transfer name, which is the key TransferRegistry.cancelItem
        // looks up for downloads.
        super(item.getAccountId(), item.getSfParentId(), item.getSfId());
        this.itemId = item.getUrl();
        this.offset = 0;
        item.setProgress(offset);
        this.encrypted = true;
        this.callback = progressCallback;
        this.tempFile= tempFile;
    }

    /**
     * The download transfer which leaves the local file unencrypted.
     */
    public FileDownloadTransfer(ItemViewModel item, String itemId, a_2 progressCallback, TempFileForDownloading tempFile) throws f_2 {
        // Here the item's name is the transfer name, so registry lookups go by that name rather
        // than an id.
        super(item.getAccount().getId(), item.getParentId(), item.getName());
        this.itemId = itemId;
        this.encrypted = false;
        this.callback = progressCallback;
        this.tempFile= tempFile;
    }

    protected void streamContent(Credentials credentials, OutputStream out) throws m, URISyntaxException, UnsupportedEncodingException {
        // Passes the item's name, URL and offset; the object returned is then given the shared
        // cancelled flag.
        client.getSession().a(
                name, itemId,
                offset,
                out, callback,
                credentials!=null? credentials.username : null,
                credentials!=null? credentials.password : null)
                .a(cancelled);
    }

    @Override
    protected boolean transfer(boolean nested) {
        boolean success = false;
        try {

            Credentials credentials = DataManager.getCredentialStore().getCredentials(itemId, super.accountId);
            OutputStream tempOut = tempFile.openOutputStream();

            if (encrypted) {
                Log2.verbose("FileDownload", "Output (local) file will be encrypted");
                tempOut = new EncryptOutputStream(tempOut, CryptoKeyManager.getInstance().getCipher(true, super.accountId));
            }

            streamContent(credentials, tempOut);

            // Success depends only on finishDownload, so a stream that returns without error can
            // still yield false.
            success = tempFile.finishDownload();

        } catch (FileNotFoundException e) {
            //This cannot be retried so bail out of transfer
            lastException = e;
            Log2.errorWithThrowable("FileDownload", e);
        } catch (h authEx) {
            lastException = authEx;

            tempFile.deleteLocalFile();
            success = handleAuthFailure(itemId);

        } catch (Exception e) {
            lastException = e;
            Log2.errorWithThrowable("FileDownload", e);

            tempFile.deleteLocalFile();
        }
        return success;
    }

}

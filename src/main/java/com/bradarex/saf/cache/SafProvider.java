/*
 * Operations a document provider backend offers: registering accounts, answering root, child and
 * single-document queries with cursors, opening and creating documents by document id string, and
 * queueing uploads. openDocument and createDocument declare FileNotFoundException, and
 * openDocument takes a cancellation signal.
 */
package com.bradarex.saf.cache;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.FileNotFoundException;

public interface SafProvider extends DateFormats {
    public void addAccount(AccountModel account);
    public Cursor queryRoots(String[] projection );
    public Cursor queryChildren(String parentDocumentId, String[] projection, String sortOrder);
    public Cursor queryDocument(String documentId, String[] projection);
    ParcelFileDescriptor openDocument(String documentId, String mode, final CancellationSignal signal) throws FileNotFoundException;
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException;

    void enqueueUpload(QueueItem upload);
}

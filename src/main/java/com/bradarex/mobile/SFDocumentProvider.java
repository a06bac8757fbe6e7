/*
 * DocumentsProvider base that hands each platform operation to an on-prefixed hook with the same
 * arguments and returns the hook's result unchanged. Every default hook returns null, and onCreate
 * returns false through onCreateProvider, so a subclass overrides the hooks it needs.
 */
package com.bradarex.mobile;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsProvider;

import java.io.FileNotFoundException;

public class SFDocumentProvider extends DocumentsProvider {
    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        return onQueryRoots(projection);
    }
    protected Cursor onQueryRoots(String[] projection) throws FileNotFoundException{
        return null;
    }
    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        return onQueryDocument(documentId,projection);
    }
    protected Cursor onQueryDocument(String documentId, String[] projection) throws FileNotFoundException{
        return null;
    }
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        return onQueryChildDocuments(parentDocumentId,projection,sortOrder);
    }
    protected Cursor onQueryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException{
        return null;
    }
    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // mode is an access mode string such as "r" or "rw", and signal may be null.
        return onOpenDocument(documentId,mode,signal);
    }
    protected ParcelFileDescriptor onOpenDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException{
        return null;
    }
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        return onCreateDocument(parentDocumentId,mimeType,displayName);
    }
    protected String onCreateDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException{
        // The returned string is the new document's id; the default null gives none.
        return null;
    }
    /**
     * onCreate reports whether the provider loaded; the default false reports a failed start, so a
     * working subclass overrides this to return true.
     */
    protected boolean onCreateProvider(){return false;}
    @Override
    public boolean onCreate() {
        return onCreateProvider();
    }
}

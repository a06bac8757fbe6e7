/*
 * Subclasses implement the on* hooks rather than the framework methods. Attaching runs attachInfo,
 * then onAttachInfo, whose default passes to ContentProvider.attachInfo, which stores the context
 * and calls onCreate. The four data hooks are abstract, so every subclass must answer them, while
 * opening a file fails unless a subclass supplies it.
 */
package com.bradarex.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Base of the app's content providers: each framework entry point hands on to its on* hook.
 */
public abstract class SFContentProvider extends ContentProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        onAttachInfo(context, info);
    }

    /**
     * An override of this hook must call super.onAttachInfo, or the framework's attachInfo never
     * runs and the provider gets no context and no onCreate call.
     */
    public void onAttachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return onQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return onInsert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return onUpdate(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return onDelete(uri, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return onOpenFile(uri, mode);
    }

    public abstract Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract Uri onInsert(Uri uri, ContentValues values);

    public abstract int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract int onDelete(Uri uri, String selection, String[] selectionArgs);

    /** Providers that serve files override this; the others open nothing. */
    public ParcelFileDescriptor onOpenFile(Uri uri, String mode) throws FileNotFoundException {
        // The exception's message is the full requested URI, which is all a caller of openFile
        // sees when the provider serves no files.
        throw new FileNotFoundException(uri.toString());
    }
}

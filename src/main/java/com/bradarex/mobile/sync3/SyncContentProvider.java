/*
 * Content provider that stores nothing: onCreate reports success, queries and inserts return null,
 * deletes and updates report zero rows, and getType gives an empty string.
 */
package com.bradarex.mobile.sync3;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bradarex.mobile.SFContentProvider;

public class SyncContentProvider extends SFContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a new empty string rather than null.
        return new String();
    }

    @Override
    public Uri onInsert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int onDelete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

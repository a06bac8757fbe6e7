/*
 * Copies bookmarks out of an older on-device SQLite file into the app's bookmark table, guarded by
 * a boolean preference so the copy runs once. migrate checks the flag, opens the old file through
 * this helper, reads every bookmarked row into BookmarkItem objects, closes the helper, inserts
 * each item through BookmarkTable and then sets the flag. The helper defines no schema of its own
 * and only reads what the old file already holds.
 */
package com.bradarex.mobile.data.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mvvm.browse.LocalRootFolderViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class LegacyBookmarkDatabase extends SQLiteOpenHelper {

    /**
     * Stamped onto every migrated bookmark as its owner, since readBookmarks reads no owner from
     * the rows.
     */
    private final String userId;

    private LegacyBookmarkDatabase(Context context, String userId) {
        // With onCreate and onUpgrade both empty, a missing file opens as an empty database, so
        // the later query throws inside loadBookmarks' catch and yields null.
        super(context, "O2DirectoryFileList.db", null, DB_VERSION);
        this.userId = userId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when opening or querying throws, and an empty list when no row is bookmarked;
     * migrate copies nothing in both cases.
     */
    private synchronized BookmarkList loadBookmarks() {
        BookmarkList list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(
                    FileMetaDataTableCol.BOOKMARK_SELECT_WHERE_CLAUSE,
                    null
            );
            list = readBookmarks(cursor);
        } catch (Exception e) {
            Log2.errorWithThrowable(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static void migrate(Context context, String userId) {

        boolean isMigrated = ServiceLocator2.getPreferences().getBoolean(PREFERENCES, DB_MIGRATED, false);

        if (isMigrated) {
            return;
        }

        LegacyBookmarkDatabase oldDb = new LegacyBookmarkDatabase(context, userId);

        // The old helper is closed right after the read, before any insert into the app database
        // begins.
        BookmarkList bookmarks = oldDb.loadBookmarks();
        oldDb.close();
        if (bookmarks != null) {
            for (BookmarkItem item : bookmarks.bookmarks) {
                saveBookmark(item);
            }
        }

        // Set even when the read returned null or some inserts failed, so a failed migration is
        // not retried on later calls.
        ServiceLocator2.getPreferences().putBoolean(PREFERENCES, DB_MIGRATED, true);
    }

    /**
     * Each insert stands alone: an OrmException is logged and migrate's loop goes on with the next
     * item.
     */
    private static void saveBookmark(BookmarkItem item) {

        SyncMapDatabaseHelper appDb = SyncMapDatabaseHelper.getInstance(ServiceLocator2.getApplicationProvider().getApplication());

        try {
            BookmarkTable.getInstance().insert(appDb, item);
        } catch (OrmException e) {
            Log2.errorWithThrowable(TAG, e);
        }
    }


    /**
     * Walks the cursor from first to last row and keeps only rows whose bookmarkedDate is above
     * zero; a row with bookmarkedDate 0 is skipped. The file path becomes the item id and, turned
     * into a URI, its URL.
     */
    private BookmarkList readBookmarks(Cursor res) {
        BookmarkList list = new BookmarkList();

        if ((res != null) && (res.getCount() > 0)) {
            if(res.moveToFirst())
            {
                do
                {
                    String filePath = res.getString(res.getColumnIndex(FileMetaDataTableCol.COL_FILEPATH));

                    long bookmarkedDate =  res.getLong(res.getColumnIndex(FileMetaDataTableCol.COL_BOOKMARKEDDATE));
                    res.getLong(res.getColumnIndex(FileMetaDataTableCol.COL_LASTOPENDATE));

                    if(bookmarkedDate > 0)
                    {
                        BookmarkItem item = new BookmarkItem();
                        item.setItemId(filePath);

                        item.setUrl(LocalRootFolderViewModel.uriFromPath(filePath).toString());
                        item.setCreatedDate(bookmarkedDate);
                        item.setUserId(userId);
                        list.bookmarks.add(item);
                    }
                } while (res.moveToNext());
            }
        }

        res.close();
        return list;
    }

    private class BookmarkList {
        ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
    }

    public static class FileMetaDataTableCol {
        public static final String COL_FILEPATH = "filePath";
        public static final String COL_LASTOPENDATE = "lastOpened";
        public static final String COL_BOOKMARKEDDATE = "bookmarkedDate";
        public static final String TABLE_NAME = "FILE_METADATA_TBL";

        /*queries*/
        public static final String BOOKMARK_SELECT_WHERE_CLAUSE = "SELECT * FROM " + FileMetaDataTableCol.TABLE_NAME;

    }

    private static final int DB_VERSION = 2;
    private static final String TAG = "OldWorxEditDB";
    private static final String PREFERENCES = "worxedit_old";
    private static final String DB_MIGRATED = "old_db_migrated";
}

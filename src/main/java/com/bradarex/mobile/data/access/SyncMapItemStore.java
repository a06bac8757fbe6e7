/*
 * Provides a lazily created, shared OrmTable for SyncMapItem rows in the sync map table; an
 * OrmException from building it reaches the first getInstance caller.
 */
package com.bradarex.mobile.data.access;

import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.OrmTable;

public class SyncMapItemStore extends OrmTable<SyncMapItem> {

    private static SyncMapItemStore instance = null;

    private SyncMapItemStore() throws OrmException {
        super(SyncMapDatabaseHelper.SYNC_TABLE, SyncMapItem.class);
    }

    public static SyncMapItemStore getInstance() throws OrmException {
        if (instance == null) {
            instance = new SyncMapItemStore();
        }
        return instance;
    }

}

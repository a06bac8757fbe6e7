/*
 * Provides one shared ORM table object mapping upload_download_queue rows to QueueItem, built on
 * the first getInstance call.
 */
package com.bradarex.mobile.data.access;

import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.OrmTable;

public class QueueTableDao extends OrmTable<QueueItem> {
    
    public QueueTableDao() throws OrmException {    
        super(TABLE_NAME, QueueItem.class);
    }
    
    /**
     * If the constructor throws OrmException the field stays null and the next call tries again.
     */
    public static QueueTableDao getInstance() throws OrmException {
        
        if (null == instance) {
            instance = new QueueTableDao();
        }
        
        return instance;
    }

    private static QueueTableDao instance = null;
    
    public final static String TABLE_NAME = "upload_download_queue";
}

/*
 * Holds one stored stream row keyed by stream_id with generation off, with item, type, name and
 * parent strings plus numeric last-accessed date, file count and size columns; all columns are
 * non-nullable, numbers default to 0 and strings to empty.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class StreamRecord {
    @PrimaryKey(name = "stream_id", autoGenerate = false)
    public String streamId = "";

    @Column(name = "item_url", nullable = false)
    public String itemUrl = "";

    @Column(name = "type", nullable = false)
    public String type = "";

    @Column(name = "name", nullable = false)
    public String name = "";    

    @Column(name = "parent_url", nullable = false)
    public String parentUrl = "";

    @Column(name = "last_accessed_date", nullable= false)
    public long lastAccessedDate = 0;
    
    @Column(name = "num_files", nullable= false)
    public int numFiles = 0;    
    
    @Column(name = "size", nullable = false)
    public long size = 0;   
}

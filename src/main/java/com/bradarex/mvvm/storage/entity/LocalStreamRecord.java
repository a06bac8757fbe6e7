/*
 * Holds one stored local-stream row keyed by stream_url with generation off; every column is
 * non-nullable and every field defaults to an empty string, so unset fields hold empty text rather
 * than null.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class LocalStreamRecord {
    @PrimaryKey(name = "stream_url", autoGenerate = false)
    public String streamUrl = "";
    
    //parent url
    @Column(name = "parent_url", nullable = false)
    public String parentUrl = "";
    
    //Root of sync folder
    @Column(name = "root_of_sync", nullable = false)
    public String rootOfSync = "";
   
    //Hash
    @Column(name = "local_hash", nullable = false)
    public String localHash = "";

    //Local path
    @Column(name = "local_path", nullable = false)
    public String localPath = "";
}

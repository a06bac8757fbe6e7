/*
 * Holds one stored sync-folder row keyed by folder_url with generation off, with boolean flags for
 * sync root, sync state and favorite, the URL of its sync root, folder JSON and an edit date.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class SyncFolderRecord {

    @PrimaryKey(name = "folder_url", autoGenerate = false)
    public String folderUrl = "";    

    @Column(name = "is_root_of_sync", nullable = false)
    public boolean isRootOfSync = false;
    
    @Column(name = "is_synced", nullable = false)
    public boolean isSynced = false;
        
    @Column(name = "root_of_sync", nullable = false)
    public String rootOfSync = "";        
    
    @Column(name = "folder_json", nullable = true)
    public String folderJson = "";
    
    @Column(name = "progeny_edit_date", nullable = true)
    public String progenyEditDate = "";

    @Column(name = "is_favorite", nullable = false)
    public boolean favorite = false;

    /**
     * Unlike the other string fields here, remoteId and remoteTag default to null, and their
     * columns accept null.
     */
    @Column(name = "remote_id", nullable = true)
    public String remoteId = null;

    @Column(name = "remote_tag", nullable = true)
    public String remoteTag = null;
}

/*
 * Holds one stored item row keyed by item_url with generation off; parent_url and
 * progeny_edit_date are declared nullable, yet, like the other fields, they default to empty
 * strings.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class ItemRecord {
    @PrimaryKey(name = "item_url", autoGenerate = false)
    public String itemUrl = "";

    @Column(name = "parent_url", nullable = true)
    public String parentUrl = "";

    @Column(name = "name", nullable= false)
    public String name = "";
      
    @Column(name = "progeny_edit_date", nullable=true)
    public String progenyEditDate = "";
    
    @Column(name = "folder_json", nullable=false)
    public String folderJson = "";
    
}

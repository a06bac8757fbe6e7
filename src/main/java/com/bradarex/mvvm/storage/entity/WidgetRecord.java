/*
 * Holds one stored widget row keyed by an int widget_id with generation off, linking the widget to
 * an account id, a folder URL and a folder name.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class WidgetRecord {
	@PrimaryKey(name = "widget_id", autoGenerate = false)
	public int widgetId = 0;

    @Column(name = "account_id", nullable=false)
    public String accountId = "";
    
	@Column(name = "folder_url", nullable = false)
	public String folderUrl = "";
	
	@Column(name = "folder_name", nullable = false)
	public String folderName = "";	
}

/*
 * Holds one stored folder-link row as four non-nullable string columns, keyed by folder_id with
 * generation off.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class FolderLinkRecord {
	/**
	 * The folder_id key lives in a field named itemId.
	 */
	@PrimaryKey(name = "folder_id", autoGenerate = false)
	public String itemId = "";

	@Column(name = "folder_url", nullable = false)
	public String folderUrl = "";
	
	@Column(name = "link_url", nullable = false)
	public String linkUrl = "";
		
	@Column(name = "parent_url", nullable = false)
	public String parentUrl = "";
	
}

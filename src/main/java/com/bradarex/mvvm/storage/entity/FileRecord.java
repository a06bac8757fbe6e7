/*
 * Holds one stored file row as public string fields bound to named columns, keyed by provider_id
 * with generation off; every field defaults to an empty string.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class FileRecord {
	/**
	 * The key column is provider_id even though the field is named id.
	 */
	@PrimaryKey(name = "provider_id", autoGenerate = false)
	public String id = "";

	@Column(name = "file_name", nullable = false)
	public String fileName = "";
	
	@Column(name = "account_id", nullable = false)
	public String accountId = "";	
	
	@Column(name = "path", nullable = false)
	public String path = "";	

	/**
	 * The only column here whose annotation does not set nullable to false.
	 */
	@Column(name = "item_id")
	public String itemId = "";

	@Column(name = "parent_url", nullable = false)
	public String parentUrl = "";

	@Column(name = "folder_path", nullable = false)
	public String folderPath = "";

	@Column(name = "local_path", nullable = false)
	public String localPath = "";
	
}

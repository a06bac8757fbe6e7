package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class LogRecord {
  
	/**
	 * The database generates this key. The field starts at -1.
	 */
	@PrimaryKey(name = "log_id", autoGenerate = true)
	public long logId = -1;

	@Column(name = "log_type", nullable = false)
	public String type = "";
	
	@Column(name = "log_time", nullable = false)
	public long time = 0;
	
}

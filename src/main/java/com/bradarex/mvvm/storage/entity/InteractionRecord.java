package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class InteractionRecord {
  
	/**
	 * The database generates this key. The field starts at -1.
	 */
	@PrimaryKey(name = "interaction_id", autoGenerate = true)
	public long interactionId = -1;

	@Column(name = "interaction_type", nullable = false)
	public String type = "";
	
	@Column(name = "interaction_count", nullable = false)
	public int count = 0;
	
}

package com.bradarex.mobile.data.access;

import com.bradarex.mobile.orm.Column;
import com.bradarex.mobile.orm.Id;

/**
 * The ORM class of a stored user key value
 */
public class UserKeyEntry {

	/**
	 * Not generated: the caller supplies the id, and the value is stored as raw bytes.
	 */
	@Id(name = "id", autoGenerate = false)
	private String id;

	@Column(name = "value")
	private byte[] value;

	public UserKeyEntry() {
	}

	public UserKeyEntry(String id, byte[] value) {
		this.id = id;
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}

}

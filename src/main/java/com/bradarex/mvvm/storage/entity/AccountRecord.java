/*
 * Holds one stored account row as public string fields, each annotated with its column name and
 * keyed by account_id with generation off; every field starts as an empty string rather than null.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class AccountRecord {
    
	@PrimaryKey(name = "account_id", autoGenerate = false)
	public String accountId = "";	
	
	@Column(name = "user_id", nullable = false)
	public String userId = "";

	@Column(name = "subdomain", nullable = false)
	public String subdomain = "";

	/**
	 * Stored under the control_place column, not under a column named domain.
	 */
	@Column(name = "control_place", nullable = false)
	public String domain = "";
	
	@Column(name = "fcm_token", nullable = false)
	public String fcmToken = "";

	@Column(name = "name", nullable = false)
	public String name = "";

	@Column(name = "registration_id", nullable = false)
	public String registrationId = "";

	@Column(name = "push_url", nullable = false)
	public String pushUrl = "";

	/**
	 * Stored under push_key.
	 */
	@Column(name = "push_key", nullable = false)
	public String key = "";
	
}

/*
 * Holds one stored row keyed by provider_url, which sits in the field linkUrl, with its
 * capability_json text in the field capabilities.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class ProviderInfoRecord {
    @PrimaryKey(name = "provider_url", autoGenerate = false)
    public String linkUrl = "";	

    @Column(name = "capability_json", nullable=false)
    public String capabilities = "";	
}

/*
 * Holds one stored connector row as public string fields bound to named columns, keyed by
 * connector_id with generation off; every column is non-nullable and every field defaults to an
 * empty string.
 */
package com.bradarex.mvvm.storage.entity;

import com.bradarex.mvvm.database.Column;
import com.bradarex.mvvm.database.PrimaryKey;

public class ConnectorRecord {
    @PrimaryKey(name = "connector_id", autoGenerate = false)
    public String connectorId = "";

    //Referenced to the connector URL
    @Column(name = "connector_url", nullable = false)
    public String connectorUrl = "";

    @Column(name = "connector_name", nullable = false)
    public String connectorName = "";

    @Column(name = "parent_id", nullable = false)
    public String parentId = "";   

    @Column(name = "folder_url", nullable = false)
    public String folderUrl = "";

    /**
     * The type field maps to the connector_type column.
     */
    @Column(name = "connector_type", nullable = false)
    public String type = "";

}

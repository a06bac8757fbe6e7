package com.bradarex.mvvm.storage.entity;

public class ColumnNames {

    /**
     * Prefixes the table name and turns hyphens into underscores: ("items", "sync-root") gives
     * "items_sync_root".
     */
    public static String columnName(String table, String column){
        return table + "_" + column.replace("-", "_");
    }
}

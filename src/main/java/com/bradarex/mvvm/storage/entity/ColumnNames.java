package com.bradarex.mvvm.storage.entity;

public class ColumnNames {

    /**
     * Prefixes the table name and turns hyphens into underscores: ("items", "sync-root") gives
     * "items_sync_root".
     */
    public static String columnName(String table, String column){
        return table + "_" + column.replace("-", "_");
    }

    /**
     * Per-user tables are named like columns: the table, "_", and the user (account) id with '-'
     * made '_'.
     */
    public static String userTableName(String table, String userDatabase) {
        return columnName(table, userDatabase);
    }

    public static String forAccount(String table, String accountId) {
        return userTableName(table, accountId);
    }
}

package com.bradarex.mvvm.database;

import java.util.ArrayList;

/**
 * Interface for Data Access Object, manage the persistence
 * of object type T in SQLite Database.
 *
 */
@SuppressWarnings("unused")
public interface DataAccess<T> {

    /**
     * When onlyIfDoesNotExist is true, the statement includes IF NOT EXISTS.
     */
    String createTableSql(boolean onlyIfDoesNotExist);

    boolean dropTable() throws DaoException;

    boolean dropTableIfExists() throws DaoException;

    /**
     * The generated key decides between insert and update. Without one, the row is inserted or
     * replaced.
     */
    boolean save(T o) throws DaoException;

    T findById(Object id) throws DaoException;

    ArrayList<T> query(QueryBuilder query, int limit) throws DaoException;

    boolean delete(T o) throws DaoException;

    boolean update(T o) throws DaoException;

    void deleteAll() throws DaoException;

    /**
     * Sum a column in the table.
     *
     * @param columnName the name of the column
     * @return the sum
     * @throws DaoException
     */
    long sumColumn(String columnName) throws DaoException;

    /**
     * Interface for data object lifecycle events.
     *
     */
    interface Lifecycle {
        /**
         * Invoked before this object is saved to the database
         *
         * @throws LifecycleException
         */
        void beforeSave() throws LifecycleException;

        /**
         * Invoked after this object is loaded from the database
         *
         * @throws LifecycleException
         */
        void afterLoad() throws LifecycleException;
    }

    /**
     * Exception when an error occurs in lifecycle methods.
     *
     * @see Lifecycle#beforeSave()
     * @see Lifecycle#afterLoad()
     */
    class LifecycleException extends DaoException {
    }

    /**
     * Basic storage types supported by Dao
     *
     */
    enum ColumnType {
        /**
         * columnDefinition stores INT, LONG and BOOL as INTEGER, FLOAT and DOUBLE as REAL, STRING
         * as TEXT.
         */
        INT, LONG, FLOAT, DOUBLE, STRING, BOOL, BLOB
    }

    /**
     * Structure for internal dao column info.
     *
     */
    class ColumnInfo {
        public ColumnType type;
        /**
         * The column's annotation, null for a primary key column that is not generated.
         */
        public Column column;    // annotation
    }
}

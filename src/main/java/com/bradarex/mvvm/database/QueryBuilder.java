package com.bradarex.mvvm.database;

/**
 * Utility for simplifying building database queries.
 */
public class QueryBuilder {

    public enum SortOrder {
        ASCENDING,
        DESCENDING
    }

    private String selection = null;
    private String[] selectionArgs = null;
    private String table = null;
    private String orderBy = null;
    private String sortOrder = null;

    /**
     * Default constructor operates on tables used to created DAO object.
     */
    @SuppressWarnings("unused")
    public QueryBuilder() {
    }

    /**
     * Constructor for working on other then a DAO's table.
     *
     * @param table name of table queries operate on.
     */
    public QueryBuilder(String table) {
        // Only the table changes; the DAO running the query still projects and maps its own
        // columns.
        this.table = table;
    }

    /**
     * Define the SQL where statements to build up the selection parameter of a query.
     *
     * @param where SQL where statement
     * @param args  The arguments for the where statement.
     * @return the instance of this builder for call chaining.
     */
    public QueryBuilder where(String where, String... args) {
        // The first clause is used as given; each later one wraps the selection so far in
        // parentheses and appends " AND (...)". Arguments are concatenated in call order so they
        // line up with the ? placeholders. For example, where("a=?", "1").where("b=? OR c=?",
        // "2", "3") gives "(a=?) AND (b=? OR c=?)" with args {1, 2, 3}.
        if (selection == null) {
            selection = where;
            selectionArgs = (args == null || args.length <= 0) ? null : args;
        } else {
            selection = "(" + selection + ")" + (" AND (" + where + ")");

            // When earlier clauses had no arguments, the new ones become the whole list. No
            // arguments at all leaves null.
            if (selectionArgs == null || selectionArgs.length < 1) {
                selectionArgs = (args == null || args.length <= 0) ? null : args;
            } else if (args != null && args.length > 0) {
                String[] newArgs = new String[selectionArgs.length + args.length];
                System.arraycopy(selectionArgs, 0, newArgs, 0, selectionArgs.length);
                System.arraycopy(args, 0, newArgs, selectionArgs.length, args.length);

                selectionArgs = newArgs;
            }
        }

        return this;
    }

    /**
     * Set the sort order for the order by statement.
     *
     * @param order Sort order logic to use.
     * @return the instance of this builder for call chaining.
     */
    @SuppressWarnings("unused")
    public QueryBuilder setSortOrder(SortOrder order) {
        // The suffix is appended once, after the whole order-by list, so in SQL it binds only to
        // the last column. For example, "a, b" with DESCENDING gives "a, b Desc".
        switch (order) {
            case ASCENDING:
                sortOrder = " ASC";
                break;

            case DESCENDING:
                sortOrder = " Desc";
                break;
        }

        return this;
    }

    /**
     * Add columns to the Order By clause of the query. Use to order
     * by various columns.
     *
     * @param columnName The column being order by.
     * @return the instance of this builder for call chaining.
     */
    @SuppressWarnings("unused")
    public QueryBuilder addOrderBy(String columnName) {
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = columnName;
        } else {
            orderBy += ", " + columnName;
        }

        return this;
    }

    /**
     * Get the contructed selection for query.
     *
     * @return The where clause
     */
    public String getSelection() {
        return selection;
    }

    /**
     * Get the contructed selection arguments for query.
     *
     * @return where clause arguments
     */
    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    /**
     * Table the query runs against, null means the table this DAO operates on.
     * @return table name
     */
    public String getTable() {
        return table;
    }

    /**
     * Compute the SQL order by clause
     * @return the contructed order by clause
     */
    public String getOrderByClause() {
        // Null when nothing was added, so rows come back in the database's own order.
        return (sortOrder == null) ? orderBy : orderBy + sortOrder;
    }
}

/*
 * Gathers a selection clause, its bound arguments, a table and an order-by list through chained
 * mutable calls. Nothing is ever reset. Callers read the parts through getters or render a delete
 * statement with toDeleteSql.
 */
package com.bradarex.mobile.orm;

import android.database.SQLException;

/**
 * 
 * 
 * Used to assist in building queries. Provides helper methods to query
 * metadata, work with selection clauses and reduce the amount of manic sql
 * writing...
 * 
 */
public class QueryBuilder {
	private String selection = null;
	private String[] selectionArgs = null;

	private String table = null;

	private String orderBy = null;

	public QueryBuilder() {

	}

	public QueryBuilder(String table) {
		this.table = table;
	}

	/**
	 * Only the first clause is stored bare; later ones are wrapped and joined with AND. For
	 * example, where("a=?","1") then where("b=? OR c=?","2","3") gives "a=? AND (b=? OR c=?)" with
	 * args [1,2,3]. An empty args list leaves null.
	 */
	public QueryBuilder where(String clause, String... args) {
		if (selection == null) {
			selection = clause;
			if (args == null || args.length <= 0) {
				selectionArgs = null;
			} else {
				selectionArgs = args;
			}
		} else {
			selection += " AND (" + clause + ")";
			if (selectionArgs == null || selectionArgs.length < 1) {
				if (args == null || args.length <= 0) {
					selectionArgs = null;
				} else {
					selectionArgs = args;
				}
			} else if (args != null && args.length > 0) {
				// The new arguments go after the existing ones so their order matches the
				// placeholders.
				String[] newSelectionArgs = new String[selectionArgs.length
						+ args.length];
				System.arraycopy(selectionArgs, 0, newSelectionArgs, 0,
						selectionArgs.length);
				System.arraycopy(args, 0, newSelectionArgs,
						selectionArgs.length, args.length);
				selectionArgs = newSelectionArgs;
			}
		}

		return this;
	}

	/**
	 * Columns are joined with commas in call order, e.g. orderBy("name").orderBy("id") gives
	 * "name, id".
	 */
	public QueryBuilder orderBy(String column) {
		if (orderBy == null || orderBy.isEmpty()) {
			orderBy = column;
		} else {
			orderBy += ", " + column;
		}
		return this;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public String getTable() {
		return table;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * Only the table and selection are written; the selection arguments are not substituted, so
	 * any ? placeholders stay in the returned text.
	 */
	public String toDeleteSql() throws SQLException {
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ");

		if (table == null) {
			throw new SQLException("mising from clause");
		}

		builder.append(table);

		if (selection != null) {
			builder.append(" where ");
			builder.append(selection);
		}

		return builder.toString();

	}
}

/*
 * A lazily created, shared ORM table named bookmarks that holds BookmarkItem rows.
 */
package com.bradarex.mobile.data.access;

import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.OrmTable;

public class BookmarkTable extends OrmTable<BookmarkItem>{
	
	private static BookmarkTable instance = null;

	public BookmarkTable() throws OrmException {
		super("bookmarks", BookmarkItem.class);
	}
	
	
	public static BookmarkTable getInstance() throws OrmException {
		// The first call builds the table; later calls return that same object.
		if (instance == null) {
			instance = new BookmarkTable();
		}
		return instance;
	}

}

/*
 * A shared ORM table named user_keys that stores UserKeyEntry id and value rows, created on the
 * first getInstance call.
 */
package com.bradarex.mobile.data.access;

import com.bradarex.mobile.orm.OrmException;
import com.bradarex.mobile.orm.OrmTable;

/**
 * The ORM class that stores the user keys
 */
public class UserKeyTable extends OrmTable<UserKeyEntry> {
	
	private static UserKeyTable instance = null;

	public UserKeyTable() throws OrmException {
		super("user_keys", UserKeyEntry.class);
	}
	
	public static UserKeyTable getInstance() throws OrmException {
		// Later calls reuse the table that the first call built.
		if (instance == null) {
			instance = new UserKeyTable();
		}
		return instance;
	}

}

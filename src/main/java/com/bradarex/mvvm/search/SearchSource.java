/*
 * A folder item that also exposes the search term it was built from.
 */
package com.bradarex.mvvm.search;

import com.bradarex.mvvm.browse.FolderItem;

public interface SearchSource extends FolderItem {

	String getSearchTerm();

}

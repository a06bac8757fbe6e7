/*
 * Search results whose URL is built from the account URI plus the path segment "search_results",
 * instead of the URL carried in the search response.
 */
package com.bradarex.mvvm.search;

import com.pelvaro.sharefile.api.models.SFSearchResults;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;
import java.net.URISyntaxException;

public class OfflineSearchResults extends SearchResults {

	public OfflineSearchResults(AccountModel context, SFSearchResults searchResults, String searchText) {
		super(context, searchResults, searchText);
	}

	@Override
	public URI getUrl() {
		URI uri = null;
		String path = "search_results";

		try {
			uri = ServiceLocator2.getUriBuilder().forAccount(this.getContext())
					.appendPath(path);

		} catch (URISyntaxException e) {
			Log2.errorWithThrowable("SearchOfflineResultViewModel", e);
		}

		return uri;
	}

}

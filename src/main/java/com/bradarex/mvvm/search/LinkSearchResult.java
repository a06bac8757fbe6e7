/*
 * Presents a link hit from a search response. Its title is the localized uppercase link string
 * rather than the hit's own name, and its sort index comes from the URL navigation section.
 * Opening does nothing, and deleting and selecting are disabled.
 */
package com.bradarex.mvvm.search;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.bradarex.mvvm.link.LinkNavigator;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.resources.Resources2;

public class LinkSearchResult extends SearchResultItem implements LinkNavigator {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openLink() {
	}

	public LinkSearchResult(AccountModel context, SFSearchResult searchItemData) {
		super(context, searchItemData);
    }

	@Override
	public int getSortIndex() {
		// Every link hit gets the same sort index, the value the connector resource provider gives
		// for the URL section.
		return ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(AppResources.NavigationSection.URL);
	}

	@Override
	public String getTitle() {
        return ServiceLocator2.getStringResources().getString(Resources2.Strings.strLinkUppercase);
    }

    @Override
	public Observable<Boolean> observeDeleteEnabled() {
		return falseFlag;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
    
	@Override
	public String getItemType() {
		return "url";
	}
}

/*
 * Presents a note hit from a search response with a fixed localized title and a sort index taken
 * from the note navigation section. Deleting and selecting are disabled. A refresh does not reload
 * data; it navigates to the note through the shared navigator.
 */
package com.bradarex.mvvm.search;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.bradarex.mvvm.account.ItemNavigation;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.resources.Resources2;

public class NoteSearchResult extends SearchResultItem implements NoteView {

	public NoteSearchResult(AccountModel context, SFSearchResult searchItemData) {
		super(context, searchItemData);
	}

	@Override
	public int getSortIndex() {
		return ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(AppResources.NavigationSection.NOTE);
	}

    @Override
	public String getTitle() {
		return ServiceLocator2.getStringResources().getString(Resources2.Strings.strNoteUppercase);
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
		return "note";
	}

	@Override
	public void postRefresh() {
		// Wraps this hit in an ItemNavigation and hands it to the navigator, so a refresh request
		// leads to navigation instead of reloading search data.
		ServiceLocator2.getNavigator().navigate(new ItemNavigation(this));
	}
}

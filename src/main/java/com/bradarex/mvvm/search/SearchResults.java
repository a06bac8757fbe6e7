/*
 * Turns one page of an SFSearchResults response into the result items of a search container. The
 * constructor stores the response, starts an empty children list and converts each hit to a file,
 * note, link or folder item by its item type. The grouped ItemCollection is then built lazily from
 * those children the first time the children state is read. The container's URL is the one carried
 * in the response.
 */
package com.bradarex.mvvm.search;

import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFSearchResult;
import com.pelvaro.sharefile.api.models.SFSearchResults;
import com.bradarex.core.model.ItemType;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchResults extends SearchResultViewModel {
	private SFSearchResults results;
	@SuppressWarnings({ "serial" })
	public final LazyValue<ItemCollection> resultsObservable = new LazyValue<ItemCollection>() {

		@Override
		protected ItemCollection load() {
			return buildItems();
		}

		protected ItemCollection buildItems() {
			// A null list yields no collection; otherwise ItemGroup.Builder groups the children
			// for this account.
			if ( children == null ) {
				return null;
			}
			return new ItemGroup.Builder(context).buildFromList(children);
    	}
	};
	
	public SearchResults(AccountModel context, SFSearchResults searchResults, String searchText) {
		super(context, searchText);
		super.searchTerm = searchText;
		// Children must exist before addResults runs, because each converted hit is appended to
		// this list.
		super.children = new ArrayList<>();
		// The response must be non-null; its result list may be null, which addResults treats as
		// empty.
		this.results = searchResults;
		searchResults.getId();
		List<SFSearchResult> pageResults = searchResults.getResults();

		addResults(pageResults);
	}

	private void addResults(List<SFSearchResult> pageResults) {
		if(pageResults!=null)
		{
			for(SFSearchResult result : pageResults)
			{
				// Matches the hit's type case-insensitively against the ItemType names; a hit of
				// any other type is dropped, so children can hold fewer items than the page.
				if(ItemType.FILE.toString().equalsIgnoreCase(result.getItemType()))
				{
					super.children.add(new FileSearchResult(super.context, result));
				}
				else if(ItemType.NOTE.toString().equalsIgnoreCase(result.getItemType()))
				{
					super.children.add(new NoteSearchResult(super.context, result));
				}
				else if(ItemType.LINK.toString().equalsIgnoreCase(result.getItemType()))
				{
					super.children.add(new LinkSearchResult(super.context, result));
				}
				else if(ItemType.FOLDER.toString().equalsIgnoreCase(result.getItemType()))
				{
					super.children.add(new FolderSearchResult(super.context, result));
				}
				
			}
		}
		
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return null;
	}

    @Override
    public Date getCreationDate() {
        return null;
    }

    @Override
	public URI getUrl() {
		// Uses the URL from the response as given, without the connection-status branch that
		// SearchResultItem applies.
		URI uri = results.geturl();
		return uri;
	}

    @Override
	public Date getProgenyEditDate() {
		return null;
	}

	@Override
	public Settable<ItemCollection> getChildrenState() {
		return resultsObservable;
	}

    @Override
	public boolean isSelectable() {
		return false;
	}

    @Override
	public boolean canScopedMove() {
		return false;
	}

	@Override
	public boolean canUpload() {
		return false;
	}
}

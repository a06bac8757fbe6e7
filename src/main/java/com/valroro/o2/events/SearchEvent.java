package com.valroro.o2.events;

import com.valroro.eventbus.Event;

/**
 * Events pertaining to Search functionality.
 */
public class SearchEvent extends Event<SearchEvent.SearchAction>
{

	public enum SearchAction {
		/** an action to search with query {@link #searchText} */
		SEARCH,
		/** search results, with {@link #matchCount} matches */
		RESULTS,
		/** a match was selected, {@link #selectedIndex} gives the index of selected item */
		SELECTED,
		/** dismiss search */
		DISMISS,
		/** for choosing search options */
	  OPTIONS,
	  /** move to the next match */
	  NEXT,
	  /** move to the previous match */
	  PREVIOUS
	}
	
	public final String searchText;

	/**
	 * Boxed so they can be null. Each factory sets only what its action uses.
	 */
	public final Integer selectedIndex;

  public final Integer matchCount;

	/** The names the views read: the search text and the selected index. */
	public final String query;
	public final Integer index;

	public SearchEvent(SearchAction action, String searchText, Integer selectedIndex, Integer matchCount)
	{
		super(action);
		this.searchText = searchText;
		this.selectedIndex = selectedIndex;
		this.matchCount = matchCount;
		this.query = searchText;
		this.index = selectedIndex;
	}

  public static SearchEvent search(String query)
  {
    return searchFor(query);
  }

  /**
   * RESULTS carries the selected match (-1 for none) and the number of matches.
   */
  public static SearchEvent results(int selectedIndex, int matchCount)
  {
    return new SearchEvent(SearchAction.RESULTS, null, selectedIndex, matchCount);
  }

  public static SearchEvent result(int selectedIndex, int matchCount)
  {
    return results(selectedIndex, matchCount);
  }
	
  /**
   * NEXT carries only selectedIndex. The query and count stay null.
   */
  public static SearchEvent nextMatch(int selectedIndex)
  {
    return new SearchEvent(SearchAction.NEXT, null, selectedIndex, null);
  }
	
  /**
   * SELECTED carries both the index and the match count.
   */
  public static SearchEvent selectMatch(int selectedIndex, int matchCount)
  {
    return new SearchEvent(SearchAction.SELECTED, null, selectedIndex, matchCount);
  }

  /**
   * SEARCH carries only the query, so toString shows just the search text.
   */
  public static SearchEvent searchFor(String query)
  {
    return new SearchEvent(SearchAction.SEARCH, query, null, null);
  }
  
  public static SearchEvent previousMatch(int selectedIndex)
  {
    return new SearchEvent(SearchAction.PREVIOUS, null, selectedIndex, null);
  }

	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		// Fields print in a fixed order with nulls skipped. selectMatch(2, 5) appends
		// "::selected=2::matches=5".
		if (searchText != null)
		{
			b.append("::search=").append(searchText);
		}
		if (selectedIndex != null)
		{
			b.append("::selected=").append(selectedIndex);
		}
		if (matchCount != null)
    {
	    b.append("::matches=").append(matchCount);
    }
		return b.toString();
	}
	
}

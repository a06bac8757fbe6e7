package com.valroro.o2.search;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.events.SearchEvent;

/**
 * The search action mode of the office screen (OfficeFragment's search item). Its bar
 * (o2__search_menu, the search item's action view o2__search_layout) has the query field, a clear
 * button, the match count, the options button and the previous/next buttons. It posts SearchEvent
 * SEARCH, NEXT, PREVIOUS, OPTIONS and DISMISS to the document views, and shows the selected match
 * and the count they send back (RESULTS, SELECTED).
 */
public class SearchCallback implements ActionMode.Callback, BusListener {

	private final EventBus eventBus = EventBus.getInstance();

	private TextView searchText;

	private TextView countText;

	/** The match the view selected last; -1 for none. */
	private int selectedIndex = -1;

	private int matchCount = 0;

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.o2__search_menu, menu);
		MenuItem item = menu.findItem(R.id.o2__search);
		View bar = item != null ? item.getActionView() : null;
		if (bar == null) {
			return true;
		}
		searchText = (TextView) bar.findViewById(R.id.o2__search_text);
		countText = (TextView) bar.findViewById(R.id.o2__search_count);
		if (searchText != null) {
			searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's search (or enter) key starts the search for the typed text.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
						search();
						return true;
					}
					return false;
				}
			});
			searchText.requestFocus();
		}
		setClick(bar, R.id.o2__search_clear, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchText != null) {
					searchText.setText("");
				}
				showCount(-1, 0);
			}
		});
		setClick(bar, R.id.o2__search_options, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventBus.post(new SearchEvent(SearchEvent.SearchAction.OPTIONS, getQuery(), null, null));
			}
		});
		setClick(bar, R.id.o2__next_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The views step from the selected match, so there must be one.
				if (matchCount > 0 && selectedIndex >= 0) {
					eventBus.post(SearchEvent.nextMatch(selectedIndex));
				}
			}
		});
		setClick(bar, R.id.o2__prev_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (matchCount > 0 && selectedIndex >= 0) {
					eventBus.post(SearchEvent.previousMatch(selectedIndex));
				}
			}
		});
		showCount(-1, 0);
		eventBus.subscribe(this, SearchEvent.class,
			new Enum[]{SearchEvent.SearchAction.RESULTS, SearchEvent.SearchAction.SELECTED});
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		eventBus.unsubscribe(this);
		eventBus.post(new SearchEvent(SearchEvent.SearchAction.DISMISS, null, null, null));
		searchText = null;
		countText = null;
	}

	/** The views' answer to a search or a step: the selected match and the number of matches. */
	@Override
	public void onEvent(Event<?> event) {
		if (event instanceof SearchEvent) {
			SearchEvent searchEvent = (SearchEvent) event;
			int index = searchEvent.selectedIndex != null ? searchEvent.selectedIndex.intValue() : -1;
			int count = searchEvent.matchCount != null ? searchEvent.matchCount.intValue() : 0;
			showCount(index, count);
		}
	}

	private void search() {
		String query = getQuery();
		if (query.length() > 0) {
			eventBus.post(SearchEvent.search(query));
		}
	}

	private String getQuery() {
		return searchText != null ? searchText.getText().toString() : "";
	}

	/** Shows "selected of count" (1-based); nothing while there is no match. */
	private void showCount(int index, int count) {
		selectedIndex = index;
		matchCount = count;
		if (countText != null) {
			countText.setText(count > 0 && index >= 0
				? countText.getResources().getString(R.string.o2__search_count, index + 1, count)
				: "");
		}
	}

	private static void setClick(View bar, int id, View.OnClickListener listener) {
		View button = bar.findViewById(id);
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}
}

package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.ArrayObservable;
import com.bradarex.mvvm.DateFormats;

import java.util.List;

public interface ItemViewModelCollection extends ArrayObservable<ItemViewModel>, DateFormats {

	int size();

	void add(ItemViewModel viewModel);

	void remove(ItemViewModel viewModel);
	
	boolean isEmpty();
	
	void clear();

	/**
	 * ItemViewModelList matches items by getId2, not by reference or equals.
	 */
	boolean contains(ItemViewModel newItem);

	public List<ItemViewModel> getItems();

	/** The collection holds the selected items: same as {@link #getItems()}. */
	default List<ItemViewModel> getSelectedItems() {
		return getItems();
	}

	/** Same as {@link #getItems()}. */
	default List<ItemViewModel> getCheckedItems() {
		return getItems();
	}

	/** Same as {@link #size()}. */
	default int getSelectionCount() {
		return size();
	}

	/** Ends the selection once an action on it is done or dropped: same as {@link #clear()}. */
	default void refresh() {
		clear();
	}

	/** Same as {@link #clear()}. */
	default void clearSelection() {
		clear();
	}
}

/*
 * Holds item view models in an observable list, sending add, remove and clear through applyChange
 * as one batch of added and removed items.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.ObservableList;

import java.util.List;

public class ItemViewModelList extends ObservableList<ItemViewModel> implements ItemViewModelCollection {

	@Override
	public void clear() {
		// Passes the current contents as the removed set, so clearing is reported as one removal
		// of every item.
		applyChange(null, toArray(ItemViewModel.class));
	}

	@Override
	public void add(ItemViewModel viewModel) {
		applyChange(new ItemViewModel[]{viewModel}, null);
	}
	
	@Override
	public void remove(ItemViewModel viewModel) {
		applyChange(null, new ItemViewModel[]{viewModel});
	}
	
	@Override
	public boolean contains(ItemViewModel newItem) {
		boolean ret = false;
		
		for(ItemViewModel item : items)
		{
			// Matches on getId2() rather than object identity, so a different view model with the
			// same id counts as present; an empty list gives false.
			if(item.getId2().equals(newItem.getId2()))
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}
	
	@Override
	public int size() {
		return items.size();
	}

	@Override
	public List<ItemViewModel> getItems() {
		return items;
	}

}

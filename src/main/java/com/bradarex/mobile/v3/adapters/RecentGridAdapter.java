/*
 * Shows a folder's items as a grid of FileGridViewHolder cells and reacts to two FolderView
 * values. A selection-mode change rebinds every cell so checkboxes and backgrounds follow the new
 * mode. A change of current folder cancels all work on ImageExecutor.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;

public class RecentGridAdapter extends FileListAdapter {

    FolderView selectionState;

    public RecentGridAdapter(FolderView folderView, Fragment fragment, ItemViewModel[] items) {
        super(folderView, fragment, items);
        selectionState = folderView;
        // The observer fields are initialised before this constructor body runs, so the listeners
        // added here are non-null.
        folderView.getSelectionMode().addListener(selectionObserver);
        folderView.getCurrentFolder().addListener(folderObserver);
    }


    private final ValueListener<BrowseViewModel.SelectionMode> selectionObserver = new ValueListener<BrowseViewModel.SelectionMode>() {
        @Override
        public void onChanged(BrowseViewModel.SelectionMode newValue, BrowseViewModel.SelectionMode oldValue) {
            notifyDataSetChanged();
        }
    };

    private final ValueListener<FolderItem> folderObserver = new ValueListener<FolderItem>() {
        @Override
        public void onChanged(FolderItem newValue, FolderItem oldValue) {
            ImageExecutor.getInstance().cancelAll();
        }
    };

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the layout attributes on the item's root element are not
        // applied.
        View v = inflater.inflate(R.layout.recent_grid_item, null);
        // Each cell gets the same FolderView; its listeners call it, and setSelected reads its
        // selection mode.
        return new FileGridViewHolder(v, fragment, items, selectionState);
    }
}

/*
 * Binds file-list rows as the parent does. Then, for swipe-cell rows whose item is selectable, it
 * shows or hides the row's disable overlay according to the item's type.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.link.LinkNavigator;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.itemviewmodel2.SelectableItemViewModel;

public class DisableOverlayAdapter extends FilesListAdapter {

    public DisableOverlayAdapter(NavigationView navigation, Fragment fragment, ItemViewModel[] items) {
        super(navigation, fragment, items);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        super.onBindViewHolder(rawHolder, position);

        if (rawHolder instanceof SwipeCellViewHolder) {
            SwipeCellViewHolder holder = (SwipeCellViewHolder) rawHolder;
            // Rows whose holder is not a swipe cell, or whose item is not selectable, keep
            // whatever overlay visibility the parent bind or the holder's earlier use left.
            if (items[position] instanceof SelectableItemViewModel) {
                SelectableItemViewModel item = (SelectableItemViewModel) items[position];
                // File, note and link items get the overlay shown; any other selectable item has
                // it hidden.
                if (item instanceof FileViewContract || item instanceof NoteView || item instanceof LinkNavigator) {
                    holder.disableLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.disableLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}

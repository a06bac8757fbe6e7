/*
 * Extends the recent-items grid adapter so every bound row also passes through a
 * SearchHighlighter, which is built once from the fragment and the query string given to the
 * constructor.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;

public class ActionableFileAdapter extends RecentGridAdapter {

    private SearchHighlighter highlighter = null;

    public ActionableFileAdapter(FolderView selectionController, Fragment fragment, ItemViewModel[] items,
                                 String query) {
        super(selectionController, fragment, items);
        highlighter = new SearchHighlighter(fragment, query);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the parent bind, so highlighting is applied on top of what the parent has
        // just written rather than being overwritten by it.
        highlighter.highlightViewHolder(holder);
    }
}

package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * Flip-select adapter that, after the normal bind, colours each occurrence of the search query in
 * the row's title. The highlighter is built once from the query and reused for every row.
 */
public class HighlightingAdapter extends FlipSelectAdapter {

    private SearchHighlighter highlighter = null;

    public HighlightingAdapter(FolderView host, Fragment fragment, ItemViewModel[] items, String query) {
        super(host, fragment, items);

        this.highlighter = new SearchHighlighter(fragment, query);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);

        // Must come after super, because it reads the title text that the base bind has just set.
        highlighter.highlightViewHolder(viewHolder);
    }

}

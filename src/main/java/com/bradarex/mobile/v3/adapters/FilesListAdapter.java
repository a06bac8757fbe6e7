/*
 * Builds list rows for a FileListAdapter: each row is inflated from files_list_row and wrapped in
 * a SwipeCellViewHolder that shares the adapter's fragment, items array and host.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.ItemViewModel;

public class FilesListAdapter extends FileListAdapter {

    public FilesListAdapter(NavigationView folderView, Fragment fragment, ItemViewModel[] items) {
        super(folderView, fragment, items);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        // Inflated against parent without attaching, so the row keeps its root layout attributes;
        // RecyclerView attaches it itself.
        View v = inflater.inflate(R.layout.files_list_row, parent, false);
        return new SwipeCellViewHolder(v, fragment, items, host);
    }

}

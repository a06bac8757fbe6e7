/*
 * Holds the name label of a folder's empty-state row, looked up once when the holder is created;
 * nameView is null if the layout lacks that id.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;

public class FolderEmptyViewHolder extends RecyclerView.ViewHolder {

    protected TextView nameView = null;

    public FolderEmptyViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.folder_item_empty_name);
    }
}

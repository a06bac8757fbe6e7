/*
 * Holds the image, header and message views of the single empty-state row, looked up once so
 * EmptyStateAdapter.applyContent can fill or hide each one directly through these package-visible
 * fields.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;

public class EmptyStateViewHolder extends RecyclerView.ViewHolder {

    final ImageView imageView;
    final TextView headerView;
    final TextView messageView;

    public EmptyStateViewHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.emptyImage);
        this.headerView = itemView.findViewById(R.id.emptyTextHeader);
        this.messageView = itemView.findViewById(R.id.emptyTextMsg);
    }

}

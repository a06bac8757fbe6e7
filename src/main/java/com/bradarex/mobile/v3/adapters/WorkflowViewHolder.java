/*
 * Row holder for the workflow list. It looks up the filename, icon, content layout and details
 * views once when the row is created, so binding only sets their values.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;

public class WorkflowViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, so WorkflowsAdapter can set these views directly.
     */
    TextView filenameView;
    ImageView iconView;
    LinearLayout contentLayout;
    TextView detailsView;

    public WorkflowViewHolder(final View itemView) {
        super(itemView);

        filenameView = (TextView)itemView.findViewById(R.id.workflowsFilename);
        iconView = (ImageView)itemView.findViewById(R.id.workflowsIcon);
        contentLayout = (LinearLayout)itemView.findViewById(R.id.workflowsContentLayout);
        detailsView = (TextView)itemView.findViewById(R.id.workflowsDetailsLabel);
    }
    
}

/*
 * Shows a view model's workflow items, one row each with the file name, the status text and a
 * status-colour icon. A tap on a row's content is forwarded to the view model's selectItem.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.workflow.WorkflowItem;
import com.bradarex.mvvm.workflow.WorkflowListViewModel;

import java.util.ArrayList;

public class WorkflowsAdapter extends RecyclerView.Adapter {
    private ArrayList<WorkflowItem> items = new ArrayList<WorkflowItem>();
    private WorkflowListViewModel listener;

    public WorkflowsAdapter(final WorkflowListViewModel viewModel) {
        listener = viewModel;
        // Replaces the empty list from the field initialiser with the view model's own list, which
        // is read on each count and bind.
        items = viewModel.getItems();
    }

    public WorkflowViewHolder createWorkflowViewHolder(final ViewGroup viewGroup, final int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.workflows_list_row, null);

        return new WorkflowViewHolder(itemView);
    }

    public void bindWorkflowViewHolder(final WorkflowViewHolder viewHolder, int i) {
        final WorkflowItem item = items.get(i);

        viewHolder.filenameView.setText(item.getFileName());
        viewHolder.detailsView.setText(item.getStatusText());
        viewHolder.iconView.setImageResource(item.getStatusColor());

        // A new listener is set on each bind and captures this item, so a recycled row selects the
        // item it now shows.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.selectItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder comes from createWorkflowViewHolder.
        bindWorkflowViewHolder((WorkflowViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createWorkflowViewHolder(viewGroup, i);
    }
}

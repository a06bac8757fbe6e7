/*
 * Shows a single placeholder row for a list with nothing in it. It picks the header, message and
 * picture from the connection state and from the kind of source emptyState is. bindViewHolder
 * chooses three resource ids, and applyContent shows each view with its resource or hides it when
 * the id is 0, so any mix of header, message and image can appear.
 */
package com.bradarex.mobile.v3.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.shareconnect.ShareConnectContract;

public class EmptyStateAdapter extends RecyclerView.Adapter {

    final Context context;
    final FolderItem emptyState;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EmptyStateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmptyStateViewHolder(parent, viewType);
    }

    public EmptyStateAdapter(Context context, final FolderItem emptyState) {
        this.context = context;
        this.emptyState = emptyState;
    }

    public EmptyStateViewHolder createEmptyStateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false);
        return new EmptyStateViewHolder(v);
    }

    /**
     * 0 means "leave this part out": Android never assigns 0 as a resource id. Such a view is set
     * to GONE so it takes no space.
     */
    private void applyContent(EmptyStateViewHolder holder, int headerMessageId, int subHeaderMessageId, int imageId) {
        if (headerMessageId == 0){
            holder.headerView.setVisibility(View.GONE);
        } else {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(context.getString(headerMessageId));
        }

        if (subHeaderMessageId == 0){
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(context.getString(subHeaderMessageId));
        }

        if (imageId  == 0){
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(imageId);
        }
    }

    public void bindViewHolder(EmptyStateViewHolder holder, int position) {
        // Being offline overrides every source type and shows only the offline message, with no
        // header or image.
        if (!ViewModels.getConnectionState().isOnline().getValue()){
            applyContent(holder, 0, R.string.strFolderEmptyNoticeOffline, 0);
        } else {
            // The instanceof checks run in order, so a source that is more than one of these types
            // gets the first match.
            if (emptyState instanceof SearchSource) {
                applyContent(holder, 0, R.string.strNoResults, R.drawable.empty_search);
            } else if (emptyState instanceof DashboardItem){
                applyContent(holder, R.string.strEmptyRecentFolderTitle, R.string.strEmptyRecentFolderMsg, R.drawable.empty_recents);
            } else if (emptyState instanceof ShareConnectContract){
                applyContent(holder, R.string.strNoComputerConfiguredHeading, R.string.strNoComputerConfiguredText, R.drawable.nocomputer);
            } else {
                // Plain folders always get the empty-folder header and image. The extra message
                // shows only when messages are enabled for the folder and its flag currently reads
                // true; otherwise subHeader is 0 and the message view is hidden.
                int subHeader = emptyState.isEmptyMessageEnabled() && emptyState.getEmptyMessageFlag().getValue() ? R.string.strEmptyFolderMsg:0;
                applyContent(holder, R.string.strFolderEmptyNotice, subHeader, R.drawable.empty_folder);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever emptyState holds.
        return 1;
    }
}

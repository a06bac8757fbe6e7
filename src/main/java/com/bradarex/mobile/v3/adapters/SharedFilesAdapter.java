/*
 * Lists rows for an OpenShareDialog, each showing the item's name, formatted size, an icon and
 * actions the fragment builds for the item's type. Binding sets the type's icon resource. For
 * remote files it then requests a thumbnail asynchronously and swaps it in only if the row still
 * shows the same item. Both icon setters go through the fragment activity's runOnUiThread and do
 * nothing once the fragment has no activity. The action area is cleared before each fragment call,
 * so recycled rows do not keep the previous item's buttons.
 */
package com.bradarex.mobile.v3.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.OpenShareDialog;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.browse.ZipFolderViewModel;

public class SharedFilesAdapter extends RecyclerView.Adapter {


    /**
     * Holds the four row views found in the openshare_list_row layout.
     */
    class SharedFileViewHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail = null;
        protected TextView nameView = null;
        protected TextView sizeView = null;
        protected LinearLayout actionLayout = null;

        public SharedFileViewHolder(View view) {
            super(view);
            thumbnail = (ImageView)view.findViewById(R.id.thumbnailImageView);
            nameView = (TextView)view.findViewById(R.id.sharedFileNameTextView);
            sizeView = (TextView)view.findViewById(R.id.sharedFileSizeTextView);
            actionLayout = (LinearLayout)view.findViewById(R.id.fileActionLayout);
        }
    }

    protected OpenShareDialog fragment = null;
    /**
     * Indexed directly by adapter position; its length is the row count.
     */
    protected ItemViewModel[] items;

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((SharedFilesAdapter.SharedFileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @SuppressWarnings("rawtypes")
    public SharedFilesAdapter(OpenShareDialog fragment, ItemViewModel[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    public SharedFileViewHolder inflateViewHolder(ViewGroup parent, @SuppressWarnings("unused") int viewType)
    {
        // Inflates against the parent without attaching, so RecyclerView adds the row itself; the
        // fragment's activity supplies the inflater.
        return new SharedFileViewHolder(LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.openshare_list_row, parent, false));
    }

    public void bindItem(SharedFilesAdapter.SharedFileViewHolder holder, int position)
    {
        holder.nameView.setText(this.items[position].getDisplayName());
        holder.sizeView.setText(com.bradarex.common.FileUtils.formatFileSize(this.items[position].getFileSizeBytes()));

        // 50 MB or more
        boolean isLargeFile = (this.items[position].getFileSizeBytes() >= 52428800L);

        setIconResource(holder.thumbnail, this.items[position].getIconResource());
        // The tag records which item the row now shows, for the stale-result check in the
        // thumbnail callback.
        holder.thumbnail.setTag(this.items[position]);

        if (this.items[position] instanceof RemoteFileViewModel) {
            final ItemViewModel item = this.items[position];
            ((RemoteFileViewModel)this.items[position]).loadThumbnail(75, new com.pelvaro.common.async.callback.ResultCallback<Bitmap>() {
                @SuppressWarnings("rawtypes")
                @Override
                public void onResult(final Bitmap result) {
                    // A fragment with no activity drops the result instead of posting it.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skip the bitmap if the row has since been bound to another item.
                                if (holder.thumbnail.getTag() == item) {
                                    setIconBitmap(holder.thumbnail, result);
                                }
                            }
                        });
                    }
                }
            });
        }

        // Each handled type gets its own fragment action builder. Items of any other type leave
        // the action layout as it was, since only these branches clear it.
        if (this.items[position] instanceof RemoteFileViewModel) {
            showFileActions((RemoteFileViewModel)this.items[position], holder.actionLayout, isLargeFile);
        } else if (this.items[position] instanceof ZipFolderViewModel) {
            showMediaActions((ZipFolderViewModel)this.items[position], holder.actionLayout);
        } else if (this.items[position] instanceof NoteViewModel) {
            showDefaultActions(holder.actionLayout);
        } else if (this.items[position] instanceof LinkViewModel) {
            showArchiveActions((LinkViewModel)this.items[position], holder.actionLayout);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.items.length;
    }

    private void setIconResource(final ImageView imageView, final int resId)
    {
        // runOnUiThread runs the change at once on the UI thread and posts it from other threads;
        // with no activity the icon is left unchanged.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageResource(resId);
                }
            });
        }
    }

    private void setIconBitmap(final ImageView imageView, final Bitmap bitmap)
    {
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    private void showFileActions(RemoteFileViewModel file, LinearLayout actionLayout, boolean isLargeFile)
    {
        actionLayout.removeAllViews();
        this.fragment.showFileActions(file, actionLayout, isLargeFile);
    }

    private void showDefaultActions(LinearLayout actionLayout)
    {
        actionLayout.removeAllViews();
        this.fragment.showDefaultActions(actionLayout);
    }

    private void showArchiveActions(LinkViewModel zipModel, LinearLayout actionLayout)
    {
        actionLayout.removeAllViews();
        this.fragment.showLinkActions(zipModel, actionLayout);
    }

    public void showMediaActions(ZipFolderViewModel logicalFile, LinearLayout actionLayout)
    {
        actionLayout.removeAllViews();
        this.fragment.showZipActions(logicalFile, actionLayout);
    }
}

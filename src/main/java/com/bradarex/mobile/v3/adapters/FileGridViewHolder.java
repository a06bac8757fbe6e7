/*
 * Binds one grid cell of a folder listing and turns touches on it into FolderView calls. A tap
 * reports the item as clicked, a long press or checkbox tap opens it, and a secondary-button press
 * fills the folder's children with the item or with every presenter item. The items array is
 * shared with the adapter and indexed by the holder's current adapter position when the event
 * fires. setIcon shows a thumbnail or a placeholder depending on connectivity. setSelected and
 * setMultiSelectMode switch the checkbox and background to follow the folder's selection mode.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.Dispatcher;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.FragmentActiveGuard;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.SelectableItemViewModel;

import java.util.Collections;

public class FileGridViewHolder extends GridItemViewHolder implements SwipeCellContract {

    /**
     * The same array the adapter was given. Listeners index it with getAdapterPosition, so it must
     * stay aligned with the adapter's positions.
     */
    protected final ItemViewModel[] items;
    protected final FolderView folderView;
    protected final Dispatcher fragmentHelper;

    public FileGridViewHolder(View itemLayout, Fragment fragment, ItemViewModel[] items, FolderView folderView) {
        super(itemLayout);
        this.folderView = folderView;
        this.items = items;
        // Built around the fragment and handed out by getSwipeHelper.
        this.fragmentHelper = new FragmentActiveGuard(fragment);

        // Listeners are attached once here and look the item up when the event fires, so they stay
        // correct after the holder is rebound. NO_POSITION, as for a removed item, makes them do
        // nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if(position != RecyclerView.NO_POSITION) {
                    // The cast assumes every entry in items is a SelectableItemViewModel; any
                    // other type throws ClassCastException.
                    SelectableItemViewModel item = (SelectableItemViewModel) items[position];
                    folderView.onItemClicked(item);
                }
            }
        });

        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean handled = false;
                int position = getAdapterPosition();
                if(position != RecyclerView.NO_POSITION){
                    SelectableItemViewModel item = (SelectableItemViewModel) items[position];
                    folderView.openItem(item);
                    handled = true;
                }
                return handled;
            }
        });

        multiSelectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if(position != RecyclerView.NO_POSITION){
                    SelectableItemViewModel item = (SelectableItemViewModel) items[position];
                    folderView.openItem(item);
                }
            }
        });

        // Starts with the unselected background until setSelected runs.
        contentBackground.setBackgroundResource(getDefaultBackground());

        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // Only a press with the secondary button alone matches, since getButtonState is
                // compared for equality. Any other touch falls through and returns false, so the
                // click and long-click listeners still run.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY){
                    // children is cleared first. In single-selection mode it is then set to just
                    // this item; otherwise it is set to all presenter items. If the position is
                    // gone, children stays null and the event is not consumed.
                    folderView.getChildren().set(null);
                    if (folderView.getSelectionMode().getValue() == BrowseViewModel.SelectionMode.SINGLE_SELECTION) {
                        int position = getAdapterPosition();
                        if(position == RecyclerView.NO_POSITION){
                            return false;
                        }
                        ItemViewModel item = items[position];
                        folderView.getChildren().set(Collections.singletonList(item));
                    } else {
                        folderView.getChildren().set(folderView.getPresenter().getItems());
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void setIcon(ItemViewModel item) {
        if (item instanceof FileViewContract) {
            final FileViewContract file = (FileViewContract) item;
            // Online, the thumbnail source, uri string and icon resource go to loadThumbnail.
            // Offline, fetchThumbnail is called with 600. On success, showThumbnail receives the
            // uri and the icon view rather than the returned bitmap; on error, the file's icon
            // resource is shown.
            if (ViewModels.getConnectionState().isOnline().getValue()) {
                loadThumbnail(file.getThumbnailSource(), file.getUri().toString(), file.getIconResource());
            } else {
                file.fetchThumbnail(600, new ResultCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        showThumbnail(file.getUri().toString(), icon);
                    }

                    @Override
                    public void onError(int i, String s, Exception e) {
                        setPlaceholderImage(file.getIconResource());
                    }
                });
            }
        } else {
            // Items that are not files always get their plain icon.
            setPlaceholderImage(item.getIconResource());
        }
    }

    /** The resource shows until a thumbnail loaded for the item replaces it. */
    @Override
    public void setIcon(int iconRes) {
        setPlaceholderImage(iconRes);
    }

    /**
     * Resets tag, background and scale type every time, since the same ImageView is reused for
     * other items, then shows the resource fitted to the centre.
     */
    private void setPlaceholderImage(int resourceId){
        icon.setTag(null);
        icon.setBackground(null);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(resourceId);
    }


    @Override
    public Dispatcher getSwipeHelper() {
        return this.fragmentHelper;
    }

    @Override
    public void setSelected(boolean selected) {
        // The checkbox appears only in multi-selection mode. In any other mode, selected is
        // ignored and the cell gets the default background.
        if(folderView.getSelectionMode().getValue() == BrowseViewModel.SelectionMode.MULTI_SELECTION) {
            multiSelectCheckBox.setVisibility(View.VISIBLE);
            multiSelectCheckBox.setChecked(selected);
            contentBackground.setBackgroundResource(getBackgroundResource(selected));
        }else{
            contentBackground.setBackgroundResource(getDefaultBackground());
            multiSelectCheckBox.setVisibility(View.GONE);
        }
    }

    private int getDefaultBackground() {
        return getBackgroundResource(false);
    }

    private int getBackgroundResource(boolean selected) {
        return selected? R.drawable.grid_view_selection_background:R.drawable.file_grid_background;
    }

    @Override
    public void setMultiSelectMode(boolean enabled) {
        // Enabling does nothing here; the checkbox appears only when setSelected next runs in
        // multi-selection mode.
        if(!enabled){
            contentBackground.setBackgroundResource(getDefaultBackground());
            multiSelectCheckBox.setVisibility(View.GONE);
        }
    }
}

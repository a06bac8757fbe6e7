/*
 * Holds one list row's views and wires its touch handling to the navigation view, indexing the
 * shared items array by the holder's current adapter position. A tap on the content reports a
 * click, while a long press or a tap on the icon opens the item. When the navigation view is a
 * FolderView, a secondary-button press replaces the folder's children value with this row's item
 * or with the presenter's checked items, depending on the selection mode.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.binding.observable.Dispatcher;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.FragmentActiveGuard;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.SelectableItemViewModel;

import java.util.Collections;

class SwipeCellViewHolder extends BaseItemViewHolder implements SwipeCellContract {
    /**
     * Read by position when a touch arrives, so it must match the adapter's data at that moment.
     */
    protected final ItemViewModel[] items;
    protected final LinearLayout contentLayout;
    /**
     * setItemEnabled checks this for null, so layouts without the overlay still work.
     */
    protected final View disableLayout;
    /**
     * Built from the fragment at construction; adapters pass it to listeners that dispatch through
     * it.
     */
    protected final Dispatcher swipeHelper;

    public SwipeCellViewHolder(View view, Fragment fragment, final ItemViewModel[] items, final NavigationView navigationView) {
        super(view);
        this.items = items;
        contentLayout = (LinearLayout) view.findViewById(R.id.SFSwipeCell_contentLayout);
        icon = (ImageView) view.findViewById(R.id.SFSwipeCell_iconImageView);
        title = (TextView) view.findViewById(R.id.SFSwipeCell_displayNameLabel);
        subtitle = (TextView) view.findViewById(R.id.SFSwipeCell_detailsLabel);
        lockBadge = (ImageView) view.findViewById(R.id.SFSwipeCell_syncIndicatorView);
        offlineBadge = (ImageView) view.findViewById(R.id.SFSwipeCell_favoritedIndicatorView);
        sharedBadge = (ImageView) view.findViewById(R.id.SFSwipeCell_checkedoutIndicatorView);
        disableLayout = view.findViewById(R.id.disableLayout);

        contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int i = getAdapterPosition();
                // NO_POSITION arrives while the row is pending removal or an adapter update; such
                // taps are ignored.
                if (i == RecyclerView.NO_POSITION) {
                    return;
                }
                @SuppressWarnings("unchecked")
                SelectableItemViewModel item = (SelectableItemViewModel) items[i];
                navigationView.onItemClicked(item);
            }
        });

        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                                 @Override
                                                 public boolean onLongClick(View v) {
                                                     final int i = getAdapterPosition();
                                                     boolean isHandled = false;
                                                     if (i == RecyclerView.NO_POSITION) {
                                                         // Returning false with no position lets the long
                                                         // press go on to other handlers.
                                                         return isHandled;
                                                     }
                                                     @SuppressWarnings("unchecked")
                                                     SelectableItemViewModel item = (SelectableItemViewModel) items[i];
                                                     navigationView.openItem(item);
                                                     // Reporting it as handled keeps the long press from
                                                     // also firing the click listener.
                                                     isHandled = true;
                                                     return isHandled;
                                                 }
                                             }

        );

        // The icon opens the item directly, the same action as a long press on the content.
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int i = getAdapterPosition();
                if (i == RecyclerView.NO_POSITION) {
                    return;
                }
                @SuppressWarnings("unchecked")
                SelectableItemViewModel item = (SelectableItemViewModel) items[i];
                navigationView.openItem(item);
            }

        });


        swipeHelper = new FragmentActiveGuard(fragment);

        if (navigationView instanceof FolderView) {
            final FolderView folderView = (FolderView) navigationView;
            contentLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    // A secondary-button press replaces the current selection
                    if (event.getAction() == MotionEvent.ACTION_DOWN && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                        // Cleared first and then set again in both branches, except when the
                        // position is gone, which leaves it null.
                        folderView.getChildren().set(null);
                        // Single selection takes just the row under the pointer; multi-selection
                        // takes the presenter's whole checked set, whichever row was pressed.
                        if (folderView.observeSelectionMode().getValue() == BrowseViewModel.SelectionMode.SINGLE_SELECTION) {
                            int adapterPosition = getAdapterPosition();
                            // Returning false lets the event continue to the other listeners, with
                            // the children already cleared.
                            if (adapterPosition == RecyclerView.NO_POSITION)
                                return false;
                            folderView.getChildren().set(Collections.singletonList(items[adapterPosition]));
                        }
                        else
                            folderView.getChildren().set(folderView.getPresenter().getCheckedItems());

                        // Consuming the press keeps it from also being handled as a click.
                        return true;
                    }
                    else
                        return false;
                }
            });
        }
    }

    @Override
    public void setMultiSelectMode(boolean multiSelectMode) {
    }

    @Override
    public void setItemEnabled(boolean enabled) {
        if (this.disableLayout != null) {
            this.disableLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void setIcon(ItemViewModel item) {
        icon.setImageResource(item.getIconResource());
    }

    @Override
    public void setIcon(int iconRes) {
        icon.setImageResource(iconRes);
    }

    @Override
    public Dispatcher getSwipeHelper() {
        return swipeHelper;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is shown only by swapping the content layout's background drawable.
        contentLayout.setBackgroundResource(selected ? R.drawable.file_list_selected_background : R.drawable.file_list_background);
    }

}

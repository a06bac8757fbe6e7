/*
 * Binds file-list rows and, for selectable items in swipe cells, flips the row icon in two stages
 * whenever the item's checked value changes while the folder is in multi-selection mode. Binding
 * subscribes a dispatching listener, built on the holder's swipe helper, to the item's checked
 * observable. It also sets the selected icon at once for rows that are already checked.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.mobile.tablet.FlipAnimation;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.SelectableItemViewModel;

public class FlipSelectAdapter extends FilesListAdapter {

    private final FolderView selectionController;
    public FlipSelectAdapter(FolderView selectionController, Fragment fragment, ItemViewModel[] items) {
        super(selectionController, fragment, items);
        this.selectionController = selectionController;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof SwipeCellViewHolder) {
            final SwipeCellViewHolder swipeCellViewHolder = (SwipeCellViewHolder) holder;
            if (items[position] instanceof SelectableItemViewModel) {
                final SelectableItemViewModel item = (SelectableItemViewModel) items[position];
                // Change notifications reach the handler through the holder's swipe helper rather
                // than directly.
                item.getChecked().bindDispatched(new DispatchingListener(((SwipeCellViewHolder) holder).swipeHelper) {
                    @Override
                    public void onDispatched(Object newv, Object oldv) {
                        onSelectionChanged((Boolean)newv, (Boolean)oldv);
                    }

                    public void onSelectionChanged(Boolean newchecked, Boolean oldchecked) {
                        // Only multi-selection animates; in other modes a checked change leaves
                        // the icon as the bind set it.
                        if (selectionController.observeSelectionMode().getValue() == BrowseViewModel.SelectionMode.MULTI_SELECTION)
                            animateSelection(item, swipeCellViewHolder.icon, newchecked);
                    }
                });

                // Covers rows that are already checked when bound, for which no change event
                // fires, so the selected icon shows without animation.
                if (item.getChecked().getValue() && selectionController.observeSelectionMode().getValue() == BrowseViewModel.SelectionMode.MULTI_SELECTION) {
                    swipeCellViewHolder.icon.setImageResource(R.drawable.icon_selected);
                }
            }
        }
    }

    private void animateSelection(final ItemViewModel item, final ImageView imageView, final boolean selected)
    {
        // Selecting runs the first half from 0 to 90, deselecting from 180 to 90. Both receive
        // half the icon's width and height, e.g. 24 and 24 for a 48-pixel square icon.
        final FlipAnimation flip1 = new FlipAnimation(selected ? 0 : 180, 90, imageView.getWidth() / 2, imageView.getHeight() / 2, 310.0f, true);
        flip1.setDuration(fragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
        flip1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // At 90 degrees the image is swapped: the item's own icon when deselecting, the
                // inverse selected drawable when selecting.
                if (!selected)
                    imageView.setImageResource(item.getIconResource());
                else
                    imageView.setImageResource(R.drawable.icon_selected_inverse);
                // The second half goes on to 180 when selecting or back to 0 when deselecting, so
                // both directions sweep 180 degrees in total.
                FlipAnimation flip2 = new FlipAnimation(90, selected ? 180 : 0, imageView.getWidth() / 2, imageView.getHeight() / 2, 310.0f, false);
                flip2.setDuration(fragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
                flip2.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the flip the animation is cleared and the final image set: the
                        // plain selected drawable for a checked item, its own icon otherwise.
                        imageView.clearAnimation();
                        if (!selected)
                            imageView.setImageResource(item.getIconResource());
                        else
                            imageView.setImageResource(R.drawable.icon_selected);
                    }
                });
                imageView.startAnimation(flip2);
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        // Deselecting shows the inverse selected drawable during its first half, the same image
        // the selecting flip shows during its second half.
        if (!selected)
            imageView.setImageResource(R.drawable.icon_selected_inverse);
        imageView.startAnimation(flip1);
    }
}

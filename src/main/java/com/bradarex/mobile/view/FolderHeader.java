/*
 * Shows a folder's sort order and a list/grid toggle, kept in step with a FolderView model.
 * setBindings must come before the header reflects anything. It subscribes two listeners to the
 * model's sort type and view type, and each listener redraws its part by posting to the view's
 * message queue. Tapping the sort label sends a DialogDataMessage carrying the model through the
 * app messenger. Tapping the toggle flips the model's view type, which in turn fires the view-mode
 * listener. updateForItem hides the whole header for a missing item or the one with id "top", and
 * hides only the sort label for dashboard items.
 */
package com.bradarex.mobile.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.account.DialogDataMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;

/**
 * Header of a folder listing showing the current sort order and a list/grid view toggle.
 */

public class FolderHeader extends ConstraintLayout {

    /**
     * Kept for resolving strings in updateSortLabel.
     */
    private final Context context;
    /**
     * Collects both subscriptions made in setBindings.
     */
    private final DisposeBag subscriptions = new DisposeBag();
    /**
     * Null until setBindings runs. The toggle click and the sort label update check for null, so
     * taps before binding do nothing to the view type.
     */
    private FolderView folderModel = null;

    private TextView sortLabel;
    private TextView viewOption;
    /**
     * Held in fields so the same listener instance is the one given to subscribe.
     */
    private ValueListener<ItemCollection.SortType> sortListener = new ValueListener<ItemCollection.SortType>() {
        @Override
        public void onChanged(ItemCollection.SortType newValue, ItemCollection.SortType oldValue) {
            updateSortLabel();
        }
    };

    private ValueListener<BrowseViewModel.ViewType> viewModeListener = new ValueListener<BrowseViewModel.ViewType>() {
        @Override
        public void onChanged(BrowseViewModel.ViewType newValue, BrowseViewModel.ViewType oldValue) {
            updateViewOptionIcon();
        }
    };

    public FolderHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public FolderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FolderHeader(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Inflates folder_header into this layout itself, so sortLabel and viewOption are children of
     * the header. Every constructor calls this.
     */
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.folder_header, this);
        sortLabel = (TextView) this.findViewById(R.id.sortLabel);
        sortLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current model, even when setBindings has not been called yet and it is
                // still null.
                DialogDataMessage msg = new DialogDataMessage(folderModel);
                ServiceLocator2.getMessenger().send(msg);
            }
        });
        viewOption = (TextView) findViewById(R.id.viewOption);
        viewOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle only writes the new value to the model. The icon changes through
                // viewModeListener, not here.
                if (folderModel != null) {
                    // Switch the view mode.
                    if (folderModel.getViewType().getValue() == BrowseViewModel.ViewType.LIST_VIEW) {
                        folderModel.getViewType().setValue(BrowseViewModel.ViewType.GRID_VIEW);
                    }
                    else {
                        folderModel.getViewType().setValue(BrowseViewModel.ViewType.LIST_VIEW);
                    }
                }
            }
        });
    }

    /**
     * Subscribes before the two updates and then refreshes both parts once, so the header shows
     * the current values at once and not only after the next change. Calling it again adds further
     * subscriptions to the same bag.
     */
    public void setBindings(FolderView folderModel) {
        this.folderModel = folderModel;
        folderModel.getSortType().subscribe(subscriptions, sortListener);
        folderModel.getViewType().subscribe(subscriptions, viewModeListener);
        updateSortLabel();
        updateViewOptionIcon();
    }

    public void updateForItem(FolderItem item) {
        // The id check ignores case, so "TOP" also hides the header.
        if (item != null && !item.getId().equalsIgnoreCase("top")) {
            this.setVisibility(View.VISIBLE);
            if (item instanceof DashboardItem) {
                findViewById(R.id.sortLabel).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.sortLabel).setVisibility(View.VISIBLE);
            }
        }
        else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Shows the icon for the mode a tap would switch to: the grid icon while in list view, and the
     * list icon otherwise. Posting runs the change on the UI thread even when the listener fires
     * elsewhere. It reads folderModel without a null check, so it relies on setBindings having
     * run.
     */
    private void updateViewOptionIcon() {
        viewOption.post(new Runnable() {
            @Override
            public void run() {
                if (folderModel.getViewType().getValue() == BrowseViewModel.ViewType.LIST_VIEW) {
                    viewOption.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.menu_switchtogrid, null), null);
                } else {
                    viewOption.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.menu_switchtolist, null), null);
                }
            }
        });
    }

    private void updateSortLabel() {
        sortLabel.post(new Runnable() {
            @Override
            public void run() {
                if (folderModel != null) {
                    ItemCollection.SortType sortOption = folderModel.getSortType().getValue();

                    // NO_SORT hides the label instead of showing empty text.
                    if (sortOption == ItemCollection.SortType.NO_SORT) {
                        sortLabel.setVisibility(View.GONE);
                    } else {
                        sortLabel.setVisibility(View.VISIBLE);
                        String sortLabelText = null;

                        switch (sortOption) {
                            case NAME_UP:
                                sortLabelText  = context.getString(R.string.strSortNameUp);
                                break;
                            case NAME_DOWN:
                                sortLabelText  = context.getString(R.string.strSortNameDown);
                                break;
                            case DATE_UP:
                                sortLabelText  = context.getString(R.string.strSortOldest);
                                break;
                            case DATE_DOWN:
                                sortLabelText  = context.getString(R.string.strSortNewest);
                                break;
                            case SIZE_UP:
                                sortLabelText  = context.getString(R.string.strSortSmallest);
                                break;
                            case SIZE_DOWN:
                                sortLabelText  = context.getString(R.string.strSortLargest);
                                break;

                            // Leaves the text null, so the check below keeps the previous text.
                            case NO_SORT:
                            default:
                                break;

                        }
                        if (sortLabelText != null && sortLabel != null) {
                            // Places the chosen phrase into the strSortWithColon format string.
                            sortLabel.setText(String.format(context.getString(R.string.strSortWithColon), sortLabelText));
                        }
                    }
                }
            }
        });
    }

}

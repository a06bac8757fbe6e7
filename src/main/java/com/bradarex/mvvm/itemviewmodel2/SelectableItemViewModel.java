package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.sync.SyncItem;

/**
 * An item as a list cell shows it: checkable, with an icon, an offline badge and a subtitle.
 * Every ItemViewModel of this package is one.
 */
public interface SelectableItemViewModel extends com.bradarex.mvvm.item.ItemViewModel {

    Observable<Boolean> getSelectable();

    boolean isHidden2();

    String getTitle();

    Settable<Boolean> getChecked();

    /** Same as {@link #getSortIndex()}: the icon resource. */
    default int getIcon() {
        return getSortIndex();
    }

    /** The cell's indicator is the offline badge: the item's mark for sync, where it can have one. */
    default Observable<Boolean> getIndicatorState() {
        return this instanceof SyncItem ? ((SyncItem) this).isMarkedForSync() : new ConstantValue<>(false);
    }

    /** An item that cannot be selected is shown disabled. */
    default boolean isDisabled() {
        return !isSelectable();
    }

    /** True while the browse view selects several items at once. */
    default boolean isMultiSelectMode() {
        FolderView browse = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        return browse != null && browse.getSelectionMode().get() == BrowseViewModel.SelectionMode.MULTI_SELECTION;
    }
}

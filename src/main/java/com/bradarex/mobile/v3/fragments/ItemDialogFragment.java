package com.bradarex.mobile.v3.fragments;

import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.preview.ItemPreviewFactory;

/**
 * The dialog shown for one item: the details dialog of the item's preview.
 */
public class ItemDialogFragment {

    /**
     * Throws for items ItemPreviewFactory has no preview for.
     */
    public static FileDetailsFragment newInstance(ItemViewModel item) {
        return FileDetailsFragment.newInstance(ItemPreviewFactory.create(item));
    }
}

package com.bradarex.mvvm.preview;

import com.bradarex.mvvm.link.LinkNavigator;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * Factory class to generate the right preview view model
 *
 */
public class ItemPreviewFactory {

    /**
     * Creates the preview view model matching the type of the item view model.
     */
    public static ItemPreview create(ItemViewModel model) {
        ItemPreview result;
        // Order matters: a model implementing several of these types gets the first match. This
        // never returns null; unsupported models throw.
        if (model instanceof FileViewContract) {
            result = new FileItemPreview((FileViewContract) model);
        } else if (model instanceof LinkNavigator) {
            result = new AppItemPreview((LinkNavigator) model);
        } else if (model instanceof NoteView) {
            result = new ContactItemPreview((NoteView) model);
        } else {
            throw new RuntimeException("Unsupported ItemViewModel, cannot create preview view model");
        }
        return result;
    }

}

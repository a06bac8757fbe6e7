package com.bradarex.mvvm.note;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.mvvm.item.ItemViewModel;

/**
 * An item view model for a note that can also post a refresh request.
 */
public interface NoteView extends ItemViewModel {

    void postRefresh();

    /** Whether the item is a file on the device; notes are kept on the server. */
    default boolean isLocal() {
        return false;
    }

    /** The note's text, kept as the item's description. */
    default AsyncValidator<String> getNote() {
        return getDescriptionMetadata();
    }

    /** Same as {@link #updateDetails(ResultCallback)}: sends the note's text to the server. */
    default void save(ResultCallback<SFItem> callback) {
        updateDetails(callback);
    }
}

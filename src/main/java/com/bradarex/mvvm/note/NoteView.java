package com.bradarex.mvvm.note;

import com.bradarex.mvvm.item.ItemViewModel;

/**
 * An item view model for a note that can also post a refresh request.
 */
public interface NoteView extends ItemViewModel {

    void postRefresh();
}

/*
 * Wraps a single NoteView, fixed at construction and read through getItem, as a FormatMarker for
 * the message bus.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.note.NoteView;

public class ItemNavigation implements DateFormats.FormatMarker {
    private final NoteView item;

    public ItemNavigation(NoteView item){
        this.item = item;
    }

    public NoteView getItem() {
        return item;
    }
}

/*
 * Preview of a note view: selecting it asks the note to post a refresh, for either flag value, and
 * it is never previewable.
 */
package com.bradarex.mvvm.preview;

import com.bradarex.mvvm.note.NoteView;

public class ContactItemPreview  extends AbstractItemPreview {
    private final NoteView item;

    public ContactItemPreview(NoteView noteView) {
        super(noteView);
        this.item = noteView;
    }

    @Override
    public void setSelected(boolean selected) {
        item.postRefresh();
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }
}

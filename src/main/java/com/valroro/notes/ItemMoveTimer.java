package com.valroro.notes;

/**
 * Told by a shape's text editor when editing in it has ended (TextEditorView.finishEditing).
 */
public interface ItemMoveTimer {

    void onEditorClosed(TextEditorView editor);
}

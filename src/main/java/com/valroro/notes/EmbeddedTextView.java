package com.valroro.notes;

import android.content.Context;

import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.wordprocessor.DocumentScrollView;
import com.valroro.wordprocessor.PageLayout;

/**
 * The text of a shape (a slide placeholder, a text box, a note) shown by a document scroll view
 * inside the shape and edited in place. The cursor shows only while the text is being edited.
 */
public class EmbeddedTextView extends DocumentScrollView implements NoteTextView {

    // The text is being edited: the cursor shows and the view takes the keyboard.
    protected boolean editing = false;

    public EmbeddedTextView(Context context, DocumentEditor2 document, PageLayout pageLayout, DocumentCallbacks notesInterface) {
        super(context, document, pageLayout, notesInterface);
    }

    /** Starts editing: the cursor shows and the view takes the keyboard. */
    public void beginEditing() {
        editing = true;
        setCursorVisible(true);
        requestEditFocus();
    }

    /** Ends editing: the selection is cleared and the cursor hidden. */
    public void endEditing() {
        editing = false;
        clearSelection();
        stopCursor();
    }

    /** Ends editing but keeps the selection. */
    public void finishEditing() {
        editing = false;
        stopCursor();
    }

    /** Hides the cursor. */
    public void stopCursor() {
        setCursorVisible(false);
    }

    /** The cursor and the input method follow a cursor moved from outside. */
    public void updateCursorPosition() {
        refreshSelectionHandles();
        updateInputMethodSelection();
    }

    public boolean isEditorActive() {
        return editing;
    }
}

package com.valroro.notes;

/**
 * A text view that shows the text of a note or shape on a page (EmbeddedTextView). While it is not
 * being edited, colour changes apply to the whole note, so the views report them under the _SHAPE
 * colour targets.
 */
public interface NoteTextView {
}

package com.valroro.notes;

/**
 * A text scroll view that sits inside a note or shape frame (NoteTextScrollView and its
 * subclasses); paragraph format events from it keep their current scroll state.
 */
public interface NotesScrollView {
}

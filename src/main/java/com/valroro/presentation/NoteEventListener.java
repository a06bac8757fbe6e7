package com.valroro.presentation;

import com.valroro.notes.ShapeFrameView;

/**
 * Receives changes to notes on a slide. Every callback except onRefresh passes the affected note's
 * frame.
 */
public interface NoteEventListener {

    /**
     * Called when a note is inserted onto the slide.
     */
    public void onNoteInserted(ShapeFrameView noteFrame);

    /**
     * Called when a note has been deleted from the slide.
     */
    public void onNoteDeleted(ShapeFrameView noteFrame);

    /**
     * Called when a note has been moved
     */
    public void onNoteMoved(ShapeFrameView noteFrame);

    /**
     * Called when a note has been edited
     */
    public void onNoteEdited(ShapeFrameView noteFrame);

    /**
     * Called when a note has been copied
     */
    public void onNoteCopied(ShapeFrameView noteFrame);

    /**
     * Called when a note has been styled
     */
    public void onNoteStyled(ShapeFrameView noteFrame);

    /**
     * Called when a note has been locked
     */
    public void onNoteLocked(ShapeFrameView noteFrame);

    /**
     * Called when a note has been hidden
     */
    public void onNoteHidden(ShapeFrameView noteFrame);

    /**
     * Called when a note should be refreshed.
     */
    public void onRefresh();
}

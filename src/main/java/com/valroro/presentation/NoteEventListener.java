package com.valroro.presentation;

import com.valroro.notes.ShapeFrameView;

/**
 * Receives changes to notes on a slide. Every callback except onRefresh passes the affected note's
 * frame.
 */
public interface NoteEventListener {

    /**
     * Called when a note has been rotated.
     */
    public void onNoteRotated(ShapeFrameView noteFrame);

    /**
     * Called when a note starts being dragged.
     */
    public void onNoteMoveStarted(ShapeFrameView noteFrame);

    /**
     * Called when a note has been moved
     */
    public void onNoteMoved(ShapeFrameView noteFrame);

    /**
     * Called when a note has been edited
     */
    public void onNoteEdited(ShapeFrameView noteFrame);

    /**
     * Called when a note has been dropped after a drag.
     */
    public void onNoteMoveEnded(ShapeFrameView noteFrame);

    /**
     * Called when a note has been styled
     */
    public void onNoteStyled(ShapeFrameView noteFrame);

    /**
     * Called when a note has been locked
     */
    public void onNoteLocked(ShapeFrameView noteFrame);

    /**
     * Called when a note has been added to the slide.
     */
    public void onNoteAdded(ShapeFrameView noteFrame);

    /**
     * Called when a note starts being resized.
     */
    public void onNoteResizeStarted(ShapeFrameView noteFrame);

    /**
     * Called when a note has been resized.
     */
    public void onNoteResized(ShapeFrameView noteFrame);

    /**
     * Called when a note's resize ends.
     */
    public void onNoteResizeEnded(ShapeFrameView noteFrame);

    /**
     * Called when the content shown in the single slide view changed.
     */
    public void contentChangedInSingleSlideView();

    /**
     * Called when a note should be refreshed.
     */
    public void onRefresh();
}

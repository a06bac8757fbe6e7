package com.valroro.utils;

import android.view.ViewParent;

import com.valroro.notes.ShapeFrameView;

public class ViewUtils {
    /**
     * The note's parent frame drops it from its selection. With endEditing a text note that is
     * being edited has its editor switched off first (MenuUtils.setNoteEnabled). Null does nothing.
     */
    public static void deselectNote(ShapeFrameView note, boolean endEditing) {
        if (note == null) {
            return;
        }
        if (endEditing) {
            MenuUtils.setNoteEnabled(note, false);
        }
        ViewParent parent = note.getParent();
        if (parent instanceof ShapeFrameView) {
            ((ShapeFrameView) parent).setActiveFrame(null);
        }
    }
}

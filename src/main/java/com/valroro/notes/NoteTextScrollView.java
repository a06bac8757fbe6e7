package com.valroro.notes;

import android.content.Context;

import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.wordprocessor.PageLayout;

/**
 * An embedded text view in a shape that can be rotated: it keeps the centre of the shape's text
 * frame in its own coordinates, the point it is rotated about, so the selection handles can be
 * turned with it.
 */
public class NoteTextScrollView extends VisibilityView implements NotesScrollView {

    // Centre of the text frame, in pixels of this view.
    private float textFrameCenterX = 0;
    private float textFrameCenterY = 0;

    public NoteTextScrollView(Context context, DocumentEditor2 document, PageLayout pageLayout, DocumentCallbacks notesInterface) {
        super(context, document, pageLayout, notesInterface);
    }

    public void setCenterX(float x) {
        textFrameCenterX = x;
    }

    public void setCenterY(float y) {
        textFrameCenterY = y;
    }

    public float getTextFrameCenterX() {
        return textFrameCenterX;
    }

    public float getTextFrameCenterY() {
        return textFrameCenterY;
    }
}

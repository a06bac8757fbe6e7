package com.valroro.notes;

import android.content.Context;
import android.graphics.Canvas;

import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.wordprocessor.PageLayout;

import java.util.HashSet;
import java.util.List;

/**
 * Text view whose paragraphs can be hidden one by one: visibleIds holds the indexes of the page
 * elements not shown (AnimationTimeline adds them when a by-paragraph effect hides its text and
 * removes them when it shows it). Null shows them all.
 */
public class VisibilityView extends EmbeddedTextView {
    public List<Integer> visibleIds = null;

    public VisibilityView(Context context, DocumentEditor2 document, PageLayout pageLayout, DocumentCallbacks notesInterface) {
        super(context, document, pageLayout, notesInterface);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The page views skip the elements listed in hiddenElements.
        hiddenElements = visibleIds == null ? null : new HashSet<Integer>(visibleIds);
        super.dispatchDraw(canvas);
    }
}

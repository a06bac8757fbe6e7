package com.valroro.notes;

import android.content.Context;

// -------------------------------------------------------------------------------------
// Base view of the NoteEditorView (which uses a LayoutGroup as its model).
// -------------------------------------------------------------------------------------

public class NoteViewBase extends ChartGroupView {
    
    /**
     * Null until a subclass assigns it. invalidateTopLevel returns it as the target for
     * invalidation.
     */
    public ViewHost document;

    public NoteViewBase(Context cx) {
        super(cx);
    }
    
    @Override
    protected ViewHost invalidateTopLevel() {
        return document;
    }

}

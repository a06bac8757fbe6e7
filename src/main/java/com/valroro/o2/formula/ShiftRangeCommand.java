package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

/**
 * Undoable column count set on the sections from start to end (see DocumentEditor2.setColumnCount,
 * DocumentEditor3.setColumnCount). The command keeps each section's column count as it was, in
 * section order; undo puts those back and redo sets the count again.
 */
class ShiftRangeCommand extends EditCommand {
    public TextCursor start = null;
    public TextCursor end = null;
    public int count = 0;
    /** One entry per section in the range: its column count before the command. */
    public int[] savedCounts = null;

    public ShiftRangeCommand(DocumentEditor2 document, TextCursor start, TextCursor end, int count) {
        super(document, ByteArrays.ofText(new MutableString("Columns"), null));
        this.start = start.copyAtLineStart();
        this.end = end.copyAtLineStart();
        this.count = count;
        int sections = editor.getChildCount();
        savedCounts = new int[sections];
        for (int i = 0; i < sections; i++) {
            savedCounts[i] = ((SectionPage) editor.getChild(i)).getRowCount();
        }
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        int sections = Math.min(editor.getChildCount(), savedCounts.length);
        for (int i = 0; i < sections; i++) {
            ((SectionPage) editor.getChild(i)).setRowCount(savedCounts[i]);
        }
        editor.updateLayout();
        if (cookie != null) {
            cookie.addRange(new TextRange(start, end));
        }
        return true;
    }

    @Override
    public boolean redo(UndoCookie cookie) {
        editor.setColumnCount(start, end, count);
        if (cookie != null) {
            cookie.addRange(new TextRange(start, end));
        }
        return true;
    }

    @Override
    public void dispose() {
        if (start != null) {
            start.release();
            start = null;
        }
        if (end != null) {
            end.release();
            end = null;
        }
    }
}

/*
 * Undoable text insertion at a cursor moved to its line start. redo inserts the text and collects
 * node handles for what it created. It then matches those handles against the ones from the
 * previous redo, so that references to the earlier node ids are announced as replaced. undo
 * removes a span as long as the text with session tracking switched off, and onReplaced keeps the
 * cursor and saved handles pointing at live nodes. When the document was tracking changes at
 * construction, the insertion is also recorded and later unrecorded in the editor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class InsertTextCommand extends EditCommand {
    public TextCursor shape = null;
    public MutableString text = null;
    public HandleHolder previousState = null;
    public boolean isNewText = false;
    /** The text was recorded as a tracked insertion (DocumentEditor3.trackInsertion). */
    public boolean tracked = false;

    public InsertTextCommand(DocumentEditor2 document, TextCursor cursor, MutableString text, boolean isNewText) {
        super(document, ByteArrays.ofText(new MutableString("Insert Text"), null));
        shape = cursor.copyAtLineStart();
        this.text = ArchiveCodec.copyOrDefault(text, false, TriState._invalid_bool);
        previousState = null;
        this.isNewText = isNewText;
        // Captured once at construction, so toggling document.trackChanges later does not change
        // how this command undoes or redoes.
        tracked = document.trackChanges;
    }

    @Override
    public void onReplaced(int offset, int varint, BaseValue m, boolean flag) {
        // On a node replacement, the cursor is updated, and m takes the place of each handle with
        // that offset in the handle list.
        shape.replaceNode(offset, varint, m);
        int count = ArchiveCodec.countItems2((ArrayValue) previousState.handle);
        for (int i = 0; i < count; i++) {
            TextRun2 hi = (TextRun2) ArchiveCodec.itemAt2(previousState.handle, i);
            if (hi.getNodeId() == offset) {
                ArchiveCodec.setItem(previousState.handle, i, m.retain());
            }
        }
    }

    /**
     * Pairs handles by index and does nothing on the first redo (dst null) or when the counts
     * differ. For each pair whose node ids differ, propagateReplaced gets the earlier redo's id,
     * the new id and the new handle. Previous id 7 and new id 12 give propagateReplaced(7, 12,
     * hiSrc, true).
     */
    public void alignHandles(HandleHolder src, HandleHolder dst) {
        if (dst == null
                || ArchiveCodec.countItems2((ArrayValue) src.handle) != ArchiveCodec.countItems2((ArrayValue) dst.handle)) {
            return;
        }
        int count = ArchiveCodec.countItems2((ArrayValue) src.handle);
        for (int i = 0; i < count; i++) {
            TextRun2 hiSrc = (TextRun2) ArchiveCodec.itemAt2(src.handle, i);
            TextRun2 hiDst = (TextRun2) ArchiveCodec.itemAt2(dst.handle, i);
            int oldOffset = hiSrc.getNodeId();
            int newOffset = hiDst.getNodeId();
            if (oldOffset != newOffset) {
                propagateReplaced(newOffset, oldOffset, hiSrc, true);
            }
        }
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        {
            EditSession session = document.getSession();
            boolean oldTrack = session.isTracking();
            // Tracking is off while the text is removed and is restored to its earlier value
            // afterwards.
            session.setTracking(false);
            shape.normalizeToEnd();
            // endCaret sits the text's length past shape; for a 5-character text the removed span
            // is 5 positions.
            TextCursor endCaret = shape.copyWithFlag(ArchiveCodec.lengthOf(text), TriState._invalid_bool);
            if (tracked)
                editor.untrackInsertion(shape.getPosition(), endCaret.getPosition());
            editor.copyBetween(shape, endCaret, null);
            session.setTracking(oldTrack);
            if (cookie != null) {
                // The cookie gets an empty range at the end caret's node and offset as they stand
                // after the removal.
                cookie.addRange(new TextRange(endCaret.getNode(), endCaret.getOffset(), endCaret.getOffset()));
            }
            if (endCaret != null) {
                endCaret.release();
            }
        }
        return true;
    }

    @Override
    public boolean redo(UndoCookie cookie) {
        // Normalized the same way undo does, so the inserted span and the span undo removes start
        // at one point.
        shape.normalizeToEnd();
        TextCursor endCaret = shape.copy();
        HandleHolder newHandles = new HandleHolder();
        editor.insertTextWithHandles(endCaret, text, isNewText, newHandles);
        if (tracked)
            editor.trackInsertion(shape.getPosition(), shape.getPosition() + ArchiveCodec.lengthOf(text));
        alignHandles(newHandles, previousState);
        // The earlier handles are released only after alignHandles has compared them. The new ones
        // then become the reference for the next redo and for onReplaced.
        if (previousState != null) {
            previousState.release();
            previousState = null;
        }
        previousState = newHandles;
        if (cookie != null) {
            cookie.addRange(new TextRange(endCaret.getNode(), endCaret.getOffset(), endCaret.getOffset()));
        }
        if (endCaret != null) {
            endCaret.release();
        }
        return true;
    }

    @Override
    public void dispose() {
        if (shape != null) {
            shape.release();
            shape = null;
        }
        if (text != null) {
            text.release();
            text = null;
        }
        if (previousState != null) {
            previousState.release();
            previousState = null;
        }
    }

}

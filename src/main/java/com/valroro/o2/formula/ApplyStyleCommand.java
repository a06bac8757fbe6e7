/*
 * Makes a paragraph-format change undoable. The constructor snapshots each paragraph's own format
 * in the range before the style is applied. Undo writes those snapshots back and re-lays out the
 * text. Redo hands the style back to the editor. Both report the range to the cookie when one is
 * given, and dispose releases the cursors, the style copy and every snapshot.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Undoable paragraph format applied from start to end (see DocumentEditor2.removeStyle). The
 * command keeps a copy of each paragraph's own format as it was, in paragraph order; undo puts
 * those back and redo applies the style again.
 */
class ApplyStyleCommand extends EditCommand {
    public TextCursor start = null;
    public TextCursor end = null;
    public Paragraph3 style = null;
    /** One entry per paragraph in the range: a copy of its own format, or null when it had none. */
    public NodeList savedFormats = null;

    public ApplyStyleCommand(DocumentEditor2 document, TextCursor start, TextCursor end, Paragraph3 style) {
        super(document, ByteArrays.ofText(new MutableString("Paragraph Format"), null));
        this.start = start.copyAtLineStart();
        this.end = end.copyAtLineStart();
        this.style = style != null ? (Paragraph3) style.copy() : null;
        savedFormats = ArchiveCodec.getDefaultState();
        int to = end.getPosition();
        DataCell first = start.getCurrentCell();
        for (DataCell cell = first; cell != null; cell = cell.getNext()) {
            // The first cell is always recorded, even when it starts at or after the end. For
            // example, with paragraphs starting at 0, 10 and 20 and an end position of 15, two
            // entries are saved, because 20 >= 15 stops the walk.
            if (cell != first && cell.getStart() >= to) {
                break;
            }
            Paragraph3 own = cell.getLocalParaProps();
            ArchiveCodec.appendItem(savedFormats, own != null ? (Paragraph3) own.copy() : null, false);
        }
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        int count = ArchiveCodec.countItems(savedFormats);
        int index = 0;
        int to = end.getPosition();
        DataCell first = start.getCurrentCell();
        // The index < count guard keeps the walk from reading past the snapshots if the range now
        // spans more cells than were saved.
        for (DataCell cell = first; cell != null && index < count; cell = cell.getNext()) {
            if (cell != first && cell.getStart() >= to) {
                break;
            }
            Paragraph3 saved = (Paragraph3) ArchiveCodec.itemAt(savedFormats, index++);
            // The cell gets a fresh copy, so the saved entry stays with the command and undo can
            // run again after a redo.
            cell.setParaProps(saved != null ? (Paragraph3) saved.copy() : null);
        }
        // The cells were changed directly rather than through the editor, so layout is refreshed
        // here.
        editor.updateLayout();
        if (cookie != null) {
            cookie.addRange(new TextRange(start, end));
        }
        return true;
    }

    @Override
    public boolean redo(UndoCookie cookie) {
        // Redo reapplies the whole style through the editor instead of replaying per-paragraph
        // state.
        editor.applyParagraphStyle(start, end, style, LayoutEnums.Stepper._spsa_set);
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
        if (style != null) {
            style.release();
            style = null;
        }
        // The snapshot entries are released before the list that holds them.
        ArchiveCodec.releaseChildren(savedFormats);
        if (savedFormats != null) {
            savedFormats.release();
            savedFormats = null;
        }
    }
}

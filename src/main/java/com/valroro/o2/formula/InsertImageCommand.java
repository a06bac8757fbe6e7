/*
 * Undoable command that inserts a copy of a picture at a cursor moved to its line start. redo
 * appends the picture after a copy of that cursor and reports the span from the start to the copy.
 * undo hands editor.copyBetween the span of one position after the start, with a null third
 * argument. The cursor and the picture copy are owned by the command and released in dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.SheetObject;
import com.valroro.text.MutableString;

class InsertImageCommand extends EditCommand {
    public TextCursor shape = null;
    public SheetObject picture = null;

    public InsertImageCommand(DocumentEditor2 document, TextCursor cursor, SheetObject picture) {
        super(document, ByteArrays.ofText(new MutableString("Insert Image"), null));
        shape = cursor.copyAtLineStart();
        // The command keeps its own copy, so the caller's picture object is not retained. A null
        // picture stays null.
        this.picture = picture != null ? (SheetObject) picture.copy() : null;
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        // Spans the single position the picture occupies after shape; the cookie gets an empty
        // range at shape.
        TextCursor c = shape.copyWithFlag(1, TriState._invalid_bool);
        editor.copyBetween(shape, c, null);
        if (c != null) {
            c.release();
        }
        if (cookie != null) {
            cookie.addRange(new TextRange(shape, shape));
        }
        return true;
    }

    @Override
    public boolean redo(UndoCookie cookie) {
        TextCursor c = shape.copy();
        editor.appendTo(c, picture);
        if (cookie != null) {
            cookie.addRange(new TextRange(shape, c));
        }
        if (c != null) {
            c.release();
        }
        return true;
    }

    @Override
    public void dispose() {
        if (shape != null) {
            shape.release();
            shape = null;
        }
        if (picture != null) {
            picture.release();
            picture = null;
        }
    }

}

/*
 * Undoable command that inserts a picture of a given kind and name at a position, anchored at a
 * cursor moved to its line start. redo passes the stored kind, name and coordinates to
 * editor.insertPicture at a copy of the cursor, and reports the span from the start to that copy.
 * undo hands editor.copyBetween the one position after the start, with a null third argument. The
 * cursor and the name copy belong to the command.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.MutableString;

class InsertPictureCommand extends EditCommand {
    public TextCursor shape = null;
    public MutableString pictureName = null;
    public TextEnums.ShapeKind pictureType = TextEnums.ShapeKind.st_unknown;
    public double posX = 0.0;
    public double posY = 0.0;

    public InsertPictureCommand(DocumentEditor2 document, TextCursor cursor, TextEnums.ShapeKind pictureType, MutableString pictureName, double posX, double posY) {
        super(document, ByteArrays.ofText(new MutableString("Insert Image"), null));
        shape = cursor.copyAtLineStart();
        this.pictureType = pictureType;
        // A copy of the name is kept and released in dispose; a null name stays null.
        this.pictureName = pictureName != null ? pictureName.copy() : null;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public boolean undo(UndoCookie cookie) {
        // The one position after shape is taken as the inserted picture; the cookie gets an empty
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
        // The copy c is moved by the insertion, so the cookie range from shape to c covers the new
        // picture.
        editor.insertPicture(c, pictureType, pictureName, posX, posY);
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
        if (pictureName != null) {
            pictureName.release();
            pictureName = null;
        }
    }

}

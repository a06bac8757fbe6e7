package com.valroro.o2.formula;

import com.valroro.datetime.SheetObject;

/**
 * Places pictures and shapes in the text, for the editor's shapes and imageRenderer roles.
 */
public interface ShapeMirror {
    void insertPicture(TextCursor cursor, SheetObject picture);

    void insertShapeAt(DiagramShape2 shape, TextCursor cursor, ShapeTypes.ShapeKind kind, double width, double height);

    void addShape(PictureShape shape);

    void placePicture(PictureShape2 shape, TextCursor cursor, double x, double y, double width, double height, SheetObject picture);

    void placeShape(DiagramShape2 shape, ShapeTypes.ShapeKind kind, TextCursor cursor, double x, double y, double width, double height);

    /** Brings the drawing at index in line with source after a merge (recursive: the drawing's children too). */
    void syncDrawing(EngineObject source, int index, DrawingProps drawing, boolean recursive);
}

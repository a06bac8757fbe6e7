package com.valroro.o2.formula;

/**
 * An entry of a slide drawing's shape group, as SlideTextWriter makes them for the shapes it adds:
 * a single shape (0xF004) or a nested group (0xF003), chosen by the record type as ShapeGroupEntry
 * does for sheet drawings; both are the slide kinds, whose client records the reader needs.
 */
class ShapeStyleNode
extends ShapeStyle
{
    public ShapeStyleNode() {
        super();
    }

    @Override
    public EscherSpContainer createShape() {
        return new SlideShapeContainer();
    }

    @Override
    public ShapeGroup3 createGroup() {
        return new SlideShapeGroup();
    }

    @Override
    public void prepare() {
        // 0xf004 makes a single shape and 0xf003 a group; any other record type leaves no child.
        EscherRecord newChild = null;
        if (this.header.recordType == (char) 0xf004)
            newChild = createShape();
        else if (this.header.recordType == (char) 0xf003)
            newChild = createGroup();
        if (this.child != null) {
            this.child.release();
            this.child = null;
        }
        this.child = newChild;
        if (newChild != null)
            newChild.parent = this;
    }
}

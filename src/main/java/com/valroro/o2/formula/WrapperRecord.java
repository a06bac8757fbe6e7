/*
 * Node that carries one ChildHolder, created in the constructor, after the inherited content.
 * Size, read and write each handle the inherited part first and then the child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class WrapperRecord extends PlaceholderNode {
    public ChildHolder child = null;

    public WrapperRecord() {
        this.child = new ChildHolder();
    }

    @Override
    public int getContentSize() {
        return super.getContentSize() + this.child.childSize();
    }

    @Override
    public void visitChildren(ShapeContainer visitor) {
        // Visiting is left to the superclass; the child is not passed to the visitor here.
        super.visitChildren(visitor);
    }

    @Override
    public boolean readContent(ByteArrayReader reader) {
        // The child reads against header.length, and only if the inherited content read succeeded.
        return super.readContent(reader) && this.child.readChild(reader, this.header.length);
    }

    @Override
    public boolean writeContent(BufferWriter writer) {
        // The child is written only after the inherited content was written.
        return super.writeContent(writer) && this.child.writeChild(writer);
    }

    @Override
    public void dispose() {
        if (this.child != null) {
            this.child.dispose();
            this.child = null;
        }
    }
}

package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SelectableRecord extends GroupShape {
    /**
     * Holds the conditional child record.
     */
    public EmptyRecordHandler child;
    /**
     * Constructs a conditional record with no child.
     */
    public SelectableRecord() {
        super((byte)0, (char)0, (char)0);
        child = null;
    }
    /**
     * Returns the size of the child record, or 0 when there is no child.
     */
    @Override
    public int getRecordVersion() {
        int size = 0;
        if (child != null) {
            size += child.getRecordVersion();
        }
        return size;
    }
    /**
     * Returns the child's value for the given depth when the child supports it, else the base value.
     */
    @Override
    public int toIndex(int depth) {
        int idxSize = super.toIndex(depth);
        if (child != null) {
            if (child instanceof GroupShape) {
                GroupShape groupShape = (GroupShape)child;
                idxSize = groupShape.toIndex(depth);
            } else if (child instanceof CompositeRecord2) {
                CompositeRecord2 compositeRecord = (CompositeRecord2)child;
                idxSize = compositeRecord.getHeaderSize(depth);
            }
        }
        return idxSize;
    }
    /**
     * Passes the visitor to the child when it is a GroupShape.
     */
    @Override
    public void visit(ShapeContainer visitor) {
        if (child != null && child instanceof GroupShape) {
            GroupShape groupShape = (GroupShape)child;
            groupShape.acceptVisitor(visitor);
        }
    }
    /**
     * Reads this record and its conditionally selected child.
     */
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        boolean result = false;
        int startPos = input.position();
        ShapeContext shCtx = (ShapeContext)context;

        if (selectChild(input, shCtx)) {
            child.setContext(shapeProps);
            input.seek(startPos);
            if (child.readAtom(input, shCtx)) {
                result = true;
            }
        }
        return result;
    }
    /**
     * Selects and creates the conditional child record.
     */
    public boolean selectChild(ByteArrayReader input, ShapeContext context) {
        return false;
    }
    /**
     * Writes the conditional child record.
     */
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        boolean result = false;
        if (child != null) {
            result = child.writeAtom(output, context);
            setContext((BlankRecord)child.getContext());
        }
        return result;
    }
    /**
     * Releases the child record.
     */
    @Override
    public void release() {
        if (child != null) {
            child.dispose();
            child = null;
        }
    }
}

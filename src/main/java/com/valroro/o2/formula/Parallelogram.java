/*
 * A parallelogram shape that adds a flipped flag and a ratio to FreeformShape and stores them
 * after the base fields in its record. Each clamp override lets the base clamp run first, then
 * toggles flipped when the base leaves the holder true. copyInto and copyOut copy flipped and
 * ratio after the base copy. readFields, validate and computeSize must agree on the tail layout.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class Parallelogram extends FreeformShape {
    public boolean flipped = false;
    public double ratio = 0.0;
    public Parallelogram(BaseValue segment, MutableString name) {
        super(segment, name);
        // The constructor overrides the field initializer, so every new parallelogram starts with
        // flipped true.
        this.flipped = true;
        this.ratio = 0.0;
    }

    @Override
    public EngineObject copy() {
        // copy itself passes only owner and geometry, so flipped and ratio are carried over by
        // copyInto or copyOut.
        EngineObject diagramElement6 = new Parallelogram(this.owner, this.geometry);
        return diagramElement6;
    }
    @Override
    public void clampEdge(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampEdge(d, d2, d3, d4, d5, holder);
        // A true holder toggles flipped through updateFlipped, which also marks the shape dirty. A
        // null holder or a false value leaves flipped as it is.
        if(holder != null && holder.value())
            this.updateFlipped(!(this.flipped));
    }
    @Override
    public void copyAttributes(DiagramShape2 diagramElement, int attribute) {
        super.copyAttributes(diagramElement, attribute);
        if(diagramElement instanceof Parallelogram) {
        }
    }
    @Override
    public void copyInto(EngineObject diagramElement2) {
        // The cast throws ClassCastException when the target is not a Parallelogram. The base copy
        // runs before the two fields are set.
        Parallelogram shape2 = (Parallelogram)diagramElement2;
        super.copyInto(diagramElement2);
        shape2.flipped = this.flipped;
        shape2.ratio = this.ratio;
    }
    @Override
    public void setVisible(boolean flag) {
        // The drawing always uses the fixed "parallelogram" preset name; flipped is not passed to
        // toDrawing.
        this.drawing = toDrawing(new MutableString("parallelogram"), flag);
    }
    /**
     * The record tail after the base fields is the flipped flag, the ratio double, then the locked
     * flag. validate and computeSize must keep this order and size.
     */
    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag flag) {
        boolean flag2 = super.readFields(reader, flag);
        this.flipped = ArchiveCodec.hasFlag(reader);
        this.ratio = ArchiveCodec.readDouble(reader);
        this.locked = ArchiveCodec.hasFlag(reader);
        return flag2;
    }
    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag flag) {
        // Writes in the same order readFields reads: flipped, ratio, locked. The chain stops at
        // the first failed write and returns false.
        if(super.validate(writer, flag) && ArchiveCodec.writeBool(writer, this.flipped) &&
                ArchiveCodec.writeDouble(writer, this.ratio) && ArchiveCodec.writeBool(writer, this.locked)) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public int computeSize() {
        int i = super.computeSize();
        // The tail adds 1 byte for flipped, 8 for the ratio double and 1 for locked. For example,
        // a base size of 40 gives 50.
        i += 1;
        i += 8;
        return i + 1;
    }

    @Override
    public void clampEdgeInverse(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampEdgeInverse(d, d2, d3, d4, d5, holder);
        if(holder != null && holder.value())
            this.updateFlipped(!(this.flipped));
    }
    @Override
    public void copyOut(EngineObject diagramElement) {
        Parallelogram shape1 = (Parallelogram)diagramElement;
        super.copyOut(diagramElement);
        shape1.flipped = this.flipped;
        shape1.ratio = this.ratio;
    }
    /**
     * updateFlipped stores the value through setFlipped and then marks the shape dirty. setFlipped
     * alone only assigns the field.
     */
    public void updateFlipped(boolean flag) {
        this.setFlipped(flag);
        this.markDirty();
    }
    @Override
    public void clampStart(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampStart(d, d2, d3, d4, d5, holder);
        if(holder != null && holder.value())
            this.updateFlipped(!(this.flipped));
    }
    public void setFlipped(boolean flag) {
        this.flipped = flag;
    }
    @Override
    public void clampEnd(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampEnd(d, d2, d3, d4, d5, holder);
        if(holder != null && holder.value())
            this.updateFlipped(!(this.flipped));
    }

    @Override
    public void dispose() {

    }

}

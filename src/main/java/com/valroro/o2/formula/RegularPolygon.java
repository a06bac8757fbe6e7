/*
 * A regular polygon shape that adds a second locked flag, a side count and an adjust value to
 * FreeformShape. setVisible picks a preset drawing name from the side count. The public setters
 * store a value and then mark the shape dirty. copyAttributes pulls sides and adjust from another
 * RegularPolygon under separate mask bits. readFields, validate and computeSize share one tail
 * layout after the base fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class RegularPolygon extends FreeformShape {
    public boolean locked2 = false;
    public int sides = 0;
    public double adjust = 0.0;
    public RegularPolygon(BaseValue segment, int nSides, MutableString name) {
        super(segment, name);
        this.locked2 = false;
        this.sides = nSides;
        this.adjust = 0.0;
    }
    /**
     * Without an explicit count the polygon starts with 5 sides, which setVisible draws as
     * "pentagon".
     */
    public RegularPolygon(BaseValue segment, MutableString name) {
        super(segment, name);
        this.locked2 = false;
        this.sides = 5;
        this.adjust = 0.0;
    }

    public int getSides() {
        return  this.sides;
    }

    @Override
    public EngineObject copy() {
        // The copy carries owner, side count and geometry. adjust is copied afterwards by copyInto
        // or copyOut.
        EngineObject diagramElement6 = new RegularPolygon(this.owner, this.sides, this.geometry);
        return diagramElement6;
    }
    public void setAdjust(double d) {
        this.storeAdjust(d);
        this.markDirty();
    }
    public void setSides(int i) {
        this.storeSides(i);
        if(this.container != null || this.bounds == null) {
        }
        this.markDirty();
    }
    @Override
    public void copyAttributes(DiagramShape2 diagramElement, int i) {
        super.copyAttributes(diagramElement, i);
        if(diagramElement instanceof RegularPolygon) {
            // Bit 0x2000000 copies the side count and bit 0x4000000 copies the adjust value. Each
            // goes through its setter, so a mask with both bits set marks the shape dirty twice.
            if((i & 0x2000000) != 0)
                this.setSides(((RegularPolygon)diagramElement).getSides());
            if((i & 0x4000000) != 0)
                this.setAdjust(((RegularPolygon)diagramElement).getAdjust());
        }
    }
    public double getAdjust() {
        return this.adjust;
    }

    @Override
    public void copyInto(EngineObject diagramElement2) {
        RegularPolygon shape2 = (RegularPolygon)diagramElement2;
        super.copyInto(diagramElement2);
        shape2.sides = this.sides;
        shape2.adjust = this.adjust;
    }
    @Override
    public void setVisible(boolean flag) {
        MutableString unicodestring;
        // Only 4, 5 and 6 have their own names. Any other count draws as "octagon"; for example 3,
        // 7 and 0 all give "octagon".
        if(this.sides == 4) {
            unicodestring = new MutableString("diamond");
        } else {
            if(this.sides == 5) {
                unicodestring = new MutableString("pentagon");
            } else {
                if(this.sides == 6) {
                    unicodestring = new MutableString("hexagon");
                } else {
                    unicodestring = new MutableString("octagon");
                }
            }
        }
        this.drawing = toDrawing(unicodestring, flag);
    }
    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag flag) {
        boolean flag2 = super.readFields(reader, flag);
        this.locked2 = ArchiveCodec.hasFlag(reader);
        // The side count is read as a char, so stored counts range from 0 to 65535. validate casts
        // it back to char, so a count of 65537 would be written as 1.
        this.sides = ArchiveCodec.charOf(reader);
        this.adjust = ArchiveCodec.readDouble(reader);
        return flag2;
    }
    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag flag) {
        // Writes locked2, sides and adjust in the order readFields reads them. The chain stops at
        // the first failure.
        if(super.validate(writer, flag) && ArchiveCodec.writeBool(writer, this.locked2) &&
                ArchiveCodec.writeCharPair(writer, (char)this.sides) && ArchiveCodec.writeDouble(writer, this.adjust)) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public int computeSize() {
        int i = super.computeSize();
        i += 1;
        // The tail adds 1 byte for locked2, 2 for the side char and 8 for adjust, so a base size
        // of 40 gives 51.
        i += 2;
        return i + 8;
    }

    /**
     * The store methods only assign. They neither mark the shape dirty nor rebuild any drawing.
     */
    public void storeAdjust(double d) {
        this.adjust = d;
    }
    public void storeSides(int i) {
        this.sides = i;
    }
    @Override
    public void copyOut(EngineObject diagramElement) {
        RegularPolygon shape1 = (RegularPolygon)diagramElement;
        super.copyOut(diagramElement);
        shape1.sides = this.sides;
        shape1.adjust = this.adjust;
    }

    @Override
    public void dispose() {

    }

    /**
     * The start and end clamps only delegate to the base, so sides and adjust are untouched.
     */
    @Override
    public void clampStart(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampStart(d, d2, d3, d4, d5, holder);
    }
    @Override
    public void clampEnd(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampEnd(d, d2, d3, d4, d5, holder);
    }
}

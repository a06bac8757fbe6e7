/*
 * Holds an int flags value and five doubles, x, y, width, height and z, which readFrom and isValid
 * pass through ArchiveCodec in that same order. onAttached copies all six fields from another
 * block. canAttach returns true only when all six are exactly equal.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class TransformBlock extends Node {
    protected int flags = 0;

    protected double x = 0;

    protected double y = 0;

    protected double width = 0;

    protected double height = 0;

    protected double z = 0;

    public TransformBlock() {

    }

    public int getFlags() {
        return flags;
    }

    public void setX(double v) {
        x = v;
    }

    public void setFlags(int v) {
        flags = v;
    }

    @Override
    public void onAttached(Node otherRef) {
        super.onAttached(otherRef);

        // The cast throws ClassCastException for an argument that is not a TransformBlock.
        TransformBlock other = (TransformBlock) otherRef;

        setFlags(other.getFlags());

        setX(other.getX());
        setY(other.getY());
        setWidth(other.getWidth());
        setHeight(other.getHeight());
        setZ(other.getZ());
    }

    public boolean readFrom(RecordReader reader) {
        // Flags come first in the record, before the five doubles, and isValid keeps the same
        // order. Reordering the calls in either method would shift every field.
        setFlags(ArchiveCodec.getHeaderCount(reader));

        setX(ArchiveCodec.readDouble(reader));
        setY(ArchiveCodec.readDouble(reader));
        setWidth(ArchiveCodec.readDouble(reader));
        setHeight(ArchiveCodec.readDouble(reader));
        setZ(ArchiveCodec.readDouble(reader));

        return true;
    }

    public boolean isValid(BiffWriter writer) {
        // Because of &&, the writes stop at the first false result, and the later fields are not
        // written.
        boolean result = ArchiveCodec.matchesAt(writer, getFlags()) && ArchiveCodec.writeDouble(writer, getX())
                && ArchiveCodec.writeDouble(writer, getY()) && ArchiveCodec.writeDouble(writer, getWidth())
                && ArchiveCodec.writeDouble(writer, getHeight()) && ArchiveCodec.writeDouble(writer, getZ());

        return result;
    }

    public double getX() {
        return x;
    }

    public void setY(double v) {
        y = v;
    }

    public void setWidth(double v) {
        width = v;
    }

    public double getY() {
        return y;
    }

    public void setHeight(double v) {
        height = v;
    }

    public double getWidth() {
        return width;
    }

    public void setZ(double v) {
        z = v;
    }

    public double getHeight() {
        return height;
    }

    public double getZ() {
        return z;
    }

    @Override
    public boolean canAttach(Node otherRef) {
        TransformBlock other = (TransformBlock) otherRef;

        // Doubles are compared with ==, so a field holding NaN makes a block unequal even to
        // itself, while 0.0 and -0.0 compare equal. The cast above throws ClassCastException for
        // any other Node type.
        boolean result = ((getFlags() == other.getFlags()) && (getX() == other.getX())
                && (getY() == other.getY()) && (getWidth() == other.getWidth())
                && (getHeight() == other.getHeight()) && (getZ() == other.getZ()));

        return result;
    }

    @Override
    public Node newInstance() {
        return new TransformBlock();
    }

    @Override
    public int getLength() {
        // 4-byte flags plus five 8-byte doubles
        return 44;
    }

    @Override
    public void dispose() {

    }

}

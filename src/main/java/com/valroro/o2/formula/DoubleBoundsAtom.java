/*
 * Expression node that carries two doubles and a boolean flag, with width and height as a second
 * view of the two doubles. It extends the parent's serialized form: readFrom and writeTo first let
 * FlaggedExpression handle its own bytes and then put first, second and flag after them, and
 * getLength adds their size. getParentNode returns a fresh copy built with copyTo.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.BaseValue;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DoubleBoundsAtom extends FlaggedExpression
{

    public double first = 0;
    public double second = 0;
    public boolean flag = false;

    public DoubleBoundsAtom(BaseValue m)
    {
        super(m);
        // A new atom starts with flag set and both values 0.
        flag = true;
        first = 0;
        second = 0;
    }

    public double getFirst()
    {
        return first;
    }

    @Override
    public int getLength(OwnedDirtyFlag context)
    {
        // Adds 8 bytes for each double and 1 for the flag, 17 bytes on top of the parent's length.
        return super.getLength(context) + 8 + 8 + 1;
    }

    public void setFirst(double value)
    {
        first = value;
    }

    @Override
    public void copyTo(FlaggedExpression target)
    {
        super.copyTo(target);
        DoubleBoundsAtom casted = (DoubleBoundsAtom)target;
        casted.first = first;
        casted.second = second;
        casted.flag = flag;
    }

    @Override
    public void readFrom(byte[] buffer, ByteBuf buf, OwnedDirtyFlag context)
    {
        super.readFrom(buffer, buf, context);
        // Both doubles are little-endian. They are read at the offset the parent's readFrom left
        // behind, and the offset then moves forward by 8 for each.
        first = ByteBuffer.wrap(buffer, buf.getOffset(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        if (buf != null)
            buf.setOffset(buf.getOffset() + +8);
        second = ByteBuffer.wrap(buffer, buf.getOffset(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        if (buf != null)
            buf.setOffset(buf.getOffset() + +8);
        // Any nonzero byte reads as true.
        flag = buffer[buf.getOffset()] != 0;
        if (buf != null)
            buf.setOffset(buf.getOffset() + +1);
    }

    @Override
    public FlaggedExpression getParentNode()
    {
        // Returns a new atom over the same inner value with all fields copied, not an existing
        // node.
        DoubleBoundsAtom result = new DoubleBoundsAtom(inner);
        copyTo(result);
        return result;
    }

    public double getSecond()
    {
        return second;
    }

    public void setSecond(double value)
    {
        second = value;
    }

    /** As a page size, first is the width and second the height (see WordprocessorView.paperSizeFor). */
    public double getWidth()
    {
        return first;
    }

    public void setWidth(double value)
    {
        setFirst(value);
    }

    public void setHeight(double value)
    {
        setSecond(value);
    }

    public double getHeight()
    {
        return second;
    }

    @Override
    public void writeTo(byte[] buffer, ByteBuf buf, OwnedDirtyFlag context)
    {
        super.writeTo(buffer, buf, context);
        ByteBuffer.wrap(buffer, buf.getOffset(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(first);
        if (buf != null)
            buf.setOffset(buf.getOffset() + 8);
        ByteBuffer.wrap(buffer, buf.getOffset(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(second);
        if (buf != null)
            buf.setOffset(buf.getOffset() + 8);
        // The flag is stored as exactly 1 or 0.
        buffer[buf.getOffset()] = (byte)(flag ? 1 : 0);
        if (buf != null)
            buf.setOffset(buf.getOffset() + +1);

    }

    @Override
    public void dispose()
    {
        // empty
    }
}

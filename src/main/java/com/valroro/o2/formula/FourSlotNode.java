/*
 * Adds top and bottom borders to the two children of TwoSlotNode. Both are created lazily, cloned
 * when set, and serialized after the base layout as a flag byte plus data each. read, write and
 * getSize must keep the same order.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

public class FourSlotNode extends TwoSlotNode {
    /**
     * Null means absent. An absent part writes a zero flag byte and no data.
     */
    protected Border top;
    protected Border bottom;

    public FourSlotNode() {
        top = null;
        bottom = null;
    }

    public Border getTop() {
        // Calling the getter creates the border, so afterwards it counts as present in write and
        // getSize.
        if (top == null)
            top = new Border(this);
        return top;
    }

    public Border getBottom() {
        if (bottom == null)
            bottom = new Border(this);
        return bottom;
    }

    @Override
    public QuadNode createChild(BaseValue m) {
        return new FourSlotNode();
    }

    @Override
    public void copyTo(QuadNode node) {
        super.copyTo(node);
        // node must be a FourSlotNode or the cast throws. A part that is null here leaves the
        // target's part unchanged.
        FourSlotNode cstmPrtStmp = (FourSlotNode)node;
        if (top != null)
            cstmPrtStmp.top = top.copy();
        if (bottom != null)
            cstmPrtStmp.bottom = bottom.copy();
    }

    @Override
    public void read(byte[] bytes, ByteBuf buf) {
        super.read(bytes, buf);
        // Nonzero flag means a top border follows. It is read into the lazily created top.
        boolean isNotNull = (bytes[buf.getPosition()] != 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (isNotNull) {
            Border tp = getTop();
            tp.read(bytes, buf);
        }
        // The bottom flag comes after the top data, which matches the write order.
        isNotNull = (bytes[buf.getPosition()] != 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (isNotNull) {
            Border bttm = getBottom();
            bttm.read(bytes, buf);
        }
    }

    @Override
    public void write(byte[] bytes, ByteBuf buf) {
        super.write(bytes, buf);
        // Layout after the base: top flag, top data if present, bottom flag, bottom data if
        // present.
        bytes[buf.getPosition()] = (byte)((top != null) ? 1 : 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (top != null)
            top.write(bytes, buf);
        bytes[buf.getPosition()] = (byte)((bottom != null) ? 1 : 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (bottom != null)
            bottom.write(bytes, buf);
    }

    @Override
    public int getSize() {
        // Example: a base size of 18 with a top of 6 and no bottom gives 18+1+6+1 = 26.
        int rv = super.getSize();
        rv++;
        if (top != null)
            rv += top.serializedSize();
        rv++;
        if (bottom != null)
            rv += bottom.serializedSize();
        return rv;
    }

    public void setTop(Border border) {
        Border clnPrtStmp = null;
        // Setting the same object again does nothing. Otherwise the old top is destroyed and a
        // detached clone is stored, so the caller keeps its own border.
        if (border != top) {
            if (top != null) {
                top.destroy();
                top = null;
            }
            top = (border != null) ? border.cloneDetached() : clnPrtStmp;
        }
    }

    public void setBottom(Border border) {
        Border clnPrtStmp = null;
        // Same rule as setTop: the old bottom is destroyed and a detached clone of the argument,
        // or null, is kept.
        if (border != bottom) {
            if (bottom != null) {
                bottom.destroy();
                bottom = null;
            }
            bottom = (border != null) ? border.cloneDetached() : clnPrtStmp;
        }
    }

    @Override
    public void dispose() {
        // Destroys the top and bottom this node owns and nulls them.
        if (top != null) {
            top.destroy();
            top = null;
        }
        if (bottom != null) {
            bottom.destroy();
            bottom = null;
        }
    }
}

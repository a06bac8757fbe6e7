/*
 * Holds a 16-bit flag set and a reference to an inner node, serialising the flags as two
 * little-endian bytes at a ByteBuf's position and advancing it by 2. Lookups such as findFormula,
 * getRefCell and getDeepTarget branch on the inner node's runtime type and recurse when the inner
 * node is itself a FlaggedExpression. Because of that recursion, a chain of wrappers resolves to
 * whatever the innermost node provides. getCalculator builds on findFormula, and resolveFlag
 * builds on getCalculator.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * Wraps another node and carries a 16-bit set of flags, stored little-endian in two bytes.
 */
public class FlaggedExpression extends BaseValue {
    
    /**
     * A char serves as an unsigned 16-bit field; the low byte is stored first in the byte array.
     */
    public char flagBits = 0;
    public BaseValue inner = null;

    public FlaggedExpression(BaseValue innerRecord) {
        flagBits = 0;
        inner = innerRecord;
    }

    /**
     * When no calculator can be reached through the inner chain, the flag is treated as accepted
     * and true is returned.
     */
    public boolean resolveFlag(boolean enabled) {
        CellFormat3 calculator = getCalculator();

        return (calculator != null) ? calculator.accepts(enabled) : true;
    }

    public int getLength(OwnedDirtyFlag boundary) {
        // Always 2, the serialised size of flagBits; the boundary argument is ignored.
        return 2;
    }

    public char getFlagBits() {
        return flagBits;
    }

    public void clearFlag(char flag) {
        // Clears only the bits set in flag, e.g. flagBits 0x0006 with flag 0x0002 leaves 0x0004.
        flagBits = (char) (flagBits & (~flag & (char) 0xFFFF));
    }

    public void setInner(BaseValue innerRecord) {
        inner = innerRecord;
    }

    /** Attaches the properties to the node that owns them (see setInner). */
    public void attachTo(BaseValue owner) {
        setInner(owner);
    }

    public void copyTo(FlaggedExpression node) {
        // The inner reference itself is shared with the target node, not a copy of it.
        node.setFlagBits(flagBits);
        node.setInner(inner);
    }

    public void readFrom(byte[] sourceArray, ByteBuf parent, OwnedDirtyFlag sourceProducer) {
        // Assembles the value from the two bytes at the buffer's current position, low byte first,
        // e.g. bytes 0x34 then 0x12 give 0x1234; masking with 0xFF stops sign extension of
        // negative bytes.
        flagBits = (char) (((0x000000FF & sourceArray[parent.position()])) +
                (((0x000000FF & sourceArray[parent.position() + 1])) << 8));

        if (parent != null) {
            parent.setPosition(parent.position() + 2);
        }
    }

    public FlaggedExpression getParentNode() {
        return null;
    }

    public char getFlags() {
        return flagBits;
    }

    public BaseValue getInner() {
        return inner;
    }

    public LayoutNode2 getRefTarget() {
        // Only a direct LayoutNode2 inner yields a result; unlike the other lookups this does not
        // recurse through nested wrappers.
        return (inner instanceof LayoutNode2) ? ((LayoutNode2) inner).getOwner()
                : null;
    }

    public LayoutNode2 getRefCell() {
        // Recurses through nested wrappers; any other inner type is cast to LayoutNode2, which
        // throws ClassCastException for a non-matching type, while a null inner gives null.
        return (inner instanceof FlaggedExpression)
                ? ((FlaggedExpression) inner).getRefCell()
                : (LayoutNode2) inner;
    }

    public CellFormat3 getCalculator() {
        DocumentEditor2 context = findFormula();

        return (context != null) ? context.getContentRoot() : null;
    }

    public DocumentEditor2 findFormula() {
        // Stays null when inner is null or of none of the four checked types.
        DocumentEditor2 result = null;

        if (inner instanceof DocumentEditor2) {
            result = ((DocumentEditor2) inner);
        } else if (inner instanceof FlaggedExpression) {
            result = ((FlaggedExpression) inner).findFormula();
        } else if (inner instanceof LayoutNode2) {
            result = ((LayoutNode2) inner).getDocument();
        } else if (inner instanceof StyleEntry2) {
            result = ((StyleEntry2) inner).getDocument();
        }

        return result;
    }

    public BaseValue getDeepTarget() {
        // Defaults to inner itself, so inner types without a branch (including StyleEntry2) are
        // returned unchanged.
        BaseValue result = inner;

        if (inner instanceof DocumentEditor2) {
            result = ((DocumentEditor2) inner).getHostReference();
        } else if (inner instanceof FlaggedExpression) {
            result = ((FlaggedExpression) inner).getDeepTarget();
        } else if (inner instanceof LayoutNode2) {
            result = ((LayoutNode2) inner).getContainer();
        }

        return result;
    }

    public void setFlag(char flag) {
        flagBits = (char) (flagBits | flag);
    }

    public void writeTo(byte[] targetArray, ByteBuf parent, OwnedDirtyFlag targetConsumer) {
        // Inverse of readFrom: 0x1234 is written as 0x34 and then 0x12.
        targetArray[parent.position()] = (byte) (((short) flagBits) & 0xFF);
        targetArray[parent.position() + 1] = (byte) ((((short) flagBits) & 0xFF00) >>> 8);

        if (parent != null) {
            parent.setPosition(parent.position() + 2);
        }
    }

    public void setFlagBits(char value) {
        flagBits = value;
    }

    @Override
    public void release() {
    }
}

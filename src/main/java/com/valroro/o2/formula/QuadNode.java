/*
 * Holds up to four Border corners for an owning value and serializes them as one flag byte per
 * corner, followed by that corner's data when the flag is set. The setters retain the new Border
 * and release the old one, and dispose releases all four. The get and find methods return the
 * local corner, or, when it is null, ask the QuadNode that resolveParent returns. resolveParent
 * follows a Paragraph3 owner through FontResolver to its effective frame, so lookups climb the
 * chain until a corner is found or no parent resolves.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

public class QuadNode extends BaseValue {
    /**
     * Only a Paragraph3 owner lets resolveParent find a parent. Any other owner, including null,
     * ends the lookup chain.
     */
    protected BaseValue owner = null;

    protected Border topLeft = null;

    protected Border topRight = null;

    protected Border bottomLeft = null;

    protected Border bottomRight = null;

    public QuadNode(BaseValue parent) {
        owner = parent;

        topLeft = null;
        topRight = null;
        bottomLeft = null;
        bottomRight = null;
    }

    /**
     * copy calls this to make its target, so overriding it controls which QuadNode type a copy
     * produces.
     */
    public QuadNode createChild(BaseValue parent) {
        return new QuadNode(parent);
    }

    /**
     * Only non-null corners are copied, each through Border.copy, and they are assigned straight
     * to the target's fields. A corner that is null here leaves whatever the target already had.
     */
    public void copyTo(QuadNode to) {
        if (topLeft != null)
            to.topLeft = topLeft.copy();
        if (topRight != null)
            to.topRight = topRight.copy();
        if (bottomLeft != null)
            to.bottomLeft = bottomLeft.copy();
        if (bottomRight != null)
            to.bottomRight = bottomRight.copy();
    }

    /**
     * Corners are read in the fixed order top left, top right, bottom left, bottom right, which is
     * the same order write uses. Each flag byte advances the buffer by one, even when it is zero.
     * A zero flag leaves that corner as it was; a set flag creates the corner if it is missing and
     * then reads into it.
     */
    public void read(byte[] content, ByteBuf bbuf) {
        boolean result = (content[bbuf.getPosition()] != 0);

        bbuf.setPosition(bbuf.getPosition() + 1);
        if (result == true) {
            // Ensure TopLeft is not null
            ensureTopLeft();
            topLeft.read(content, bbuf);
        }

        result = (content[bbuf.getPosition()] != 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (result == true) {
            // Ensure TopRight is not null
            ensureTopRight();

            // Read top right data
            topRight.read(content, bbuf);
        }

        result = (content[bbuf.getPosition()] != 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (result == true) {
            // Ensure BottomLeft is not null
            ensureBottomLeft();

            // Read Bottom Left data.
            bottomLeft.read(content, bbuf);
        }

        result = (content[bbuf.getPosition()] != 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (result == true) {
            // Ensure BottomRight is not null
            ensureBottomRight();

            // Read Bottom Right data
            bottomRight.read(content, bbuf);
        }
    }

    public void setOwner(BaseValue newOwner) {
        owner = newOwner;
    }

    public void write(byte[] content, ByteBuf bbuf) {
        // A present corner is written as flag 1 followed by its data, and an absent one as a
        // single 0 byte. The array needs room for getSize bytes from the current position.
        content[bbuf.getPosition()] = (byte) ((topLeft != null) ? 1 : 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (topLeft != null)
            topLeft.write(content, bbuf);

        content[bbuf.getPosition()] = (byte) ((topRight != null) ? 1 : 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (topRight != null)
            topRight.write(content, bbuf);

        content[bbuf.getPosition()] = (byte) ((bottomLeft != null) ? 1 : 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (bottomLeft != null)
            bottomLeft.write(content, bbuf);

        content[bbuf.getPosition()] = (byte) ((bottomRight != null) ? 1 : 0);
        bbuf.setPosition(bbuf.getPosition() + 1);
        if (bottomRight != null)
            bottomRight.write(content, bbuf);
    }

    /**
     * These setters forward to the retaining setters below.
     */
    public void setTopLeftChild(Border node) {
        setTopLeft(node);
    }

    public void setTopRightChild(Border node) {
        setTopRight(node);
    }

    public void setBottomLeftChild(Border node) {
        setBottomLeft(node);
    }

    public void setBottomRightChild(Border node) {
        setBottomRight(node);
    }

    public int getSize() {
        // Four flag bytes are always counted, plus the size of each present corner. With no
        // corners the result runs 1, 2, 3, 4. With only a top left corner of size 5 it runs 6, 7,
        // 8, 9, which is 4 flags plus 5.
        int result = 1;

        if (topLeft != null)
            result = topLeft.serializedSize() + 1;
        result++;

        if (topRight != null)
            result = result + topRight.serializedSize();
        result++;

        if (bottomLeft != null)
            result = result + bottomLeft.serializedSize();
        result++;

        if (bottomRight != null)
            result = result + bottomRight.serializedSize();

        return result;
    }

    public void setTopLeft(Border node) {
        // The identity check stops a Border that is set again from being released before it is
        // retained. Otherwise the old Border is released and the new one retained.
        if (node != topLeft) {
            if (topLeft != null) {
                topLeft.release();
                topLeft = null;
            }

            topLeft = (node != null) ? (Border) node.retain() : null;
        }
    }

    /**
     * Get methods delegate to the find methods, so they may return a parent's corner rather than
     * this node's own field.
     */
    public Border getTopLeft() {
        return findTopLeft();
    }

    public void setTopRight(Border node) {
        if (node != topRight) {
            if (topRight != null) {
                topRight.release();
                topRight = null;
            }

            topRight = (node != null) ? (Border) node.retain() : null;
        }
    }

    public Border getTopRight() {
        return findTopRight();
    }

    public void setBottomLeft(Border node) {
        if (node != bottomLeft) {
            if (bottomLeft != null) {
                bottomLeft.release();
                bottomLeft = null;
            }

            bottomLeft = (node != null) ? (Border) node.retain() : null;
        }
    }

    public Border getBottomLeft() {
        return findBottomLeft();
    }

    public void setBottomRight(Border node) {
        if (node != bottomRight) {
            if (bottomRight != null) {
                bottomRight.release();
                bottomRight = null;
            }

            bottomRight = (node != null) ? (Border) node.retain() : null;
        }
    }

    public Border getBottomRight() {
        return findBottomRight();
    }

    /**
     * The recursion ends at the first node in the chain that has this corner. When resolveParent
     * returns null, the result is null.
     */
    public Border findTopLeft() {
        Border result = null;

        if (topLeft != null) {
            result = topLeft;
        } else {
            // Try resolving the parent
            QuadNode parent = resolveParent();

            if (parent != null)
                result = parent.findTopLeft();
        }

        return result;
    }

    public Border findTopRight() {
        Border result = null;

        if (topRight != null) {
            result = topRight;
        } else {
            // Try resolving the parent
            QuadNode parent = resolveParent();

            if (parent != null)
                result = parent.findTopRight();
        }

        return result;

    }

    public Border findBottomLeft() {
        Border result = null;

        if (bottomLeft != null) {
            result = bottomLeft;
        } else {
            // Try resolving the parent
            QuadNode parent = resolveParent();

            if (parent != null)
                result = parent.findBottomLeft();
        }

        return result;
    }

    public Border findBottomRight() {
        Border result = null;

        if (bottomRight != null) {
            result = bottomRight;
        } else // Try resolving the parent
        {
            QuadNode parent = resolveParent();

            if (parent != null) {
                result = parent.findBottomRight();
            }
        }

        return result;
    }

    /**
     * Ensure methods create a Border owned by this node only when the corner is null, and
     * otherwise return the existing one.
     */
    public Border ensureTopLeft() {
        if (topLeft == null) {
            topLeft = new Border(this);
        }

        return topLeft;
    }

    public Border ensureTopRight() {
        if (topRight == null) {
            topRight = new Border(this);
        }

        return topRight;
    }

    public Border ensureBottomLeft() {
        if (bottomLeft == null) {
            bottomLeft = new Border(this);
        }

        return bottomLeft;
    }

    public Border ensureBottomRight() {
        if (bottomRight == null) {
            bottomRight = new Border(this);
        }

        return bottomRight;
    }

    public QuadNode copy() {
        QuadNode copy = createChild(owner);

        copyTo(copy);

        return copy;
    }

    public QuadNode resolveParent() {
        if (owner instanceof Paragraph3) {
            // A FontResolver is created on each call and released after resolveFont returns. The
            // parent is the effective frame of the resolved Paragraph3, or null when none
            // resolves.
            FontResolver paragraph = new FontResolver((Paragraph3) owner, true);
            Paragraph3 frame = paragraph.resolveFont();
            if (paragraph != null)
                paragraph.release();
            if (frame != null) {
                return frame.getEffectiveFrame();
            }
        }

        return null;
    }

    @Override
    public void dispose() {
        // Each corner is released and then nulled, so a second dispose does nothing further.
        if (topLeft != null) {
            topLeft.release();
            topLeft = null;
        }

        if (topRight != null) {
            topRight.release();
            topRight = null;
        }

        if (bottomLeft != null) {
            bottomLeft.release();
            bottomLeft = null;
        }

        if (bottomRight != null) {
            bottomRight.release();
            bottomRight = null;
        }
    }
}

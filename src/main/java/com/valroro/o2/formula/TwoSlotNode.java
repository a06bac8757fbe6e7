package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * Node with optional left and right Border children, created on demand and owned by this node. On
 * the wire each child is a presence byte followed by its data when present.
 */
public class TwoSlotNode extends QuadNode {
    protected Border leftChild;
    protected Border rightChild;

    public TwoSlotNode() {
        super(null);
        leftChild = null;
        rightChild = null;
    }

    /**
     * Creates the child on first use, so the result is never null. Once created, the child counts
     * as present in write and getSize.
     */
    public Border getLeftChild() {
        if (leftChild == null)
            leftChild = new Border(this);
        return leftChild;
    }

    public Border getRightChild() {
        if (rightChild == null)
            rightChild = new Border(this);
        return rightChild;
    }

    @Override
    public QuadNode createChild(BaseValue m) {
        return new TwoSlotNode();
    }

    public Border getFirstLeaf() {
        return findLeftLeaf();
    }

    /*
     * As a table's (or cell's) border set: the four QuadNode corners hold the outer sides in the
     * order they are written, read as the OOXML order top, left, bottom, right; the two children
     * here are insideH and insideV (a reading of the write order, not confirmed by a caller). The
     * getters inherit from the parent like the corners do.
     */
    public Border getTopBorder() { return getTopLeft(); }
    public Border getLeftBorder() { return getTopRight(); }
    public Border getBottomBorder() { return getBottomLeft(); }
    public Border getRightBorder() { return getBottomRight(); }
    public Border getSpanTop() { return findLeftLeaf(); }
    public Border getSpanLeft() { return findRightLeaf(); }
    public void setTopBorder(Border border) { setTopLeft(border); }
    public void setLeftBorder(Border border) { setTopRight(border); }
    public void setBottomBorder(Border border) { setBottomLeft(border); }
    public void setRightBorder(Border border) { setBottomRight(border); }
    public void setInsideHBorder(Border border) { setLeftChild(border); }
    public void setInsideVBorder(Border border) { setRightChild(border); }

    @Override
    public void copyTo(QuadNode node) {
        super.copyTo(node);
        // Assumes node is a TwoSlotNode, such as one from createChild. Children absent here are
        // left as they are in node.
        TwoSlotNode target = (TwoSlotNode)node;
        if (leftChild != null)
            target.leftChild = leftChild.copy();
        if (rightChild != null)
            target.rightChild = rightChild.copy();
    }

    public void setLeftChild(Border border) {
        replaceLeftChild(border);
    }

    /**
     * Layout must match write: base fields, then left flag and data, then right flag and data. A
     * nonzero flag byte means the child follows.
     */
    @Override
    public void read(byte[] bytes, ByteBuf buf) {
        super.read(bytes, buf);
        boolean isNotNull = (bytes[buf.getPosition()] != 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (isNotNull) {
            Border lftChl = getLeftChild();
            lftChl.read(bytes, buf);
        }
        isNotNull = (bytes[buf.getPosition()] != 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (isNotNull) {
            Border rhtChl = getRightChild();
            rhtChl.read(bytes, buf);
        }
    }

    public Border getLastLeaf() {
        return findRightLeaf();
    }

    public void setRightChild(Border border) {
        replaceRightChild(border);
    }

    @Override
    public void write(byte[] bytes, ByteBuf buf) {
        super.write(bytes, buf);
        // One flag byte, 1 or 0, precedes each child slot.
        bytes[buf.getPosition()] = (byte)((leftChild != null) ? 1 : 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (leftChild != null)
            leftChild.write(bytes, buf);
        bytes[buf.getPosition()] = (byte)((rightChild != null) ? 1 : 0);
        if (buf != null)
            buf.setPosition(buf.getPosition() + 1);
        if (rightChild != null)
            rightChild.write(bytes, buf);
    }

    /**
     * Returns the left child, or else the nearest ancestor's left child. Returns null when no node
     * up the chain has one, and never creates a child.
     */
    public Border findLeftLeaf() {
        Border rv = null;
        if (leftChild != null)
            rv = leftChild;
        else {
            TwoSlotNode prt = getParentNode();
            if (prt != null)
                rv = prt.findLeftLeaf();
        }
        return rv;
    }

    public Border findRightLeaf() {
        Border rv = null;
        if (rightChild != null)
            rv = rightChild;
        else {
            TwoSlotNode prt = getParentNode();
            if (prt != null)
                rv = prt.findRightLeaf();
        }
        return rv;
    }

    public TwoSlotNode getParentNode() {
        return (TwoSlotNode)super.resolveParent();
    }

    /**
     * Must agree with write: one flag byte per slot plus each present child's size. For example,
     * base 10 with a left child of 6 and no right child gives 10+1+6+1 = 18.
     */
    @Override
    public int getSize() {
        int rv = super.getSize();
        rv++;
        if (leftChild != null)
            rv += leftChild.serializedSize();
        rv++;
        if (rightChild != null)
            rv += rightChild.serializedSize();
        return rv;
    }

    /**
     * Stores a detached clone of m, so the caller keeps m. Passing the current child does nothing,
     * and passing null destroys and clears the child.
     */
    public void replaceLeftChild(Border m) {
        if (m != leftChild) {
            if (leftChild != null) {
                leftChild.destroy();
                leftChild = null;
            }
            leftChild = (m != null) ? m.cloneDetached() : null;
        }
    }

    public void replaceRightChild(Border m) {
        if (m != rightChild) {
            if (rightChild != null) {
                rightChild.destroy();
                rightChild = null;
            }
            rightChild = (m != null) ? m.cloneDetached() : null;
        }
    }

    /**
     * Destroys both children and drops the references, so they can't be reused afterwards.
     */
    @Override
    public void dispose() {
        if (leftChild != null) {
            leftChild.destroy();
            leftChild = null;
        }
        if (rightChild != null) {
            rightChild.destroy();
            rightChild = null;
        }
    }
}

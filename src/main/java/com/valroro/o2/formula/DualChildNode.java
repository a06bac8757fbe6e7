package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * Node with optional left and right Border children. Each side is serialized as a one-byte
 * presence flag, followed by the child when the flag is 1.
 */
public class DualChildNode extends QuadNode {

	protected Border leftChild = null;
	protected Border rightChild = null;

	public DualChildNode(BaseValue base) {
		super(base);
		leftChild = null;
		rightChild = null;
	}

	@Override
	public QuadNode createChild(BaseValue base) {
		return new DualChildNode(base);
	}

	public Border resolveRight() {
		return getRight();
	}

	@Override
	public void copyTo(QuadNode target) {
		// The target must be a DualChildNode, or the cast throws. Children are copied through
		// copy() rather than shared by reference.
		super.copyTo(target);
		DualChildNode dual = (DualChildNode) target;
		if (leftChild != null) {
			dual.leftChild = leftChild.copy();
		}
		if (rightChild != null) {
			dual.rightChild = rightChild.copy();
		}
	}

	/**
	 * Stores a duplicate of the given border and releases the child it replaces. Passing the
	 * current child changes nothing; passing null clears the left side.
	 */
	public void setLeft(Border node) {
		BaseValue nullValue = null;
		if (node != leftChild) {
			if (leftChild != null) {
				leftChild.release();
				leftChild = null;
			}
			leftChild = (Border)(node != null ? node.duplicate() : nullValue);
		}
	}

	@Override
	public void read(byte[] bytes, ByteBuf buf) {
		boolean rightFlag = true;
		// Must mirror write byte for byte: base fields, left flag, left child, right flag, right
		// child.
		super.read(bytes, buf);
		boolean leftFlag = bytes[buf.getPosition()] != 0;
		if (buf != null) {
			buf.setPosition(buf.getPosition() + 1);
		}
		if (leftFlag) {
			// The child is created first so read() has a Border owned by this node to fill.
			getOrCreateLeft();
			leftChild.read(bytes, buf);
		}
		rightFlag = bytes[buf.getPosition()] != 0;
		if (buf != null) {
			buf.setPosition(buf.getPosition() + 1);
		}
		if (rightFlag) {
			getOrCreateRight();
			rightChild.read(bytes, buf);
		}
	}

	/**
	 * Falls back to the nearest ancestor that has a left child. Returns null when no node up the
	 * chain has one.
	 */
	public Border getLeft() {
		Border result = null;
		if (leftChild != null) {
			result = leftChild;
		} else {
			DualChildNode parent = getParent();
			if (parent != null) {
				result = parent.getLeft();
			}
		}
		return result;
	}

	/**
	 * Falls back to the nearest ancestor that has a right child. Returns null when no node up the
	 * chain has one.
	 */
	public Border getRight() {
		Border result = null;
		if (rightChild != null) {
			result = rightChild;
		} else {
			DualChildNode parent = getParent();
			if (parent != null) {
				result = parent.getRight();
			}
		}
		return result;
	}

	/*
	 * The top and bottom borders are the first and third corners, in the order the corners are
	 * written (top, left, bottom, right, as TwoSlotNode reads them); like the sides, they fall
	 * back to the nearest ancestor that has one (see QuadNode.findTopLeft).
	 */
	public Border getTop() {
		return findTopLeft();
	}

	public Border getBottom() {
		return findBottomLeft();
	}

	public void setRight(Border node) {
		BaseValue nullValue = null;
		if (node != rightChild) {
			if (rightChild != null) {
				rightChild.release();
				rightChild = null;
			}
			rightChild = (Border)(node != null ? node.duplicate() : nullValue);
		}
	}

	@Override
	public void write(byte[] bytes, ByteBuf buf) {
		super.write(bytes, buf);
		bytes[buf.getPosition()] = (byte) (leftChild != null ? 1 : 0);
		if (buf != null) {
			buf.setPosition(buf.getPosition() + 1);
		}
		if (leftChild != null) {
			leftChild.write(bytes, buf);
		}
		bytes[buf.getPosition()] = (byte) (rightChild == null ? 0 : 1);
		if (buf != null) {
			buf.setPosition(buf.getPosition() + 1);
		}
		if (rightChild != null) {
			rightChild.write(bytes, buf);
		}
	}

	/**
	 * Creates the child on first use, with this node as its owner, and returns the same instance
	 * afterwards.
	 */
	public Border getOrCreateLeft() {
		if (leftChild == null) {
			leftChild = new Border(this);
		}
		return leftChild;
	}

	public Border getOrCreateRight() {
		if (rightChild == null) {
			rightChild = new Border(this);
		}
		return rightChild;
	}

	public DualChildNode getParent() {
		return (DualChildNode)super.resolveParent();
	}

	@Override
	public int getSize() {
		// The +1 here and the ++ below count the two flag bytes, which are written even when a
		// child is absent. Base size 10 with no children gives 12.
		int size = super.getSize() + 1;
		if (leftChild != null) {
			size += leftChild.serializedSize();
		}
		size++;
		if (rightChild != null) {
			size += rightChild.serializedSize();
		}
		return size;
	}

	@Override
	public void close() {
		if (leftChild != null) {
			leftChild.release();
			leftChild = null;
		}
		if (rightChild != null) {
			rightChild.release();
			rightChild = null;
		}
	}

}

package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;

/**
 * A footnote or endnote: one character (a ShapeContainer2) in its paragraph, holding the note's
 * own paragraphs as its children.
 * numeric marks notes numbered in roman numerals (see PageLabel). The note's number is its
 * place among the notes of the same kind in the document.
 */
public class Comment extends ShapeContainer2 {
    public boolean numeric = false;

    public Comment() {
    }

    @Override
    public LayoutNode2 newInstance() {
        return new Comment();
    }

    @Override
    public void copyStateTo(LayoutNode2 target, FlagSet flags) {
        super.copyStateTo(target, flags);
        ((Comment) target).numeric = numeric;
    }

    public void setNumeric(boolean value) {
        numeric = value;
    }

    public boolean isNumeric() {
        return numeric;
    }

    /** The note as a node handed to its paragraph (see DataCell.addComment). */
    public LayoutNode2 asNode() {
        return (LayoutNode2) autorelease();
    }

    /** The note's position in the text. */
    public int getPosition() {
        return getStart();
    }

    /** The node the note is anchored in: its paragraph when paragraphOnly, otherwise its owner. */
    public LayoutNode2 getAnchorNode(boolean paragraphOnly) {
        if (parent == null) {
            return null;
        }
        return paragraphOnly ? parent.findAncestorWithFlags(16) : parent;
    }

    /** The note's first paragraph; with create, one is added to an empty note. */
    public DataCell getBody(boolean create) {
        if (create && ArchiveCodec.countItems((ArrayValue) children) == 0) {
            DataCell cell = new DataCell(true);
            insertChild(cell, 0);
            cell.release();
        }
        LayoutNode2 first = ArchiveCodec.countItems((ArrayValue) children) > 0 ? getChild(0) : null;
        return first instanceof DataCell ? (DataCell) first : null;
    }

    /** The number of notes of the same kind before this one, from 0. */
    public int getIndex() {
        LayoutNode2 root = this;
        while (root.getOwner() != null) {
            root = root.getOwner();
        }
        return countBefore(root, getStart());
    }

    private int countBefore(LayoutNode2 node, int position) {
        int count = 0;
        int n = ArchiveCodec.countItems((ArrayValue) node.children);
        for (int i = 0; i < n; i++) {
            LayoutNode2 child = node.getChild(i);
            if (child instanceof Comment) {
                // A note's own paragraphs are not searched.
                if (((Comment) child).numeric == numeric && child.getStart() < position) {
                    count++;
                }
            } else if (child != null) {
                count += countBefore(child, position);
            }
        }
        return count;
    }

    @Override
    public int computeByteSize(OwnedDirtyFlag dirty) {
        return super.computeByteSize(dirty) + 1;
    }

    @Override
    public void readFrom(byte[] data, ByteBuf buf, OwnedDirtyFlag dirty) {
        super.readFrom(data, buf, dirty);
        numeric = data[buf.getPosition()] != 0;
        buf.setPosition(buf.getPosition() + 1);
    }

    @Override
    public void writeTo(byte[] data, ByteBuf buf, OwnedDirtyFlag dirty) {
        super.writeTo(data, buf, dirty);
        data[buf.getPosition()] = (byte) (numeric ? 1 : 0);
        buf.setPosition(buf.getPosition() + 1);
    }
}

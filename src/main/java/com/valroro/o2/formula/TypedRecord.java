/*
 * A record node with a kind code and four integer fields whose reading and writing depend on its
 * child nodes. canAccept prunes the children and accepts only when some remain, and matchText
 * writes the current child count as its last field. readAndMatch reads the kind and the four
 * fields from the stream and always returns true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class TypedRecord extends Node {
    public char kind;
    protected int width;
    protected int height;
    protected int depth;
    protected int margin;

    public TypedRecord() {
        this.width = 0;
        this.height = 0;
        this.depth = 0;
        this.margin = 0;
        this.kind = '\0';
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int measure(final CharValue key) {
        return 18;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    @Override
    public boolean canAccept(final TextRange2 len) {
        // Pruning happens here as a side effect, even when the result is false.
        this.pruneChildren(len);
        return this.childCount() > 0;
    }

    @Override
    public boolean readAndMatch(final CharValue key, final RecordReader buf, final int n) {
        // Reads the kind, then width, height, depth and margin, in that order; the key and n are
        // not used.
        this.kind = ArchiveCodec.readChar2(buf);
        this.setWidth(ArchiveCodec.getHeaderCount(buf));
        this.setHeight(ArchiveCodec.getHeaderCount(buf));
        this.setDepth(ArchiveCodec.countGroups(buf));
        this.setMargin(ArchiveCodec.getHeaderCount(buf));
        return true;
    }

    @Override
    public boolean matchText(final CharValue key, final BiffWriter buf) {
        final int childCount = this.childCount();
        // The margin field is overwritten with the child count before writing, so any value read
        // earlier is replaced.
        this.setMargin(childCount);
        return ArchiveCodec.writeCharToStream(buf, this.kind) && ArchiveCodec.matchesAt(buf, this.getWidth()) && ArchiveCodec.matchesAt(buf, this.getHeight()) && ArchiveCodec.writeIntToStream(buf, this.getMargin()) && ArchiveCodec.matchesAt(buf, childCount);
    }

    @Override
    public boolean acceptsChar(final char c) {
        // Accepts one char code only.
        return c == '\u01be';
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setDepth(final int depth) {
        this.depth = depth;
    }

    public int getMargin() {
        return this.depth;
    }

    public void setMargin(final int margin) {
        this.margin = margin;
    }
}

package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class Paragraph2 extends LayoutNode2 {
    @Override
    public Paragraph2 findFirstMatch(NodeAdapter source) {
        Paragraph2 para = null;
        // Matches only when source is this very style object, by identity; otherwise the search is
        // handed to super.
        if (this.style != source) {
            para = super.findFirstMatch(source);
        } else {
            para = this;
        }
        return para;
    }

    @Override
    public BaseValue getHost() {
        // Returns a fresh copy on each call, or null when no style is set.
        return this.style == null ? null : this.style.copy();
    }

    public void setStyle(NodeAdapter nStyle) {
        // Passing the current style does nothing. Otherwise the old style is released and a copy
        // of nStyle is kept.
        BaseValue bnst = null;
        if (this.style != nStyle) {
            if (this.style != null) {
                this.style.release();
                this.style = null;
            }
            if (nStyle != null) {
                bnst = nStyle.copy();
            }
            this.style = (NodeAdapter) bnst;
        }
    }

    public Paragraph2 copyFromParent() {
        // setUpdating(true) returns the earlier state, which is restored after cloning. The parent
        // must be a Document2.
        boolean mainThread = this.setUpdating(true);
        Document2 table = (Document2) this.parent;
        Paragraph2 para = table.cloneParagraph(this);
        this.setUpdating(mainThread);
        return para;
    }

    @Override
    public void releaseChildren() {
        if (this.style != null) {
            this.style.release();
            this.style = null;
        }
    }

    public Paragraph2() {
        this.style = null;
    }

    public NodeAdapter style = null;

    /**
     * Remembers the node of the loaded file this paragraph or table was read from, itself and not
     * a copy, so findFirstMatch finds it again by identity (setStyle keeps a copy).
     */
    public void bindSource(NodeAdapter source) {
        if (this.style != source) {
            if (this.style != null) {
                this.style.release();
            }
            this.style = source != null ? (NodeAdapter) source.retain() : null;
        }
    }

    /** The next paragraph or table at the same level; null after the last one. */
    public Paragraph2 getNext() {
        LayoutNode2 next = getNextSibling();
        return next instanceof Paragraph2 ? (Paragraph2) next : null;
    }
}

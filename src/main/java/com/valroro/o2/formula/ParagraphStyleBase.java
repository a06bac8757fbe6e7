/*
 * Holds the per-paragraph style state for one node: level, spacing and bullet flags, a smart-tag
 * type, bullet info and a font list. All of it starts cleared. Only bulletInfo and font are
 * released on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ParagraphStyleBase extends BaseValue {
    protected boolean hasLevel = false;
    protected boolean hasSpacing = false;
    protected boolean hasBullet = false;
    protected OoxmlTypes.SmartTagType smartTagType = OoxmlTypes.SmartTagType._smt_none;
    protected SheetRef bulletInfo = null;
    protected NodeList font = null;
    /**
     * Dispose leaves this node alone and only clears the references it owns.
     */
    protected Element node;

    public ParagraphStyleBase(Element cellNode) {
        super();
        this.node = cellNode;
        this.hasLevel = false;
        this.hasSpacing = false;
        this.hasBullet = false;
        this.smartTagType = OoxmlTypes.SmartTagType._smt_none;
        this.bulletInfo = null;
        this.font = null;
    }

    @Override
    public void dispose() {
        if (this.bulletInfo != null) {
            this.bulletInfo.release();
            this.bulletInfo = null;
        }
        // The font list's entries are released before the list itself.
        ArchiveCodec.releaseChildren(this.font);
        if (this.font != null) {
            this.font.release();
            this.font = null;
        }
    }
}

;

/*
 * Base for character-style nodes whose own lookups all come back empty: every write* test returns
 * false, and getBorderInfo and getFrameInfo return null. Subclasses override these to report
 * explicit values. The *Deep and find* methods try the node's own value first. Failing that, they
 * walk the sequence from createResolver, recursing into each resolved StyledNode until one reports
 * a value or the sequence ends. The *All and resolve* entry points turn resolveFlag on around that
 * walk and restore the value it returned.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;

class StyledNode extends Paragraph3 {
    public CellBorders getBorderInfo() {
        return null;
    }

    public boolean writeBoldDeep(BoolHolder result, boolean stealCreate) {
        // Depth first: a resolved node's whole chain is searched before the next node is taken.
        // stealCreate reaches createResolver only at the top call, since recursive calls pass
        // false. Each resolved element must be a StyledNode, because the cast is unconditional.
        // Returns false, leaving result untouched, when no node in the chain has bold set.
        boolean written = this.writeBold(result);
        if (!written) {
            FontResolver fList = this.createResolver(stealCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                written = rpa.writeBoldDeep(result, false);
            } while (!written);
            if (fList != null) {
                fList.release();
            }
        }
        return written;
    }

    public boolean writeKerningDeep(BoolHolder result, boolean stealCreate) {
        // Same walk as writeBoldDeep, for kerning.
        boolean written = this.writeKerning(result);
        if (!written) {
            FontResolver fList = this.createResolver(stealCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                written = rpa.writeKerningDeep(result, false);
            } while (!written);
            if (fList != null) {
                fList.release();
            }
        }
        return written;
    }

    public FrameInfo findFrameInfo(boolean skipCreate) {
        // Returns the first non-null FrameInfo in the same depth-first order, or null when none is
        // found. skipCreate is passed on like stealCreate in the write*Deep methods.
        FrameInfo frameInfo = this.getFrameInfo();
        if (frameInfo == null) {
            FontResolver fList = this.createResolver(skipCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                frameInfo = rpa.findFrameInfo(false);
            } while (frameInfo == null);
            if (fList != null) {
                fList.release();
            }
        }
        return frameInfo;
    }

    public boolean writeUnderline(BoolHolder result) {
        // False means "not set here", which sends the Deep methods on to resolved nodes.
        return false;
    }

    public boolean writeStrikeDeep(BoolHolder result, boolean stealCreate) {
        // Same walk as writeBoldDeep, for strike.
        boolean written = this.writeStrike(result);
        if (!written) {
            FontResolver fList = this.createResolver(stealCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                written = rpa.writeStrikeDeep(result, false);
            } while (!written);
            if (fList != null) {
                fList.release();
            }
        }
        return written;
    }

    public boolean writeStrike(BoolHolder result) {
        return false;
    }

    public boolean writeUnderlineDeep(BoolHolder result, boolean stealCreate) {
        // Same walk as writeBoldDeep, for underline.
        boolean written = this.writeUnderline(result);
        if (!written) {
            FontResolver fList = this.createResolver(stealCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                written = rpa.writeUnderlineDeep(result, false);
            } while (!written);
            if (fList != null) {
                fList.release();
            }
        }
        return written;
    }

    public boolean writeKerning(BoolHolder result) {
        return false;
    }

    @Override
    public void releaseChildren() {
    }

    public boolean writeStrikeAll(BoolHolder result) {
        // resolveFlag(true) returns the earlier setting, which is put back after the lookup, so
        // nested calls leave the flag as they found it.
        boolean e = this.resolveFlag(true);
        boolean written = this.writeStrikeDeep(result, true);
        this.resolveFlag(e);
        return written;
    }

    public boolean writeItalicAll(BoolHolder result) {
        boolean e = this.resolveFlag(true);
        boolean written = this.writeItalicDeep(result, true);
        this.resolveFlag(e);
        return written;
    }

    public boolean writeKerningAll(BoolHolder result) {
        boolean e = this.resolveFlag(true);
        boolean written = this.writeKerningDeep(result, true);
        this.resolveFlag(e);
        return written;
    }

    public boolean writeUnderlineAll(BoolHolder result) {
        boolean e = this.resolveFlag(true);
        boolean written = this.writeUnderlineDeep(result, true);
        this.resolveFlag(e);
        return written;
    }

    public boolean writeItalicDeep(BoolHolder result, boolean stealCreate) {
        // Same walk as writeBoldDeep, for italic.
        boolean written = this.writeItalic(result);
        if (!written) {
            FontResolver fList = this.createResolver(stealCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                written = rpa.writeItalicDeep(result, false);
            } while (!written);
            if (fList != null) {
                fList.release();
            }
        }
        return written;
    }

    public CellBorders findBorderInfo(boolean skipCreate) {
        // Same walk as findFrameInfo, for the border record.
        CellBorders borderInfo = this.getBorderInfo();
        if (borderInfo == null) {
            FontResolver fList = this.createResolver(skipCreate);
            Paragraph3 elem = null;
            do {
                elem = fList.resolveFont();
                if (elem == null) {
                    break;
                }
                StyledNode rpa = (StyledNode) elem;
                borderInfo = rpa.findBorderInfo(false);
            } while (borderInfo == null);
            if (fList != null) {
                fList.release();
            }
        }
        return borderInfo;
    }

    public boolean canMergeWith(Paragraph3 p) {
        // Returns false only when both list label fonts are equal and bold resolves to true
        // through writeBoldAll. In every other case the nodes may merge.
        boolean ok = true;
        boolean tbool = false;
        if (ArchiveCodec.isEqualValue(this.getListLabelFont(), p.getListLabelFont())) {
            // br starts false, so a bold that is unset everywhere in the chain reads as not bold.
            BoolHolder br = new BoolHolder(false);
            tbool = this.writeBoldAll(br);
            if (tbool && br.get()) {
                ok = false;
            }
        }
        return ok;
    }

    public boolean writeBoldAll(BoolHolder result) {
        boolean e = this.resolveFlag(true);
        boolean written = this.writeBoldDeep(result, true);
        this.resolveFlag(e);
        return written;
    }

    public boolean writeBold(BoolHolder result) {
        return false;
    }

    public StyledNode() {
    }

    public boolean writeItalic(BoolHolder result) {
        return false;
    }

    public StyledNode(BaseValue ext) {
        super(ext);
    }

    public FrameInfo getFrameInfo() {
        return null;
    }

    public FrameInfo resolveFrameInfo() {
        boolean e = this.resolveFlag(true);
        // The effective frame may belong to an inherited node; it is returned without taking a
        // reference for the caller.
        FrameInfo frameInfo = this.findFrameInfo(true);
        this.resolveFlag(e);
        return frameInfo;
    }

    public CellBorders resolveBorderInfo() {
        boolean e = this.resolveFlag(true);
        // Same as resolveFrameInfo, for the border record.
        CellBorders borderInfo = this.findBorderInfo(true);
        this.resolveFlag(e);
        return borderInfo;
    }
}

/*
 * Groups six optional cell format parts and copies them into another bundle part by part.
 * verticalAlign starts as _dvat_unset instead of null.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ElementBundle extends BaseValue {
    protected BorderSpec header;
    protected Spacing spacing;
    protected FourSlotNode border;
    protected CellBorders background;
    protected ElementGroup contents;
    protected LayoutEnums.VerticalAlign verticalAlign;

    public ElementBundle() {
        header = null;
        spacing = null;
        border = null;
        background = null;
        contents = null;
        verticalAlign = LayoutEnums.VerticalAlign._dvat_unset;
    }

    public BorderSpec getHeader() {
        return header;
    }

    public void setVerticalAlign(LayoutEnums.VerticalAlign value) {
        verticalAlign = value;
    }

    public void setHeader(BorderSpec value) {
        header = value;
    }

    public void setBackground(CellBorders value) {
        background = value;
    }

    public void setBorder(FourSlotNode value) {
        border = value;
    }

    public void setContents(ElementGroup value) {
        contents = value;
    }

    public void setSpacing(Spacing value) {
        spacing = value;
    }

    // Copies this bundle's parts into trgt.
    public void copyTo(ElementBundle trgt) {
        // A null part here clears the target's part. Otherwise the target's existing object is
        // reused, or a new one is created and attached, before the contents are transferred. When
        // trgt is this bundle, every part block is skipped.
        if ((this != trgt) && (trgt != null)) {
            BorderSpec src = getHeader();
            if (src == null)
                trgt.clearHeader();
            else {
                BorderSpec dst = trgt.getHeader();
                if (dst == null) {
                    dst = new BorderSpec();
                    trgt.setHeader(dst);
                }
                // The target's header object is passed to BorderSpec.copyFrom, which does the
                // transfer.
                src.copyFrom(dst);
            }
        }
        // Same pattern for spacing: clear on null, else reuse or create the target's object before
        // the transfer.
        if ((this != trgt) && (trgt != null)) {
            Spacing src = getSpacing();
            if (src == null)
                trgt.clearSpacing();
            else {
                Spacing dst = trgt.getSpacing();
                if (dst == null) {
                    dst = new Spacing();
                    trgt.setSpacing(dst);
                }
                src.copyFrom(dst);
            }
        }
        // The border node is copied through FourSlotNode.copyTo, so its base and top and bottom
        // parts all carry over.
        if ((this != trgt) && (trgt != null)) {
            FourSlotNode src = getBorder();
            if (src == null)
                trgt.clearBorder();
            else {
                FourSlotNode dst = trgt.getBorder();
                if (dst == null) {
                    dst = new FourSlotNode();
                    trgt.setBorder(dst);
                }
                src.copyTo(dst);
            }
        }
        // Same pattern for the background, through CellBorders.copyTo.
        if ((this != trgt) && (trgt != null)) {
            CellBorders src = getBackground();
            if (src == null)
                trgt.clearBackground();
            else {
                CellBorders dst = trgt.getBackground();
                if (dst == null) {
                    dst = new CellBorders();
                    trgt.setBackground(dst);
                }
                src.copyTo(dst);
            }
        }
        // The contents group is copied through ElementGroup.copyTo, which handles its four sides
        // the same way.
        if ((this != trgt) && (trgt != null)) {
            ElementGroup src = getContents();
            if (src == null)
                trgt.clearContents();
            else {
                ElementGroup dst = trgt.getContents();
                if (dst == null) {
                    dst = new ElementGroup();
                    trgt.setContents(dst);
                }
                src.copyTo(dst);
            }
        }
        // vertical alignment is a plain value, so it is assigned directly rather than copied.
        trgt.setVerticalAlign(getVerticalAlign());
    }

    public void clearHeader() {
        header = null;
    }

    public Spacing getSpacing() {
        return spacing;
    }

    public void clearSpacing() {
        spacing = null;
    }

    public FourSlotNode getBorder() {
        return border;
    }

    public void clearBorder() {
        border = null;
    }

    public CellBorders getBackground() {
        return background;
    }

    public void clearBackground() {
        background = null;
    }

    public ElementGroup getContents() {
        return contents;
    }

    public void clearContents() {
        contents = null;
    }

    @Override
    public void dispose() {
        clearHeader();
        clearSpacing();
        clearBorder();
        clearBackground();
        clearContents();
    }

    public LayoutEnums.VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }
}

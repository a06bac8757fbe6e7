/*
 * Holds four optional border specs, a header and right, bottom and left sides. It copies them into
 * another group side by side.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ElementGroup extends BaseValue {
    /**
     * The four sides are independent and any of them may be null.
     */
    protected BorderSpec header;
    protected BorderSpec right;
    protected BorderSpec bottom;
    protected BorderSpec left;

    public ElementGroup() {
        header = null;
        right = null;
        bottom = null;
        left = null;
    }

    public BorderSpec getHeader() {
        return header;
    }

    public void setHeader(BorderSpec value) {
        header = value;
    }

    // Copies this group's parts into trgt.
    public void copyTo(ElementGroup trgt) {
        // Same rule for every side: a null side here clears the target's side. Otherwise the
        // target's existing spec is reused, or a new one is created and set, before
        // BorderSpec.copyFrom is called with it. When trgt is this group, all four blocks are
        // skipped.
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
                src.copyFrom(dst);
            }
        }
        // The right side follows the same reuse or create then copy step.
        if ((this != trgt) && (trgt != null)) {
            BorderSpec src = getRight();
            if (src == null)
                trgt.clearRight();
            else {
                BorderSpec dst = trgt.getRight();
                if (dst == null) {
                    dst = new BorderSpec();
                    trgt.setRight(dst);
                }
                src.copyFrom(dst);
            }
        }
        // The bottom side follows the same reuse or create then copy step.
        if ((this != trgt) && (trgt != null)) {
            BorderSpec src = getBottom();
            if (src == null)
                trgt.clearBottom();
            else {
                BorderSpec dst = trgt.getBottom();
                if (dst == null) {
                    dst = new BorderSpec();
                    trgt.setBottom(dst);
                }
                src.copyFrom(dst);
            }
        }
        // The left side follows the same reuse or create then copy step.
        if ((this != trgt) && (trgt != null)) {
            BorderSpec src = getLeft();
            if (src == null)
                trgt.clearLeft();
            else {
                BorderSpec dst = trgt.getLeft();
                if (dst == null) {
                    dst = new BorderSpec();
                    trgt.setLeft(dst);
                }
                src.copyFrom(dst);
            }
        }
    }

    public void clearHeader() {
        header = null;
    }

    public void setRight(BorderSpec value) {
        right = value;
    }

    public void setBottom(BorderSpec value) {
        bottom = value;
    }

    public BorderSpec getRight() {
        return right;
    }

    public void setLeft(BorderSpec value) {
        left = value;
    }

    public void clearRight() {
        right = null;
    }

    public BorderSpec getBottom() {
        return bottom;
    }

    public void clearBottom() {
        bottom = null;
    }

    public BorderSpec getLeft() {
        return left;
    }

    public void clearLeft() {
        left = null;
    }

    @Override
    public void dispose() {
        clearHeader();
        clearRight();
        clearBottom();
        clearLeft();
    }
}

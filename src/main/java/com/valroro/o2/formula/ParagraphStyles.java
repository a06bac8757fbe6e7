/*
 * Collects the paragraph property elements (a:pPr or a:lvlNpPr) that apply to one list level of a
 * shape's text, from the shape's own list style and from the chain of parent parts. The entry
 * points applyWithLevel, readLevelFromNode and applyRunPropertiesCheck first call the inherited
 * reset and setLevel, then pass each element they find to addItem. applyInheritedStyle walks
 * getParentPart recursively. At a parent with a matching placeholder shape, it gathers that
 * shape's list style and carries on with an InheritedShapeProps wrapping the shape. At a part with
 * no parent, it reads the text styles that ShapeLookup.findTextStyles returns.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class ParagraphStyles extends BulletDetector {

    /** The part of a table a conditional table style format (w:tblStylePr) applies to. */
    enum TableCellFormat {
        _dtcf_first_row,
        _dtcf_last_row,
        _dtcf_first_col,
        _dtcf_last_col,
        _dtcf_odd_v_band,
        _dtcf_even_v_band,
        _dtcf_odd_h_band,
        _dtcf_even_h_band,
        _dtcf_first_row_last_col,
        _dtcf_first_row_first_col,
        _dtcf_last_row_last_col,
        _dtcf_last_row_first_col
    }

    public ParagraphStyles() {
        // no initializations
    }

    @Override
    public void release() {
    }

    /**
     * Returns false when the shape has no p:txBody; otherwise returns the list-style lookup result
     * for the level.
     */
    public boolean applyTextBodyStyle(Element shape, int level) {
        Element txBody = shape.getChild("p:txBody", 0);
        boolean success = false;
        if (txBody != null) {
            success = applyListStyle(txBody, level);
        }
        return success;
    }

    /**
     * Gathers only inherited properties and never looks at a list style on the shape itself.
     */
    public boolean applyWithLevel(SlidePart part, InheritedShapeProps shapeProps, int targetLevel) {
        reset();
        setLevel(targetLevel);
        return applyInheritedStyle(part, shapeProps, targetLevel);
    }

    /**
     * Returns true only when the element has an a:pPr child, which becomes the sole gathered item;
     * setLevel runs in both cases, so the state is reset even on failure.
     */
    public boolean readLevelFromNode(SlidePart part, InheritedShapeProps shapeProps, Element lstStyle) {
        boolean found = false;
        reset();
        Element pPr = lstStyle.getChild("a:pPr", 0);
        int lvl = 0;
        if (pPr != null) {
            found = true;
            addItem(pPr);
            int attrIdx = pPr.getAttributeIndex("lvl");
            // a missing "lvl" attribute means level 0
            if (attrIdx != -1) {
                lvl = attrIdx;
            } else {
                lvl = 0;
            }
        }
        setLevel(lvl);
        return found;
    }

    /**
     * The text body's own list style wins: the inherited chain is searched only when that list
     * style lacks the level entry, so one call never gathers from both sources.
     */
    public boolean applyRunPropertiesCheck(SlidePart part, InheritedShapeProps shapeProps, Element txBody, int targetLevel) {
        boolean found = false;
        reset();
        setLevel(targetLevel);
        if (applyListStyle(txBody, targetLevel)) {
            found = true;
        }
        if (!found) {
            if (applyInheritedStyle(part, shapeProps, targetLevel)) {
                return true;
            }
        }
        return found;
    }

    public boolean applyListStyle(Element txBody, int level) {
        Element lstStyle = txBody.getChild("a:lstStyle", 0);
        boolean success = false;
        if (lstStyle != null) {
            success = applyLevelProperties(lstStyle, level);
        }
        return success;
    }

    /**
     * The result comes only from the top part's text styles; level entries gathered from
     * placeholders along the way do not affect it. For example, when the parent has a matching
     * placeholder, that placeholder's list style is gathered, and the walk then continues from the
     * parent with props wrapping the placeholder until a part without a parent hands the level to
     * findTextStyles.
     */
    public boolean applyInheritedStyle(SlidePart part, InheritedShapeProps shapeProps, int level) {
        boolean success = false;
        // Every shown override returns a retained parent, which is released just before returning.
        SlidePart masterPart = part.getParentPart();
        if (masterPart == null) {
            Element lstStyle = ShapeLookup.findTextStyles(part, shapeProps, false);
            if (lstStyle != null) {
                success = applyLevelProperties(lstStyle, level);
            }
        } else {
            Element shape = masterPart.findShapeFor(shapeProps.getPlaceholder());
            if (shape == null) {
                success = applyInheritedStyle(masterPart, shapeProps, level);
            } else {
                applyTextBodyStyle(shape, level);
                InheritedShapeProps newShapeProps = new InheritedShapeProps(shape, shapeProps);
                success = applyInheritedStyle(masterPart, newShapeProps, level);
                newShapeProps.unref();
            }
        }
        if (masterPart != null) {
            masterPart.unref();
        }
        return success;
    }

    /**
     * Finding the level entry counts as success by itself, whatever it holds. Level
     * 0 maps to "a:lvl1pPr".
     */
    public boolean applyLevelProperties(Element txStyles, int level) {
        boolean success = false;
        MutableString lvlName = ArchiveCodec.sliceValue(new MutableString("a:lvl%dpPr"), level + 1);
        Element lvlPPr = txStyles.findChild(lvlName, 0);
        if (lvlPPr != null) {
            success = true;
            addItem(lvlPPr);
        }
        // The built level name is released whether or not the entry was found.
        if (lvlName != null) {
            lvlName.unref();
        }
        return success;
    }
}

/*
 * Collects run property elements (a:defRPr or a:rPr) for one list level. It follows the same
 * lookup paths as ParagraphStyles but gathers the a:defRPr child of each level entry rather than
 * the entry itself. The entry points reset the gathered items and set the level before looking.
 * Inherited lookups walk getParentPart: they gather from each matching placeholder's own list
 * style and end at the text styles that ShapeLookup.findTextStyles gives for the top part.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class TextBodyStyles extends IndentSetting {

    public TextBodyStyles() {
        // no initializations
    }

    @Override
    public void release() {
    }

    /**
     * Returns false when the shape has no p:txBody.
     */
    public boolean applyTextBodyStyle(Element shapeElem, int level) {
        Element txBody = shapeElem.getChild("p:txBody", 0);
        boolean success = false;
        if (txBody != null) {
            success = applyListStyle(txBody, level);
        }
        return success;
    }

    /** The level's run defaults inherited from the slide's placeholders and masters. */
    public boolean loadLevel(SlidePart part, InheritedShapeProps shapeProps, int level) {
        reset();
        setLevel(level);
        return applyInheritedStyle(part, shapeProps, level);
    }

    /**
     * Reads only the a:rPr child of the given element; part and shapeProps are not consulted.
     */
    public boolean applyRunProperties(SlidePart part, InheritedShapeProps shapeProps, Element dRPr, int level) {
        boolean success = false;
        reset();
        setLevel(level);
        Element rPr = dRPr.getChild("a:rPr", 0);
        if (rPr != null) {
            success = true;
            addItem(rPr);
        }
        return success;
    }

    /**
     * Success means the entry has an a:defRPr child; an entry without one adds nothing.
     */
    public boolean applyDefaultRunProperties(Element lvlPPr) {
        boolean success = false;
        Element defRPr = lvlPPr.findChild(new MutableString("a:defRPr"), 0);
        if (defRPr != null) {
            success = true;
            addItem(defRPr);
        }
        return success;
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
     * The result comes only from the top part's text styles; placeholder list styles found along
     * the way are gathered, but their results are ignored.
     */
    public boolean applyInheritedStyle(SlidePart part, InheritedShapeProps shapeProps, int level) {
        boolean success = false;
        // The retained parent is released before returning.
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
     * Uses only the paragraph's own a:pPr/a:defRPr; no inherited lookup happens here.
     */
    public boolean applyParagraphProperties(SlidePart part, InheritedShapeProps shapeProps, Element paragraph, int level) {
        reset();
        setLevel(level);
        Element pPr = paragraph.getChild("a:pPr", 0);
        boolean success = false;
        if (pPr != null) {
            success = applyDefaultRunProperties(pPr);
        }
        return success;
    }

    /**
     * Finding the level entry is not enough: the entry must also carry a:defRPr. For example,
     * level 1 looks for "a:lvl2pPr" and then for its defRPr.
     */
    public boolean applyLevelProperties(Element txStyles, int level) {
        boolean success = false;
        MutableString lvlName = ArchiveCodec.sliceValue(new MutableString("a:lvl%dpPr"), level + 1);
        Element lvlPPr = txStyles.findChild(lvlName, 0);
        if (lvlPPr != null) {
            success = applyDefaultRunProperties(lvlPPr);
        }
        if (lvlName != null) {
            lvlName.unref();
        }
        return success;
    }

    /**
     * Always succeeds, adding the given element without checking it as the single item.
     */
    public boolean applyRunOverride(SlidePart part, InheritedShapeProps shapeProps, Element rPr, int level) {
        reset();
        setLevel(level);
        addItem(rPr);
        return true;
    }

    /**
     * applyListStyle looks for an a:lstStyle child of the element passed in. Both that list and
     * the inherited chain are always gathered, and the call succeeds if either one finds the
     * level.
     */
    public boolean loadLevelFromList(SlidePart part, InheritedShapeProps shapeProps, Element lstStyle, int level) {
        reset();
        setLevel(level);
        boolean success = applyListStyle(lstStyle, level);
        // The empty branch lets a failed inherited lookup keep the result from the list.
        if (!applyInheritedStyle(part, shapeProps, level)) {
        } else {
            success = true;
        }
        return success;
    }
}

package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

/**
 * Lookups along a presentation's part chain: placeholder matching between a part and its parent,
 * the master's text styles, and where parts keep their colour map.
 */
class ShapeLookup {

    /** Every presentation part keeps its colour map in p:clrMap under its root. */
    public static MutableString clrMapPath(int index) {
        return new MutableString("p:clrMap");
    }

    /**
     * Whether the parent's placeholder ph stands for the shape's placeholder. Against a layout the
     * idx decides when both have one, else the type (title and ctrTitle count as the same). Against
     * a master only the type counts: ctrTitle inherits from title, subTitle and obj from body.
     */
    public static boolean matchesShape(Element ph, Element shapePh, boolean isMaster) {
        boolean matches;
        MutableString phType = ph.getAttributeValue("type");
        MutableString shapeType = shapePh.getAttributeValue("type");
        MutableString phIdx = ph.getAttributeValue("idx");
        MutableString shapeIdx = shapePh.getAttributeValue("idx");
        String parentKind = placeholderKind(phType, isMaster);
        String shapeKind = placeholderKind(shapeType, isMaster);
        if (!isMaster && phIdx != null && shapeIdx != null) {
            matches = ArchiveCodec.equalsValue(phIdx, shapeIdx);
        } else {
            matches = parentKind.equals(shapeKind);
        }
        if (phType != null) phType.release();
        if (shapeType != null) shapeType.release();
        if (phIdx != null) phIdx.release();
        if (shapeIdx != null) shapeIdx.release();
        return matches;
    }

    // A missing type is "obj"; on a master the kinds fold into title and body.
    private static String placeholderKind(MutableString type, boolean isMaster) {
        String kind = type != null ? type.toString() : "obj";
        if (kind.equals("ctrTitle")) {
            kind = "title";
        } else if (isMaster && (kind.equals("subTitle") || kind.equals("obj"))) {
            kind = "body";
        }
        return kind;
    }

    /**
     * The level list of the top part's text styles that applies to the shape: p:titleStyle for
     * title placeholders, p:bodyStyle for body, subTitle and obj placeholders, p:otherStyle for any
     * other shape or when other is set. A notes master keeps a single p:notesStyle. Null when the
     * part has none.
     */
    public static Element findTextStyles(SlidePart part, InheritedShapeProps shapeProps, boolean other) {
        part.loadXmlDocument();
        if (part.xmlDocument == null || part.xmlDocument.standaloneAttrs == null) {
            return null;
        }
        Element root = part.xmlDocument.standaloneAttrs;
        Element txStyles = root.getChild("p:txStyles", 0);
        if (txStyles == null) {
            return root.getChild("p:notesStyle", 0);
        }
        String styleName = "p:otherStyle";
        Element ph = shapeProps != null ? shapeProps.getPlaceholder() : null;
        if (!other && ph != null) {
            MutableString type = ph.getAttributeValue("type");
            String kind = placeholderKind(type, true);
            if (kind.equals("title")) {
                styleName = "p:titleStyle";
            } else if (kind.equals("body")) {
                styleName = "p:bodyStyle";
            }
            if (type != null) type.release();
        }
        return txStyles.getChild(styleName, 0);
    }

    /**
     * The presentation's notes master, the first of owner's notes masters, retained for the
     * caller; null when there is none.
     */
    public static NotesMasterEntry findMasterFor(SlideLayout layout, LayoutList owner) {
        if (ArchiveCodec.countItems((ArrayValue) owner.notesMasters) == 0) {
            return null;
        }
        NotesMasterEntry master = (NotesMasterEntry) ArchiveCodec.itemAt2(owner.notesMasters, 0);
        return (NotesMasterEntry) (master == null ? null : master.retain());
    }
}

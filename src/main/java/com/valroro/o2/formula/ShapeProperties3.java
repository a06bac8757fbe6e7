/*
 * Parses a chart shape-properties element and keeps only its solid fill, gradient fill, line and
 * no-fill children, as objects that release later disposes. The other DrawingML names in the chain
 * are matched and skipped. Names outside the chain fall through untouched, because there is no
 * final else and no call to a base handler.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ShapeProperties3 extends EmptyElement {
    public EmptySoftEdge solidFill = null;
    public GradientFillProps gradientFill = null;
    public LineElement line = null;
    public EmptyEffect noFill = null;

    public ShapeProperties3(Element element0) {
        super(element0);
        this.solidFill = null;
        this.gradientFill = null;
        this.line = null;
        this.noFill = null;
    }

    public static ShapeProperties3 parse(Element element0, StyleHolder styleHolder) {
        ShapeProperties3 result = new ShapeProperties3(element0);
        NodeList childList = element0.getChildren();

        int childCount = ArchiveCodec.countItems((ArrayValue) childList);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            Element child = (Element) ArchiveCodec.itemAt2(childList, childIndex);

            // Geometry, effect, picture, pattern, group-fill, 3-D, extension and transform
            // children are recognised, but nothing of them is stored.
            if (child.equalsName("a:blipFill")) { /* no-op */ }
            else if (child.equalsName("a:custGeom")) { /* no-op */ }
            else if (child.equalsName("a:effectDag")) { /* no-op */ }
            else if (child.equalsName("a:effectLst")) { /* no-op */ }
            else if (child.equalsName("a:extLst")) { /* no-op */ }
            else if (child.equalsName("a:gradFill")) {
                // A later child of the same kind replaces an earlier one. A solid fill and a
                // gradient fill can both be set, because they are kept in separate fields.
                result.gradientFill = GradientFillProps.create(child, styleHolder);
            } else if (child.equalsName("a:grpFill")) {
                /* no-op */
            } else if (child.equalsName("a:ln")) {
                result.line = LineElement.parse(child, styleHolder);
            } else if (child.equalsName("a:noFill")) {
                result.noFill = EmptyEffect.create(child, styleHolder);
            } else if (child.equalsName("a:pattFill")) { /* no-op */ }
            else if (child.equalsName("a:prstGeom")) { /* no-op */ }
            else if (child.equalsName("a:scene3d")) { /* no-op */ }
            else if (child.equalsName("a:solidFill")) {
                result.solidFill = EmptySoftEdge.create(child, styleHolder);
            } else if (child.equalsName("a:sp3d")) { /* no-op */ }
            else if (child.equalsName("a:xfrm")) { /* no-op */ }
        }
        return result;
    }

    @Override
    public void release() {
        // Each owned object is disposed and its field nulled, so a repeated release skips it.
        if (this.solidFill != null) {
            this.solidFill.dispose();
            this.solidFill = null;
        }
        if (this.gradientFill != null) {
            this.gradientFill.dispose();
            this.gradientFill = null;
        }
        if (this.line != null) {
            this.line.dispose();
            this.line = null;
        }
        if (this.noFill != null) {
            this.noFill.dispose();
            this.noFill = null;
        }
    }
}

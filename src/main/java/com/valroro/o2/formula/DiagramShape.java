/*
 * Holds one diagram shape: its "name" attribute and up to five child parts, each parsed by its own
 * type and kept in its own field. Unknown attributes and children are passed to the base class.
 * onRelease releases and nulls each field that was set, so fields never seen are skipped.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class DiagramShape extends StructureWrapper {
    public MutableString name = null;
    public ExtensionList extLst = null;
    public SceneProperties scene3d = null;
    public Shape3DEffects sp3d = null;
    public ShapeStyleRefs style = null;
    /**
     * Filled from the "dgm:txPr" child, which is parsed as a SceneExtension.
     */
    public SceneExtension txPr = null;

    public DiagramShape(Element element) {
        super(element);
        this.name = null;
        this.extLst = null;
        this.scene3d = null;
        this.sp3d = null;
        this.style = null;
        this.txPr = null;
    }

    /**
     * Builds the shape and runs the inherited parse with the style holder before returning it.
     */
    public static DiagramShape parse(Element element, StyleHolder styleHolder) {
        DiagramShape diagramShape = new DiagramShape(element);
        diagramShape.parse(styleHolder);
        return diagramShape;
    }

    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder styleHolder) {
        boolean handled = true;
        if (attribute.equalsName("name")) {
            this.name = attribute.getValue(true);
        } else {
            handled = super.parseAttribute(attribute, styleHolder);
        }
        return handled;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styleHolder) {
        // Each recognized child name maps to one field, and if the same child appears twice the
        // later parse replaces the earlier value. The method returns true for the five names and
        // the base result otherwise.
        boolean handled = true;
        if (((PathPattern) element).equalsName("dgm:extLst")) {
            this.extLst = ExtensionList.parse(element, styleHolder);
        } else if (((PathPattern) element).equalsName("dgm:scene3d")) {
            this.scene3d = SceneProperties.parse(element, styleHolder);
        } else if (((PathPattern) element).equalsName("dgm:sp3d")) {
            this.sp3d = Shape3DEffects.parse(element, styleHolder);
        } else if (((PathPattern) element).equalsName("dgm:style")) {
            this.style = ShapeStyleRefs.parse(element, styleHolder);
        } else if (((PathPattern) element).equalsName("dgm:txPr")) {
            this.txPr = SceneExtension.parse(element, styleHolder);
        } else {
            handled = super.parseChildElement(element, styleHolder);
        }
        return handled;
    }

    /**
     * Nulling each field after release makes a repeated call do nothing.
     */
    @Override
    public void onRelease() {
        if (this.name != null) {
            this.name.release();
            this.name = null;
        }
        if (this.extLst != null) {
            this.extLst.release();
            this.extLst = null;
        }
        if (this.scene3d != null) {
            this.scene3d.release();
            this.scene3d = null;
        }
        if (this.sp3d != null) {
            this.sp3d.release();
            this.sp3d = null;
        }
        if (this.style != null) {
            this.style.release();
            this.style = null;
        }
        if (this.txPr != null) {
            this.txPr.release();
            this.txPr = null;
        }
    }
}

/*
 * Maps the "val" attribute of a 3-D bar-shape element to an integer code, then disposes the
 * attribute string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class Shape3dElement extends EmptyElement {
    public int shapeType = 0;

    public Shape3dElement(Element element0) {
        super(element0);
        this.shapeType = 0;
    }

    public static Shape3dElement parse(Element element0, StyleHolder styleHolder) {
        Shape3dElement result = new Shape3dElement(element0);
        CellHolder cellHolder = new CellHolder();
        element0.readAttribute("val", cellHolder);
        MutableString textValue = (MutableString) cellHolder.takeCell();
        // The codes follow the order of the checks: box 0, cone 1, coneToMax 2, cylinder 3,
        // pyramid 4. Any other text gives 5, so "cylinder" yields 3 and "wedge" yields 5. The
        // constructor's 0 is always overwritten here.
        if (ArchiveCodec.equalsText(textValue, "box")) {
            result.shapeType = 0;
        } else if (ArchiveCodec.equalsText(textValue, "cone")) {
            result.shapeType = 1;
        } else if (ArchiveCodec.equalsText(textValue, "coneToMax")) {
            result.shapeType = 2;
        } else if (ArchiveCodec.equalsText(textValue, "cylinder")) {
            result.shapeType = 3;
        } else if (ArchiveCodec.equalsText(textValue, "pyramid")) {
            result.shapeType = 4;
        } else {
            result.shapeType = 5;
        }
        if (textValue != null) {
            textValue.dispose();
        }
        return result;
    }

    @Override
    public void release() {}
}

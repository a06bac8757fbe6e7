/*
 * Variant for elements whose value is the text of an "xm:f" child rather than a "val" attribute;
 * "gte" and "type" are read the same way as in the base class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ExtConditionalFormatValue
        extends ConditionalFormatValue {

    public ExtConditionalFormatValue(Element element) {
        super(element);
    }

    @Override
    public void load() {
        if (!loaded) {
            loaded = true;
            TriState state = AttributeUtil.readTriState(element, "gte");
            greaterOrEqual = ((state == TriState._invalid_bool) || (state == TriState._true));
            loadType();

            NodeList children = (element).getChildren();
            int count = ArchiveCodec.countItems((ArrayValue) children);
            for (int i = 0; i < count; i++) {
                Element child = (Element) ArchiveCodec.itemAt2(children, i);
                // If several "xm:f" children exist, the last one sets value; with none, value
                // stays as it was.
                if (((PathPattern) child).equalsName("xm:f")) {
                    value = (child).getValue(true);
                }
            } /* next */
        }
    }

    @Override
    public void dispose() {
    }
}

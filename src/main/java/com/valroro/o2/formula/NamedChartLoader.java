/*
 * Wraps an XML element as a record. create walks the element's child nodes, checking each name
 * against "c:xxx", then returns the new wrapper; release frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class NamedChartLoader extends BaseRecordWrapper {
    /**
     * Initializes the chart collection variant.
     */
    public NamedChartLoader(Element element) {
        super(element);
    }
    /**
     * Creates a loader and scans the element's children for "c:xxx" entries.
     */
    public static NamedChartLoader create(Element element, StyleHolder styles) {
        NamedChartLoader chart = new NamedChartLoader(element);
        CellHolder st = new CellHolder();
        NodeList xmlNodes = element.getChildren();

        int i, n;

        for (i = 0, n = ArchiveCodec.countItems((ArrayValue)xmlNodes); i < n; i++) {
            // Each child is cast to Element and then to PathPattern, so a child of any other type
            // throws ClassCastException.
            PathPattern xmlChild = (PathPattern)(Element)ArchiveCodec.itemAt2(xmlNodes, i);
            if (xmlChild.equalsName("c:xxx")) {
            }
        }
        // The temporary holder is disposed before returning.
        if (st != null) {
            st.dispose();
            st = null;
        }
        
        return chart;
    }
    @Override
    public void release() {}
}

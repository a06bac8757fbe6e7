/*
 * Holds a cached numeric data set. The parseChildElement override keeps the extension list, the
 * point count, the format code and each c:pt point, and release disposes all four.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.NodeList;

class NumericCache extends EmptyElement {
    public ChartExtLst extensions = null;
    public NodeList points = null;
    public PointCountElement pointCount = null;
    public CacheFormat format = null;

    public NumericCache(Element element0) {
        super(element0);
        this.extensions = null;
        // The constructor replaces the null initialiser with ArchiveCodec's default state, so c:pt
        // children can be appended to the list.
        this.points = ArchiveCodec.getDefaultState();
        this.pointCount = null;
    }

    public static NumericCache parse(Element element0, StyleHolder styleHolder) {
        NumericCache result = new NumericCache(element0);
        result.parse(styleHolder);
        return result;
    }

    @Override
    public boolean parseChildElement(Element child, StyleHolder styleHolder) {
        // Returns true for the four names handled here. Any other child returns whatever the base
        // handler reports.
        boolean consumed = true;

        if (child.equalsName("c:extLst")) {
            this.extensions = ChartExtLst.parse(child, styleHolder);
        } else if (child.equalsName("c:pt")) {
            PointElement point = PointElement.parse(child, styleHolder);
            ArchiveCodec.appendItem(this.points, point, false);
        } else if (child.equalsName("c:ptCount")) {
            this.pointCount = PointCountElement.parse(child, styleHolder);
        } else if (child.equalsName("c:formatCode")) {
            this.format = CacheFormat.parse(child, styleHolder);
        } else {
            consumed = super.parseChildElement(child, styleHolder);
        }
        return consumed;
    }

    @Override
    public void release() {
        if (this.extensions != null) {
            this.extensions.dispose();
            this.extensions = null;
        }

        // releaseChildren runs on the point list before the list itself is disposed and nulled.
        ArchiveCodec.releaseChildren(this.points);
        if (this.points != null) {
            this.points.dispose();
            this.points = null;
        }

        if (this.pointCount != null) {
            this.pointCount.dispose();
            this.pointCount = null;
        }

        if (this.format != null) {
            // The format code is freed with release rather than dispose, unlike the other three
            // owned fields.
            this.format.release();
            this.format = null;
        }
    }
}

/*
 * Represents one command of a shape geometry path. parse maps the element name to a numeric
 * command code and collects the command's geometry as segments: a single ArcSegment for arcTo, and
 * one PointSegment per child element for every other code. Each segment keeps a link back to this
 * command, and through it to the shape, so it can evaluate its formulas against the shape's model
 * and size. dispose releases the segments and then their list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * 引擎单元 / OFT engine unit
 */
class PathCommand extends BaseValue {

    public ShapeGeometry2 shape = null;
    /*
     Command Type:
     0 --Close
     1 --Arc To
     2 --Quad Bez To
     3 --Cubic Bez To
     4 --Line To
     5 --Move To
     */
    public int command = 0;

    public NodeList segments = null;

    public PathCommand(ShapeGeometry2 shape) {
        this.shape = shape;
        command = 0;
        // Segments are kept in element order; arcTo adds exactly one, and the other commands add
        // one per child.
        this.segments = ArchiveCodec.getDefaultState();
    }

    public void parse(Element element) {
        if (((PathPattern) element).equalsName("close")) {
            command = 0;
        } else if (((PathPattern) element).equalsName("arcTo")) {
            command = 1;
        } else if (((PathPattern) element).equalsName("quadBezTo")) {
            command = 2;
        } else if (((PathPattern) element).equalsName("cubicBezTo")) {
            command = 3;
        } else if (((PathPattern) element).equalsName("lnTo")) {
            command = 4;
        } else if (((PathPattern) element).equalsName("moveTo")) {
            command = 5;
        }

        // arcTo carries its values as attributes on the element itself, so the element is handed
        // to ArcSegment instead of to its children.
        if (1 == command) {
            // arc
            ArcSegment newElement = new ArcSegment(this);
            newElement.parse(element);
            ArchiveCodec.appendItem(segments, newElement, false);
        } else {
            // pts
            NodeList children = element.getChildren();
            // An element with no children, such as a plain close, adds no segments.
            if (null != children) {
                int count = ArchiveCodec.countItems((ArrayValue) children);
                for (int i = 0; i < count; ++i) {
                    Element child = (Element) ArchiveCodec.itemAt2(children, i);
                    // Each child becomes a point linked to this command, so getX and getY can
                    // reach the shape's width and height.
                    PointSegment newElement = new PointSegment(this);
                    newElement.parse(child);
                    ArchiveCodec.appendItem(segments, newElement, false);
                }
            }
        }
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        // The segments are released first and then the list, mirroring the order used in the other
        // containers.
        ArchiveCodec.releaseChildren(this.segments);
        if (null != this.segments) {
            this.segments.release();
            this.segments = null;
        }
    }
}

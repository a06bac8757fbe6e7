/*
 * Holds the geometry of one shape. load reads the extrusionOk, stroke, fill, h and w attributes
 * and builds one PathCommand per child element. The commands and their segments link back here to
 * reach the formula model and the size. The defaults are stroke on, a fill of "norm", a 1 × 1
 * size, and hasSizeSet false until an h or w attribute is read. Width and height then serve as the
 * divisors that segments use to turn formula results into fractions of the shape.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * OFT引擎单元 / OFT engine unit
 */
class ShapeGeometry2 extends BaseValue {

    /**
     * @brief Shape（渲染对象）
     */
    public FormulaDef model = null;
    /**
     * 扩展
     */
    public boolean extrusionOk = false;
    /**
     * 描边
     */
    public boolean stroke = false;
    /**
     * 填充
     */
    public MutableString fill = null;
    /**
     * 高度
     */
    public double height = 0;
    /**
     * 宽度
     */
    public double width = 0;
    /**
     * 已设置大小
     */
    public boolean hasSizeSet = false;

    /**
     * Path commands are kept in the same order as the element's children.
     */
    public NodeList paths = null;

    /**
     * 构造函数，实例化时完成最初的初始化工作
     */
    public ShapeGeometry2(FormulaDef model) {
        this.model = model;
        extrusionOk = false;
        // Stroke defaults to on, so an element without a stroke attribute is stroked, while
        // extrusionOk defaults to off.
        stroke = true;
        // The default fill is the string "norm", which load replaces when a fill attribute is
        // present.
        fill = ArchiveCodec.wrapString("norm", false, Constants.TriState._invalid_bool);
        // A size of 1 means a segment's division leaves its value unchanged until h or w is read.
        height = 1;
        width = 1;
        hasSizeSet = false;
        this.paths = ArchiveCodec.getDefaultState();
    }

    public void load(Element element) {
        // "extrusionOk"
        TextValue extrusionOkElement = element.findAttribute("extrusionOk");
        if (null != extrusionOkElement) {
            MutableString str = extrusionOkElement.getValue(false);
            // An integer value of 0 turns the flag off, and any other value turns it on, so "1"
            // gives true and "0" gives false.
            if (0 == str.toInt()) {
                extrusionOk = false;
            } else {
                extrusionOk = true;
            }
            if (str != null) {
                str.release();
            }
        }
        // "stroke"
        TextValue strokeElement = element.findAttribute("stroke");
        if (null != strokeElement) {
            MutableString str = strokeElement.getValue(false);
            // This applies the same 0-versus-other rule as extrusionOk.
            if (0 == str.toInt()) {
                stroke = false;
            } else {
                stroke = true;
            }
            if (str != null) {
                str.release();
            }
        }
        // "fill"
        TextValue fillElement = element.findAttribute("fill");
        if (null != fillElement) {
            MutableString str = fillElement.getValue(false);
            // The default or earlier fill is released before being replaced; the new string is
            // kept in the field and not released here.
            if (null != this.fill) {
                this.fill.release();
                this.fill = null;
            }
            this.fill = str;
        }
        // "h"
        TextValue heightElement = element.findAttribute("h");
        if (null != heightElement) {
            MutableString str = heightElement.getValue(false);
            // Either h or w sets hasSizeSet. If only w is given, for example w=21600, the width
            // becomes 21600 and the height stays 1.
            height = str.toDouble();
            hasSizeSet = true;
            if (str != null) {
                str.release();
            }
        }
        // "w"
        TextValue weightElement = element.findAttribute("w");
        if (null != weightElement) {
            MutableString str = weightElement.getValue(false);
            // Despite the variable name, this reads the w attribute, which is the width used to
            // scale x and the width radius.
            width = str.toDouble();
            hasSizeSet = true;
            if (str != null) {
                str.release();
            }
        }
        // children
        NodeList children = element.getChildren();
        int count = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < count; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            // Every child becomes a PathCommand whatever its name; PathCommand.parse treats an
            // unrecognised name as close.
            PathCommand newElement = new PathCommand(this);
            newElement.parse(child);
            ArchiveCodec.appendItem(this.paths, newElement, false);
        }
    }

    /*
     * getter
     */

    /**
     * 是否扩展
     */
    public boolean isExtrusionOk() {
        return extrusionOk;
    }

    /**
     * 是否描边
     */
    public boolean isStroke() {
        return stroke;
    }

    /**
     * 获取高度
     */
    public double getHeight() {
        // ArcSegment and PointSegment use this value as a divisor and skip the division when it is
        // 0.
        return (height);
    }

    /**
     * 获取宽度
     */
    public double getWidth() {
        return (width);
    }

    /**
     * 是否已设置大小
     */
    public boolean hasSize() {
        return (hasSizeSet);
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        // Releases the fill first, and then each path command followed by the list that held them.
        if (null != this.fill) {
            this.fill.release();
            this.fill = null;
        }
        ArchiveCodec.releaseChildren(this.paths);
        if (null != paths) {
            paths.release();
            this.paths = null;
        }
    }
}

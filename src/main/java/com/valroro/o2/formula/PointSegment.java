/*
 * One point of a path command. Its x and y are kept as formula text from the element's attributes
 * and evaluated on demand against the owning shape's model. The results are then made relative by
 * dividing x by the shape's width and y by its height. Like ArcSegment, it reaches the shape only
 * through its parent command, so that link must be set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * 引擎单元 / OFT engine unit
 */
class PointSegment extends BaseValue {

    /**
     * The owning command; its shape supplies the model and the divisors used by getX and getY.
     */
    public PathCommand parent = null;

    public MutableString x = null;

    public MutableString y = null;

    public PointSegment(PathCommand parent) {
        this.parent = parent;
        x = null;
        y = null;
    }

    /**
     * 获取x / Obtain the x
     */
    public double getX(ArrayValue values, NumericSeries adjValues) {
        ShapeGeometry2 shape = parent.shape;
        // For example, if x evaluates to 300 and the width is 600, getX returns 0.5; a zero width
        // leaves 300 as it is.
        double val = ConstraintSolver.evaluateOperand(x, shape.model, values, adjValues);
        if (0 != shape.getWidth()) {
            val = val / shape.getWidth();
        }
        return (val);
    }

    /**
     * Missing x or y attributes leave the matching field unchanged.
     */
    public void parse(Element element) {
        // "x"
        TextValue xElement = element.findAttribute("x");
        if (null != xElement) {
            x = xElement.getValue(false);
        }
        // "y"
        TextValue yElement = element.findAttribute("y");
        if (null != yElement) {
            y = yElement.getValue(false);
        }
    }

    /**
     * 获取 Y / Obtain the Y
     */
    public double getY(ArrayValue values, NumericSeries adjValues) {
        ShapeGeometry2 shape = parent.shape;
        double val = ConstraintSolver.evaluateOperand(y, shape.model, values, adjValues);
        // Height plays the same role for y that width plays for x, including the rule that a zero
        // height leaves the value unscaled.
        if (0 != shape.getHeight()) {
            val = val / shape.getHeight();
        }
        return (val);
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        // Releases only the strings that parse stored.
        if (null != this.x) {
            this.x.release();
            this.x = null;
        }
        if (null != this.y) {
            this.y.release();
            this.y = null;
        }
    }
}

/*
 * Holds the four arc attributes of an arcTo path command as unevaluated formula text and turns
 * them into numbers on demand. parse copies the hR, stAng, swAng and wR attributes. The getters
 * evaluate each text through ConstraintSolver against the owning shape's model. They divide the
 * radii by the shape's height or width, and they convert the angles from 60000ths of a degree to
 * radians. The parent link is the only route to the shape, so it must be non-null before any
 * getter runs, and dispose releases whichever strings were read.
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
class ArcSegment extends BaseValue {

    /**
     * Owning command; its shape supplies both the formula model and the size that the radius
     * getters divide by.
     */
    public PathCommand parent = null;
    /**
     * Raw formula text for the height radius; it stays null when the element has no hR attribute.
     */
    public MutableString hRadius = null;

    public MutableString startAngle = null;

    public MutableString swingAngle = null;

    public MutableString wRadius = null;

    public ArcSegment(PathCommand parent) {
        this.parent = parent;
        hRadius = null;
        startAngle = null;
        swingAngle = null;
        wRadius = null;
    }

    /**
     * 获取高度半径 / Obtain the height radius
     */
    public double getHRadius(ArrayValue values, NumericSeries adjValues) {
        // Reached through the parent command, so every segment of one command evaluates against
        // the same shape.
        ShapeGeometry2 shape = parent.shape;
        double val = ConstraintSolver.evaluateOperand(hRadius, shape.model, values, adjValues);
        // A zero height leaves the raw value unscaled instead of dividing by zero; otherwise the
        // radius becomes relative, so 50 with a height of 200 gives 0.25.
        if (0 != shape.getHeight()) {
            val = val / shape.getHeight();
        }
        return (val);
    }

    /**
     * An attribute that is absent leaves its field as it was, so only the attributes present on
     * this element are set.
     */
    public void parse(Element element) {
        // "hR"
        TextValue hRElement = element.findAttribute("hR");
        if (null != hRElement) {
            hRadius = hRElement.getValue(false);
        }
        // "stAng"
        TextValue startAngleElement = element.findAttribute("stAng");
        if (null != startAngleElement) {
            startAngle = startAngleElement.getValue(false);
        }
        // "swAng"
        TextValue swingAngleElement = element.findAttribute("swAng");
        if (null != swingAngleElement) {
            swingAngle = swingAngleElement.getValue(false);
        }
        // "wR"
        TextValue wRElement = element.findAttribute("wR");
        if (null != wRElement) {
            wRadius = wRElement.getValue(false);
        }
    }

    /**
     * 获取开始角度 / Obtain the start angle
     */
    public double getStartAngle(ArrayValue values, NumericSeries adjValues) {
        double val = ConstraintSolver.evaluateOperand(startAngle, parent.shape.model, values, adjValues);
        // The raw value is in 60000ths of a degree: dividing by 60000 gives degrees, dividing by
        // 360 gives a fraction of a turn, and multiplying by 2π gives radians. For example,
        // 5400000 gives 90 degrees, which is about 1.5708 radians.
        val = 1.0 * (val / 60000.0) / 360.0 * 6.28318530717958;
        return (val);
    }

    /**
     * 获取摆角角度 / Obtain the swing angle.
     */
    public double getSwingAngle(ArrayValue values, NumericSeries adjValues) {
        double val = ConstraintSolver.evaluateOperand(swingAngle, parent.shape.model, values, adjValues);
        // Uses the same unit conversion as the start angle; the sign is kept, so a negative sweep
        // stays negative.
        val = 1.0 * (val / 60000.0) / 360.0 * 6.28318530717958;
        return (val);
    }

    /**
     * 获取宽度半径 / Obtain the width radius
     */
    public double getWRadius(ArrayValue values, NumericSeries adjValues) {
        ShapeGeometry2 shape = parent.shape;
        double val = ConstraintSolver.evaluateOperand(wRadius, shape.model, values, adjValues);
        // Mirrors getHRadius but scales by width; a zero width leaves the evaluated value as it
        // is.
        if (0 != shape.getWidth()) {
            val = val / shape.getWidth();
        }
        return (val);
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose() {
        // Releases each formula string that parse stored and nulls the field, so a second dispose
        // does nothing.
        if (null != this.hRadius) {
            this.hRadius.release();
            this.hRadius = null;
        }
        if (null != this.startAngle) {
            this.startAngle.release();
            this.startAngle = null;
        }
        if (null != this.swingAngle) {
            this.swingAngle.release();
            this.swingAngle = null;
        }
        if (null != this.wRadius) {
            this.wRadius.release();
            this.wRadius = null;
        }
    }
}

package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * An adjust handle of a preset shape (a:ahXY or a:ahPolar). The handle sits at the position given
 * by its a:pos child and drives one or two adjust values within limits. For an XY handle the first
 * value is x and the second y; for a polar handle (GuideRange) they are radius and angle.
 */
class Constraint2 extends BaseValue {
    /** The shape definition the handle belongs to; both names refer to it. */
    public FormulaDef geometry;
    public FormulaDef shape;
    public MutableString minR = null;
    public MutableString maxR = null;
    public MutableString minAng = null;
    public MutableString maxAng = null;
    public MutableString minX = null;
    public MutableString maxX = null;
    public MutableString minY = null;
    public MutableString maxY = null;
    public ShapeFormulas radiusGuide = null;
    public ShapeFormulas angleGuide = null;
    public ShapeFormulas cachedGdRefX = null;
    public ShapeFormulas cachedGdRefY = null;
    /** The x and y operands of the a:pos child. */
    public MutableString posX = null;
    public MutableString posY = null;
    /** 1-based handle number within the shape. */
    public int index = 0;

    public Constraint2(FormulaDef geometry) {
        this.geometry = geometry;
        this.shape = geometry;
    }

    /** Reads the handle element: the polar or XY attributes, then the position. */
    public void load(Element element) {
        readAttributes(element);
        parseAttributes(element);
    }

    public void readAttributes(Element element) {
    }

    public void parseAttributes(Element element) {
    }

    /** Reads the x and y attributes of the a:pos child; an absent child leaves them unset. */
    public void readCommonAttributes(Element element) {
        Element pos = element.getChild("pos", 0);
        if (pos == null) {
            pos = element.getChild("a:pos", 0);
        }
        if (pos != null) {
            TextValue value = pos.findAttribute("x");
            if (value != null) {
                this.posX = value.getValue(false);
            }
            value = pos.findAttribute("y");
            if (value != null) {
                this.posY = value.getValue(false);
            }
        }
    }

    public void parseChildren(Element element) {
        readCommonAttributes(element);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHandleIndex() {
        return this.index;
    }

    public int getSideIndex() {
        return this.index;
    }

    public MutableString getPositionX() {
        return this.posX;
    }

    public MutableString getPositionY() {
        return this.posY;
    }

    /** The handle's x position for the given adjust values. */
    public double evaluate(ArrayValue values, NumericSeries series) {
        return ConstraintSolver.evaluateOperand(this.posX, this.geometry, values, series);
    }

    public double evaluatePositionY(ArrayValue values, NumericSeries series) {
        return ConstraintSolver.evaluateOperand(this.posY, this.geometry, values, series);
    }

    public double minRadius(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public double maxRadius(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public double minAngle(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public double maxAngle(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public ShapeFormulas findRadiusRef() {
        return null;
    }

    public ShapeFormulas findAngleRef() {
        return null;
    }

    public double getMinX(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public double getMaxX(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public double getMinY(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public double getMaxY(ArrayValue values, NumericSeries series) {
        return 0.0;
    }

    public ShapeFormulas getGdRefX() {
        return null;
    }

    public ShapeFormulas getGdRefY() {
        return null;
    }

    private boolean isPolar() {
        return this instanceof GuideRange;
    }

    /** The guide of the first adjust value: x for an XY handle, the radius for a polar one. */
    public ShapeFormulas getFirstFormula() {
        return isPolar() ? findRadiusRef() : getGdRefX();
    }

    public ShapeFormulas getSecondFormula() {
        return isPolar() ? findAngleRef() : getGdRefY();
    }

    public ShapeFormulas getFirstFormulas() {
        return getFirstFormula();
    }

    public ShapeFormulas getSecondFormulas() {
        return getSecondFormula();
    }

    public ShapeFormulas getFormulaX() {
        return getFirstFormula();
    }

    public ShapeFormulas getFormulaY() {
        return getSecondFormula();
    }

    public double getFirstMin(ArrayValue values, NumericSeries series) {
        return isPolar() ? minRadius(values, series) : getMinX(values, series);
    }

    public double getFirstMax(ArrayValue values, NumericSeries series) {
        return isPolar() ? maxRadius(values, series) : getMaxX(values, series);
    }

    public double getSecondMin(ArrayValue values, NumericSeries series) {
        return isPolar() ? minAngle(values, series) : getMinY(values, series);
    }

    public double getSecondMax(ArrayValue values, NumericSeries series) {
        return isPolar() ? maxAngle(values, series) : getMaxY(values, series);
    }
}

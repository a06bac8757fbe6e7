/*
 * Holds radius and angle bounds, plus two reference names, read from an element's attributes. The
 * bound getters evaluate the stored expressions through ConstraintSolver against the inherited
 * geometry. Small radius results are scaled, and radian-sized angle results are converted. The
 * reference lookups search the geometry's adjust values by name and cache a copy of the first
 * match. readAttributes must run first for the bounds to be set; an unset bound evaluates as 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

class GuideRange extends Constraint2 {
    /**
     * These name the adjust values this range refers to. The lookups match them against each
     * entry's nameFormula.
     */
    public MutableString gdRefRadius = null;
    public MutableString gdRefAngle = null;

    public GuideRange(FormulaDef paramShapeGeometry3) {
        super(paramShapeGeometry3);
        this.gdRefRadius = null;
        this.gdRefAngle = null;
    }

    /**
     * Copies each attribute that is present with getValue(false). An absent attribute leaves its
     * field as it was, so values from an earlier read survive. readCommonAttributes runs after the
     * six range attributes.
     */
    @Override
    public void readAttributes(Element paramElement) {
        TextValue attribute = paramElement.findAttribute("gdRefR");
        if (attribute != null) {
            this.gdRefRadius = attribute.getValue(false);
        }
        attribute = paramElement.findAttribute("minR");
        if (attribute != null) {
            this.minR = attribute.getValue(false);
        }
        attribute = paramElement.findAttribute("maxR");
        if (attribute != null) {
            this.maxR = attribute.getValue(false);
        }
        attribute = paramElement.findAttribute("gdRefAng");
        if (attribute != null) {
            this.gdRefAngle = attribute.getValue(false);
        }
        attribute = paramElement.findAttribute("minAng");
        if (attribute != null) {
            this.minAng = attribute.getValue(false);
        }
        attribute = paramElement.findAttribute("maxAng");
        if (attribute != null) {
            this.maxAng = attribute.getValue(false);
        }
        readCommonAttributes(paramElement);
    }

    /**
     * These overrides only forward to the eval and lookup helpers below, which hold the logic.
     */
    @Override
    public double minRadius(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        return evalMinRadius(paramArrayValue, paramNumericSeries);
    }

    @Override
    public double maxRadius(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        return evalMaxRadius(paramArrayValue, paramNumericSeries);
    }

    @Override
    public double minAngle(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        return evalMinAngle(paramArrayValue, paramNumericSeries);
    }

    @Override
    public ShapeFormulas findRadiusRef() {
        return lookupRadiusRef();
    }

    @Override
    public double maxAngle(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        return evalMaxAngle(paramArrayValue, paramNumericSeries);
    }

    @Override
    public ShapeFormulas findAngleRef() {
        return lookupAngleRef();
    }

    /**
     * Uses 0 when minR is unset. Examples: 0.5 becomes 50000, and 100 becomes 10000000 because
     * both ends of the range are inclusive. 250 is returned unchanged.
     */
    public double evalMinRadius(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        double d = 0.0;
        if (this.minR != null) {
            d = ConstraintSolver.evaluateOperand(this.minR, this.geometry, paramArrayValue, paramNumericSeries);
        }
        // values within +/-100 are scaled up by 100000
        return 100.0 >= d && -100.0 <= d ? d * 100000.0 : d;
    }

    /**
     * Searches only while gdRefRadius is set, nothing is cached yet and the geometry has adjust
     * values. A copy of the first entry whose nameFormula equals gdRefRadius is kept in
     * radiusGuide and reused on later calls. With no match, the field stays null and the search
     * repeats on the next call.
     */
    public ShapeFormulas lookupRadiusRef() {
        Object localObject1;
        if ((this.gdRefRadius != null) && (this.radiusGuide == null) && (this.geometry.adjustValues != null)) {
            int k = ArchiveCodec.countItems((ArrayValue) this.geometry.adjustValues);
            int m = 0;
            while (m < k) {
                localObject1 = (ShapeFormulas) ArchiveCodec.itemAt2(this.geometry.adjustValues, m);
                if (ArchiveCodec.isEqualValue(this.gdRefRadius, ((ShapeFormulas) localObject1).nameFormula)) {
                    Object localObject2 = localObject1;
                    this.radiusGuide = (ShapeFormulas) (localObject2 == null ? null : ((ShapeFormulas) localObject2).copy());
                    break;
                }
                m++;
            }
        }
        return this.radiusGuide;
    }

    /**
     * Applies the same evaluation and scaling as evalMinRadius to maxR.
     */
    public double evalMaxRadius(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        double d = 0.0;
        if (this.maxR != null) {
            d = ConstraintSolver.evaluateOperand(this.maxR, this.geometry, paramArrayValue, paramNumericSeries);
        }
        // values within +/-100 are scaled up by 100000
        return 100.0 >= d && -100.0 <= d ? d * 100000.0 : d;
    }

    /**
     * Runs the same search as lookupRadiusRef, matching gdRefAngle and caching the copy in
     * angleGuide.
     */
    public ShapeFormulas lookupAngleRef() {
        Object localObject1;
        if ((this.gdRefAngle != null) && (this.angleGuide == null) && (this.geometry.adjustValues != null)) {
            int k = ArchiveCodec.countItems((ArrayValue) this.geometry.adjustValues);
            int m = 0;
            while (m < k) {
                localObject1 = (ShapeFormulas) ArchiveCodec.itemAt2(this.geometry.adjustValues, m);
                if (ArchiveCodec.isEqualValue(this.gdRefAngle, ((ShapeFormulas) localObject1).nameFormula)) {
                    Object localObject2 = localObject1;
                    this.angleGuide = (ShapeFormulas) (localObject2 == null ? null : ((ShapeFormulas) localObject2).copy());
                    break;
                }
                m++;
            }
        }
        return this.angleGuide;
    }

    /**
     * Both range ends are exclusive, so a result of size 62.9 or more is returned as is. Example:
     * 3.14159265 / 6.28318530717958 * 360 * 60000 gives 10800000. An unset bound gives 0.
     */
    public double evalMinAngle(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        double d = 0.0;
        if (this.minAng != null) {
            d = ConstraintSolver.evaluateOperand(this.minAng, this.geometry, paramArrayValue, paramNumericSeries);
        }
        // values that look like radians are converted to 60000ths of a degree
        return 62.9 > d && -62.9 < d ? d * 1.0 / 6.28318530717958 * 360.0 * 60000.0 : d;
    }

    /**
     * Applies the same conversion as evalMinAngle to maxAng.
     */
    public double evalMaxAngle(ArrayValue paramArrayValue, NumericSeries paramNumericSeries) {
        double d = 0.0;
        if (this.maxAng != null) {
            d = ConstraintSolver.evaluateOperand(this.maxAng, this.geometry, paramArrayValue, paramNumericSeries);
        }
        // values that look like radians are converted to 60000ths of a degree
        return 62.9 > d && -62.9 < d ? d * 1.0 / 6.28318530717958 * 360.0 * 60000.0 : d;
    }

    /**
     * Disposes and clears the two reference names this class declares, so a second call does
     * nothing.
     */
    @Override
    public void release() {
        if (this.gdRefRadius != null) {
            this.gdRefRadius.dispose();
            this.gdRefRadius = null;
        }
        if (this.gdRefAngle != null) {
            this.gdRefAngle.dispose();
            this.gdRefAngle = null;
        }
    }
}

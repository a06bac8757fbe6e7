/*
 * Reads a constraint's gdRefX and gdRefY names and its min and max bounds from an element's
 * attributes, then evaluates the bounds for a series. Each bound getter evaluates its operand
 * through ConstraintSolver.evaluateOperand with shape on every call, while the gdRef getters look
 * the name up in shape.adjustValues and cache a duplicate of the first match. release disposes
 * only the two name strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

class PointConstraint extends Constraint2
{
    public MutableString gdRefX = null;
    public MutableString gdRefY = null;

    public PointConstraint(FormulaDef shape)
    {
        super(shape);
        gdRefX = null;
        gdRefY = null;
    }

    @Override
    public void parseAttributes(Element element)
    {
        // An attribute missing from the element leaves its field at the prior value, which for
        // gdRefX and gdRefY is null.
        TextValue value = element.findAttribute("gdRefX");
        if (value != null) {
            gdRefX = value.getValue(false);
        }

        value = element.findAttribute("minX");
        if (value != null) {
            minX = value.getValue(false);
        }

        value = element.findAttribute("maxX");
        if (value != null) {
            maxX = value.getValue(false);
        }

        value = element.findAttribute("gdRefY");
        if (value != null) {
            gdRefY = value.getValue(false);
        }

        value = element.findAttribute("minY");
        if (value != null) {
            minY = value.getValue(false);
        }

        value = element.findAttribute("maxY");
        if (value != null) {
            maxY = value.getValue(false);
        }

        parseChildren(element);
    }

    @Override
    public double getMinX(ArrayValue series, NumericSeries seriesRef)
    {
        return evalMinX(series, seriesRef);
    }

    @Override
    public double getMaxX(ArrayValue series, NumericSeries seriesRef)
    {
        return evalMaxX(series, seriesRef);
    }

    @Override
    public double getMinY(ArrayValue series, NumericSeries seriesRef)
    {
        return evalMinY(series, seriesRef);
    }

    @Override
    public ShapeFormulas getGdRefX() {
        return resolveGdRefX();
    }

    @Override
    public double getMaxY(ArrayValue series, NumericSeries seriesRef)
    {
        return evalMaxY(series, seriesRef);
    }

    @Override
    public ShapeFormulas getGdRefY() {
        return resolveGdRefY();
    }

    /**
     * A null minX leaves v at 0, which the scaling below turns into 0.0. Example: an evaluated 0.5
     * gives 50000.0, 250 is returned as 250, and exactly 100 or -100 is scaled to 1.0E7 or -1.0E7.
     */
    public double evalMinX(ArrayValue series, NumericSeries seriesRef)
    {
        double v = 0;
        if (minX != null)
            v = ConstraintSolver.evaluateOperand(minX, shape, series, seriesRef);

        // values within [-100, 100] are scaled by 100000
        if (100 < v || -100 > v)
            return v;

        return 1.0E5 * v;
    }

    /**
     * The scan stops at the first adjust value whose nameFormula equals gdRefX; if none matches,
     * cachedGdRefX stays null and the next call scans again. Once cached, later changes to
     * adjustValues are not seen.
     */
    public ShapeFormulas resolveGdRefX()
    {
        // looks up the adjust value named by gdRefX once and caches a copy of it
        if (gdRefX != null && cachedGdRefX == null && shape.adjustValues != null) {
            int count = ArchiveCodec.countItems((ArrayValue) shape.adjustValues);
            for (int i = 0; i < count; i++) {
                ShapeFormulas adjV = (ShapeFormulas) ArchiveCodec.itemAt2(shape.adjustValues, i);
                if (ArchiveCodec.isEqualValue(gdRefX, adjV.nameFormula)) {
                    cachedGdRefX = (ShapeFormulas) (adjV == null ? null : adjV.duplicate());
                    break;
                }
            }
        }

        return cachedGdRefX;
    }

    /**
     * Same scaling as evalMinX: an evaluated 1 becomes 100000.0, while 5000 is returned unchanged.
     */
    public double evalMaxX(ArrayValue series, NumericSeries seriesRef)
    {
        double v = 0;
        if (maxX != null)
            v = ConstraintSolver.evaluateOperand(maxX, shape, series, seriesRef);

        if (100 < v || -100 > v)
            return v;

        return 1.0E5 * v;
    }

    /**
     * Mirrors resolveGdRefX for gdRefY and cachedGdRefY: the first name match wins, and a miss
     * leaves the cache null so the next call scans again.
     */
    public ShapeFormulas resolveGdRefY()
    {
        if (gdRefY != null && cachedGdRefY == null && shape.adjustValues != null) {
            int count = ArchiveCodec.countItems((ArrayValue) shape.adjustValues);
            for (int i = 0; i < count; i++) {
                ShapeFormulas adjV = (ShapeFormulas) ArchiveCodec.itemAt2(shape.adjustValues, i);
                if (ArchiveCodec.isEqualValue(gdRefY, adjV.nameFormula)) {
                    cachedGdRefY = (ShapeFormulas) (adjV == null ? null : adjV.duplicate());
                    break;
                }
            }
        }

        return cachedGdRefY;
    }

    /**
     * With minY unset the result is 0.0; otherwise a value inside the range is multiplied by
     * 1.0E5, so -0.25 gives -25000.0.
     */
    public double evalMinY(ArrayValue series, NumericSeries seriesRef)
    {
        double v = 0;
        if (minY != null)
            v = ConstraintSolver.evaluateOperand(minY, shape, series, seriesRef);

        if (100 < v || -100 > v)
            return v;

        return 1.0E5 * v;
    }

    /**
     * Same rule for maxY: 101 lies outside [-100, 100] and comes back as 101, not scaled.
     */
    public double evalMaxY(ArrayValue series, NumericSeries seriesRef)
    {
        double v = 0;
        if (maxY != null)
            v = ConstraintSolver.evaluateOperand(maxY, shape, series, seriesRef);

        if (100 < v || -100 > v)
            return v;

        return 1.0E5 * v;
    }

    @Override
    public void release()
    {
        if (gdRefX != null) {
            gdRefX.dispose();
            gdRefX = null;
        }
        if (gdRefY != null) {
            gdRefY.dispose();
            gdRefY = null;
        }
    }
}

package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ConstraintSolver extends BaseValue {

    static MutableString adjustment = null;
    static MutableString hFlip = null;
    static MutableString topKey = null;
    static MutableString endKey = null;
    static MutableString bottom = null;
    static MutableString beginKey = null;
    static MutableString height = null;
    static MutableString widthKey = null;
    static MutableString centerXKey = null;
    static MutableString diagonalKey = null;
    static MutableString diagonalInverseKey = null;
    static MutableString centerYKey = null;
    static MutableString angle270 = null;
    static MutableString angle135 = null;
    static MutableString angle225 = null;
    static MutableString angle315 = null;
    static MutableString angle180 = null;
    static MutableString angle90 = null;
    static MutableString angle45 = null;
    static MutableString halfHeightKey = null;
    static MutableString heightDiv4 = null;
    static MutableString fifthHeightKey = null;
    static MutableString heightDiv6 = null;
    static MutableString eighthHeightKey = null;
    static MutableString heightDiv10 = null;
    static MutableString halfDiagonalKey = null;
    static MutableString quarterDiagonalKey = null;
    static MutableString sixthDiagonalKey = null;
    static MutableString eighthDiagonalKey = null;
    static MutableString sixteenthDiagonalKey = null;
    static MutableString thirtySecondDiagonalKey = null;
    static MutableString halfWidthKey = null;
    static MutableString quarterWidthKey = null;
    static MutableString fifthWidthKey = null;
    static MutableString sixthWidthKey = null;
    static MutableString eighthWidthKey = null;
    static MutableString tenthWidthKey = null;
    static MutableString twelfthWidthKey = null;
    static MutableString thirtySecondWidthKey = null;

    /**
     * Solves the adjust values for the handle named by frameInfo.handleIndex so that it follows
     * the point (pointX, pointY). Only the first handle with that index is used. The returned list
     * holds one new entry per formula that is not null. The solvers also overwrite the matching
     * entries in values while they probe.
     */
    public static NodeList updateLinkPositions(FormulaDef shapeGeometry, FrameInfo frameInfo, double pointX, double pointY, NodeList values, NumericSeries series, double width, double height) {

        NodeList adjustHandleFormulas = null;
        double scaledX;
        double scaledY;
        double solved;
        Constraint2 constraint;
        MutableString opA;
        double low;
        double high;

        adjustHandleFormulas = ArchiveCodec.getDefaultState();
        if (shapeGeometry.adjustHandles != null) {
            int index = frameInfo.handleIndex;
            // Read before computeScaleFactors calls setExtent on the shape. setExtent restores
            // this size after the loop.
            double shapeGeometryWidth = shapeGeometry.getWidth();
            double shapeGeometryHeight = shapeGeometry.getHeight();
            MutableDouble scaleX = new MutableDouble(0.0);
            MutableDouble scaleY = new MutableDouble(0.0);
            computeScaleFactors(shapeGeometry, width, height, scaleX, scaleY);

            // The point is scaled into the normalised extent. For width 200 and height 100 the
            // factors are 1 and 0.5, so the point (50, 80) becomes (50, 40).
            scaledX = pointX * scaleX.getValue();
            scaledY = pointY * scaleY.getValue();
            int count = ArchiveCodec.countItems((ArrayValue) shapeGeometry.adjustHandles);
            for (int i = 0; i < count; i++) {
                constraint = (Constraint2) ArchiveCodec.itemAt(shapeGeometry.adjustHandles, i);
                if (constraint.getHandleIndex() == index) {
                    ShapeFormulas formulasA = constraint.getFirstFormulas();
                    low = constraint.getFirstMin(values, series);
                    high = constraint.getFirstMax(values, series);
                    ShapeFormulas formulasB = constraint.getSecondFormulas();
                    double secondLow = constraint.getSecondMin(values, series);
                    double secondHigh = constraint.getSecondMax(values, series);
                    if (constraint instanceof PointConstraint) {
                        if (formulasA != null) {
                            int adjustId = classify(formulasA.name);
                            AdjustValue2 adjOut = findEntry(values, adjustId);

                            solved = solveByBisection(scaledX, adjOut, low, high, constraint, shapeGeometry, values, series);

                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }

                        if (formulasB != null) {
                            int adjustId = classify(formulasB.name);
                            AdjustValue2 adjustValueEntry2 = findEntry(values, adjustId);
                            solved = bisectValue(scaledY, adjustValueEntry2, secondLow, secondHigh, constraint, shapeGeometry, values, series);
                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }
                    } else if (constraint instanceof GuideRange) {
                        if (formulasA != null) {

                            opA = formulasA.name;
                            int adjustId = classify(opA);
                            AdjustValue2 adjustValueEntry3 = findEntry(values, adjustId);

                            solved = limitValue(scaledX, scaledY, adjustValueEntry3, low, high, (GuideRange) constraint, shapeGeometry, values, series);
                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }
                        if (formulasB != null) {
                            int adjustId = classify(formulasB.name);
                            AdjustValue2 adjustValueEntry4 = findEntry(values, adjustId);
                            solved = limitRotation(scaledX, scaledY, adjustValueEntry4, secondLow, secondHigh, (GuideRange) constraint, shapeGeometry, values, series);
                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }
                    }

                    // A handle index is served by at most one constraint, so the search stops at
                    // the first match.
                    break;
                }
            }
            shapeGeometry.setExtent(shapeGeometryWidth, shapeGeometryHeight);
        }

        return adjustHandleFormulas;
    }

    public static MutableString findObject(NodeList values) {
        return null;
    }

    /**
     * Returns the first entry whose id matches. Null items are skipped, and the result is null
     * when no id matches.
     */
    public static AdjustValue2 findEntry(ArrayValue values, int id) {
        AdjustValue2 adjustValueEntry = null;
        int count = ArchiveCodec.countItems(values);
        for (int i = 0; i < count; i++) {
            adjustValueEntry = (AdjustValue2) ArchiveCodec.itemAt(values, i);

            if (adjustValueEntry != null) {
                if (adjustValueEntry.id == id) {
                    return adjustValueEntry;
                }
            }
        }

        return null;
    }

    /**
     * The entry starts at the formula's literal value, or at 0.0 when getSize finds none.
     */
    public static AdjustValue2 createEntry(ShapeFormulas formulas) {
        MutableString opA = formulas.name;
        int adjustId = classify(opA);
        double size = getSize(formulas);
        return new AdjustValue2(adjustId, size);
    }

    public static FormulaDef createState(Element element) {
        FormulaDef shapeGeometry = new FormulaDef();
        shapeGeometry.parseGeometry(element);
        return shapeGeometry;
    }

    /**
     * Returns null for an unknown name. Otherwise the series gets one slot per guide value of that
     * shape.
     */
    public static NumericSeries createHandle(MutableString name) {
        FormulaDef shape = findFormula(name);
        int size = 0;
        NumericSeries numericSeries = null;
        if (shape != null) {
            size = ArchiveCodec.countItems(shape.getGuideValues());
            numericSeries = new NumericSeries(size);
        }
        return numericSeries;
    }

    /**
     * Writes the position of the handle with the given index into mdX/mdY, in the caller's units.
     * Outputs stay unchanged when the shape is unknown or has no handles or adjust values. The
     * loop does not stop at a match, so the last matching handle wins.
     */
    public static void computeLinkValues(MutableString name, ArrayValue values, NumericSeries series, int handleIndex, double width, double height, MutableDouble mdX, MutableDouble mdY) {
        FormulaDef shape;
        int count;
        MutableDouble mdXLocal;
        MutableDouble mdYLocal;
        double shapeWidth;
        double shapeHeight;
        double linkValueX;
        double linkValueY;
        Constraint2 link;

        shape = findFormula(name);
        if (shape != null && shape.adjustHandles != null && shape.adjustValues != null) {
            count = ArchiveCodec.countItems((ArrayValue) shape.adjustHandles);
            for (int i = 0; i < count; i++) {
                link = (Constraint2) ArchiveCodec.itemAt(shape.adjustHandles, i);
                if (link.getHandleIndex() == handleIndex) {
                    shapeWidth = shape.getWidth();
                    shapeHeight = shape.getHeight();
                    mdXLocal = new MutableDouble(0.0);
                    mdYLocal = new MutableDouble(0.0);
                    computeScaleFactors(shape, width, height, mdXLocal, mdYLocal);
                    linkValueX = evaluateOperand(link.getPositionX(), shape, values, series);
                    linkValueY = evaluateOperand(link.getPositionY(), shape, values, series);
                    if (mdX != null) {
                        // The divisor is 1 or a ratio of two nonzero sizes, so this undoes the
                        // scaling applied by computeScaleFactors.
                        mdX.setValue(linkValueX / mdXLocal.getValue());
                    }
                    if (mdY != null) {
                        mdY.setValue(linkValueY / mdYLocal.getValue());
                    }

                    // Puts back the size that computeScaleFactors overwrote.
                    shape.setExtent(shapeWidth, shapeHeight);
                }
            }
        }
    }

    /**
     * Normalises the extent so the longer side is 1 and the shorter side keeps its proportion. For
     * 300 by 150 that gives (1, 0.5). If either size is zero the extent is (1, 1). The shape's
     * extent is set to this result, so callers must save and restore their own size.
     */
    public static void computeScaleFactors(FormulaDef shape, double scaleX, double scaleY, MutableDouble mdX, MutableDouble mdY) {
        double outX;
        double outY;
        if (scaleX != 0.0) {
            if (scaleX != 0 && scaleY != 0) {
                if (scaleX > scaleY) {
                    outX = 1.0;
                    outY = scaleY / scaleX;
                } else {
                    outX = scaleX / scaleY;
                    outY = 1.0;
                }
            } else {
                outX = 1.0;
                outY = 1.0;
            }
        } else {
            outX = 1.0;
            outY = 1.0;
        }

        shape.setExtent(outX, outY);

        if (mdX != null) {
            mdX.setValue(outX);
        }
        if (mdY != null) {
            mdY.setValue(outY);
        }
    }

    /**
     * Operands map in order to top, right, bottom, left. Operands past the fourth are evaluated
     * but dropped. With fewer operands, the remaining outputs keep their old values.
     */
    public static void computeSideValues(FormulaDef shape, ShapeFormulas formulas, ArrayValue values, NumericSeries series, MutableDouble top, MutableDouble right, MutableDouble bottom, MutableDouble left) {
        NodeList operands = formulas.operandList.items;

        int count = ArchiveCodec.countEntries((ArrayValue) operands);
        for (int i = 0; count > i; i++) {
            double value = evaluateOperandWithinShape((MutableString) ArchiveCodec.itemAt(operands, i), shape, formulas, values, series);
            switch (i) {
                case 0:
                    if (top != null) {
                        top.setValue(value);
                    }
                    break;
                case 1:
                    if (right != null) {
                        right.setValue(value);
                    }
                    break;
                case 2:
                    if (bottom != null) {
                        bottom.setValue(value);
                    }
                    break;
                case 3:
                    if (left != null) {
                        left.setValue(value);
                    }
                    break;
            }
        }
    }

    /**
     * Returns false, and leaves every output untouched, when name is null, the shape is unknown or
     * its text rectangle is not defined. Each coordinate is divided by its scale factor to return
     * to caller units.
     */
    public static boolean queryExtents(MutableString name, ArrayValue values, NumericSeries series, MutableDouble left, MutableDouble top, MutableDouble right, MutableDouble bottom, double scaleW, double scaleH) {
        boolean solved = false;
        FormulaDef shape;
        double value;
        MutableDouble mdX;
        MutableDouble mdY;
        if (name != null) {
            shape = findFormula(name);
            if (shape != null && shape.textRectangle != null && shape.textRectangle.isDefined()) {
                mdX = new MutableDouble(0.0);
                mdY = new MutableDouble(0.0);
                computeScaleFactors(shape, scaleW, scaleH, mdX, mdY);
                if (left != null) {
                    value = shape.textRectangle.getLeft(values, series);

                    left.setValue(value / mdX.getValue());
                }
                if (top != null) {
                    value = shape.textRectangle.getTop(values, series);

                    top.setValue(value / mdY.getValue());
                }
                if (right != null) {
                    value = shape.textRectangle.getRight(values, series);

                    right.setValue(value / mdX.getValue());
                }
                if (bottom != null) {
                    value = shape.textRectangle.getBottom(values, series);

                    bottom.setValue(value / mdY.getValue());
                }

                solved = true;
            }
        }

        return solved;
    }

    /**
     * Resolves a built-in name against the shape's bounds. Returns false for any other name. The
     * value is computed only when an output is given.
     */
    public static boolean readProperty(MutableString name, FormulaDef shape, MutableDouble value) {
        double shapeWidth;
        double shapeHeight;
        double result;
        boolean found = true;
        // Must run before any comparison, because every key starts out null.
        initTokens();
        if (ArchiveCodec.isEqualValue(name, topKey)) {
            if (value != null) {
                value.setValue(shape.top);
            }
        } else if (ArchiveCodec.isEqualValue(name, endKey)) {
            if (value != null) {
                value.setValue(shape.left);
            }
        } else if (ArchiveCodec.isEqualValue(name, bottom)) {
            if (value != null) {
                value.setValue(shape.bottom);
            }
        } else if (ArchiveCodec.isEqualValue(name, beginKey)) {
            if (value != null) {
                value.setValue(shape.right);
            }
        } else if (ArchiveCodec.isEqualValue(name, height)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result);
            }
        } else if (ArchiveCodec.isEqualValue(name, centerXKey)) {
            result = (shape.right + shape.left) / 2.0;
            if (value != null) {
                value.setValue(result);
            }
        } else if (ArchiveCodec.isEqualValue(name, diagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight));
            }
        } else if (ArchiveCodec.isEqualValue(name, diagonalInverseKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.inverseDiagonal(shapeWidth, shapeHeight));
            }
        } else if (ArchiveCodec.isEqualValue(name, centerYKey)) {
            result = (shape.bottom + shape.top) / 2.0;
            if (value != null) {
                value.setValue(result);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle180)) {
            if (value != null) {
                // Angles are in 60000ths of a degree, so 180 × 60000 = 10800000. The following
                // constants follow the same rule.
                value.setValue(10800000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle90)) {
            if (value != null) {
                value.setValue(5400000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle45)) {
            if (value != null) {
                value.setValue(2700000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle270)) {
            if (value != null) {
                value.setValue(16200000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle135)) {
            if (value != null) {
                value.setValue(8100000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle225)) {
            if (value != null) {
                value.setValue(13500000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle315)) {
            if (value != null) {
                value.setValue(18900000.0d);
            }
        } else if (ArchiveCodec.isEqualValue(name, halfHeightKey)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 2.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, heightDiv4)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 4.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, fifthHeightKey)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 5.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, heightDiv6)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 6.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, ConstraintSolver.eighthHeightKey)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 8.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, heightDiv10)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 10.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, halfDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight) / 2.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, quarterDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight) / 4.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, sixthDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight) / 6.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, eighthDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight) / 8.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, sixteenthDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight) / 16.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, thirtySecondDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.hypot(shapeWidth, shapeHeight) / 32.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, halfWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 2.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, quarterWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 4.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, fifthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 5.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, sixthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 6.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, eighthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 8.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, tenthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 10.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, twelfthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 12.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, thirtySecondWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 32.0);
            }
        } else {
            found = false;
        }

        return found;
    }

    /**
     * The result is max(start, end - 100000 × d). Here d is the distance of the point, in
     * fractions of width and height, from the centre (0.5, 0.5). For start 0, end 50000 and a
     * point at (0.8w, 0.5h), d is 0.3 and the result is 20000. A point exactly at the centre
     * returns start.
     */
    public static double limitValue(double x, double y, AdjustValue2 adjustValue, double start, double end, GuideRange link, FormulaDef shape, ArrayValue values, NumericSeries series) {
        double value = start;
        double shapeWidthHalf = shape.getHeight() / 2.0;
        double shapeHeightHalf = shape.getWidth() / 2.0;
        double shapeWidthRatio = shapeWidthHalf / shape.getHeight();
        double shapeHeightRatio = shapeHeightHalf / shape.getWidth();
        double ratioX = x / shape.getWidth();
        double ratioY = y / shape.getHeight();
        double deltaX = ratioX - shapeHeightRatio;
        double deltaY = ratioY - shapeWidthRatio;
        double limit;
        double diff;

        // Away from the centre the upper bound shrinks with the distance to it
        if (0.0 != deltaX || 0.0 != deltaY) {
            limit = end;
            diff = MathUtil.sqrt(deltaY * deltaY + deltaX * deltaX);

            end -= diff * 100000.0;
            if (!(value > end)) {
                if (limit <= end) {
                    value = limit;
                } else {
                    value = end;
                }
            }

            // A positive result below 2000 is raised to 2000. Zero and negative results pass
            // through.
            if (2000.0 > value && 0.0 < value) {
                value = 2000.0;
            }
        }

        return value;
    }

    /**
     * Finds the adjust value in [low, high] whose Y position matches target. This assumes the
     * position changes monotonically over that range. Each probe writes the candidate into
     * adjustValue, so the entry keeps the last probed value on return.
     */
    public static double bisectValue(double target, AdjustValue2 adjustValue, double low, double high, Constraint2 link, FormulaDef shape, ArrayValue values, NumericSeries series) {
        double result;
        double valueLow;
        double valueHigh;
        double tmp;
        boolean decreasing;

        adjustValue.value = low;
        series.reset();
        valueLow = link.evaluatePositionY(values, series);
        adjustValue.value = high;
        series.reset();
        valueHigh = link.evaluatePositionY(values, series);

        // When both ends give the same position, no value is better than another, so the midpoint
        // is returned.
        if (ArchiveCodec.compareNumbersWithPrecision(valueLow, valueHigh, 4) == 0) {
            result = (low + high) / 2.0;
        } else {
            // tmp holds the larger position, valueHigh the smaller one
            if (valueHigh < valueLow) {
                tmp = valueLow;
                decreasing = true;
            } else {
                tmp = valueHigh;
                valueHigh = valueLow;
                decreasing = false;
            }

            // A target outside the reachable positions is clamped to whichever bound gives the
            // nearer position.
            if (target < valueHigh) {
                result = (decreasing) ? high : low;
            } else if (target > tmp) {
                result = (decreasing) ? low : high;
            } else {
                // Each pass halves the interval. For low 0 and high 100000 the first probe is
                // 50000. The loop ends when the bounds or the position agree with the target at
                // precision 4, as judged by compareNumbersWithPrecision.
                while (true) {
                    result = (low + high) / 2.0;
                    if (ArchiveCodec.compareNumbersWithPrecision(low, high, 4) == 0) {
                        return result;
                    }
                    adjustValue.value = result;
                    series.reset();
                    valueLow = link.evaluatePositionY(values, series);

                    if (ArchiveCodec.compareNumbersWithPrecision(valueLow, target, 4) == 0) {
                        return result;
                    } else if (valueLow < target) {
                        if (decreasing) {
                            high = result;
                        } else {
                            low = result;
                        }
                    } else {
                        if (decreasing) {
                            low = result;
                        } else {
                            high = result;
                        }
                    }
                }
            }
        }

        return result;
    }

    public static double findValue(ArrayValue values, int id) {
        AdjustValue2 entry = findEntry(values, id);
        // NaN marks a missing id, so callers must test with Double.isNaN. Ordinary comparisons
        // with NaN are always false.
        return entry != null ? entry.value : Double.NaN;
    }

    public static double getSize(ShapeFormulas formulas) {
        // Only a single numeric operand counts as a literal size. Any other form yields 0.0.
        if (ArchiveCodec.countItems((ArrayValue) formulas.operandList.items) == 1) {
            MutableString name = (MutableString) ArchiveCodec.itemAt(formulas.operandList.items, 0);
            if (isNumeric(name)) {
                return name.toDouble();
            }
        }

        return 0.0;
    }

}

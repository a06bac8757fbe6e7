package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.EntityCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Computes scale factors, resolves constraints and formulas, and lays out shapes.
public class ConstraintSolver extends BaseValue {
    // Returns the angle of the point around the shape centre in 60000ths of a degree,
    // limited to the range [base, angle]; returns base when the point is the centre.
    public static double limitRotation(
            double px, // Point x coordinate
            double py, // Point y coordinate
            AdjustValue2 adjustValue,
            double base, // Lower angle bound
            double angle, // Upper angle bound
            GuideRange guideRange,
            FormulaDef shape, // The shape providing width and height
            ArrayValue adjustValues,
            NumericSeries guideValues) {
        double shapeHeight = shape.getHeight();
        double shapeWidth = shape.getWidth();

        double topWeight = shapeHeight / 2.0;
        double leftWeight = shapeWidth / 2.0;

        // The centre in normalised units is 0.5 on both axes for any non-zero size.
        double ty = topWeight / shapeHeight;
        double tx = leftWeight / shapeWidth;

        // Coordinates are normalised by width and height, so the angle is measured as if the shape
        // were square. The corner (200, 100) of a 200 by 100 shape gives 45 degrees, not the
        // geometric 26.6.
        double px2 = px / shapeWidth;
        double py2 = py / shapeHeight;

        double dx = px2 - tx;
        double dy = py2 - ty;

        if (0.0 != dx || 0.0 != dy) {
            double angleRad;
            // A point straight above or below the centre gets 90 or 270 degrees without calling
            // atan2.
            if (0.0 == dx) {
                angleRad = 1.570796326794895;

                if (0.0 > dy) {
                    angleRad += 3.14159265358979;
                }
            } else {
                angleRad = MathUtil.atan2(dy, dx);

                // atan2 returns a negative angle when dy is below zero, and adding a full turn
                // keeps the result positive.
                if (0.0 >= dy) {
                    angleRad += 6.28318530717958;
                }
            }

            // Radians to 60000ths of a degree: pi/2 gives 90 * 60000 = 5,400,000.
            double angleDeg = angleRad * 57.29577951308238 * 60000.0;

            // Clamped into [base, angle], with the lower bound checked first.
            if (base > angleDeg) {
                angleDeg = base;
            } else {
                if (angle < angleDeg) {
                    angleDeg = angle;
                }
            }

            return angleDeg;
        }
        return base;
    }

    /**
     * Finds the adjust value in [a, b] at which the constraint evaluates to value. This assumes
     * the constraint is monotonic between a and b.
     */
    public static double solveByBisection(double value, AdjustValue2 adjustValue, double a, double b,
            Constraint2 constraint, FormulaDef shape,
            ArrayValue adjustValues, NumericSeries guideValues) {
        // adjustValue.value is left at the last point evaluated, which is not always the returned
        // value. It is b after an early return, and the previous midpoint after a return because a
        // and b converged.
        adjustValue.value = a;
        // Cached guide values depend on the adjust value, so the cache is cleared before each
        // evaluation.
        guideValues.clear();

        double val1 = constraint.evaluate(adjustValues, guideValues);

        adjustValue.value = b;
        guideValues.clear();

        double val2 = constraint.evaluate(adjustValues, guideValues);
        double upper;
        double lower;
        boolean ascending;

        // Ends that evaluate equal at precision 4 give no direction to search, so the midpoint is
        // returned.
        if (ArchiveCodec.compareNumbersWithPrecision(val1, val2, 4) == 0) {
            double ans = (a + b) / 2.0;

            return ans;
        }

        // ascending records whether the constraint grows from a towards b, so the bisection knows
        // which end to move.
        if (val2 < val1) {
            upper = val1;
            lower = val2;
            ascending = false;
        } else {
            // val1 and val2 can't be equal
            upper = val2;
            lower = val1;
            ascending = true;
        }

        // Targets outside the reachable range are clamped to the end whose value is nearer.
        if (value < lower) {
            double ans = ascending ? a : b;

            return ans;
        }

        if (value > upper) {
            double ans = ascending ? b : a;

            return ans;
        }

        // value is within the range of a-->b
        double ans;

        // Each pass halves [a, b]. The loop ends when a and b agree at precision 4 or the
        // evaluation matches value at that precision.
        while (true) {
            ans = (a + b) / 2.0;

            if (ArchiveCodec.compareNumbersWithPrecision(a, b, 4) == 0) {
                return ans;
            }

            adjustValue.value = ans;
            guideValues.clear();

            double currentValue = constraint.evaluate(adjustValues, guideValues);

            if (ArchiveCodec.compareNumbersWithPrecision(currentValue, value, 4) == 0) {
                return ans;
            }

            if (currentValue < value) {
                if (ascending) {
                    a = ans;
                } else {
                    b = ans; // descending
                }
            } else if (ascending) {
                b = ans;
            } else {
                a = ans; // descending
            }
        }
    }

    public static double evaluateOperand(MutableString operand, FormulaDef shape,
            ArrayValue adjustValues, NumericSeries guideValues) { // The value cache for computed guide values
        return evaluateOperandWithinShape(operand, shape, null, adjustValues, guideValues);
    }

    /**
     * Resolution order is numeric literal, then shape property, then adjust value, then guide. The
     * first match wins, and an operand nothing matches yields 0.0.
     */
    public static double evaluateOperandWithinShape(MutableString operand, FormulaDef shape,
            ShapeFormulas context, ArrayValue adjustValues, NumericSeries guideValues) { // The value cache to read from or write to
        double value = 0.0;
        boolean resolved = false;
        int cacheIndex = 0;

        if (isNumeric(operand)) {
            value = operand.toDouble();
            resolved = true;
        } else {
            MutableDouble propValue = new MutableDouble(0.0);

            if (readProperty(operand, shape, propValue)) {
                value = propValue.get();
                resolved = true;
            } else {
                int adjustId = classify(operand);

                // classify returns -1 for names that are not adjust values. A missing adjust list,
                // or a NaN entry in it, falls back to the shape's own adjust formula of the same
                // name.
                if (adjustId != -1) {
                    if (adjustValues != null) {
                        value = findValue(adjustValues, adjustId);
                    } else {
                        value = Double.NaN;
                    }

                    if (!MathUtil.isNaN(value)) {
                        resolved = true;
                    } else {
                        int adjustValuesLength = ArchiveCodec.countItems((ArrayValue) shape.adjustValues);

                        for (int i = 0; i < adjustValuesLength; i++) {
                            ShapeFormulas adjustFormula = (ShapeFormulas) ArchiveCodec.itemAt2(shape.adjustValues, i);

                            if (ArchiveCodec.isEqualValue(operand, adjustFormula.nameFormula)) {
                                value = evaluateFunction(shape, adjustFormula, adjustValues, guideValues);
                                resolved = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // This also runs for an adjust name that has neither a value nor a matching adjust
        // formula, so such a name can still resolve to a guide.
        if (!resolved) {
            ShapeFormulas guideFormula = null;

            if (shape.guideValues != null) {
                int guideValuesLength = ArchiveCodec.countItems2((ArrayValue) shape.guideValues);

                // With a context formula, only guides listed before it are searched, so a guide
                // never resolves to itself or to a later guide. If the context sits at index 0 or
                // is not in the list, the scan ends at 0 and no guide is searched.
                if (context != null) {
                    int i = guideValuesLength;

                    do {
                        i -= 1;

                        if (context == (ShapeFormulas) ArchiveCodec.itemAt2(shape.guideValues, i)) {
                            break;
                        }
                    } while (i > 0);

                    guideValuesLength = i;
                }

                // Scanning backward means the nearest preceding guide wins when two guides share a
                // name.
                for (int i = guideValuesLength; i > 0; i -= 1) {
                    ShapeFormulas formula = (ShapeFormulas) ArchiveCodec.itemAt2(shape.guideValues,
                            i - 1);

                    if (ArchiveCodec.isEqualValue(operand, formula.nameFormula)) {
                        guideFormula = formula;
                        cacheIndex = i - 1;
                        break;
                    }
                }
            }

            if (guideFormula != null) {
                // A NaN slot marks a guide not computed yet. The result is stored at the guide's
                // own index, so later lookups skip the evaluation.
                value = guideValues.getValue(cacheIndex);

                if (MathUtil.isNaN(value)) {
                    value = evaluateFunction(shape, guideFormula, adjustValues, guideValues);

                    guideValues.setValue(cacheIndex, value);
                }
            }
        }

        return value;
    }

    public static double evaluateFunction(FormulaDef shape, ShapeFormulas formula, // The formula expression to evaluate
            ArrayValue adjustValues,
            NumericSeries guideValues) { // The value cache for computed guide values
        FormulaTextParser evaluator = formula.formula;

        // The operator name fields are declared null, so initTokens is called before any
        // comparison against them.
        initTokens();

        double result = 0.0;
        MutableDouble a = new MutableDouble(0.0);
        MutableDouble b = new MutableDouble(0.0);
        MutableDouble c = new MutableDouble(0.0);
        MutableDouble d = new MutableDouble(0.0);

        MutableString formulaName = evaluator.firstText;
        // A literal accepts only a number or a shape property. Any other name gives 0.0 without
        // looking up adjust values or guides.
        if (ArchiveCodec.isEqualValue(formulaName, literalOp)) {
            MutableString operand = (MutableString) ArchiveCodec.itemAt2(evaluator.parts, 0);

            if (isNumeric(operand)) {
                result = operand.toDouble();
            } else {
                MutableDouble propValue = new MutableDouble(0.0);

                if (readProperty(operand, shape, propValue)) {
                    result = propValue.get();
                } else {
                    result = 0.0;
                }
            }
        } else {
            // For every operator other than the literal, a to d receive the formula's operand
            // values.
            computeSideValues(shape, formula, adjustValues, guideValues, a, b, c, d);
            if (ArchiveCodec.isEqualValue(formulaName, squareRoot)) {
                // Zero and negative inputs leave the result at 0.0.
                if (0.0 < a.get()) {
                    result = MathUtil.sqrt(a.get());
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, absoluteOp)) {
                result = a.get();
                if (0.0 > result) {
                    result = result * -1.0;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, sinScaledOp)) {
                double sinA = a.get();
                double radianValue = b.get();
                // b is an angle in 60000ths of a degree, so 5,400,000 becomes 90 degrees, which is
                // pi/2 radians.
                double radian = radianValue / 60000.0 * 1.0 / 360.0 * 6.28318530717958;
                double sinValue = MathUtil.sin(radian);
                result = sinA * sinValue;
            } else if (ArchiveCodec.isEqualValue(formulaName, cosScaledOp)) {
                double cosA = a.get();
                double cosValue = b.get();
                double radian = cosValue / 60000.0 * 1.0 / 360.0 * 6.28318530717958;
                double cosVal = MathUtil.cos(radian);
                result = cosA * cosVal;
            } else if (ArchiveCodec.isEqualValue(formulaName, arcTangentRatioOp)) {
                double numerator = a.get();
                double denominator = b.get();
                // A zero denominator leaves the result at 0.0. The angle comes back in 60000ths of
                // a degree.
                if (0.0 != denominator) {
                    result = numerator / denominator;
                    result = MathUtil.atan(result) * 1.0 / 6.28318530717958 * 360.0 * 60000.0;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, tanScaledOp)) {
                double tanA = a.get();
                double tanValue = b.get();
                double radian = tanValue / 60000.0 * 1.0 / 360.0 * 6.28318530717958;
                double tanVal = MathUtil.tan(radian);
                result = tanA * tanVal;
            } else if (ArchiveCodec.isEqualValue(formulaName, angleOfOp)) {
                // A zero first operand gives 0.0 even when b is non-zero.
                if (0.0 != a.get()) {
                    double adjacent = a.get();
                    double opposite = b.get();
                    if (0.0 != adjacent) {
                        result = adjacent;
                        double angleRad = MathUtil.atan2(opposite, result);

                        result = angleRad * 1.0 / 6.28318530717958 * 360.0 * 60000.0;
                    }
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, arcSineRatioOp)) {
                double numerator = a.get();
                double denominator = b.get();

                if (0.0 != denominator) {
                    result = numerator / denominator;
                    result = MathUtil.asin(result) * 1.0 / 6.28318530717958 * 360.0 * 60000.0;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, binaryOpA)) {
                double denominator = b.get();
                double alpha = a.get();

                result = MathUtil.binaryA(denominator, alpha);
            } else if (ArchiveCodec.isEqualValue(formulaName, binaryOpB)) {
                double denominator = b.get();
                double alpha = a.get();

                result = MathUtil.binaryB(denominator, alpha);
            } else if (ArchiveCodec.isEqualValue(formulaName, multiplyDivide)) {
                // Computes (a * b) / c, so 5 * 6 / 3 gives 10. A zero c gives 0.0.
                double denominator = c.get();

                if (0.0 != denominator) {
                    result = a.get() * b.get();
                    result /= denominator;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, addSubtract)) {
                result = a.get() + b.get();
                result -= c.get();
            } else if (ArchiveCodec.isEqualValue(formulaName, addDivide)) {
                double denominator = c.get();

                // Computes (a + b) / c. A zero c gives 0.0.
                if (0.0 != denominator) {
                    result = a.get() + b.get();
                    result /= denominator;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, conditional)) {
                // A strictly positive a picks b, while zero or negative picks c.
                result = 0.0 < a.get() ? b.get() : c.get();
            } else if (ArchiveCodec.isEqualValue(formulaName, clamp)) {
                // a is the lower bound, b the value and c the upper bound, and the lower bound is
                // checked first. With a=0 and c=100, b=150 gives 100 and b=-5 gives 0.
                if (a.get() > b.get()) {
                    result = a.get();
                } else {
                    if (b.get() > c.get()) {
                        result = c.get();
                    } else {
                        result = b.get();
                    }
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, cosineArcTangent2)) {
                double tangentX = a.get();
                double tangentY = b.get();
                double tanValue = c.get();
                // Scales a by b over the length of (b, c). With a=10, b=3 and c=4 this gives 6,
                // and the sine variant below gives 8.
                double angle = MathUtil.atan2(tanValue, tangentY);

                result = tangentX * MathUtil.cos(angle);
            } else if (ArchiveCodec.isEqualValue(formulaName, polarYOp)) {
                double tangentX = a.get();
                double tangentY = b.get();
                double tanValue = c.get();
                double angle = MathUtil.atan2(tanValue, tangentY);

                result = tangentX * MathUtil.sin(angle);
            } else if (ArchiveCodec.isEqualValue(formulaName, magnitudeOp)) {
                // The length of the vector (a, b, c), so 2, 3, 6 gives 7.
                result = a.get() * a.get() + b.get() * b.get() + c.get() * c.get();
                result = MathUtil.sqrt(result);
            }
        }

        // An operator name that matches none of the above returns 0.0.
        return result;
    }

    /**
     * Parses every loaded shape description into a shape whose id is its position in the loaded
     * list.
     */
    public static NodeList convertShapes() {
        NodeList shapes = loadShapes();
        NodeList convertedShapes = ArchiveCodec.getDefaultState();
        int count = ArchiveCodec.countItems((ArrayValue) shapes);

        for (int i = 0; i < count; i++) {
            MutableString shape = (MutableString) ArchiveCodec.itemAt2(shapes, i);
            XmlDeclaration decl = EntityCodec.decodeEntity(shape, false, false);

            FormulaDef createShape = createHandle(decl.standaloneAttrs);
            createShape.setShapeId(i);

            ArchiveCodec.appendItem(convertedShapes, createShape, false);

            if (decl != null) {
                decl.release();
            }
        }

        // The loaded list and its items are released here, and the returned list belongs to the
        // caller.
        ArchiveCodec.releaseChildren(shapes);
        if (shapes != null)
            shapes.release();

        return convertedShapes;
    }

    public static NodeList layoutShape(MutableString shape, double width, double height,
            ArrayValue adjustValues, NumericSeries guideValues) {
        NodeList elements = null;
        FormulaDef element = findFormula(shape);

        if (element != null) {
            initTokens();
            elements = layoutChildren(element, adjustValues, guideValues, width, height);
        }
        // Returns null when no shape matches the name.
        return elements;
    }

    public static NodeList layoutItem(FrameInfo node, double cx,
            double cy, NodeList nodes,
            NumericSeries guideValues,
            double twistAngle,
            double textScale) {
        NodeList elements = null;

        FormulaDef element = ShapePresets.getPreset(node.presetId);
        if (element != null) {
            elements = updateLinkPositions(element, node, cx, cy, nodes,
                    guideValues, twistAngle, textScale);
        }
        // Returns null when no preset matches presetId.
        return elements;
    }

    public static NodeList layoutScaled(FormulaDef element, double width,
            double height, ArrayValue adjustValues,
            NumericSeries guideValues) {
        initTokens();

        // Save the element size to restore it afterwards.
        double width2 = element.getWidth();
        double height2 = element.getHeight();

        MutableDouble w = new MutableDouble(0.0);
        MutableDouble h = new MutableDouble(0.0);

        computeScaleFactors(element, width, height, w, h);

        NodeList elements = buildPath(element, adjustValues, guideValues);

        // Restore the element size.
        element.setExtent(width2, height2);

        return elements;
    }

    public static NodeList buildPath(FormulaDef element, ArrayValue adjustValues, NumericSeries guideValues) {
        NodeList children = element.paths;
        double width = element.getWidth();
        double height = element.getHeight();
        // A zero or negative size gives a factor of 0 instead of a division by zero.
        double xFactor = (0.0 < width) ? 1.0 / width : 0.0;
        double yFactor = (0.0 < height) ? 1.0 / height : 0.0;

        NodeList elements = ArchiveCodec.getDefaultState();

        int count = ArchiveCodec.countItems((ArrayValue) children);

        for (int i = 0; i < count; i++) {
            ShapeGeometry2 child = (ShapeGeometry2) ArchiveCodec.itemAt2(children, i);

            double xf = 1.0;
            double yf = 1.0;

            // Paths with their own size keep their coordinates. The rest are mapped into the unit
            // square of the element.
            if (!child.hasSizeSet) {
                // Have to scale.
                xf = xFactor;
                yf = yFactor;
            }

            PathBuilder desc = new PathBuilder();

            desc.setExtrusionOk(child.isExtrusionOk());
            desc.stroke = child.isStroke();
            desc.setFillMode(parseFormat(child.fill));

            desc.setWidth(child.getWidth() / xf);
            desc.setHeight(child.getHeight() / yf);
            desc.setHasSize(child.hasSize());

            ArchiveCodec.appendItem(elements, desc, false);

            int count2 = ArchiveCodec.countItems((ArrayValue) child.paths);

            for (int j = 0; j < count2; j += 1) {
                PathCommand path = (PathCommand) ArchiveCodec.itemAt2(child.paths, j);

                // Commands are 0 close, 1 arc, 2 quadratic, 3 cubic, 4 line and 5 move. Each reads
                // a fixed number of segments, and any other value is ignored.
                if (0 == path.command) {
                    desc.close();
                } else if (1 == path.command) {
                    ArcSegment coord = (ArcSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    // Each radius is scaled by its own axis factor, while start and swing angles
                    // pass through unscaled.
                    desc.addArcSegment(coord.getHRadius(adjustValues, guideValues) * yf,
                            coord.getWRadius(adjustValues, guideValues) * xf,
                            coord.getStartAngle(adjustValues, guideValues),
                            coord.getSwingAngle(adjustValues, guideValues));
                } else if (2 == path.command) {
                    PointSegment coord1 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    PointSegment coord2 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 1);
                    double x1 = coord1.getX(adjustValues, guideValues) * xf;
                    double y1 = coord1.getY(adjustValues, guideValues) * yf;
                    double x2 = coord2.getX(adjustValues, guideValues) * xf;
                    double y2 = coord2.getY(adjustValues, guideValues) * yf;

                    desc.quadTo(x1, y1, x2, y2);
                } else if (3 == path.command) {
                    PointSegment coord1 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    PointSegment coord2 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 1);
                    PointSegment coord3 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 2);
                    double x1 = coord1.getX(adjustValues, guideValues) * xf;
                    double y1 = coord1.getY(adjustValues, guideValues) * yf;
                    double x2 = coord2.getX(adjustValues, guideValues) * xf;
                    double y2 = coord2.getY(adjustValues, guideValues) * yf;
                    double x3 = coord3.getX(adjustValues, guideValues) * xf;
                    double y3 = coord3.getY(adjustValues, guideValues) * yf;

                    desc.cubicTo(x1, y1, x2, y2, x3, y3);
                } else if (4 == path.command) {
                    PointSegment coord = (PointSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    double x = coord.getX(adjustValues, guideValues) * xf;
                    double y = coord.getY(adjustValues, guideValues) * yf;

                    desc.lineTo(x, y);
                } else if (5 == path.command) {
                    PointSegment coord = (PointSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    double x = coord.getX(adjustValues, guideValues) * xf;
                    double y = coord.getY(adjustValues, guideValues) * yf;

                    desc.moveTo(x, y);
                }
            }
        }
        return elements;
    }

    public static NodeList layoutChildren(FormulaDef shape,
            ArrayValue adjustValues,
            NumericSeries guideValues,
            double xs, // Width to scale against
            double ys) { // Height to scale against
        NodeList children = ArchiveCodec.getDefaultState();
        if (shape.adjustHandles != null) {
            int handleCount = getArity(shape.name);

            // Save the shape size to restore it afterwards.
            double widthx = shape.getWidth();
            double heightx = shape.getHeight();

            MutableDouble w = new MutableDouble(0.0);
            MutableDouble h = new MutableDouble(0.0);

            computeScaleFactors(shape, xs, ys, w, h);

            int count = ArchiveCodec.countItems((ArrayValue) shape.adjustHandles);

            // Builds one FrameInfo per handle, holding the entries for its first and second
            // formula in that order.
            for (int i = 0; i < count; i += 1) {
                Constraint2 handle = (Constraint2) ArchiveCodec.itemAt2(shape.adjustHandles, i);
                int side = handle.getSideIndex();

                AdjustValue2 adjust = null;
                NodeList children2 = ArchiveCodec.getDefaultState();

                ShapeFormulas formula = handle.getFirstFormula();

                if (formula != null) {
                    int adjustId = classify(formula.nameFormula);

                    if (adjustValues != null) {
                        adjust = findEntry(adjustValues, adjustId);
                    }

                    // An entry found in adjustValues is appended with the flag true, and one
                    // created from the formula is appended with false.
                    if (adjust != null) {
                        ArchiveCodec.appendItem(children2, adjust, true);
                        adjust = null;
                    } else {
                        adjust = createEntry(formula);
                        ArchiveCodec.appendItem(children2, adjust, false);
                        adjust = null;
                    }
                }

                formula = handle.getSecondFormula();

                if (formula != null) {
                    int adjustId = classify(formula.nameFormula);

                    if (adjustValues != null) {
                        adjust = findEntry(adjustValues, adjustId);
                    }

                    if (adjust != null) {
                        ArchiveCodec.appendItem(children2, adjust, true);
                    } else {
                        adjust = createEntry(formula);
                        ArchiveCodec.appendItem(children2, adjust, false);
                    }
                }

                FrameInfo node = new FrameInfo(handleCount, side, children2);

                ArchiveCodec.appendItem(children, node, false);

                // children2 is released once it has been passed to the node.
                if (children2 != null) {
                    children2.release();
                }
            }

            // Restore the shape size.
            shape.setExtent(widthx, heightx);
        }

        // The list is empty when the shape has no handles.
        return children;
    }

    static MutableString adjustment = null;
    static MutableString hFlip = null;
    static MutableString operatorC = null;
    static MutableString operatorD = null;
    static MutableString endKey = null;
    static MutableString bottom = null;
    static MutableString beginKey = null;
    static MutableString height = null;
    static MutableString operatorJ = null;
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
    static MutableString operatorUpperC = null;
    static MutableString operatorUpperD = null;
    static MutableString eighthDiagonalKey = null;
    static MutableString operatorUpperF = null;
    static MutableString operatorUpperG = null;
    static MutableString halfWidthKey = null;
    static MutableString operatorUpperI = null;
    static MutableString fifthWidthKey = null;
    static MutableString operatorUpperK = null;
    static MutableString eighthWidthKey = null;
    static MutableString operatorUpperM = null;
    static MutableString operatorUpperN = null;
    static MutableString operatorUpperO = null;
    static MutableString literalOp = null;
    static MutableString squareRoot = null;
    static MutableString absoluteOp = null;
    static MutableString sinScaledOp = null;
    static MutableString arcSineRatioOp = null;
    static MutableString cosScaledOp = null;
    static MutableString arcTangentRatioOp = null;
    static MutableString tanScaledOp = null;
    static MutableString angleOfOp = null;
    static MutableString binaryOpA = null;
    static MutableString binaryOpB = null;
    static MutableString multiplyDivide = null;
    static MutableString addSubtract = null;
    static MutableString addDivide = null;
    static MutableString conditional = null;
    static MutableString clamp = null;
    static MutableString cosineArcTangent2 = null;
    static MutableString polarYOp = null;
    static MutableString magnitudeOp = null;
}

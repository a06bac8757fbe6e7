/*
 * Evaluates preset shape geometry, where each formula names an operator over operands that are
 * numbers, built-in size names, adjust values or earlier guides, and turns the results into path
 * descriptions, handle sites, text rectangles and adjust values solved from a dragged handle
 * point. loadShapes and convertShapes read the preset definitions resource into FormulaDef
 * objects, each given its position in the file as its shape id. Layout and solving methods first
 * call computeScaleFactors, which overwrites the shape's extent with a size whose longer side is
 * 1, and several of them save and restore the old extent around that work. Operand lookup goes
 * through evaluateOperandWithinShape, which caches guide results in a NumericSeries indexed by
 * guide position; the bisection solvers clear that cache before every trial value. The static
 * token strings used for name matching stay null until initTokens fills them once.
 */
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
import com.valroro.datetime.Element;
import com.valroro.datetime.Constants;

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
        // Only the shape's width and height are read here; adjustValue, guideRange, adjustValues
        // and guideValues take no part in the result.
        double shapeHeight = shape.getHeight();
        double shapeWidth = shape.getWidth();

        // For any nonzero size tx and ty both come out as 0.5, so dx and dy below are the point's
        // offset from the centre measured in fractions of width and height, as if the shape were a
        // unit square.
        double topWeight = shapeHeight / 2.0;
        double leftWeight = shapeWidth / 2.0;

        double ty = topWeight / shapeHeight;
        double tx = leftWeight / shapeWidth;

        // Dividing by the size removes the aspect ratio: a point at the right edge middle of a 200
        // by 100 shape gives px2 = 1, py2 = 0.5, dx = 0.5, dy = 0.
        double px2 = px / shapeWidth;
        double py2 = py / shapeHeight;

        double dx = px2 - tx;
        double dy = py2 - ty;

        if (0.0 != dx || 0.0 != dy) {
            double angleRad;
            // A zero dx is handled without atan2: a positive dy gives π/2, and a negative dy adds
            // π to give 3π/2.
            if (0.0 == dx) {
                angleRad = 1.570796326794895;

                if (0.0 > dy) {
                    angleRad += 3.14159265358979;
                }
            } else {
                // atan2 returns values in (-π, π]; adding 2π for negative dy moves them into [0,
                // 2π). For dx = 0.5, dy = -0.5 this gives -π/4 + 2π = 7π/4.
                angleRad = MathUtil.atan2(dy, dx);

                if (0.0 > dy) {
                    angleRad += 6.28318530717958;
                }
            }

            // Radians become degrees and then 60000ths of a degree: 7π/4 is 315° and 18900000,
            // while dx = 0.5, dy = 0 gives 0.
            double angleDeg = angleRad * 57.29577951308238 * 60000.0;

            // Clamping to [base, angle] checks the lower bound first, so if base is greater than
            // angle the result is base for any angle below base and angle otherwise.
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
     * Finds the adjust value in [a, b] at which constraint.evaluate reaches value, assuming the
     * result moves one way only between the ends. Each trial is written into adjustValue.value,
     * which callers take from adjustValues so that evaluate sees it; the last trial stays there on
     * return. Example: if evaluate gives 0 at a = 0 and 100 at b = 100000, linear, and value is
     * 25, the first midpoint 50000 gives 50, so b becomes 50000, and the next midpoint 25000 gives
     * 25 and is returned.
     */
    public static double solveByBisection(double value, AdjustValue2 adjustValue, double a, double b,
            Constraint2 constraint, FormulaDef shape,
            ArrayValue adjustValues, NumericSeries guideValues) {
        adjustValue.value = a;
        // Guide results cached for the previous adjust value would be wrong for the new one, so
        // the cache is cleared before each evaluation.
        guideValues.clear();

        double val1 = constraint.evaluate(adjustValues, guideValues);

        adjustValue.value = b;
        guideValues.clear();

        double val2 = constraint.evaluate(adjustValues, guideValues);
        double upper;
        double lower;
        boolean ascending;

        // When both ends evaluate the same at precision 4 the constraint does not depend on this
        // adjust value in the range, and the midpoint is returned without searching.
        if (ArchiveCodec.compareNumbersWithPrecision(val1, val2, 4) == 0) {
            double ans = (a + b) / 2.0;

            return ans;
        }

        // upper and lower hold the larger and smaller end results; ascending records whether the
        // result grows from a toward b, which decides how the interval is narrowed below.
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

        // A target below every reachable result snaps to the end that gives the smallest result: a
        // when ascending, b when descending. Example: ends giving 0 and 100, value -5, ascending,
        // returns a.
        if (value < lower) {
            double ans = ascending ? a : b;

            return ans;
        }

        // A target above the range snaps to the end giving the largest result, the mirror of the
        // case above.
        if (value > upper) {
            double ans = ascending ? b : a;

            return ans;
        }

        // value is within the range of a-->b
        double ans;

        // The loop ends when a and b agree at precision 4 or when a midpoint's result matches
        // value at precision 4; each pass halves the interval, so it narrows steadily toward one
        // of those exits.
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

            // A result below the target means the answer lies on the side where the result grows:
            // above ans when ascending, below it when descending.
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

    /**
     * Resolves an operand with no context formula, so every guide of the shape is a candidate,
     * unlike the limited search used when evaluating a guide's own operands.
     */
    public static double evaluateOperand(MutableString operand, FormulaDef shape,
            ArrayValue adjustValues, NumericSeries guideValues) { // The value cache for computed guide values
        return evaluateOperandWithinShape(operand, shape, null, adjustValues, guideValues);
    }

    /**
     * Resolution order: numeric literal, built-in size or angle name from readProperty, adjust
     * name whose value is taken from adjustValues or from the shape's default adjust formula, then
     * guide name. Anything still unresolved yields 0.0. When context is a guide of the shape, only
     * guides listed before it are searched, so a guide cannot refer to itself or to later ones.
     */
    public static double evaluateOperandWithinShape(MutableString operand, FormulaDef shape,
            ShapeFormulas context, ArrayValue adjustValues, NumericSeries guideValues) { // The value cache to read from or write to
        double value = 0.0;
        boolean resolved = false;
        int cacheIndex = 0;

        // A literal such as "-5400000" is parsed directly and never looked up as a name.
        if (isNumeric(operand)) {
            value = operand.toDouble();
            resolved = true;
        } else {
            MutableDouble propValue = new MutableDouble(0.0);

            if (readProperty(operand, shape, propValue)) {
                value = propValue.get();
                resolved = true;
            } else {
                // classify gives an id for adjust names and the flip names; -1 means the operand
                // is not an adjust name and goes on to the guide search.
                int adjustId = classify(operand);

                if (adjustId != -1) {
                    if (adjustValues != null) {
                        // findValue returns NaN when no entry has this id, and a missing
                        // adjustValues list is treated the same way, so both fall through to the
                        // shape's default adjust formulas below.
                        value = findValue(adjustValues, adjustId);
                    } else {
                        value = Double.NaN;
                    }

                    if (!Double.isNaN(value)) {
                        resolved = true;
                    } else {
                        int adjustValuesLength = ArchiveCodec.countItems((ArrayValue) shape.adjustValues);

                        // The default comes from the first adjust formula of the shape whose name
                        // matches, evaluated with evaluateFunction; if none matches, resolved
                        // stays false and the guide search is tried.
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

        if (!resolved) {
            ShapeFormulas guideFormula = null;

            if (shape.guideValues != null) {
                int guideValuesLength = ArchiveCodec.countItems2((ArrayValue) shape.guideValues);

                // The backward search stops at the context's position i, and that position becomes
                // the search limit, so only guides 0 to i-1 are searched. If context is not found
                // the loop runs down to i = 0 and no guide is searched.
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

                // Searching from the end means that among guides sharing a name, the last one
                // before the limit wins; cacheIndex records its position in the guide list.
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

            // guideValues is indexed by guide position; a NaN slot is taken to mean "not yet
            // computed", so each guide is evaluated at most once until the cache is cleared.
            if (guideFormula != null) {
                value = guideValues.getValue(cacheIndex);

                if (Double.isNaN(value)) {
                    // Evaluating the guide may recurse into this method for its own operands,
                    // which fills their cache slots first.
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

        // The operator tokens compared below are null until initTokens has run.
        initTokens();

        double result = 0.0;
        MutableDouble a = new MutableDouble(0.0);
        MutableDouble b = new MutableDouble(0.0);
        MutableDouble c = new MutableDouble(0.0);
        MutableDouble d = new MutableDouble(0.0);

        MutableString formulaName = evaluator.firstText;
        // "val" takes only its first operand, read as a number or a built-in name; any other name,
        // including an adjust or guide name, gives 0.0 here.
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
            // Up to four operands are evaluated into a, b, c and d in order, with this formula as
            // context, so guide references resolve only to guides defined before it.
            computeSideValues(shape, formula, adjustValues, guideValues, a, b, c, d);
            if (ArchiveCodec.isEqualValue(formulaName, squareRoot)) {
                // Zero and negative arguments leave the result at 0.0 instead of taking a square
                // root.
                if (0.0 < a.get()) {
                    result = MathUtil.sqrt(a.get());
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, absoluteValue)) {
                result = a.get();
                if (0.0 > result) {
                    result = result * -1.0;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, sinScaledOp)) {
                double sinA = a.get();
                double radianValue = b.get();
                // Converts b from 60000ths of a degree to radians: 5400000 gives 90° and π/2, so
                // "sin 100 5400000" returns 100.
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
                if (0.0 != denominator) {
                    // Takes the arc tangent of a / b and converts it back to 60000ths of a degree:
                    // a = b gives π/4, that is 45°, that is 2700000.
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
                // The result stays 0.0 when a is zero, whatever b is; otherwise it is atan2(b, a)
                // converted to 60000ths of a degree, e.g. a = 1, b = 1 gives 2700000 and a = -1, b
                // = 0 gives 10800000.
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
                    // Arc sine of a / b in 60000ths of a degree, e.g. a = 1, b = 2 gives 30°, that
                    // is 1800000; a ratio outside [-1, 1] is passed to asin unchanged.
                    result = MathUtil.asin(result) * 1.0 / 6.28318530717958 * 360.0 * 60000.0;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, minimum)) {
                double denominator = b.get();
                double alpha = a.get();

                result = MathUtil.min(denominator, alpha);
            } else if (ArchiveCodec.isEqualValue(formulaName, maximum)) {
                double denominator = b.get();
                double alpha = a.get();

                result = MathUtil.max(denominator, alpha);
            } else if (ArchiveCodec.isEqualValue(formulaName, multiplyDivide)) {
                double denominator = c.get();

                if (0.0 != denominator) {
                    result = a.get() * b.get();
                    result /= denominator;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, addSubtract)) {
                // "+-" is a + b - c, e.g. 10 + 5 - 3 = 12.
                result = a.get() + b.get();
                result -= c.get();
            } else if (ArchiveCodec.isEqualValue(formulaName, addDivide)) {
                // "+/" is (a + b) / c, again leaving 0.0 when c is zero.
                double denominator = c.get();

                if (0.0 != denominator) {
                    result = a.get() + b.get();
                    result /= denominator;
                }
            } else if (ArchiveCodec.isEqualValue(formulaName, conditional)) {
                // Only a strictly positive a selects b; zero and negative values select c.
                result = 0.0 < a.get() ? b.get() : c.get();
            } else if (ArchiveCodec.isEqualValue(formulaName, clamp)) {
                // Traced: a = 10, b = 5, c = 20 gives 10 because a > b; a = 0, b = 5, c = 3 gives
                // 3 because b > c; a = 0, b = 2, c = 3 gives b = 2.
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
                // The angle of the vector (b, c) is taken and a is projected on it: a = 10, b = 1,
                // c = 0 gives 10 * cos 0 = 10, and the "sat2" branch below gives 0 for the same
                // input.
                double angle = MathUtil.atan2(tanValue, tangentY);

                result = tangentX * MathUtil.cos(angle);
            } else if (ArchiveCodec.isEqualValue(formulaName, polarYOp)) {
                double tangentX = a.get();
                double tangentY = b.get();
                double tanValue = c.get();
                double angle = MathUtil.atan2(tanValue, tangentY);

                result = tangentX * MathUtil.sin(angle);
            } else if (ArchiveCodec.isEqualValue(formulaName, magnitudeOp)) {
                // Length of the vector (a, b, c): 3, 4, 0 gives 5.
                result = a.get() * a.get() + b.get() * b.get() + c.get() * c.get();
                result = MathUtil.sqrt(result);
            }
        }

        return result;
    }

    /**
     * The preset shape definitions, one XML text per shape in file order, read from the ECMA-376
     * presetShapeDefinitions.xml resource on the class path; empty when the resource is absent.
     */
    public static NodeList loadShapes() {
        // shapes starts as an empty list, which is what the early returns hand back when the
        // resource is missing or cannot be read.
        NodeList shapes = ArchiveCodec.getDefaultState();
        java.io.InputStream in = ConstraintSolver.class.getResourceAsStream("/presetShapeDefinitions.xml");
        if (in == null) {
            return shapes;
        }
        String text;
        try {
            text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            in.close();
        } catch (java.io.IOException e) {
            return shapes;
        }
        // Each child of the root element is one shape, named after the preset.
        int rootEnd = text.indexOf('>', text.indexOf("<presetShapeDefinitions"));
        // rootEnd is the '>' that ends the root start tag; the first '<' after it begins the first
        // child, and -1 there ends the loop at once.
        int i = rootEnd < 0 ? -1 : text.indexOf('<', rootEnd + 1);
        // Scanning stops at the first closing tag reached between children, which is the root's
        // own closing tag.
        while (i >= 0 && !text.startsWith("</", i)) {
            // Comments between shapes are skipped by jumping to the next '<' after their end
            // marker.
            if (text.startsWith("<!--", i)) {
                i = text.indexOf('<', text.indexOf("-->", i) + 3);
                continue;
            }
            // The element name runs over letters and digits from just after '<', so for "<rect>"
            // the name is "rect" and the closing tag searched for is "</rect>".
            int nameEnd = i + 1;
            while (nameEnd < text.length() && Character.isLetterOrDigit(text.charAt(nameEnd))) {
                ++nameEnd;
            }
            String close = "</" + text.substring(i + 1, nameEnd) + ">";
            int end = text.indexOf(close, nameEnd);
            // A shape with no matching closing tag ends the scan; shapes already collected are
            // kept.
            if (end < 0) {
                break;
            }
            end += close.length();
            // The stored text spans from the opening '<' through the closing tag inclusive, so
            // each entry is a complete element that EntityCodec can decode on its own.
            ArchiveCodec.appendItem(shapes, new MutableString(text.substring(i, end)), false);
            i = text.indexOf('<', end);
        }
        return shapes;
    }

    /**
     * Turns each loaded shape text into a FormulaDef and returns them in file order; the loaded
     * texts are released afterwards, leaving only the FormulaDef list.
     */
    public static NodeList convertShapes() {
        NodeList shapes = loadShapes();
        NodeList convertedShapes = ArchiveCodec.getDefaultState();
        int count = ArchiveCodec.countItems((ArrayValue) shapes);

        for (int i = 0; i < count; i++) {
            MutableString shape = (MutableString) ArchiveCodec.itemAt2(shapes, i);
            // The decoded element's standaloneAttrs supplies the element that
            // FormulaDef.parseGeometry reads.
            XmlDeclaration decl = EntityCodec.decodeEntity(shape, false, false);

            FormulaDef createShape = createState(decl.standaloneAttrs);
            // The shape id is the shape's position in the loaded list, which getArity later
            // returns for the shape.
            createShape.setShapeId(i);

            ArchiveCodec.appendItem(convertedShapes, createShape, false);

            if (decl != null) {
                decl.release();
            }
        }

        ArchiveCodec.releaseChildren(shapes);
        if (shapes != null)
            shapes.release();

        return convertedShapes;
    }

    /**
     * Returns null when no preset has this name; otherwise it returns one HandleSite per adjust
     * handle, computed for a shape of the given width and height.
     */
    public static NodeList layoutShape(MutableString shape, double width, double height,
            ArrayValue adjustValues, NumericSeries guideValues) {
        NodeList elements = null;
        FormulaDef element = findFormula(shape);

        if (element != null) {
            initTokens();
            elements = layoutChildren(element, adjustValues, guideValues, width, height);
        }
        return elements;
    }

    /**
     * Looks the preset up by node.presetId instead of by name and returns null when there is none.
     * twistAngle and textScale are passed on as the width and height that updateLinkPositions uses
     * for its scale factors.
     */
    public static NodeList layoutItem(HandleSite node, double cx,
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
        return elements;
    }

    /**
     * Builds the path descriptions of element for a target width and height, leaving element with
     * the extent it had before the call.
     */
    public static NodeList layoutScaled(FormulaDef element, double width,
            double height, ArrayValue adjustValues,
            NumericSeries guideValues) {
        initTokens();

        // Save the element size to restore it afterwards.
        double width2 = element.getWidth();
        double height2 = element.getHeight();

        MutableDouble w = new MutableDouble(0.0);
        MutableDouble h = new MutableDouble(0.0);

        // Sets element's extent to the normalised size (longer side 1) that buildPath then reads
        // through getWidth and getHeight; w and h only receive the same factors.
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

            // Paths whose size is set are used unscaled; the others are multiplied by the
            // reciprocal of the shape's width and height.
            double xf = 1.0;
            double yf = 1.0;

            if (!child.hasSizeSet) {
                // Have to scale.
                xf = xFactor;
                yf = yFactor;
            }

            PathBuilder desc = new PathBuilder();

            desc.setExtrusionOk(child.isExtrusionOk());
            desc.stroke = child.isStroke();
            desc.setFillMode(parseFormat(child.fill));

            // The description's size is the child's size divided by the factors applied to its
            // points.
            desc.setWidth(child.getWidth() / xf);
            desc.setHeight(child.getHeight() / yf);
            desc.setHasSize(child.hasSize());

            ArchiveCodec.appendItem(elements, desc, false);

            int count2 = ArchiveCodec.countItems((ArrayValue) child.paths);

            // Each command code selects how many segments it reads: 0 closes, 1 reads one arc, 2
            // reads two points for a quadratic curve, 3 reads three for a cubic, 4 reads one for a
            // line and 5 reads one for a move; other codes are skipped.
            for (int j = 0; j < count2; j += 1) {
                PathCommand path = (PathCommand) ArchiveCodec.itemAt2(child.paths, j);

                if (0 == path.command) {
                    desc.close();
                } else if (1 == path.command) {
                    ArcSegment coord = (ArcSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    // The arc gets its height radius scaled by yf and its width radius by xf, in
                    // that argument order; start and swing angles are passed unscaled.
                    desc.addArcSegment(coord.getHRadius(adjustValues, guideValues) * yf,
                            coord.getWRadius(adjustValues, guideValues) * xf,
                            coord.getStartAngle(adjustValues, guideValues),
                            coord.getSwingAngle(adjustValues, guideValues));
                } else if (2 == path.command) {
                    PointSegment coord1 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 0);
                    PointSegment coord2 = (PointSegment) ArchiveCodec.itemAt2(path.segments, 1);
                    // Point coordinates are evaluated against adjustValues and guideValues at this
                    // moment, so the guide cache must belong to this shape.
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

    /**
     * Builds one HandleSite per adjust handle of shape, each holding the adjust entries its
     * formulas name, with current values where adjustValues has them and defaults otherwise. The
     * shape's extent is overwritten for the duration and restored at the end. A shape with no
     * handles gives an empty list.
     */
    public static NodeList layoutChildren(FormulaDef shape,
            ArrayValue adjustValues,
            NumericSeries guideValues,
            double xs, // Width to scale against
            double ys) { // Height to scale against
        NodeList children = ArchiveCodec.getDefaultState();
        if (shape.adjustHandles != null) {
            // handleCount is the shape id that getArity returns, 0 for an unknown name, and is
            // passed to each HandleSite.
            int handleCount = getArity(shape.name);

            // Save the shape size to restore it afterwards.
            double widthx = shape.getWidth();
            double heightx = shape.getHeight();

            MutableDouble w = new MutableDouble(0.0);
            MutableDouble h = new MutableDouble(0.0);

            // Only the extent side effect matters here; w and h are not read afterwards.
            computeScaleFactors(shape, xs, ys, w, h);

            int count = ArchiveCodec.countItems((ArrayValue) shape.adjustHandles);

            // Builds one HandleSite per handle, holding the entries for its first and second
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
                        // An entry found in adjustValues is appended with the flag true, while an
                        // entry created here from the formula's default is appended with false.
                        adjust = findEntry(adjustValues, adjustId);
                    }

                    if (adjust != null) {
                        ArchiveCodec.appendItem(children2, adjust, true);
                        // Clearing adjust matters: when adjustValues is null the second lookup is
                        // skipped, and a leftover entry from the first formula would be appended
                        // again for the second.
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

                HandleSite node = new HandleSite(handleCount, side, children2);

                ArchiveCodec.appendItem(children, node, false);

                if (children2 != null) {
                    children2.release();
                }
            }

            // Restore the shape size.
            shape.setExtent(widthx, heightx);
        }

        return children;
    }

    /**
     * Token strings compared with operand and operator names; the ones initTokens assigns stay
     * null until its first call, so every method that compares against them calls it first.
     */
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
    /**
     * Operator tokens tested in evaluateFunction; an operator not among these yields 0.0.
     */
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

    static MutableString topKey = null;
    static MutableString widthKey = null;
    static MutableString quarterDiagonalKey = null;
    static MutableString sixthDiagonalKey = null;
    static MutableString sixteenthDiagonalKey = null;
    static MutableString thirtySecondDiagonalKey = null;
    static MutableString quarterWidthKey = null;
    static MutableString sixthWidthKey = null;
    static MutableString tenthWidthKey = null;
    static MutableString twelfthWidthKey = null;
    static MutableString thirtySecondWidthKey = null;
    // hd3 and wd3, the built-in thirds of the height and width (trapezoid's text rectangle).
    static MutableString heightDiv3 = null;
    static MutableString widthDiv3 = null;

    /**
     * Converts a handle point into new adjust values for the handle whose index equals
     * frameInfo.handleIndex. The point is scaled into the shape's normalised size, then solved per
     * axis: bisection for a PointConstraint, or a radius and an angle for a GuideRange. The
     * matching entries in values are changed during solving, and the solved values are returned as
     * new AdjustValue2 entries. Only the first matching handle is used.
     */
    public static NodeList updateLinkPositions(FormulaDef shapeGeometry, HandleSite frameInfo, double pointX, double pointY, NodeList values, NumericSeries series, double width, double height) {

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
            double shapeGeometryWidth = shapeGeometry.getWidth();
            double shapeGeometryHeight = shapeGeometry.getHeight();
            MutableDouble scaleX = new MutableDouble(0.0);
            MutableDouble scaleY = new MutableDouble(0.0);
            // Sets the shape's extent to the normalised size for width and height; the saved size
            // is restored after the loop.
            computeScaleFactors(shapeGeometry, width, height, scaleX, scaleY);

            // Multiplying by the factors maps the point into the same normalised space the
            // formulas are evaluated in, e.g. a 200 by 100 target gives factors 1 and 0.5.
            scaledX = pointX * scaleX.getValue();
            scaledY = pointY * scaleY.getValue();
            int count = ArchiveCodec.countItems((ArrayValue) shapeGeometry.adjustHandles);
            for (int i = 0; i < count; i++) {
                constraint = (Constraint2) ArchiveCodec.itemAt(shapeGeometry.adjustHandles, i);
                if (constraint.getHandleIndex() == index) {
                    ShapeFormulas formulasA = constraint.getFirstFormulas();
                    // The first and second bounds are evaluated before any adjust value is
                    // changed, so they reflect the values as passed in.
                    low = constraint.getFirstMin(values, series);
                    high = constraint.getFirstMax(values, series);
                    ShapeFormulas formulasB = constraint.getSecondFormulas();
                    double secondLow = constraint.getSecondMin(values, series);
                    double secondHigh = constraint.getSecondMax(values, series);
                    if (constraint instanceof PointConstraint) {
                        if (formulasA != null) {
                            int adjustId = classify(formulasA.nameFormula);
                            AdjustValue2 adjOut = findEntry(values, adjustId);

                            // The x coordinate is solved against constraint.evaluate, while the y
                            // coordinate below uses bisectValue, which evaluates the handle's y
                            // position.
                            solved = solveByBisection(scaledX, adjOut, low, high, constraint, shapeGeometry, values, series);

                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }

                        if (formulasB != null) {
                            int adjustId = classify(formulasB.nameFormula);
                            AdjustValue2 adjustValueEntry2 = findEntry(values, adjustId);
                            solved = bisectValue(scaledY, adjustValueEntry2, secondLow, secondHigh, constraint, shapeGeometry, values, series);
                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }
                    } else if (constraint instanceof GuideRange) {
                        if (formulasA != null) {

                            opA = formulasA.nameFormula;
                            int adjustId = classify(opA);
                            AdjustValue2 adjustValueEntry3 = findEntry(values, adjustId);

                            // A polar handle's first formula is the radius, limited by limitValue
                            // from the point's distance to the centre; the second is the angle
                            // from limitRotation.
                            solved = limitValue(scaledX, scaledY, adjustValueEntry3, low, high, (GuideRange) constraint, shapeGeometry, values, series);
                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }
                        if (formulasB != null) {
                            int adjustId = classify(formulasB.nameFormula);
                            AdjustValue2 adjustValueEntry4 = findEntry(values, adjustId);
                            solved = limitRotation(scaledX, scaledY, adjustValueEntry4, secondLow, secondHigh, (GuideRange) constraint, shapeGeometry, values, series);
                            ArchiveCodec.appendItem(adjustHandleFormulas, new AdjustValue2(adjustId, solved), false);
                        }
                    }

                    // Leaving after the first match keeps one handle's result even if more share
                    // the index.
                    break;
                }
            }
            shapeGeometry.setExtent(shapeGeometryWidth, shapeGeometryHeight);
        }

        return adjustHandleFormulas;
    }

    public static MutableString pathToGeometry(NodeList values) {
        return null;
    }

    /**
     * Linear scan returning the first entry with this id; null items are skipped and null is
     * returned when none matches.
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
     * Builds an adjust entry from a formula's name and default: "adj2" with parts ["50000"] gives
     * id 2 and value 50000, while a default that is not a single number gives 0.0.
     */
    public static AdjustValue2 createEntry(ShapeFormulas formulas) {
        MutableString opA = formulas.nameFormula;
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
     * Returns a guide cache sized to the named shape's guide count, the positions
     * evaluateOperandWithinShape indexes into, or null for an unknown name.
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
     * Computes where the handle with handleIndex sits, by evaluating its position operands in
     * normalised space and dividing by the scale factors to map them back to the target size.
     * Example: width 200, height 100 gives factors 1 and 0.5, so a y position of 0.25 comes out as
     * 0.5. Nothing is written when the shape, its handles or its adjust formulas are missing.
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
            // The loop does not stop at a match; if several handles share the index, the last
            // one's position is what mdX and mdY hold.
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
                        mdX.setValue(linkValueX / mdXLocal.getValue());
                    }
                    if (mdY != null) {
                        mdY.setValue(linkValueY / mdYLocal.getValue());
                    }

                    // Restoring the extent per match keeps the shape's saved size once the method
                    // returns.
                    shape.setExtent(shapeWidth, shapeHeight);
                }
            }
        }
    }

    /**
     * Sets shape's extent to the target size scaled so its longer side is 1, and also returns the
     * factors through mdX and mdY when they are given. Examples: 200 by 100 gives 1 and 0.5; 100
     * by 200 gives 0.5 and 1; equal sides give 1 and 1; a zero width or height gives 1 and 1.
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

        // This overwrites the shape's extent, which readProperty and the path code read, so
        // callers that must leave the shape unchanged save its size first and restore it
        // afterwards.
        shape.setExtent(outX, outY);

        if (mdX != null) {
            mdX.setValue(outX);
        }
        if (mdY != null) {
            mdY.setValue(outY);
        }
    }

    /**
     * Evaluates a formula's operands in order into the four outputs; operands past the fourth are
     * evaluated but not stored, and outputs without an operand keep their old value, 0.0 as
     * evaluateFunction creates them.
     */
    public static void computeSideValues(FormulaDef shape, ShapeFormulas formulas, ArrayValue values, NumericSeries series, MutableDouble top, MutableDouble right, MutableDouble bottom, MutableDouble left) {
        NodeList operands = formulas.formula.parts;

        int count = ArchiveCodec.countEntries((ArrayValue) operands);
        for (int i = 0; count > i; i++) {
            // Passing formulas as the context limits guide references to guides listed before this
            // one.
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
     * Returns the text rectangle edges of the named shape for the given size, each divided by its
     * axis factor, and true; false when name is null, the shape is unknown or it has no defined
     * text rectangle. Left and right use the x factor, top and bottom the y factor. Unlike the
     * layout methods, the shape's extent is left at the normalised size.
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
                    value = shape.textRectangle.computeLeft(values, series);

                    left.setValue(value / mdX.getValue());
                }
                if (top != null) {
                    value = shape.textRectangle.computeTop(values, series);

                    top.setValue(value / mdY.getValue());
                }
                if (right != null) {
                    value = shape.textRectangle.computeRight(values, series);

                    right.setValue(value / mdX.getValue());
                }
                if (bottom != null) {
                    value = shape.textRectangle.computeBottom(values, series);

                    bottom.setValue(value / mdY.getValue());
                }

                solved = true;
            }
        }

        return solved;
    }

    /**
     * Matches a built-in name and writes its value into value, which may be null to test
     * membership only; returns false for any other name. Sizes come from the shape's edges: with
     * left 0, right 1, top 0 and bottom 0.5, "w" is 1, "h" is 0.5, "ss" 0.5, "ls" 1, "hc" 0.5 and
     * "vc" 0.25.
     */
    public static boolean readProperty(MutableString name, FormulaDef shape, MutableDouble value) {
        double shapeWidth;
        double shapeHeight;
        double result;
        boolean found = true;
        // The name tokens compared below are null until initTokens has run.
        initTokens();
        if (ArchiveCodec.isEqualValue(name, top)) {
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
        } else if (ArchiveCodec.isEqualValue(name, width)) {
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
            // ss (and ssd2..ssd32 below) is the shorter side, as ls is the longer one.
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight));
            }
        } else if (ArchiveCodec.isEqualValue(name, diagonalInverseKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.max(shapeWidth, shapeHeight));
            }
        } else if (ArchiveCodec.isEqualValue(name, centerYKey)) {
            result = (shape.bottom + shape.top) / 2.0;
            if (value != null) {
                value.setValue(result);
            }
        } else if (ArchiveCodec.isEqualValue(name, angle180)) {
            // Angle names give fixed values in 60000ths of a degree: 10800000 is 180°, 5400000 is
            // 90° and 2700000 is 45°.
            if (value != null) {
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
            // 16200000 is 270°, 8100000 is 135°, 13500000 is 225° and 18900000 is 315°.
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
            // The "hd" names divide the height, e.g. a height of 0.5 gives 0.25 for hd2 and 0.125
            // for hd4.
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 2.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, heightDiv3)) {
            result = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(result / 3.0);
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
            // The "ssd" names divide the shorter side, e.g. with sides 1 and 0.5, ssd2 gives 0.25.
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight) / 2.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, ssDiv4)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight) / 4.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, ssDiv6)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight) / 6.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, eighthDiagonalKey)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight) / 8.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, ssDiv16)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight) / 16.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, ssDiv32)) {
            shapeWidth = shape.right - shape.left;
            shapeHeight = shape.bottom - shape.top;
            if (value != null) {
                value.setValue(MathUtil.min(shapeWidth, shapeHeight) / 32.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, halfWidthKey)) {
            // The "wd" names divide the width, e.g. a width of 1 gives 0.1 for wd10.
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 2.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthDiv3)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 3.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthDiv4)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 4.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, fifthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 5.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthDiv6)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 6.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, eighthWidthKey)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 8.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthDiv10)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 10.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthDiv12)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 12.0);
            }
        } else if (ArchiveCodec.isEqualValue(name, widthDiv32)) {
            result = shape.right - shape.left;
            if (value != null) {
                value.setValue(result / 32.0);
            }
        } else {
            // Unknown names leave value untouched so evaluateOperandWithinShape can go on to
            // adjust and guide lookup.
            found = false;
        }

        return found;
    }

    /**
     * Computes a polar handle's radius adjust value from the point's distance to the shape centre
     * in normalised units, never going below start. At the exact centre start is returned as is.
     */
    public static double limitValue(double x, double y, AdjustValue2 adjustValue, double start, double end, GuideRange link, FormulaDef shape, ArrayValue values, NumericSeries series) {
        double value = start;
        // Both ratios come out as 0.5 for any nonzero size, so deltaX and deltaY are the point's
        // offset from the centre in fractions of width and height.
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

            // Each unit of normalised distance takes 100000 off the upper bound. Example: end
            // 50000, start 0 and a point 0.25 right of the centre give end = 25000.
            end -= diff * 100000.0;
            // With diff above zero the reduced end is below limit, so the result is the reduced
            // end, unless start is larger, in which case start is kept; in the example, 25000.
            if (!(value > end)) {
                if (limit <= end) {
                    value = limit;
                } else {
                    value = end;
                }
            }

            // Positive results below 2000 are raised to 2000, while zero and negative results are
            // left unchanged.
            if (2000.0 > value && 0.0 < value) {
                value = 2000.0;
            }
        }

        return value;
    }

    /**
     * Same bisection as solveByBisection but on the handle's y position from evaluatePositionY:
     * the target is snapped to an end when out of range, otherwise the interval is halved until
     * the ends or the position match at precision 4. Each trial is written into adjustValue.value,
     * and series is cleared before each evaluation so no guide result from another trial is
     * reused.
     */
    public static double bisectValue(double target, AdjustValue2 adjustValue, double low, double high, Constraint2 link, FormulaDef shape, ArrayValue values, NumericSeries series) {
        double result;
        double valueLow;
        double valueHigh;
        double tmp;
        boolean decreasing;

        adjustValue.value = low;
        series.clear();
        valueLow = link.evaluatePositionY(values, series);
        adjustValue.value = high;
        series.clear();
        valueHigh = link.evaluatePositionY(values, series);

        // Equal positions at both ends give the midpoint, since changing this value does not move
        // the point.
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

            // A target below the smallest position snaps to the end producing it: high when the
            // position falls from low to high, low otherwise.
            if (target < valueHigh) {
                result = (decreasing) ? high : low;
            } else if (target > tmp) {
                result = (decreasing) ? low : high;
            } else {
                while (true) {
                    result = (low + high) / 2.0;
                    if (ArchiveCodec.compareNumbersWithPrecision(low, high, 4) == 0) {
                        return result;
                    }
                    adjustValue.value = result;
                    series.clear();
                    valueLow = link.evaluatePositionY(values, series);

                    if (ArchiveCodec.compareNumbersWithPrecision(valueLow, target, 4) == 0) {
                        return result;
                    } else if (valueLow < target) {
                        // When the position falls as the value rises, a result below the target
                        // means the answer is at smaller values, so high moves down.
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

    /**
     * NaN marks a missing id, which evaluateOperandWithinShape takes as the cue to use the shape's
     * default adjust formula.
     */
    public static double findValue(ArrayValue values, int id) {
        AdjustValue2 entry = findEntry(values, id);
        return entry != null ? entry.value : Double.NaN;
    }

    public static double getSize(ShapeFormulas formulas) {
        // A default counts only when the formula has exactly one operand and it is numeric, e.g.
        // "val 50000"; anything else gives 0.0.
        if (ArchiveCodec.countItems((ArrayValue) formulas.formula.parts) == 1) {
            MutableString name = (MutableString) ArchiveCodec.itemAt(formulas.formula.parts, 0);
            if (isNumeric(name)) {
                return name.toDouble();
            }
        }

        return 0.0;
    }
/*package*/ static MutableString vFlip;
/*package*/ static MutableString top;
/*package*/ static MutableString width;
/*package*/ static MutableString ssDiv4;
/*package*/ static MutableString ssDiv6;
/*package*/ static MutableString ssDiv16;
/*package*/ static MutableString ssDiv32;
/*package*/ static MutableString widthDiv4;
/*package*/ static MutableString widthDiv6;
/*package*/ static MutableString widthDiv10;
/*package*/ static MutableString widthDiv12;
/*package*/ static MutableString widthDiv32;
/*package*/ static MutableString absoluteValue;
/*package*/ static MutableString minimum;
/*package*/ static MutableString maximum;

    /**
     * Returns the path descriptions of the named preset laid out for w by h, or null when no
     * preset has that name.
     */
    public static NodeList evaluate(final MutableString name, final double w, final double h, final ArrayValue adjValues, final NumericSeries purpose)
    {
        final FormulaDef formula = ShapePresets.getPresetByName(name);
        if (formula != null) {
            return layoutScaled(formula, w, h, adjValues, purpose);
        }
        return null;
    }

    public static FormulaDef findFormula(final MutableString type) {
        return ShapePresets.getPresetByName(type);
    }

    public static int getArity(final MutableString name) {
        final FormulaDef entry = findFormula(name);
        // Returns the preset's shape id, which convertShapes sets to its position in the
        // definitions file, or 0 for an unknown name.
        return (entry != null) ? entry.getShapeId() : 0;
    }

    /**
     * Returns the named preset's default adjust values, not path segments; see the buildPath
     * overload that takes a name.
     */
    public static NodeList toPath(final MutableString name) {
        return buildPath(name);
    }

    public static void initTokens() {
        // top doubles as the "already initialised" flag, so the tokens are built once and reused
        // by all later calls.
        if (ConstraintSolver.top == null) {
            ConstraintSolver.adjustment = ArchiveCodec.wrapString("adj", false, Constants.TriState._invalid_bool);
            ConstraintSolver.hFlip = ArchiveCodec.wrapString("hf", false, Constants.TriState._invalid_bool);
            ConstraintSolver.vFlip = ArchiveCodec.wrapString("vf", false, Constants.TriState._invalid_bool);
            ConstraintSolver.top = ArchiveCodec.wrapString("t", false, Constants.TriState._invalid_bool);
            ConstraintSolver.endKey = ArchiveCodec.wrapString("l", false, Constants.TriState._invalid_bool);
            ConstraintSolver.bottom = ArchiveCodec.wrapString("b", false, Constants.TriState._invalid_bool);
            ConstraintSolver.beginKey = ArchiveCodec.wrapString("r", false, Constants.TriState._invalid_bool);
            ConstraintSolver.height = ArchiveCodec.wrapString("h", false, Constants.TriState._invalid_bool);
            ConstraintSolver.width = ArchiveCodec.wrapString("w", false, Constants.TriState._invalid_bool);
            ConstraintSolver.centerXKey = ArchiveCodec.wrapString("hc", false, Constants.TriState._invalid_bool);
            ConstraintSolver.diagonalKey = ArchiveCodec.wrapString("ss", false, Constants.TriState._invalid_bool);
            ConstraintSolver.diagonalInverseKey = ArchiveCodec.wrapString("ls", false, Constants.TriState._invalid_bool);
            ConstraintSolver.centerYKey = ArchiveCodec.wrapString("vc", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle270 = ArchiveCodec.wrapString("3cd4", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle135 = ArchiveCodec.wrapString("3cd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle225 = ArchiveCodec.wrapString("5cd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle315 = ArchiveCodec.wrapString("7cd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle180 = ArchiveCodec.wrapString("cd2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle90 = ArchiveCodec.wrapString("cd4", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angle45 = ArchiveCodec.wrapString("cd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.halfHeightKey = ArchiveCodec.wrapString("hd2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.heightDiv3 = ArchiveCodec.wrapString("hd3", false, Constants.TriState._invalid_bool);
            ConstraintSolver.heightDiv4 = ArchiveCodec.wrapString("hd4", false, Constants.TriState._invalid_bool);
            ConstraintSolver.fifthHeightKey = ArchiveCodec.wrapString("hd5", false, Constants.TriState._invalid_bool);
            ConstraintSolver.heightDiv6 = ArchiveCodec.wrapString("hd6", false, Constants.TriState._invalid_bool);
            ConstraintSolver.eighthHeightKey = ArchiveCodec.wrapString("hd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.heightDiv10 = ArchiveCodec.wrapString("hd10", false, Constants.TriState._invalid_bool);
            ConstraintSolver.halfDiagonalKey = ArchiveCodec.wrapString("ssd2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.ssDiv4 = ArchiveCodec.wrapString("ssd4", false, Constants.TriState._invalid_bool);
            ConstraintSolver.ssDiv6 = ArchiveCodec.wrapString("ssd6", false, Constants.TriState._invalid_bool);
            ConstraintSolver.eighthDiagonalKey = ArchiveCodec.wrapString("ssd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.ssDiv16 = ArchiveCodec.wrapString("ssd16", false, Constants.TriState._invalid_bool);
            ConstraintSolver.ssDiv32 = ArchiveCodec.wrapString("ssd32", false, Constants.TriState._invalid_bool);
            ConstraintSolver.halfWidthKey = ArchiveCodec.wrapString("wd2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.widthDiv3 = ArchiveCodec.wrapString("wd3", false, Constants.TriState._invalid_bool);
            ConstraintSolver.widthDiv4 = ArchiveCodec.wrapString("wd4", false, Constants.TriState._invalid_bool);
            ConstraintSolver.fifthWidthKey = ArchiveCodec.wrapString("wd5", false, Constants.TriState._invalid_bool);
            ConstraintSolver.widthDiv6 = ArchiveCodec.wrapString("wd6", false, Constants.TriState._invalid_bool);
            ConstraintSolver.eighthWidthKey = ArchiveCodec.wrapString("wd8", false, Constants.TriState._invalid_bool);
            ConstraintSolver.widthDiv10 = ArchiveCodec.wrapString("wd10", false, Constants.TriState._invalid_bool);
            ConstraintSolver.widthDiv12 = ArchiveCodec.wrapString("wd12", false, Constants.TriState._invalid_bool);
            ConstraintSolver.widthDiv32 = ArchiveCodec.wrapString("wd32", false, Constants.TriState._invalid_bool);
            ConstraintSolver.literalOp = ArchiveCodec.wrapString("val", false, Constants.TriState._invalid_bool);
            ConstraintSolver.squareRoot = ArchiveCodec.wrapString("sqrt", false, Constants.TriState._invalid_bool);
            ConstraintSolver.absoluteValue = ArchiveCodec.wrapString("abs", false, Constants.TriState._invalid_bool);
            ConstraintSolver.sinScaledOp = ArchiveCodec.wrapString("sin", false, Constants.TriState._invalid_bool);
            ConstraintSolver.arcSineRatioOp = ArchiveCodec.wrapString("si2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.cosScaledOp = ArchiveCodec.wrapString("cos", false, Constants.TriState._invalid_bool);
            ConstraintSolver.arcTangentRatioOp = ArchiveCodec.wrapString("co2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.tanScaledOp = ArchiveCodec.wrapString("tan", false, Constants.TriState._invalid_bool);
            ConstraintSolver.angleOfOp = ArchiveCodec.wrapString("at2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.minimum = ArchiveCodec.wrapString("min", false, Constants.TriState._invalid_bool);
            ConstraintSolver.maximum = ArchiveCodec.wrapString("max", false, Constants.TriState._invalid_bool);
            ConstraintSolver.multiplyDivide = ArchiveCodec.wrapString("*/", false, Constants.TriState._invalid_bool);
            ConstraintSolver.addSubtract = ArchiveCodec.wrapString("+-", false, Constants.TriState._invalid_bool);
            ConstraintSolver.addDivide = ArchiveCodec.wrapString("+/", false, Constants.TriState._invalid_bool);
            ConstraintSolver.conditional = ArchiveCodec.wrapString("?:", false, Constants.TriState._invalid_bool);
            ConstraintSolver.clamp = ArchiveCodec.wrapString("pin", false, Constants.TriState._invalid_bool);
            ConstraintSolver.cosineArcTangent2 = ArchiveCodec.wrapString("cat2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.polarYOp = ArchiveCodec.wrapString("sat2", false, Constants.TriState._invalid_bool);
            ConstraintSolver.magnitudeOp = ArchiveCodec.wrapString("mod", false, Constants.TriState._invalid_bool);
        }
    }

    // 11 for "hf", 12 for "vf", the number after "adj" (0 for plain "adj"), else -1
    public static int classify(final MutableString token) {
        // Examples: "hf" gives 11, "vf" 12, "adj" 0, "adj2" 2, and a name such as "gd1" or any
        // name shorter than three characters gives -1.
        int index = -1;
        initTokens();
        if (ArchiveCodec.isEqualValue(token, ConstraintSolver.hFlip)) {
            index = 11;
        }
        else if (ArchiveCodec.isEqualValue(token, ConstraintSolver.vFlip)) {
            index = 12;
        }
        else if (ArchiveCodec.lengthOf2(token) >= 3) {
            final MutableString prefix = ArchiveCodec.groupSubstring(token, 3);
            if (ArchiveCodec.isEqualValue(prefix, ConstraintSolver.adjustment)) {
                if (ArchiveCodec.lengthOf2(token) == 3) {
                    index = 0;
                }
                else {
                    final MutableString number = ArchiveCodec.charValueAt(token, 3);
                    index = number.toInt();
                    if (number != null) {
                        number.release();
                    }
                }
            }
            if (prefix != null) {
                prefix.release();
            }
        }
        return index;
    }

    /**
     * Collects the default adjust values of the named preset, one per formula referenced by an
     * adjust handle, keyed by adjust id. The flip entries from the shape's adjust formulas are
     * added only when at least one handle entry was found. An unknown name gives an empty list.
     */
    public static NodeList buildPath(final MutableString strGeom) {
        final NodeList ptlist = ArchiveCodec.getDefaultState();
        final FormulaDef entry = findFormula(strGeom);
        final NodeList path = (entry != null) ? entry.adjustHandles : null;
        // countItems is given a null list when the preset is unknown or has no handles, and then
        // the loop does not run.
        for (int i = 0, j = ArchiveCodec.countItems((ArrayValue)path); i < j; ++i) {
            final Constraint2 adj = (Constraint2) ArchiveCodec.itemAt2(path, i);
            final ShapeFormulas fx = adj.getFormulaX();
            final ShapeFormulas fy = adj.getFormulaY();
            if (null != fx) {
                final AdjustValue2 pt = createEntry(fx);
                // Entries are stored at the position given by their id, so "adj2" lands at index 2
                // and the flip entries at 11 and 12.
                ArchiveCodec.setOrInsertAt(ptlist, pt, pt.id, false);
            }
            if (null != fy) {
                final AdjustValue2 pt = createEntry(fy);
                ArchiveCodec.setOrInsertAt(ptlist, pt, pt.id, false);
            }
        }
        if (ArchiveCodec.countItems2((ArrayValue)ptlist) > 0 && entry != null && entry.adjustValues != null) {
            for (int i = 0, j = ArchiveCodec.countItems((ArrayValue)entry.adjustValues); i < j; ++i) {
                final ShapeFormulas f = (ShapeFormulas) ArchiveCodec.itemAt2(entry.adjustValues, i);
                if (ArchiveCodec.isEqualValue(f.nameFormula, ConstraintSolver.vFlip) || ArchiveCodec.isEqualValue(f.nameFormula, ConstraintSolver.hFlip)) {
                    final AdjustValue2 pt2 = createEntry(f);
                    ArchiveCodec.setOrInsertAt(ptlist, pt2, pt2.id, false);
                }
            }
        }
        return ptlist;
    }

    /**
     * Accepts decimal digits and '.', plus a sign only as the first character: "-5400000" and
     * "0.5" pass, "5e3" and "w" do not. An empty operand passes because the loop never runs.
     */
    public static boolean isNumeric(final MutableString str) {
        boolean numeric = false;
        for (int i = 0, j = ArchiveCodec.lengthOf(str); i < j; ++i) {
            final char ch = ArchiveCodec.charAt2(str, i);
            if ((i != 0 || ch != '-' && ch != '+') && (ch < '0' || ch > '9') && ch != '.') {
                return numeric;
            }
        }
        numeric = true;
        return numeric;
    }

    /**
     * Maps a path fill name to its format mode; any text other than the five listed, as well as
     * "norm" itself, gives the normal mode.
     */
    public static TextEnums.FormatMode parseFormat(final MutableString s) {
        TextEnums.FormatMode mode = TextEnums.FormatMode._pfmt_norm;
        if (ArchiveCodec.isEqualValue(s, new MutableString("norm"))) {
            mode = TextEnums.FormatMode._pfmt_norm;
        }
        else if (ArchiveCodec.isEqualValue(s, new MutableString("none"))) {
            mode = TextEnums.FormatMode._pfmt_none;
        }
        else if (ArchiveCodec.isEqualValue(s, new MutableString("lighten"))) {
            mode = TextEnums.FormatMode._pfmt_lighten;
        }
        else if (ArchiveCodec.isEqualValue(s, new MutableString("lightenLess"))) {
            mode = TextEnums.FormatMode._pfmt_lighten_less;
        }
        else if (ArchiveCodec.isEqualValue(s, new MutableString("darkenLess"))) {
            mode = TextEnums.FormatMode._pfmt_darken_less;
        }
        else if (ArchiveCodec.isEqualValue(s, new MutableString("darken"))) {
            mode = TextEnums.FormatMode._pfmt_darken;
        }
        return mode;
    }
}

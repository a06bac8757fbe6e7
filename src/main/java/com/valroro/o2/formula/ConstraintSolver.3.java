package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Holds the formula name and operator tokens as shared statics. They stay null until initTokens
 * runs, so any comparison against them depends on that call.
 */
public class ConstraintSolver extends BaseValue
{
/*package*/ static MutableString adjustment;
/*package*/ static MutableString hFlip;
/*package*/ static MutableString vFlip;
/*package*/ static MutableString top;
/*package*/ static MutableString endKey;
/*package*/ static MutableString bottom;
/*package*/ static MutableString beginKey;
/*package*/ static MutableString height;
/*package*/ static MutableString width;
/*package*/ static MutableString centerXKey;
/*package*/ static MutableString diagonalKey;
/*package*/ static MutableString diagonalInverseKey;
/*package*/ static MutableString centerYKey;
/*package*/ static MutableString angle270;
/*package*/ static MutableString angle135;
/*package*/ static MutableString angle225;
/*package*/ static MutableString angle315;
/*package*/ static MutableString angle180;
/*package*/ static MutableString angle90;
/*package*/ static MutableString angle45;
/*package*/ static MutableString halfHeightKey;
/*package*/ static MutableString heightDiv4;
/*package*/ static MutableString fifthHeightKey;
/*package*/ static MutableString heightDiv6;
/*package*/ static MutableString eighthHeightKey;
/*package*/ static MutableString heightDiv10;
/*package*/ static MutableString halfDiagonalKey;
/*package*/ static MutableString ssDiv4;
/*package*/ static MutableString ssDiv6;
/*package*/ static MutableString eighthDiagonalKey;
/*package*/ static MutableString ssDiv16;
/*package*/ static MutableString ssDiv32;
/*package*/ static MutableString halfWidthKey;
/*package*/ static MutableString widthDiv4;
/*package*/ static MutableString fifthWidthKey;
/*package*/ static MutableString widthDiv6;
/*package*/ static MutableString eighthWidthKey;
/*package*/ static MutableString widthDiv10;
/*package*/ static MutableString widthDiv12;
/*package*/ static MutableString widthDiv32;
/*package*/ static MutableString literalOp;
/*package*/ static MutableString squareRoot;
/*package*/ static MutableString absoluteValue;
/*package*/ static MutableString sinScaledOp;
/*package*/ static MutableString arcSineRatioOp;
/*package*/ static MutableString cosScaledOp;
/*package*/ static MutableString arcTangentRatioOp;
/*package*/ static MutableString tanScaledOp;
/*package*/ static MutableString angleOfOp;
/*package*/ static MutableString minimum;
/*package*/ static MutableString maximum;
/*package*/ static MutableString multiplyDivide;
/*package*/ static MutableString addSubtract;
/*package*/ static MutableString addDivide;
/*package*/ static MutableString conditional;
/*package*/ static MutableString clamp;
/*package*/ static MutableString cosineArcTangent2;
/*package*/ static MutableString polarYOp;
/*package*/ static MutableString magnitudeOp;

    /**
     * Looks up the preset by name and lays it out for the size w by h with the given adjust
     * values. Returns null when no preset has that name.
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
        // Returns 0 when no preset matches the name.
        return (entry != null) ? entry.getShapeId() : 0;
    }

    public static NodeList toPath(final MutableString name) {
        return buildPath(name);
    }

    public static void initTokens() {
        // All tokens are assigned together in this block, so a non-null top means every field is
        // already set and the block runs only once.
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
                    // The digits after "adj" become the index, so "adj3" gives 3; the wrapped
                    // pieces are released once they have been read.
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
     * Collects one entry per handle formula of the named preset, keyed by each entry's key, then
     * the flip formulas.
     */
    public static NodeList buildPath(final MutableString strGeom) {
        final NodeList ptlist = ArchiveCodec.getDefaultState();
        final FormulaDef entry = findFormula(strGeom);
        final NodeList path = (entry != null) ? entry.adjustHandles : null;
        for (int i = 0, j = ArchiveCodec.countItems((ArrayValue)path); i < j; ++i) {
            final Constraint2 adj = (Constraint2) ArchiveCodec.itemAt2(path, i);
            final ShapeFormulas fx = adj.getFormulaX();
            final ShapeFormulas fy = adj.getFormulaY();
            // A handle may drive only one axis, so each of its x and y formulas is added only when
            // present.
            if (null != fx) {
                final AdjustValue2 pt = createEntry(fx);
                ArchiveCodec.setOrInsertAt(ptlist, pt, pt.key, false);
            }
            if (null != fy) {
                final AdjustValue2 pt = createEntry(fy);
                ArchiveCodec.setOrInsertAt(ptlist, pt, pt.key, false);
            }
        }
        // Flip entries are added only when at least one handle formula was collected, so a preset
        // without handles yields an empty list even if it defines "hf" or "vf".
        if (ArchiveCodec.countItems2((ArrayValue)ptlist) > 0 && entry != null && entry.adjustValues != null) {
            for (int i = 0, j = ArchiveCodec.countItems((ArrayValue)entry.adjustValues); i < j; ++i) {
                final ShapeFormulas f = (ShapeFormulas) ArchiveCodec.itemAt2(entry.adjustValues, i);
                // vFlip and hFlip are set only by initTokens, so it must have run before this
                // comparison can match anything.
                if (ArchiveCodec.isEqualValue(f.nameFormula, ConstraintSolver.vFlip) || ArchiveCodec.isEqualValue(f.nameFormula, ConstraintSolver.hFlip)) {
                    final AdjustValue2 pt2 = createEntry(f);
                    ArchiveCodec.setOrInsertAt(ptlist, pt2, pt2.key, false);
                }
            }
        }
        return ptlist;
    }

    public static boolean isNumeric(final MutableString str) {
        boolean numeric = false;
        for (int i = 0, j = ArchiveCodec.lengthOf(str); i < j; ++i) {
            final char ch = ArchiveCodec.charAt2(str, i);
            // A sign is allowed only as the first character, and digits or '.' anywhere. Each
            // character is checked on its own, so "-12.5" passes, and so do "1.2.3", a lone "-"
            // and an empty string.
            if ((i != 0 || ch != '-' && ch != '+') && (ch < '0' || ch > '9') && ch != '.') {
                return numeric;
            }
        }
        numeric = true;
        return numeric;
    }

    public static TextEnums.FormatMode parseFormat(final MutableString s) {
        // Any string not listed below keeps the _pfmt_norm default, so the "norm" branch gives the
        // same result as an unknown name.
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

/*
 * Counts cells that meet criteria for COUNTIF, and its static helpers also serve COUNTIFS.
 * Arguments come in pairs: a range or cell reference followed by a criterion. countMatchingRows
 * validates the pairs, then at each cell index builds a Criterion per pair through
 * buildCellCriteria and tests the cell at that index in every range. Text criteria go through
 * buildCriteria, which uses parseCriteriaOperator to split a leading comparison operator from its
 * operand and then evaluates the operand as a temporary cell.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;

public class CountIfFunction extends FunctionBase {



    public CountIfFunction() {
        super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_countif,
                new MutableString("COUNTIF"), ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general, 2, 2, new MutableString(
                "The COUNTIF() function counts the number of values that match a given criteria."));
        acceptsArrays = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
        rangeAware = true;
    }

    /**
     * Returns the operator at the start of the text and writes the operand into tbuilder. Example:
     * ">=5" gives greater-or-equal and writes "5". "abc" gives invalid and writes nothing, leaving
     * the caller to supply the whole text.
     */
    public static CalcEnums.CriterionOperator parseCriteriaOperator(MutableString pvtext, TextBuilder tbuilder) {
        int ncycle, ncount;
        CalcEnums.CriterionOperator foperator = CalcEnums.CriterionOperator._cct_invalid;
        char csecond, cfirst;
        MutableString pvleft = null;
        if ((ncount = ArchiveCodec.lengthOf2(pvtext)) > 0) {
            cfirst = ArchiveCodec.charAt2(pvtext, 0);
            if (ncount > 1) {
                csecond = ArchiveCodec.charAt2(pvtext, 1);
            } else {
                // A one-character text pairs with a NUL second character, so "<" alone becomes
                // less-than with an empty operand.
                csecond = '\000';
            }
            // Two-character operators are tested before their one-character prefixes so that ">="
            // is not read as ">".
            ncycle = 2;
            if ((cfirst == '>') && (csecond == '=')) {
                foperator = CalcEnums.CriterionOperator._cct_greater_or_equal;
            } else if ((cfirst == '<') && (csecond == '=')) {
                foperator = CalcEnums.CriterionOperator._cct_less_or_equal;
            } else if ((cfirst == '<') && (csecond == '>')) {
                foperator = CalcEnums.CriterionOperator._cct_not_equal;
            } else if (cfirst == '>') {
                ncycle = 1;
                foperator = CalcEnums.CriterionOperator._cct_greater_than;
            } else if (cfirst == '<') {
                ncycle = 1;
                foperator = CalcEnums.CriterionOperator._cct_less_than;
            } else if (cfirst == '=') {
                ncycle = 1;
                foperator = CalcEnums.CriterionOperator._cct_equal;
            } else {
                ncycle = 0;
            }
            if (ncycle > 0) {
                // ncycle holds the operator's length, which is the offset where the operand
                // begins.
                pvleft = ArchiveCodec.charValueAt(pvtext, ncycle);
                ArchiveCodec.writeValue(tbuilder, pvleft);
                if (pvleft != null) {
                    pvleft.release();
                }
            }
        }
        return foperator;
    }

    /**
     * Builds a Criterion from criterion text, treating text without an operator as an equality
     * operand. The operand is parsed as a temporary cell at the evaluating location. A text result
     * turns equality into a text match and inequality into a text mismatch while keeping other
     * comparisons; any other result is evaluated as a number.
     */
    public static Criterion buildCriteria(EvalContext tcell, MutableString pvcursor) {
        TextBuilder tbuilder = (ArchiveCodec.newStringBuilder());
        ErrorState valid = new ErrorState();
        FormulaCell3 fcell1 = null;
        CalcEnums.CriterionOperator foperator = parseCriteriaOperator(pvcursor, tbuilder);
        if (foperator == CalcEnums.CriterionOperator._cct_invalid) {
            foperator = CalcEnums.CriterionOperator._cct_equal;
            ArchiveCodec.writeValue(tbuilder, pvcursor);
        }
        fcell1 = CellFactory.createCell(tcell.sheet, tbuilder, null, true);
        fcell1.setLocation((tcell == null ? null : tcell.copyContext()));
        Criterion bacsale = null;
        ValueTypes.CellType ptarget = fcell1.getValueType();
        boolean pvbalance = (ptarget == ValueTypes.CellType._ct_text);
        if (pvbalance) {
            if ((foperator == CalcEnums.CriterionOperator._cct_invalid) || (foperator == CalcEnums.CriterionOperator._cct_equal)) {
                foperator = CalcEnums.CriterionOperator._cct_text_match;
            } else if (foperator == CalcEnums.CriterionOperator._cct_not_equal) {
                foperator = CalcEnums.CriterionOperator._cct_no_text_match;
            }
            bacsale = new Criterion(foperator, tbuilder);
        } else {
            double value = fcell1.evaluateNumber(valid);
            bacsale = new Criterion(foperator, ptarget, value);
        }
        if (fcell1 != null) {
            fcell1.release();
        }
        if(tbuilder != null) {
            tbuilder.release();
        }
        if(valid != null) {
            valid.release();
        }
        return bacsale;
    }

    /**
     * Returns null for a range of more than one cell. Text values go through operator parsing,
     * error values match by equality on the error, and any other value matches by numeric
     * equality.
     */
    public static Criterion buildCellCriteria(EvalContext tcell, Expression pval1) {
        Criterion bacsale = null;
        if (pval1 != null) {
            if ((pval1 instanceof RangeReference) && (pval1.getCellCount(tcell) != 1)) {
                return bacsale;
            }
            NodeList parent = (ArchiveCodec.getDefaultState());
            ErrorState terror = new ErrorState();
            ValueTypes.CellType ptarget = pval1.getType(tcell, parent);
            if (ptarget == ValueTypes.CellType._ct_text) {
                MutableString pvtext = WorksheetFunctions.textValueOf(pval1, tcell,
                        Constants.TriState._invalid_bool, parent, terror);
                bacsale = buildCriteria(tcell, pvtext);
                if (pvtext != null) {
                    pvtext.release();
                }
            } else if (ptarget == ValueTypes.CellType._ct_error_value) {
                FunctionEnums.WseResult result = pval1.getError(tcell, parent);
                bacsale = new Criterion(CalcEnums.CriterionOperator._cct_equal, ptarget, result, false);
            } else {
                double value = WorksheetFunctions.doubleValueOf(pval1, tcell, parent, terror);
                bacsale = new Criterion(CalcEnums.CriterionOperator._cct_equal, ptarget, value);
            }
            if(terror != null) {
                terror.release();
            }
            ArchiveCodec.releaseChildren(parent);
            if (parent != null) {
                parent.release();
            }
        }
        return bacsale;
    }

    public static Expression countMatchingRows(EvalContext tcell, ArrayValue pvlist, NodeList parent) {
        Expression result = null;
        int ncycle, ncount;
        Criterion criterion;
        // pvcontext gathers the targets at even positions and atom the criteria at odd positions,
        // so index n of each list belongs to the same pair.
        NodeList pvcontext = (ArchiveCodec.getDefaultState()), atom = (ArchiveCodec.getDefaultState());
        // Dimensions start at 1 by 1, which lets cell references pass the size check while no
        // larger range has been seen.
        int nwidth = 1, nheight = 1, nsum = 0;
        boolean vtable = false;
        ErrorState terror = new ErrorState();
        ncount = ArchiveCodec.countItems(pvlist);
        Expression aval;
        for (ncycle = 0; ncycle < ncount; ncycle++) {
            aval = (Expression) (ArchiveCodec.itemAt2(pvlist, ncycle));
            if ((ncycle % 2) == 0) {
                if ((aval != null) && (aval instanceof RangeReference)) {
                    RangeReference refrange = (RangeReference) aval;
                    // The first range fixes the width and height that every later range must
                    // match; a mismatch is an invalid value.
                    if (ncycle == 0) {
                        nwidth = refrange.getWidth(tcell);
                        nheight = refrange.getHeight(tcell);
                        // Table mode applies only when the first argument is a range.
                        vtable = true;
                    } else if ((nwidth != refrange.getWidth(tcell)) ||
                            (nheight != refrange.getHeight(tcell))) {
                        terror.setInvalidValue();
                        break;
                    }
                    ArchiveCodec.appendItem(pvcontext, aval, true);
                } else if (aval == null || (!(aval instanceof CellRefEval))) {
                    terror.setInvalidValue();
                    break;
                } else if ((nwidth != 1) || (nheight != 1)) {
                    terror.setInvalidValue();
                    break;
                } else {
                    ArchiveCodec.appendItem(pvcontext, aval, true);
                }
            } else {
                // A criterion must be present and must not be an array range.
                if (WorksheetFunctions.isArrayRange(aval, tcell)) {
                    terror.setInvalidValue();
                    break;
                }

                if (aval == null) {
                    terror.setInvalidValue();
                    break;
                }

                ArchiveCodec.appendItem(atom, aval, true);
            }
        }

        int ccycle;
        boolean vstandby;

        if (terror.hasError()) {
            result = (Expression) (new ErrorValueCell(null, terror.getError()));
        } else {
            if (vtable) {
                // The cell count of the first range sets how many indices are scanned, since every
                // range shares its shape.
                int nlimit = ((Expression) (ArchiveCodec.itemAt2(pvcontext, 0))).getCellCount(tcell);
                for (ccycle = 0; ccycle < nlimit; ccycle++) {
                    int nsecond = 0;
                    boolean vtarget = true;
                    boolean value = true;
                    for (int nindex = 0; nindex < ArchiveCodec.countItems2((ArrayValue) pvcontext); nindex++) {
                        RangeReference refrange = (RangeReference) ArchiveCodec.itemAt2(pvcontext, nindex);
                        criterion = null;
                        // After a pair fails, the remaining criteria at this index are neither
                        // built nor tested, but blanks are still counted for every range.
                        if (value) {
                            Expression bacsale2 = (Expression) (ArchiveCodec.itemAt2(atom, nindex));
                            criterion = buildCellCriteria(tcell, bacsale2);
                            // A fresh Criterion is built for each pair at each index and released
                            // straight after use.
                            if (!criterion.evaluate(tcell, WorksheetFunctions.cellByIndex((Expression) refrange, ccycle, tcell), parent)) {
                                value = false;
                                vtarget = false;
                            }
                        }
                        if (WorksheetFunctions.isBlankAt(refrange, ccycle, tcell)) {
                            nsecond++;
                        }
                        if(criterion != null) {
                            criterion.release();
                        }
                    }

                    // once every range is blank at this row, the remaining rows share the same outcome
                    if (nsecond == ArchiveCodec.countItems2((ArrayValue) pvcontext)) {
                        if (vtarget) {
                            // Example: with 100 indices and every range blank from index 10 on, a
                            // matching index 10 adds 90 and the scan stops.
                            nsum += (nlimit - ccycle);
                        }
                        break;
                    }
                    if (vtarget) {
                        nsum++;
                    }
                }
            } else {
                // Without a leading range every target is a single cell, so the count is 1 when
                // all criteria hold and 0 otherwise. The label lets the first failure leave the
                // loop.
                value:
                for (ccycle = 0, vstandby = true; ccycle < ArchiveCodec.countItems2((ArrayValue) pvcontext); ccycle++) {
                    Expression refrange = (Expression) ArchiveCodec.itemAt2(pvcontext, ccycle);
                    Expression bacsale2 = (Expression) (ArchiveCodec.itemAt2(atom, ccycle));
                    criterion = buildCellCriteria(tcell, bacsale2);
                    if (criterion.evaluate(tcell, refrange, parent)) {
                        if(criterion != null) {
                            criterion.release();
                        }
                    } else {
                        vstandby = false;
                        if(criterion != null) {
                            criterion.release();
                        }
                        break value;
                    }
                }
                if (vstandby) {
                    nsum = 1;
                }
            }

            result = new NumericFormat(null, nsum, false);
        }
        // Both lists release their children and then themselves, on the error path as well.
        ArchiveCodec.releaseChildren(pvcontext);
        if(pvcontext != null) {
            pvcontext.release();

        }
        ArchiveCodec.releaseChildren(atom);
        if(atom != null) {
            atom.release();
        }
        if(terror != null) {
            terror.release();
        }
        return result;
    }

    @Override
    public FunctionBase newInstance() {
        return new CountIfFunction();
    }

    @Override
    public void evaluate(EvalContext tcell, ArrayValue pvlist, NodeList parent) {
        // COUNTIF takes exactly one target and criterion pair; any other argument count gives an
        // invalid value.
        if (ArchiveCodec.countItems(pvlist) != 2) {
            result = (Expression) (new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value));
        } else {
            result = countMatchingRows(tcell, pvlist, parent);
        }
    }

}

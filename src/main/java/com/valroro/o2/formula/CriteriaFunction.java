/*
 * Turns the second argument of a criteria-based worksheet function into a Criterion during
 * construction. resolveArgument dereferences that argument and, unless it is a range reference,
 * builds an equality criterion for numbers and error values, or hands text to evaluateCriteria.
 * There, parseCriteria strips a leading comparison operator, and the rest is evaluated as a cell
 * value whose type decides between text matching and numeric comparison. The criterion is held in
 * result until release.
 */
package com.valroro.o2.formula;

import static com.valroro.o2.formula.CellEnums.CellType._ct_error_value;
import static com.valroro.o2.formula.CellEnums.CellType._ct_text;
import static com.valroro.o2.formula.CalcEnums.CriterionOperator.*;
import static com.valroro.datetime.Constants.TriState._invalid_bool;
import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CalcEnums.CriterionOperator;
import com.valroro.o2.formula.FunctionTypes.WseResult;

public class CriteriaFunction extends ArgList
{

    /**
     * Stays null when the dereferenced argument is missing or is a range reference.
     */
    public Criterion result = null;
    
    public CriteriaFunction(EvalContext context, FunctionBase function, ArrayValue scratch) {
        super(function, scratch);
        result = null;
        resolveArgument(context);
    }

    // Reads a leading comparison operator and writes the remaining text to target.
    public CriterionOperator parseCriteria(MutableString source, TextBuilder target) {
        int prefixLength = 0;
        CriterionOperator result = _cct_invalid;
        int length = lengthOf2(source);
        // Two-character operators are tested before single ones, so ">=10" yields greater-or-equal
        // with "10" written to target, rather than greater-than with "=10".
        if (length > 0) {
            char chr = charAt2(source, 0);
            // A one-character source uses a NUL second character, which matches none of the pairs.
            char chr1 = length > 1 ? charAt2(source, 1) : '\0';
            if ((chr == '>') && (chr1 == '=')) {
                result = _cct_greater_or_equal;
                prefixLength = 2;
            } else if ((chr == '<') && (chr1 == '=')) {
                result = _cct_less_or_equal;
                prefixLength = 2;
            } else if ((chr == '<') && (chr1 == '>')) {
                result = _cct_not_equal;
                prefixLength = 2;
            } else if (chr == '>') {
                result = _cct_greater_than;
                prefixLength = 1;
            } else if (chr == '<') {
                result = _cct_less_than;
                prefixLength = 1;
            } else if (chr == '=') {
                result = _cct_equal;
                prefixLength = 1;
            }
            // With no operator, the result stays invalid and target is left untouched;
            // evaluateCriteria then writes the whole text itself.
            if (prefixLength > 0) {
                MutableString string = charValueAt(source, prefixLength);
                writeValue(target, string);
                if (string != null) {
                    string.release();
                }
            }
        }
        return result;
    }
    
    public void resolveArgument(EvalContext context) {
        // The criterion is always read from the argument at index 1.
        Expression arg = (Expression) itemAt2(this.args, 1);
        Expression expr = WorksheetFunctions.dereference(arg, context);
        if ((expr != null) && !(expr instanceof RangeReference)) {
            NodeList scratch = getDefaultState();
            ErrorState error = new ErrorState();
            CellType type = expr.getType(context, scratch);
            if (type == _ct_text) {
                MutableString text = WorksheetFunctions.textValueOf(expr, context, _invalid_bool, scratch, error);
                evaluateCriteria(context, text);
                if (text != null) {
                    text.release();
                }
            } else {
                // An error value becomes an equality criterion on that error.
                if (type == _ct_error_value) {
                    WseResult err = expr.getError(context, scratch);
                    this.result = new Criterion(_cct_equal, type, err, false);
                } else {
                    double value = WorksheetFunctions.doubleValueOf(expr, context, scratch, error);
                    this.result = new Criterion(_cct_equal, type, value);
                }
            }
            if (error != null) {
                error.release();
            }
            com.valroro.datetime.ArchiveCodec.releaseChildren(scratch);
            if (scratch != null) {
                scratch.release();
            }
        }
    }

    public void evaluateCriteria(EvalContext context, MutableString text) {
        TextBuilder scratch = newStringBuilder();
        ErrorState error = new ErrorState();
        CriterionOperator crit = parseCriteria(text, scratch);
        if (crit == _cct_invalid) {
            // Text without an operator is matched for equality against the whole text.
            crit = _cct_equal;
            writeValue(scratch, text);
        }
        // The operand text is evaluated as a cell in the current sheet with a copied context, and
        // its value type decides which kind of criterion is built.
        FormulaCell3 cell = CellFactory.createCell(context.sheet, scratch, null, true);
        EvalContext dup = (EvalContext) (context == null ? null : context.copy());
        cell.setLocation(dup);
        CellType type = cell.getValueType();
        if (type == _ct_text) {
            // Text operands turn equality into text matching and inequality into its negation; for
            // example, "<>abc" becomes a no-text-match criterion on "abc", while other operators
            // keep their kind.
            if ((crit == _cct_invalid) || (crit == _cct_equal)) {
                crit = _cct_text_match;
            } else if (crit == _cct_not_equal) {
                crit = _cct_no_text_match;
            }
            this.result = new Criterion(crit, scratch);
        } else {
            // Numeric operands, such as "10" from ">=10", keep the parsed operator and compare
            // against the evaluated number.
            double value = cell.evaluateNumber(error);
            this.result = new Criterion(crit, type, value);
        }
        if (cell != null) {
            cell.release();
        }
        if (scratch != null) {
            scratch.release();
        }
        if (error != null) {
            error.release();
        }
    }
    
    @Override
    public void release() {
        if (this.result != null) {
            this.result.release();
            this.result = null;
        }
    }
    
}

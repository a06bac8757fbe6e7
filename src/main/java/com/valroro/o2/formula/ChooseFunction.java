/*
 * Implements the CHOOSE worksheet function. The first argument is turned into a whole-number
 * index, and the argument at that position becomes the result, counting the index argument as
 * position 0. evaluate sends a scalar or range index through evaluateArg, which narrows a
 * one-column or one-row range to the cell lined up with the formula and reduces it to a number
 * through evaluateScalar. chooseValue then checks the index and rebuilds the chosen value as a new
 * constant cell of matching type. An array index is handled element by element, building an array
 * of choices of the same shape, and any error ends up as an error-value result.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ChooseFunction extends FunctionBase {
    public ChooseFunction() {
        // Takes 2 to 255 arguments: the index plus 1 to 254 choices.
        super(FunctionGroup._fng_lookup_and_reference,
            FunctionId._fn_choose,
            new MutableString("CHOOSE"),
            CellType._ct_text,
            DataType._dt_general,
            2,
            255,
            new MutableString("The CHOOSE() function chooses a value or action to perform from a list of values, based on an index number."));
        argMatch = ArgMatch._faes_use;
    }

    public int evaluateArg(EvalContext context, Expression node, NodeList nodeList, ErrorState error) {
        int result = 0;
        // A single column uses the formula's row, and a single row uses the formula's column, to
        // pick one cell; a range spanning both is an invalid value.
        if (WorksheetFunctions.isArrayRange(node, context)) {
            RangeReference range = (RangeReference)node;
            if (range.getEndColumn(context) - range.computeCol(context) == 0)
                result = evaluateIndexed(context, range, context.row, range.computeRow(context), true, nodeList, error);
            else if (range.getEndRow(context) - range.computeRow(context) == 0)
                result = evaluateIndexed(context, range, context.col, range.computeCol(context), true, nodeList, error);
            else
                error.setInvalidValue();
        } else {
            result = evaluateScalar(context, node, nodeList, error);
        }
        return result;
    }

    /**
     * Returns position - start when position lies in [start, start + cell count); when evaluate is
     * set it instead returns the truncated number from that cell. Example: a range starting at row
     * 5 with 5 cells and a formula in row 7 gives offset 2, while row 10 is out of range and sets
     * an invalid value.
     */
    public int evaluateIndexed(EvalContext context, RangeReference range, int position, int start, boolean evaluate, NodeList nodeList, ErrorState error) {
        int result = 0;
        int cells = range.getCellCount(context);
        if (position < start || position >= cells + start) {
            error.setInvalidValue();
        } else {
            result = position - start;
            if (evaluate) {
                FormulaCell3 cell = range.cellAtIndex(result, context, error);
                Expression node = (cell != null) ? cell.getContentNode() : null;
                result = evaluateScalar(context, node, nodeList, error);
            }
        }
        return result;
    }

    @Override
    public FunctionBase newInstance() {
        return new ChooseFunction();
    }

    public Expression chooseValue(int index, EvalContext context, ArrayValue args, NodeList nodeList, ErrorState error) {
        CopyableValue cell = null;
        Expression node;
        // Item 0 is the index itself, so valid choices run from 1 to count - 1. CHOOSE(3, a, b)
        // has three items and fails, while CHOOSE(2, a, b) picks b. An index of 0 from a
        // non-numeric argument also fails here.
        if (index <= 0 || index >= ArchiveCodec.countItems(args)) {
            error.setInvalidValue();
            node = null;
        } else {
            node = (Expression)ArchiveCodec.itemAt2(args, index);
            // A range choice is narrowed to the one cell lined up with the formula's row or
            // column, in the same way evaluateArg narrows the index.
            // RangeReference.getCellAt takes the column offset first.
            if (WorksheetFunctions.isArrayRange(node, context)) {
                RangeReference range = (RangeReference)node;
                if (range.getEndColumn(context) - range.computeCol(context) == 0)
                    node = node.getCellAt(0, evaluateIndexed(context, range, context.row, range.computeRow(context), false, nodeList, error), context, error);
                else if (range.getEndRow(context) - range.computeRow(context) == 0)
                    node = node.getCellAt(evaluateIndexed(context, range, context.col, range.computeCol(context), false, nodeList, error), 0, context, error);
                else
                    error.setInvalidValue();
            }
        }
        // Rebuilds the chosen value as a new constant cell of the same type: text, number, logical
        // or error.
        if (!error.hasError()) {
            CellType type = WorksheetFunctions.typeOfValue(node, context, nodeList);
            switch (type) {
                case _ct_text: {
                    MutableString string = node.getTextValue(context, nodeList, error);
                    TextConstant text = new TextConstant(null, string, false);
                    cell = text;
                    if (string != null) {
                        // The string from getTextValue is released once the TextConstant has been
                        // built from it.
                        string.release();
                        string = null;
                    }
                    break;
                }
                case _ct_number: {
                    double number = node.getNumberValue(context, nodeList, error);
                    cell = new NumericFormat(null, number, false);
                    break;
                }
                case _ct_logical: {
                    boolean logical = node.getLogicalValue(context, nodeList, error);
                    cell = new BooleanFormat(null, logical, false);
                    break;
                }
                case _ct_error_value: {
                    WseResult errorResult = node.getError(context, nodeList);
                    cell = new ErrorValueCell(null, errorResult);
                    break;
                }
            }
        }
        return cell;
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList nodeList) {
        ErrorState error = new ErrorState();
        // The result type starts as text, and result is set on every path below, to a value, an
        // array or an error cell.
        resultType = CellType._ct_text;
        Expression node = (Expression)ArchiveCodec.itemAt2(args, 0);
        if (node instanceof ArrayOperand) {
            ArrayOperand array = (ArrayOperand)node;
            NodeList columns = ArchiveCodec.getDefaultState();
            // The outer loop walks columns and the inner loop rows, so columns holds one list of
            // row values per column; both loops stop at the first error.
            for (int col = 0; col < array.getWidth(context) && !error.hasError(); col++) {
                NodeList rows = ArchiveCodec.getDefaultState();
                for (int row = 0; row < array.getHeight(context) && !error.hasError(); row++) {
                    Expression value = array.getCellAt(row, col, context, error);
                    if (!error.hasError()) {
                        int index = evaluateArg(context, value, nodeList, error);
                        if (!error.hasError()) {
                            Expression chosen = chooseValue(index, context, args, nodeList, error);
                            ArchiveCodec.appendItem(rows, chosen, false);
                        }
                    }
                }
                ArchiveCodec.appendItem(columns, rows, false);
            }
            if (!error.hasError()) {
                result = new ArrayOperand(null, columns, true);
            } else {
                // On error, every row list built so far is released along with columns, and the
                // error cell set below becomes the result.
                ArchiveCodec.releaseChildren(columns);
                if (columns != null) {
                    columns.release();
                    columns = null;
                }
            }
        } else {
            int index = evaluateArg(context, node, nodeList, error);
            if (!error.hasError()) {
                Expression chosen = chooseValue(index, context, args, nodeList, error);
                if (!error.hasError())
                    result = chosen;
            }
        }
        if (error.hasError())
            result = new ErrorValueCell(null, error.getError());
        if (error != null) {
            error.release();
            error = null;
        }
    }

    /**
     * Dereferences the node and truncates its number with MathUtil.truncate, so 2.9 gives 2. Text
     * counts only when WorksheetFunctions.evaluateBoolean accepts it; any other type leaves 0,
     * which chooseValue rejects.
     */
    public int evaluateScalar(EvalContext context, Expression node, NodeList nodeList, ErrorState error) {
        int result = 0;
        Expression deref = WorksheetFunctions.dereference(node, context);
        CellType type = WorksheetFunctions.typeOfValue(deref, context, nodeList);
        if (type == CellType._ct_text) {
            if (WorksheetFunctions.evaluateBoolean(deref, context, true, nodeList, error))
                result = (int)MathUtil.truncate(deref.getNumberValue(context, nodeList, error));
        } else if (type == CellType._ct_number) {
            result = (int)MathUtil.truncate(deref.getNumberValue(context, nodeList, error));
        }
        return result;
    }
}

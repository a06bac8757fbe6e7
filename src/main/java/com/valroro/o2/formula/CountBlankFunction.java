/*
 * Counts empty cells for COUNTBLANK by walking the rows and columns covered by a single cell
 * reference or a range and asking the sheet model for each cell's type. computeResultType gives
 * the declared number type only for a null or range argument. The MutableDouble accumulate
 * overload adds to the running total. The Point2 overload flags any non-null argument that is not
 * a range as invalid.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;

public class CountBlankFunction extends FunctionBase {


    public CountBlankFunction() {
        super(FunctionEnums.FunctionGroup._fng_general, FunctionEnums.FunctionId._fn_countblank,
                new MutableString("COUNTBLANK"), ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general, 1, 1,
                new MutableString("The COUNTBLANK() function returns the number of empty cells in a range."));
        argMatch = FunctionEnums.ArgMatch._faes_use;
        rangeAware = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new CountBlankFunction();
    }

    @Override
    public ValueTypes.CellType computeResultType(EvalContext tcell, ArrayValue args, NodeList parent, ValueTypes.Options tmode, ErrorState terror) {
        ValueTypes.CellType result = resultType;
        Expression pvalue = (Expression) (ArchiveCodec.itemAt2(args, 0));
        // A null argument or a range keeps the declared number type; any other argument makes the
        // result an error value.
        if (pvalue == null || pvalue instanceof RangeReference) {
            return result;
        }
        result = ValueTypes.CellType._ct_error_value;
        return result;
    }

    @Override
    public void accumulate(EvalContext tcell, Expression pvalue, MutableDouble bat, int ncycle, int ncount, ArgList vl, NodeList parent, ErrorState terror) {
        if (pvalue != null) {
            if (pvalue instanceof ArrayOperand) {
                // Array operands add nothing to the count.
                return;
            }
            SheetModel cmodel;
            int nrow, nrope;
            int ncol, nscratch;
            if (pvalue instanceof CellRefEval) {
                CellRefEval fref = (CellRefEval) pvalue;
                cmodel = fref.getSheetModel();
                // A single cell uses the same row and column as both start and end, so the loops
                // visit exactly one cell.
                nrope = nrow = fref.computeRow(tcell);
                nscratch = ncol = fref.computeCol(tcell);
            } else {
                RangeReference fref = (RangeReference) pvalue;
                cmodel = fref.getSheetModel();
                nrow = fref.getRow(tcell);
                // Range bounds are inclusive: rows run from getRow to getRowWithContext and
                // columns from getCol to getColWithContext.
                nrope = fref.getRowWithContext(tcell);
                ncol = fref.getCol(tcell);
                nscratch = fref.getColWithContext(tcell);
            }
            int ccycle, vcycle;
            for (ccycle = nrow; ccycle <= nrope; ccycle++) {
                for (vcycle = ncol; vcycle <= nscratch; vcycle++) {
                    // getSpanRange takes the column first, then the row. Example: a 2 by 3 range
                    // visits 6 cells and adds 1 for each one reported as empty.
                    ValueTypes.CellType vtype = cmodel.getSpanRange(vcycle, ccycle);
                    if (vtype == ValueTypes.CellType._ct_empty && bat != null) {
                        bat.setValue(bat.getValue() + 1);
                    }
                }
            }
        } else if (bat != null) {
            // A null argument counts as one blank.
            bat.setValue(bat.getValue() + 1);
        }
    }

    @Override
    public void accumulate(EvalContext tcell, Expression pvcell, FunctionEnums.Point2 dpoint, int ncycle, int ncount, ArgList vl, NodeList parent, ErrorState terror) {
        FunctionEnums.WseResult response = FunctionEnums.WseResult._wse_no_error;
        if (pvcell != null) {
            // Only ranges pass here, so even a single cell reference sets invalid arguments; a
            // null argument leaves no error.
            if (!(pvcell instanceof RangeReference)) {
                response = FunctionEnums.WseResult._wse_invalid_args;
            }
        }
        if (dpoint != null) {
            dpoint.setError(response);
        }
    }

}

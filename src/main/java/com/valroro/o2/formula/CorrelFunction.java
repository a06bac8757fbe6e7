/*
 * Computes the Pearson correlation of two equal-sized cell ranges or arrays for CORREL. evaluate
 * resolves each of the two arguments, following a cell reference to the node of the cell it points
 * at, and then checks their kinds and sizes. When they are compatible, collectArgumentValues fills
 * one ValueSeries2 with left and right values. It routes ranges to collectRangeValues and arrays
 * to collectArrayValues, clearing the flag at any position that holds a non-number.
 * computeCorrelation works over flagged positions only, and evaluate turns a division by zero or a
 * non-finite value into an error result.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;

public class CorrelFunction extends FunctionBase {

   
    public CorrelFunction ()
    {
        super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_correl, 
              new MutableString("CORREL"), 
              ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 2, 
              new MutableString("The CORREL() function returns the correlation coefficient of the array1 and array2 cell ranges. Use the correlation coefficient to determine the relationship between two properties. For example, you can examine the relationship between a location's average temperature and the use of air conditioners."));
        acceptsArrays = true;
        argMatch = FunctionEnums.ArgMatch._faes_use;
        setVolatile(true);
    }

    /**
     * Only positions whose flag is true take part, and count sets how many positions are scanned.
     * Example: x = 1,2,3 and y = 2,4,6 give means 2 and 4, a cross-product sum of 4 and squared
     * sums of 2 and 8, so the result is 4 / sqrt(16) = 1.
     */
    public double computeCorrelation (int count, double[] xvals, double[] yvals,
                                         boolean[] flags,
                                         ErrorState errors)
    {
        // sum first accumulates the flagged x values and is later divided in place, so it ends up
        // holding the mean of x.
        double sum = 0;
        double num = 0;
        for (int ii = 0; ii < count; ii++)
        {
            if (flags[ii])
            {
                sum += xvals[ii];
                num += 1;
            }
        }
        double value = 0;
        // With zero or one flagged pair there is no spread to divide by, so a division-by-zero
        // error is recorded and 0 is returned.
        if (num <= 1)
        {   errors.setDivByZero();
        }
        else
        {   sum /= num;
            double ysum = 0;

            for (int ii = 0; ii < count; ii++)
            {
                if (flags[ii])
                {   ysum += yvals[ii];
                }
            }

            double ymean = ysum / num;
            // From here on ysum is reused as the sum of squared y deviations, not the sum of y.
            ysum = 0;
            double xsum = 0;
            double xysum = 0;
            for (int ii = 0; ii < count; ii++)
            {
                if (flags[ii])
                {   xysum += (sum - xvals[ii]) * (ymean - yvals[ii]);
                    xsum += MathUtil.power(sum - xvals[ii], 2);
                    ysum += MathUtil.power(ymean - yvals[ii], 2);
                }
            }

            // If every flagged x or every flagged y is equal, both numerator and denominator are
            // 0, giving NaN, which evaluate reports as a division by zero.
            value = xysum / MathUtil.power(ysum * xsum, .5);
        }

        return value;
    }

    @Override
    public FunctionBase newInstance ()
    {   return new CorrelFunction();
    }

    @Override
    public ArgList createArgList (EvalContext tcell, ArrayValue args, int ncell)
    {   return new ValueSeries2(this, args, ncell, tcell);
    }
    
    /**
     * Adds each element of an array operand to one side of the series. An error element stops the
     * loop only when getError reports an actual error, and that error is returned. Non-number
     * elements are still added, but their flag is cleared.
     */
    public FunctionEnums.WseResult collectArrayValues (ArrayOperand aop, ValueSeries2 vs,
                                           boolean left,
                                           EvalContext tcell, NodeList parent)
    {
        FunctionEnums.WseResult response = FunctionEnums.WseResult._wse_no_error;
        ErrorState teval = new ErrorState();
        ErrorState terror = new ErrorState();
        NodeList aray = ((ArchiveCodec.getDefaultState()));
        aop.collectElements(aray, teval);
        int ncycle, ncount = ArchiveCodec.countItems((ArrayValue) aray);

        for (ncycle = 0; ncycle < ncount; ncycle++)
        {
            Expression fvalue = ((Expression) ((ArchiveCodec.itemAt2(aray,ncycle))));
            if (fvalue instanceof ErrorValueCell)
            {
                response = fvalue.getError(tcell, parent);
                if (response != FunctionEnums.WseResult._wse_no_error)
                {   break;
                }
            }
            else
            {   double atom = WorksheetFunctions.doubleValueOf(fvalue, tcell, parent, terror);
                vs.addValue(left, atom);
                // The value is added before the type check, so every element takes one slot, and
                // the flag at that same index then drops a non-number from the calculation.
                if (fvalue.getType(tcell, parent) != ValueTypes.CellType._ct_number) {
                    vs.clearFlag(ncycle);
                }
            }
        }
        if(teval != null) {
            teval.release();
        }
        // The collected children are released before the list that held them.
        ArchiveCodec.releaseChildren(aray);
        if(aray != null) {
            aray.release();
        }
        if(terror != null) {
            terror.release();
        }
        return response;
    }

    /**
     * Fills the left side first and the right side only if the left raised no error. An argument
     * that is neither a range nor an array operand adds nothing and leaves the result as no error.
     */
    public FunctionEnums.WseResult collectArgumentValues (Expression left, Expression right,
                                                 ValueSeries2 vs, EvalContext tcell,
                                                 NodeList parent)
    {
            FunctionEnums.WseResult response = FunctionEnums.WseResult._wse_no_error;

            if (left instanceof RangeReference)
            {   response = collectRangeValues((RangeReference) left, vs, true, tcell, parent);
            }
            else if (left instanceof ArrayOperand)
            {   response = collectArrayValues((ArrayOperand) left, vs, true, tcell, parent);
            }

            if (response == FunctionEnums.WseResult._wse_no_error)
            {
                if (right instanceof RangeReference)
                {   response = collectRangeValues((RangeReference) right, vs, false, tcell, parent);
                }
                else if (right instanceof ArrayOperand)
                {   response = collectArrayValues((ArrayOperand) right, vs, false, tcell, parent);
                }
            }
            return response;
    }

    /**
     * Walks a range by cell index. A missing cell, or one without a node, adds 0.0 with a cleared
     * flag so the slot still exists. An error cell returns its error, and any other value is
     * converted and flagged out unless it is numeric.
     */
    public FunctionEnums.WseResult collectRangeValues (RangeReference range, ValueSeries2 vs,
                                           boolean left, EvalContext tcell,
                                           NodeList parent)
    {
        FunctionEnums.WseResult response = FunctionEnums.WseResult._wse_no_error;

        ErrorState terror = new ErrorState();
        int ncycle, ncount = range.getCellCount(tcell);

        for (ncycle = 0; ncycle < ncount; ncycle++)
        {
            FormulaCell3 fcell = range.cellAtIndex(ncycle, tcell, terror);
            Expression fvalue = null;
            if (fcell != null)
            {   fvalue = fcell.getNode(parent);
            }

            if (fvalue == null)
            {   vs.addValue(left, 0.0);
                vs.clearFlag(ncycle);
            }
            else if (fvalue instanceof ErrorValueCell)
            {   response = fvalue.getError(tcell, parent);
                if (response != FunctionEnums.WseResult._wse_no_error)
                {   break;
                }
            }
            else
            {   double atom = WorksheetFunctions.doubleValueOf(fvalue, tcell, parent, terror);
                vs.addValue(left, atom);
                if (fvalue.getType(tcell, parent) != ValueTypes.CellType._ct_number) {
                    vs.clearFlag(ncycle);
                }
            }
        }
        if(terror != null) {
            terror.release();
        }
        return response;
    }

    @Override
    public void evaluate (EvalContext tcell, ArrayValue pvlist, NodeList parent)
    {
        // -1 marks an argument that could not be resolved; it fails the kind check below and
        // yields an invalid-value error.
        int vleft = -1, vright = -1;
        Expression avleft = null, avright = null;
        ErrorState terror = new ErrorState();
        ValueSeries2 vs = ((ValueSeries2) createArgList(tcell, pvlist, 0));
        int ncycle, ncount = ArchiveCodec.countItems(pvlist);
        for (ncycle = 0; ncycle < ncount; ncycle++)
        {
            Expression fcursor = ((Expression) ((ArchiveCodec.itemAt2(pvlist,ncycle))));
            // Only the first two arguments are read, since the function is declared with exactly
            // two.
            if (ncycle == 0)
            {
                vleft = fcursor.getIndex();
                // index 1 is a cell reference; use the node of the referenced cell
                if (vleft == 1)
                {   CellRefEval fref = (CellRefEval) fcursor;
                    FormulaCell3 ftarget = fref.findTarget(tcell, terror);
                    if (ftarget != null)
                    {   avleft = ftarget.getNode(parent);
                        if (avleft != null)
                        {   vleft = avleft.getIndex();
                        }
                        else
                        {   vleft = -1;
                        }
                    }
                    else
                    {   vleft = -1;
                    }
                }
                else
                {   avleft = fcursor;
                }
            }
            else if (ncycle == 1)
            {
                if(fcursor != null) {
                    vright = fcursor.getIndex();
                } else {
                    vright = -1;
                }
                if (vright == 1)
                {   CellRefEval fref = (CellRefEval) fcursor;
                    FormulaCell3 ftarget = fref.findTarget(tcell, terror);
                    if (ftarget != null)
                    {   avright = ftarget.getNode(parent);
                        if (avright != null)
                        {   vright = avright.getIndex();
                        }
                        else
                        {   vright = -1;
                        }
                    }
                    else
                    {   vright = -1;
                    }
                }
                else
                {   avright = fcursor;
                }
            }
        }

        // Both resolved indices must be 6, 2, 10 or 3. Any other combination, including -1,
        // produces an invalid-value error.
        if (((vleft == 6) || (vleft == 2)
             || (vleft == 10) || (vleft == 3))
            && ((vright == 6) || (vright == 2)
                || (vright == 10) || (vright == 3)))
        {
            // An argument with index 6 is judged against the other argument's size. Both being 6,
            // or 6 against a single cell, gives division by zero, while 6 against several cells
            // gives not-available.
            if ((vleft == 6) && (vright == 6))
            {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
            }
            else if (vleft == 6)
            {   if (avright.getCellCount(tcell) == 1)
                {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
                }
                else
                {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_n_a);
                }
            }
            else if (vright == 6)
            {   if (avleft.getCellCount(tcell) == 1)
                {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
                }
                else
                {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_n_a);
                }
            }
            else if (avleft.getCellCount(tcell) != avright.getCellCount(tcell))
            {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_n_a);
            }
            else
            {
                // Sizes match at this point, so values are collected and correlated; an error from
                // collection becomes the result instead.
                FunctionEnums.WseResult fs;
                fs = collectArgumentValues(avleft, avright, vs, tcell, parent);
                if (fs == FunctionEnums.WseResult._wse_no_error)
                {
                    // nextTrueIndex is passed as the number of positions to scan, and the flags
                    // decide which of them count.
                    double value = computeCorrelation(vs.nextTrueIndex, vs.trueValues, vs.falseValues, vs.flags, terror);
                    if (terror.hasError())
                    {
                        if (terror.isDivByZero())
                        {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
                        }
                    }
                    else if(MathUtil.isNonFinite(value)) {
                        // NaN or infinity, such as from a range whose values are all equal, is
                        // reported as division by zero.
                        result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
                    } else 
                    {   result = new NumericFormat(null, value, false);
                    }
                }
                else
                {   result = new ErrorValueCell(null, fs);
                }
            }
        }
        else
        {   result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        }
        // The error state and the value series are released whichever result was produced.
        if(terror != null) {
            terror.release();
        }
        if( vs != null) {
            vs.release();
        }
    }

        
}

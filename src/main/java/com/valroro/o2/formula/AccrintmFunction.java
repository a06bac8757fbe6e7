/*
 * Computes accrued interest for a security that pays at maturity, as the product of two positive
 * numbers and a day-count fraction between two dates. createArgs supplies a ChartScaleSettings
 * holder. Each evaluateArg call checks one argument by its index and stores it in that holder. The
 * call for the last index (count - 1) hands the holder to reportResult, which combines the stored
 * values. Index 0 must be evaluated before index 1, because the date check at index 1 compares
 * against the stored first date. Once the error state is set, later arguments are skipped and no
 * result is written.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class AccrintmFunction extends FunctionBase
{
    public AccrintmFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_finantial, FunctionEnums.FunctionId._fn_accrintm, new MutableString("ACCRINTM"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 4, 5, new MutableString("The ACCRINTM() function returns the accrued interest for a security that pays interest at maturity."));
    }
    
    @Override
    public FunctionBase duplicate()
    {
        return new AccrintmFunction();
    }
    
    @Override
    public ArgList createArgs(final EvalContext evalContext, final ArrayValue args, final int flags)
    {
        return new ChartScaleSettings(this, args);
    }
    
    /**
     * The result is minimum * maximum * dayCountFraction(primaryFormat, secondaryFormat,
     * unitMode). For example, 1000 and 0.1 with a fraction of 0.5 give 50. Nothing is written when
     * an error is set or when result is null.
     */
    public void reportResult(final MutableDouble result, final ChartScaleSettings state, final ErrorState err)
    {
        if (!err.hasError()) {
            final double res = state.minimum * state.maximum * WorksheetFunctions.dayCountFraction(state.primaryFormat, state.secondaryFormat, state.unitMode, false);
            if (result != null) {
                result.set(res);
            }
        }
    }
    
    @Override
    public void evaluateArg(final EvalContext evalContext, final Expression value, final MutableDouble r, final int index, final int count, final ArgList state, final NodeList nodes, final ErrorState err)
    {
        final ChartScaleSettings accrintmState = (ChartScaleSettings)state;
        // This returns before the last-index check below, so a null or already failed final
        // argument also means no result is reported.
        if (value == null || err.hasError()) {
            return;
        }
        switch (index) {
            case 0: {
                accrintmState.primaryFormat = WorksheetFunctions.dateValueOf(value, evalContext, nodes, err);
                break;
            }
            case 1: {
                accrintmState.secondaryFormat = WorksheetFunctions.dateValueOf(value, evalContext, nodes, err);
                // Both dates are cut to whole serial numbers before comparing. A first date on a
                // later day than the second is rejected, while two times on the same day pass.
                if (!err.hasError() && (int)ArchiveCodec.toSerialNumber(accrintmState.primaryFormat, false) > (int)ArchiveCodec.toSerialNumber(accrintmState.secondaryFormat, false)) {
                    err.setInvalidNumber();
                    break;
                }
                break;
            }
            case 2: {
                accrintmState.minimum = value.getNumericValue(evalContext, nodes, err);
                // Zero is rejected along with negative values, so this argument must be strictly
                // positive. The same rule applies at index 3.
                if (!err.hasError() && accrintmState.minimum <= 0.0) {
                    err.setInvalidNumber();
                    break;
                }
                break;
            }
            case 3: {
                accrintmState.maximum = value.getNumericValue(evalContext, nodes, err);
                if (!err.hasError() && accrintmState.maximum <= 0.0) {
                    err.setInvalidNumber();
                    break;
                }
                break;
            }
            case 4: {
                final double d = value.getNumericValue(evalContext, nodes, err);
                if (!err.hasError()) {
                    // Only 0 through 4 are accepted, and a fraction is truncated: 2.7 selects mode
                    // 2, while 5 or -0.5 sets an invalid-number error.
                    if (d >= 0.0 && d < 5.0) {
                        accrintmState.unitMode = (int)d;
                        break;
                    }
                    err.setInvalidNumber();
                    break;
                }
                break;
            }
        }
        // With only four arguments, index 4 is never seen, so unitMode keeps whatever value the
        // holder already had.
        if (index == count - 1) {
            this.reportResult(r, accrintmState, err);
        }
    }
}

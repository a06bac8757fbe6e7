/*
 * Computes the IRR and XIRR worksheet functions. evaluate dispatches on functionId to evaluateIrr
 * or evaluateXirr. These read the cash flows, and for XIRR the dates, into arrays, take an
 * optional guess and record any problem in an ErrorState. setResult calls solveRate only when no
 * error is recorded, then stores the rate as a NumericFormat or an ErrorValueCell in result.
 * solveRate looks for a zero of netPresentValue by combining a Halley-style step with a bracketing
 * search.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class RateOfReturnFunction extends FunctionBase {
    public RateOfReturnFunction(FunctionId functionId) {
        // Defaults to one or two arguments, and XIRR widens this to two or three below; any other
        // id keeps a null name and description.
        super(FunctionGroup._fng_finantial, functionId, null, CellType._ct_number, DataType._dt_general, 1, 2, null);

        switch (functionId) {
        case _fn_irr: {
            setName(new MutableString("IRR"));
            setDescription(new MutableString("The IRR() function returns the internal rate of return for a series of cash flows."));
            break;
        }
        case _fn_xirr: {
            setName(new MutableString("XIRR"));
            setDescription(new MutableString("The XIRR() function returns the internal rate of return for a schedule of cash flows."));
            minArgs = 2;
            maxArgs = 3;
            break;
        }
        default: break;
        }

        lazyArgs = true;
        argMatch = ArgMatch._faes_use;
        rangeAware = true;

        // Only IRR gets a percentage format; XIRR leaves format untouched.
        if (functionId == FunctionId._fn_irr) {
            format = FormatSpec.percentage(0);
        }
    }

    @Override
    public FunctionBase copy() {
        return new RateOfReturnFunction(functionId);
    }


    /**
     * guess is replaced by the solved rate; solveRate can itself record an error, and then the
     * error cell is stored instead of the value it returned.
     */
    public void setResult(int count, double[] cashFlows, double[] dates, double guess, ErrorState errors) {
        if (! errors.hasError()) {
            guess = solveRate(count, cashFlows, dates, guess, errors);
        }
        if (! errors.hasError()) {
            result = new NumericFormat(null, guess, false);
        } else {
            result = new ErrorValueCell(null, errors.getError());
        }
    }

    @Override
    public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodes) {
        if (functionId == FunctionId._fn_irr) {
            evaluateIrr(ctx, args, nodes);
        } else {
            evaluateXirr(ctx, args, nodes);
        }
    }

    /**
     * Sums each flow divided by (1 + rate) raised to its period; a rate of −1 would divide by
     * zero, so it records invalid number and returns 0.0.
     */
    public double netPresentValue(int count, double[] cashFlows, double[] dates, double rate, ErrorState errors) {
        double result = 0.0;
        if (rate == -1.0) {
            errors.setInvalidNumber();
        } else {
            double days = 0.0;
            for (int i = 0; i < count; i++) {
                // XIRR measures periods in 365-day years from the first date, so a date 730 days
                // later gets exponent 2.0. IRR increments before use, so flow i is discounted by i
                // + 1 periods: flows −100 and 110 at rate 0.1 give −100/1.1 + 110/1.21 = 0.
                if (functionId == FunctionId._fn_xirr) {
                    days = (MathUtil.dayNumber(dates[i]) - MathUtil.dayNumber(dates[0])) / 365.0;
                } else if (functionId == FunctionId._fn_irr) {
                    days += 1.0;
                }
                result += cashFlows[i] / MathUtil.power(1.0 + rate, days);
            }
        }
        return result;
    }

    /**
     * Reads the flows from the first argument and an optional guess, default 0.1, from the second;
     * errors are recorded without leaving the loop.
     */
    public void evaluateIrr(EvalContext ctx, ArrayValue args, NodeList nodes) {
        ErrorState errors = new ErrorState();
        int numValues = 0;
        double[] cashFlows = null;
        double guess = 0.1;

        Expression arg = null;
        Expression lastCell = null;

        CellType type = CellType._ct_invalid;;
        int numArgs = ArchiveCodec.countItems(args);
        for (int i = 0; i < numArgs; i++) {
            arg = ((Expression) ArchiveCodec.itemAt2(args, i));
            if (i == 0) {
                if ((arg instanceof RangeReference) || (arg instanceof ArrayOperand)) {
                    int cellCount = arg.getCellCount(ctx);
                    if (cellCount != 1) {
                        cashFlows = new double[cellCount];
                        // The first error cell stops the scan with invalid value. Numbers are
                        // copied, text that evaluateBoolean accepts is stored as 0.0, and every
                        // other cell is skipped, so numValues can end below cellCount.
                        for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
                            lastCell = WorksheetFunctions.dereferenceAt(arg, cellIdx, ctx);
                            if (lastCell instanceof ErrorValueCell) {
                                errors.setInvalidValue();
                                break;
                            }
                            type = (lastCell != null) ? lastCell.getType(ctx, nodes) : CellType._ct_empty;
                            if (((type == CellType._ct_text) && (WorksheetFunctions.evaluateBoolean(lastCell, ctx, true, nodes, errors))) ||
                                    (type == CellType._ct_number))
                            {
                                if (type == CellType._ct_number) {
                                    cashFlows[numValues++] = WorksheetFunctions.doubleValueOf(lastCell, ctx, nodes, errors);
                                } else {
                                    cashFlows[numValues++] = 0.0;
                                }
                            }
                        }
                    } else {
                        // A one-cell range or array gives invalid value when that cell is an error
                        // and invalid number otherwise.
                        lastCell = (lastCell = WorksheetFunctions.dereferenceAt(arg, 0, ctx));
                        if (lastCell instanceof ErrorValueCell) {
                            errors.setInvalidValue();
                        } else {
                            errors.setInvalidNumber();
                        }
                    }
                } else if (arg instanceof CellRefEval) {
                    // A lone cell reference is an invalid number, an error value passes its own
                    // code on, and any other scalar is an invalid value.
                    errors.setInvalidNumber();
                } else if (arg instanceof ErrorValueCell) {
                    errors.setError(((ErrorValueCell) arg).getError());
                } else {
                    errors.setInvalidValue();
                }
            } else {
                // The guess must be a non-array number or text that evaluateBoolean accepts; other
                // scalars record a name error and arrays an invalid value.
                if (! WorksheetFunctions.isArrayRange(arg, ctx)) {
                    type = WorksheetFunctions.typeOfValue(arg, ctx, nodes);
                    if (((type == CellType._ct_text) && (WorksheetFunctions.evaluateBoolean(arg, ctx, true, nodes, errors))) || (type == CellType._ct_number)) {
                        guess = WorksheetFunctions.doubleValueOf(arg, ctx, nodes, errors);
                    } else {
                        errors.setName();
                    }
                } else {
                    errors.setInvalidValue();
                }
            }
        }

        // When the first argument failed, cashFlows may still be null, and setResult skips
        // solveRate because an error is already recorded. With no arguments at all, a count of 0
        // reaches solveRate and fails its sign check.
        setResult(numValues, cashFlows, null, guess, errors);

        if (errors != null) errors.release();
    }

    /**
     * Validates the inputs, then searches from start points beside −1 and the guess. It returns
     * the guess unchanged when validation fails or the iteration limit is reached.
     */
    public double solveRate(int count, double[] cashFlows, double[] dates, double guess, ErrorState errors) {
        double epsilon;
        int limit;
        // IRR allows at most 20 steps with tolerance 1e-7 and XIRR 100 steps with 1e-8, because
        // the loop below stops as soon as its counter reaches limit.
        if (functionId == FunctionId._fn_irr) {
            epsilon = 1.0e-7;
            limit = 21;
        } else {
            epsilon = 1.0e-8;
            limit = 101;
        }

        boolean contN = false;
        boolean contP = false;
        // XIRR needs every date on or after the first, and both functions need at least one
        // positive and one negative flow; zero flows count toward neither.
        for (int i = 0; i < count; i++) {
            if ((functionId == FunctionId._fn_xirr) && (dates[i] < dates[0])) {
                errors.setInvalidNumber();
            }
            if (cashFlows[i] > 0.0) {
                contP = true;
            } else if (cashFlows[i] < 0.0) {
                contN = true;
            }
        }

        if ((contP == false) || (contN == false)) {
            errors.setInvalidNumber();
        }
        if (guess == -1.0) {
            errors.setInvalidValue();
        }

        if (errors.hasError() == false) {
            // start points just next to -1, with the guess on its own side
            double xl = -0.9999999999999998;
            double xh = -1.0000000000000002;
            // The guess replaces xh when it is at least −1 and xl when it is below, so with the
            // default 0.1 the pair is just above −1 and 0.1.
            if (guess < -1.0) {
                xl = guess;
            } else {
                xh = guess;
            }

            double y0 = netPresentValue(count, cashFlows, dates, xl, errors);
            double y1 = netPresentValue(count, cashFlows, dates, xh, errors);

            // Brent state: xa/xb bracket the root (xb the best estimate), xc the previous xb, xd the one before
            double xa;
            double ya;
            double xb;
            double yb;
            double xc = 0.0;
            double yc;
            double xd = Double.MAX_VALUE;
            boolean useBisection = true;
            boolean useSecant;
            boolean useNewton = true;
            double f = 1.0;
            double rate = guess;
            int itrCount = 0;

            // Opposite signs mean a root lies between the points. They are swapped when needed so
            // that xb gets the smaller absolute value as the best estimate, with xa and xc at the
            // other end.
            if (y0 * y1 < 0.0) {
                if (! (MathUtil.abs(y0) < MathUtil.abs(y1))) {
                    double tmp = y1;
                    y1 = y0;
                    y0 = tmp;
                    tmp = xh;
                    xh = xl;
                    xl = tmp;
                }
                xa = xh;
                ya = y1;
                xb = xl;
                yb = y0;
                xc = xh;
                yc = y1;
                useSecant = true;
            } else {
                // no sign change: only the Newton iteration can be used
                xa = xl;
                ya = y0;
                xb = xh;
                yb = y1;
                yc = 0.0;
                useSecant = false;
            }

            // f starts at 1.0, so the first pass always runs; after that the loop ends when the
            // best value is exactly zero, the bracket is narrower than epsilon, or the last Halley
            // step left |f| at or below epsilon.
            while ((yb != 0.0) && (MathUtil.abs(xa - xb) > epsilon) && (MathUtil.abs(f) > epsilon)) {
                itrCount++;
                // The counter rises before this check, so with limit 21 the twentieth step is the
                // last one run, and the next pass breaks with itrCount equal to limit.
                if ((itrCount >= limit) || ((useNewton != true) && (useSecant != true))) {
                    break;
                }
                if (useNewton == true) {
                    // Halley step on the net present value
                    f = 0.0;
                    double df = 0.0;
                    double ddf = 0.0;
                    double logD = 0.0;
                    // Accumulates, at rate, the net present value f, its derivative df with
                    // respect to the rate, and ddf, using the same periods as netPresentValue.
                    for (int i = 0; (i < count) && (useNewton != false); i++) {
                        if (functionId == FunctionId._fn_xirr) {
                            logD = (MathUtil.dayNumber(dates[i]) - MathUtil.dayNumber(dates[0])) / 365.0;
                        } else if (functionId == FunctionId._fn_irr) {
                            logD += 1.0;
                        }
                        // A rate of exactly −1 would divide by zero, so the Halley step is
                        // switched off for the rest of the search.
                        if (rate == -1.0) {
                            useNewton = false;
                        } else {
                            f += cashFlows[i] / MathUtil.power(1.0 + rate, logD);
                            df += cashFlows[i] * -logD * MathUtil.power(1.0 + rate, -1.0 - logD);
                            ddf += cashFlows[i] * MathUtil.power(1.0 + rate, -1.0 - logD)
                                    * (logD * logD / (1.0 + rate) - 1.0);
                        }
                        // On a non-finite sum the step is switched off and f is set to 1.0, so the
                        // loop's |f| test cannot read the failure as convergence.
                        if (! ArchiveCodec.isFiniteNumber(f) || ! ArchiveCodec.isFiniteNumber(df)
                                || ! ArchiveCodec.isFiniteNumber(ddf)) {
                            useNewton = false;
                            f = 1.0;
                        }
                    }

                    if (useNewton == true) {
                        // The update has Halley's form, rate − 2·f·df / (2·df² − ddf·f), and moves
                        // rate independently of the bracket points.
                        rate -= 2.0 * f * df / (df * (2.0 * df) - ddf * f);
                    }
                }

                // Runs only when the start points bracketed a root; it keeps xa and xb on opposite
                // sides and supplies the answer when the bracket closes.
                if (useSecant == true) {
                    double tmp;
                    // Interpolation through three points needs their function values to differ;
                    // otherwise a secant through xa and xb is used.
                    if ((ya != yc) && (yb != yc)) {
                        // inverse quadratic interpolation
                        tmp = xa * yb * yc / (ya - yb) / (ya - yc) + xb * ya * yc / (yb - ya) / (yb - yc)
                                + xc * ya * yb / (yc - ya) / (yc - yb);
                    } else {
                        // secant step
                        tmp = xb - (xb - xa) * yb / (yb - ya);
                    }

                    // The candidate is kept only if it lies between (3·xa + xb)/4 and xb and moves
                    // less than half of an earlier step: xb−xc after a bisection, xc−xd after an
                    // interpolation. Otherwise the midpoint is used.
                    double quarter = (3.0 * xa + xb) / 4.0;
                    if ((((tmp > quarter) && (tmp < xb)) || ((tmp < quarter) && (tmp > xb)))
                            && ((useBisection != true) || ! (MathUtil.abs(tmp - xb) >= MathUtil.abs(xb - xc) / 2.0))
                            && ((useBisection == true) || ! (MathUtil.abs(tmp - xb) >= MathUtil.abs(xc - xd) / 2.0)))
                    {
                        // Even an accepted candidate is replaced by the midpoint when that earlier
                        // step was already below epsilon, so the bracket keeps shrinking.
                        if (((useBisection == true) && (MathUtil.abs(xb - xc) < epsilon)) ||
                                ((useBisection != true) && (MathUtil.abs(xc - xd) < epsilon)))
                        {
                            tmp = (xa + xb) / 2.0;
                            useBisection = true;
                        } else {
                            useBisection = false;
                        }
                    } else {
                        tmp = (xa + xb) / 2.0;
                        useBisection = true;
                    }

                    double fTmp = netPresentValue(count, cashFlows, dates, tmp, errors);
                    double xNew;
                    // The new point replaces whichever end has the same sign, so xNew and tmp
                    // again straddle the root.
                    if (ya * fTmp < 0.0) {
                        xNew = xa;
                    } else {
                        ya = fTmp;
                        xNew = tmp;
                        tmp = xb;
                        fTmp = yb;
                    }
                    if (! (MathUtil.abs(ya) < MathUtil.abs(fTmp))) {
                        double swap = fTmp;
                        fTmp = ya;
                        ya = swap;
                        swap = tmp;
                        tmp = xNew;
                        xNew = swap;
                    }
                    // The old xb and xc shift into xc and xd, giving the step sizes that the
                    // acceptance test compares.
                    yc = yb;
                    xd = xc;
                    xa = tmp;
                    xc = xb;
                    yb = ya;
                    xb = xNew;
                    ya = fTmp;
                }
            }

            // With both methods off, invalid number is recorded; a closed bracket or an exact zero
            // overrides rate with xb, and otherwise rate keeps the last Halley value.
            if ((useNewton == false) && (useSecant == false)) {
                errors.setInvalidNumber();
            } else if ((MathUtil.abs(xa - xb) <= epsilon) || (yb == 0.0)) {
                rate = xb;
            }
            // Reaching the limit records invalid number and returns the caller's guess instead of
            // the last estimate.
            if (itrCount == limit) {
                errors.setInvalidNumber();
                return guess;
            }
            guess = rate;
            return guess;
        }

        return guess;
    }

    /**
     * Reads flows from the first argument, dates from the second and an optional guess from the
     * third, stopping at the first recorded error.
     */
    public void evaluateXirr(EvalContext ctx, ArrayValue args, NodeList nodes) {
        ErrorState errors = new ErrorState();
        int numValues = 0;
        int numDates = 0;
        double[] cashFlows = null;
        double[] dates = null;
        double guess = 0.1;

        Expression arg = null;
        Expression lastCell = null;

        CellType type = CellType._ct_invalid;;
        int numArgs = ArchiveCodec.countItems(args);
        for (int i = 0; i < numArgs; i++) {
            arg = ((Expression) ArchiveCodec.itemAt2(args, i));
            if (i == 0) {
                if ((arg instanceof RangeReference) || (arg instanceof ArrayOperand)) {
                    int cellCount = arg.getCellCount(ctx);
                    cashFlows = new double[cellCount];
                    // Empty cells are skipped, and text that evaluateBoolean accepts is converted
                    // by doubleValueOf like a number. Other text gives N/A, an error cell passes
                    // on its code, and any other type is an invalid value.
                    for (int cellIdx = 0; (cellIdx < cellCount) && (errors.hasError() == false); cellIdx++) {
                        lastCell = WorksheetFunctions.dereferenceAt(arg, cellIdx, ctx);
                        type = (lastCell != null) ? lastCell.getType(ctx, nodes) : CellType._ct_empty;
                        if (((type == CellType._ct_text) && (WorksheetFunctions.evaluateBoolean(lastCell, ctx, true, nodes, errors))) || (type == CellType._ct_number)) {
                            cashFlows[numValues++] = WorksheetFunctions.doubleValueOf(lastCell, ctx, nodes, errors);
                        } else if (type == CellType._ct_text) {
                            errors.setNotAvailable();
                        } else if (type == CellType._ct_error_value) {
                            errors.setError(lastCell.getError(ctx, nodes));
                        } else if (type != CellType._ct_empty) {
                            errors.setInvalidValue();
                        }
                    }
                } else {
                    // Every branch here records an error, so a first argument that is not a range
                    // or array never reaches solveRate.
                    type = WorksheetFunctions.typeOfValue(arg, ctx, nodes);
                    if (((type == CellType._ct_text) && (! WorksheetFunctions.evaluateBoolean(arg, ctx, true, nodes, errors))) ) {
                        errors.setInvalidValue();
                    } else if (type == CellType._ct_logical) {
                        errors.setInvalidValue();
                    } else if (type == CellType._ct_error_value) {
                        errors.setError(arg.getError(ctx, nodes));
                    } else {
                        errors.setNotAvailable();
                    }
                }
            } else if (i == 1) {
                // Dates follow the same per-cell rules as the flows; a second argument that is not
                // a range or array gives N/A.
                if ((arg instanceof RangeReference) || (arg instanceof ArrayOperand)) {
                    int datesCount = arg.getCellCount(ctx);
                    dates = new double[datesCount];
                    for (int cellIdx = 0; (cellIdx < datesCount) && (errors.hasError() == false); cellIdx++) {
                        lastCell  = WorksheetFunctions.dereferenceAt(arg, cellIdx, ctx);
                        type = (lastCell != null) ? lastCell.getType(ctx, nodes) : CellType._ct_empty;
                        if (((type == CellType._ct_text) && (WorksheetFunctions.evaluateBoolean(lastCell, ctx, true, nodes, errors))) || (type == CellType._ct_number)) {
                            dates[numDates++] = WorksheetFunctions.doubleValueOf(lastCell, ctx, nodes, errors);
                        } else if (type == CellType._ct_text) {
                            errors.setNotAvailable();
                        } else if (type == CellType._ct_error_value) {
                            errors.setError(lastCell.getError(ctx, nodes));
                        } else if (type != CellType._ct_empty) {
                            errors.setInvalidValue();
                        }
                    }
                } else {
                    errors.setNotAvailable();
                }
            } else if (i == 2) {
                if (! WorksheetFunctions.isArrayRange(arg, ctx)) {
                    type = WorksheetFunctions.typeOfValue(arg, ctx, nodes);
                    if (((type == CellType._ct_text) && (WorksheetFunctions.evaluateBoolean(arg, ctx, true, nodes, errors))) || (type == CellType._ct_number)) {
                        guess = WorksheetFunctions.doubleValueOf(arg, ctx, nodes, errors);
                    } else {
                        errors.setName();
                    }
                } else {
                    errors.setInvalidValue();
                }
            }
            if (errors.hasError() == true) break;
        }

        if (errors.hasError() == false) {
            // Counts are taken after empty cells were skipped; for example, three flows against
            // two dates record invalid number before any solving.
            if (numValues != numDates) {
                errors.setInvalidNumber();
            }
        }

        setResult(numValues, cashFlows, dates, guess, errors);

        if (errors != null) errors.release();
    }
}

package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class BesselFunction extends FunctionBase
{
    /**
     * Registers the function in the engineering group with exactly two arguments and a numeric
     * result. The id picks the name and description, and an id outside the four Bessel ids leaves
     * both unset. Arrays are accepted here, though the worksheet evaluate still turns range
     * arguments into an error.
     */
    public BesselFunction (FunctionId id)
    {
        super(FunctionGroup._fng_engineering, id, null,
            CellType._ct_number, DataType._dt_general, 2, 2, null);
        switch (id)
        {
        case _fn_besseli:
            setName(new MutableString("BESSELI"));
            setDescription(new MutableString(
    "The BESSELI() function returns the Bessel function In(x), which is equivalent to the Bessel " +
    "functions evaluated for purely imaginary arguments."));
            break;
        case _fn_besselj:
            setName(new MutableString("BESSELJ"));
            setDescription(new MutableString(
    "The BESSELJ() function returns the Bessel function Jn(x)."));
            break;
        case _fn_besselk:
            setName(new MutableString("BESSELK"));
            setDescription(new MutableString(
    "The BESSELK() function returns the modified Bessel function Kn(x), which is equivalent " +
    "to the Bessel functions evaluated for purely imaginary arguments."));
            break;
        case _fn_bessely:
            setName(new MutableString("BESSELY"));
            setDescription(new MutableString(
    "The BESSELY() function returns the Bessel function Yn(x), which is also called the Weber " +
    "function or the Neumann function."));
            break;
        default:
            break;
        }
        acceptsArrays = true;
    }

    // Modified Bessel function I0(x), polynomial approximation.
    public double besselI0 (double x)
    {
        double result;
        double y;

        // Two regimes split at |x| = 3.75: near zero, a polynomial in (x/3.75)^2, so x = 0 gives
        // exactly 1; beyond that, a polynomial in 3.75/|x| scaled by exp(|x|)/sqrt(|x|). Both
        // branches use only |x| or x squared, so I0 comes out even.
        if (MathUtil.abs(x) < 3.75)
        {
            y = (x / 3.75) * (x / 3.75);
            result =
                            1. +
                            y * (3.5156229 +
                            y * (3.0899424 +
                            y * (1.2067492 +
                            y * (0.2659732 +
                            y * (0.0360768 +
                            y * (0.0045813))))));
        }
        else
        {
            result = MathUtil.abs(x);
            y = 3.75 / result;
            result =
                (((((((y * 0.00392377 - 0.01647633) * y +
                        0.02635537) * y - 0.02057706) * y +
                        0.00916281) * y - 0.00157565) * y +
                        0.00225319) * y + 0.01328592) * y + 0.39894228;

            result *= (MathUtil.exp(MathUtil.abs(x)) / MathUtil.sqrt(MathUtil.abs(x)));
            }

        return result;
    }

    // Modified Bessel function In(x) of integer order, by downward recurrence.
    public double besselI (int n, double v)
    {
        double bi, bip;
        boolean neg;
        int j;
        int m;
        double tox;
        double bk;
        double bkm;

        // Orders 0 and 1 come straight from the approximations, and for n >= 2 a zero x yields 0.
        // All other cases run the recurrence I(j-1) = I(j+1) + (2j/x) I(j) downward from an
        // arbitrary seed of 1. The loop keeps the unscaled value at j = n, then normalises by
        // I0(x) divided by the unscaled I0 it ends with.
        if (n == 0)
            bi = besselI0(v);
        else if (n == 1)
            bi = besselI1(v);
        else if (0.0 == v)
            bi = 0.0;
        else
        {
            neg = v < 0.0;

            tox = 2. / MathUtil.abs(v);

            // The start index sits well above n so the arbitrary seed has decayed by the time j
            // reaches n; for n = 2, sqrt(80) truncates to 8, so m = 2*(2+8) = 20.
            m = 2*(n+(int) MathUtil.sqrt(40.0*n));
            bip = 0.0;
            bk = 1.0;
            bi = 0.0;
            for (j=m; j>0; j--)
            {
                bkm = bip+(((double)j)*tox)*bk;
                bip = bk;
                bk = bkm;
                // Scaling all three carried values by the same factor keeps them finite without
                // changing the result, because bi is finally divided by bk.
                if (MathUtil.abs(bk) > 1e10)
                {
                    bk *= 1.0e-10;
                    bip *= 1.0e-10;
                    bi *= 1.0e-10;
                }
                // After the shift, bip holds the term of index j, so at j == n it is the unscaled
                // In.
                if (j==n)
                    bi = bip;
            }
            bi *= (besselI0(v)/bk);

            // The recurrence ran on |x|, and In(-x) = (-1)^n In(x), so only odd orders flip sign.
            if (neg)
            {
                if (n%2 == 1)
                    bi = -bi;
            }
        }

        return bi;
    }

    // Modified Bessel function K0(x), polynomial approximation.
    public double besselK0 (double v)
    {
        double bk0;
        double y;
        double t;

        // Near zero (v <= 2) this is a series in v^2/4 minus log(v/2)*I0(v); beyond that, a
        // polynomial in 2/v times exp(-v)/sqrt(v). The log term needs v > 0, which besselK checks
        // before calling.
        if (v<=2.0)
        {
            t = v*v/4.0;

            y =                       7.4e-6;
            y = t*y+1.075e-4;
            y = t*y+2.62698e-3;
            y = t*y+3.48859e-2;
            y = t*y+2.3069756e-1;
            y = t*y+4.227842e-1;

            bk0 = t*y+                -0.57721566;
            bk0 += -1*MathUtil.log(v/2)*besselI0(v);
        }
        else
        {
            t = 2.0/v;
            bk0 = 5.3208e-4;
            bk0 = bk0*t-2.51540e-3;
            bk0 = bk0*t+5.87872e-3;
            bk0 = bk0*t-1.06446e-2;
            bk0 = bk0*t+2.189568e-2;
            bk0 = bk0*t-7.832358e-2;
            bk0 = bk0*t+1.25331414e+0;
            bk0 *= (MathUtil.exp(-v)/MathUtil.sqrt(v));
        }

        return bk0;
    }

    /**
     * Computes Kn(x) for x > 0 by the upward recurrence K(j+1) = K(j-1) + (2j/x) K(j), seeded with
     * K0 and K1. For n = 2 the loop runs once with j = 1, giving K0 + (2/x) K1. A negative n skips
     * the loop and returns K1; the worksheet caller rejects negative orders before this point.
     */
    public double besselK (int n, double v, ErrorState err)
    {
        double bk;
        double tox;
        double bkp;
        double bkm;
        int j;

        bk = 0.0;

        // x <= 0 flags an invalid number and returns 0.
        if (v <= 0)
            err.setInvalidNumber();
        else if (n == 0)
            bk = besselK0(v);
        else
        {
            if (n==1)
                bk = besselK1(v);
            else
            {
                tox = 2./v;
                bkm = besselK0(v);
                bk = besselK1(v);
                for (j=1; j<n; j++)
                {
                    bkp = bkm+(((double)j)*tox)*bk;
                    bkm = bk;
                    bk = bkp;
                }
            }
        }

        return bk;
    }

    /**
     * Dispatches an already converted x and order to the matching Bessel routine. Only K and Y
     * report domain errors through err, and an id outside the four leaves the result at 0 with no
     * error.
     */
    public double evaluate (FunctionId id, double v0, int n, ErrorState err)
    {
        double eval;

        eval = 0.0;

        switch (id)
        {
        case _fn_besseli:
            eval = besselI(n, v0);
            break;
        case _fn_besselj:
            if (0 == n)
                eval = MathUtil.besselJ0(v0);
            else if (1 == n)
                eval = MathUtil.besselJ1(v0);
            else
                eval = MathUtil.besselJn(n,v0);
            break;
        case _fn_besselk:
            eval = besselK(n, v0, err);
            break;
        case _fn_bessely:
            // Y is flagged invalid at x <= 0.
            if (v0 <= 0.0)
            {
                err.setInvalidNumber();
                eval = 0.0;
            }
            else if (n == 0)
                eval = MathUtil.besselY0(v0);
            else if (1 == n)
                eval = MathUtil.besselY1(v0);
            else
                eval = MathUtil.besselYn(n,v0);
            break;
        default:
            break;
        }

        return eval;
    }

    //////////////////////////////////////
    //   Inherited Functions
    //////////////////////////////////////

    @Override
    public FunctionBase copy ()
    {
        // Builds a new instance for the same id through the constructor, which sets the name,
        // description and arity again.
        return (new BesselFunction(functionId));
    }

    /**
     * Nothing is returned; the outcome is left in returnType and result. Each failure path only
     * leaves errorType set and falls through to the common tail, which builds an error cell when
     * no number was stored.
     */
    @Override
    public void evaluate (EvalContext context, ArrayValue parms, NodeList path)
    {
        ErrorState err;
        double v0,v1;
        double eval;
        boolean allNumbs;
        Expression v0Exp;
        Expression v1Exp;
        CellType type0;
        CellType type1;
        WseResult errorType;

        err = new ErrorState();

        // assume error
        returnType = CellType._ct_error_value;
        // Invalid value is the default error and is kept for range arguments and non-numeric
        // input. Only a negative order or an error raised during the computation switches it to
        // invalid number.
        errorType = WseResult._wse_invalid_value;

        v0Exp = (Expression) ArchiveCodec.itemAt2(parms, 0);
        v1Exp = (Expression) ArchiveCodec.itemAt2(parms, 1);

    //  Range arguments are not evaluated; they yield the error value.
    if (
        WorksheetFunctions.isArrayRange(v0Exp, context) ||
        WorksheetFunctions.isArrayRange(v1Exp, context)
    )
    {
    }
    else
    {

    //  Take the single values they come in as input parms and convert to doubles.
    v0Exp = WorksheetFunctions.dereference(v0Exp, context);
    v1Exp = WorksheetFunctions.dereference(v1Exp, context);

    type0 = WorksheetFunctions.typeOfValue(v0Exp, context, path);
    type1 = WorksheetFunctions.typeOfValue(v1Exp, context, path);

    // An argument is rejected when it is logical, or when it is text for which evaluateBoolean
    // returns false; numbers and any other text go on to doubleValueOf.
    if (
        (
            type0 == CellType._ct_text &&
                !WorksheetFunctions.evaluateBoolean(v0Exp, context, true, path, err)
        ) ||
        (
            (
            type1 == CellType._ct_text &&
                !WorksheetFunctions.evaluateBoolean(v1Exp, context, true, path, err)
            )
        ) ||
        (
            type0 == CellType._ct_logical || type1 == CellType._ct_logical
        )
    )
    {
        allNumbs = false;
    }
    else
    {
        allNumbs = true;
    }

    if (allNumbs)
    {
        v0 = WorksheetFunctions.doubleValueOf(v0Exp, context, path, err);
        v1 = WorksheetFunctions.doubleValueOf(v1Exp, context, path, err);
        // The order is checked before truncation, so -0.5 is rejected while 2.7 is accepted and
        // cast to order 2.
        if (
            v1 < 0
        )
        {
            errorType = WseResult._wse_invalid_number;
        }
        else
        {
            eval = evaluate(functionId, v0, (int)v1, err);
            // err may also have been set by doubleValueOf above, so a conversion problem surfaces
            // here as invalid number.
            if (err.hasError())
            {
                errorType = WseResult._wse_invalid_number;
            }
            else
            {
                returnType = CellType._ct_number;
                result = new NumericFormat(null, eval, false);
            }
        }
    }

    } // end of if statement that asks if none of the inputs are
    // array ranges

    if (
        null == result
    )
    {
    // This covers every path that did not store a NumericFormat, using whichever errorType was set
    // last.
    result = new ErrorValueCell(null, errorType);
    }

    // The ErrorState allocated at the top is released once its flags have been read.
    if (err != null)
        err.release();
    }

    // Modified Bessel function I1(x), polynomial approximation.
    public double besselI1 (double v0)
    {
        double y;

        // Uses the same 3.75 split as besselI0. The small branch multiplies by v0 itself, so the
        // sign follows x and v0 = 0 gives 0. The large branch works on |v0| and restores the sign
        // afterwards, which keeps I1 odd.
        if (MathUtil.abs(v0) < 3.75)
        {
            y = (v0/3.75)*(v0/3.75);
            y = v0*(0.5 + y*(0.87890594
                +y*(0.51498869+y*(0.15084934
                +y*(0.2658733e-1 +y*(0.301532e-2+y*0.32411e-3))))));
        }
        else
        {
             y = 3.75/MathUtil.abs(v0);
             y = (((((((-0.420059e-2*y + 0.1787654e-1)*y
                   -0.2895312e-1)*y + 0.2282967e-1)*y
                   -0.1031555e-1)*y + 0.163801e-2)*y
                   -0.362018e-2)*y - 0.3988024e-1
                    )*y + 0.39894228;

             y *= (MathUtil.exp(MathUtil.abs(v0))
                      /MathUtil.sqrt(MathUtil.abs(v0)));

             if (v0 < 0)
                 y=-y;
        }

        return y;
    }

    // Modified Bessel function K1(x), polynomial approximation.
    public double besselK1(double v)
    {
        double y;
        double t;
        // Mirrors besselK0: for v <= 2, a polynomial in v^2/4 divided by v plus log(v/2)*I1(v);
        // beyond that, a polynomial in 2/v times exp(-v)/sqrt(v). Within this class it is reached
        // only with v > 0.
        if (v<=2.0)
        {
            t = v*v/4.0;
            y = -4.6860e-5;
            y =  y*t+(-1.10404e-3);
            y =  y*t+(-1.919402e-2);
            y =  y*t+(-0.18156897);
            y =  y*t+(-0.67278579);
            y =  y*t+(0.15443144);

            y = y*t + 1.0;
            y *= (1.0/v);

            y += MathUtil.log(v/2.0)*besselI1(v);
        }
        else
        {
            t = 2.0/v;
            y = -0.00068245;
            y =  y*t+(0.00325614);
            y =  y*t+(-0.00780353);
            y =  y*t+(0.01504268);
            y =  y*t+(-0.0365562);
            y =  y*t+(0.23498619);
            y = y*t + 1.25331414;

            y *= (MathUtil.exp(-v)/MathUtil.sqrt(v));
        }

        return y;
    }
}

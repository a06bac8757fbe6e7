/*
 * Implements six bond coupon worksheet functions that share one argument flow built on a per-call
 * CouponState. The evaluator calls applyArgument once per argument, which stores settlement date,
 * maturity date, frequency and basis in the state, and after the last argument dispatches on the
 * function id to one compute method. Each compute method splits both dates into parts and walks
 * back from maturity one coupon period at a time with stepBackPeriod until it reaches a date on or
 * before settlement. It then clamps the day to the month's length and turns the resulting dates
 * into a day count, a serial date or a count of periods written into the result. Because values
 * carry over between calls through the state, arguments must be applied in index order.
 */
package com.valroro.o2.formula;

import static com.valroro.o2.formula.FunctionTypes.FunctionGroup._fng_finantial;
import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionId;

/**
 * Every instance reports a numeric result in the financial group; the id chosen at construction
 * stays fixed and drives both the naming below and the dispatch in applyArgument.
 */
public class CouponFunction extends FunctionBase
{

    /**
     * An id outside the six coupon ids falls to the default branch and leaves name and description
     * unset.
     */
    public CouponFunction(FunctionId funcId) {
        super(_fng_finantial, funcId, null, CellType._ct_number, DataType._dt_general, 3, 4, null);
        switch (funcId) {
            case _fn_coupdaybs:
                this.setName(new MutableString("COUPDAYBS"));
                this.setDescription(new MutableString("The COUPDAYBS() function returns the number of days from the beginning of the coupon period to the settlement date."));
                break;
            case _fn_coupdays:
                this.setName(new MutableString("COUPDAYS"));
                this.setDescription(new MutableString("The COUPDAYS() function returns the number of days in the coupon period that contains the settlement date."));
                break;
            case _fn_coupdaysnc:
                this.setName(new MutableString("COUPDAYSNC"));
                this.setDescription(new MutableString("The COUPDAYSNC() function returns the number of days from the settlement date to the next coupon date."));
                break;
            case _fn_coupncd:
                this.setName(new MutableString("COUPNCD"));
                this.setDescription(new MutableString("The COUPNCD() function returns a number that represents the next coupon date after the settlement date."));
                break;
            case _fn_coupnum:
                this.setName(new MutableString("COUPNUM"));
                this.setDescription(new MutableString("The COUPNUM() function returns the number of coupons payable between the settlement date and maturity date, rounded up to the nearest whole coupon."));
                break;
            case _fn_couppcd:
                this.setName(new MutableString("COUPPCD"));
                this.setDescription(new MutableString("The COUPPCD() function returns a number that represents the previous coupon date before the settlement date."));
                break;
            default:
                break;
        }
    }
    
    @Override
    public FunctionBase copy() {
        // Returns a fresh instance with the same id; per-call argument values live in CouponState
        // rather than here, so nothing else is carried over.
        return new CouponFunction(this.id);
    }

    @Override
    public ArgList createState(EvalContext context, ArrayValue scratch, int scratchLength) {
        // Each evaluation gets its own CouponState, which applyArgument casts back and fills; its
        // fields start empty or zero until the matching arguments arrive.
        return new CouponState(this, scratch);
    }

    // Moves year/month back by one coupon period: a year, six months or three months.
    public void stepBackPeriod(int period, ByteBuf y, ByteBuf m) {
        // Period 1 only changes the year; any value other than 1 or 2 is treated as quarterly, so
        // a frequency of 4 subtracts three months, and month 2 becomes -1, which wraps to month 11
        // of the previous year.
        if (period == 1) {
            if (y != null) {
                y.setValue(y.getValue() - 1);
            }
        } else {
            if (period == 2) {
                if (m != null) {
                    m.setValue(m.getValue() - 6);
                }
            } else {
                if (m != null) {
                    m.setValue(m.getValue() - 3); 
                }
            }
            // Only a month below 1 wraps. For example, month 2 with period 2 becomes -4, which
            // turns into month 8 of the previous year.
            if (m.getValue() < 1) {
                if (m != null) {
                    m.setValue(m.getValue() + 12);
                }
                if (y != null) {
                    y.setValue(y.getValue() - 1);
                }
            }
        }
    }
    
    /**
     * Computes COUPDAYBS: the previous coupon date is found by stepping back from maturity, then
     * the span from it to settlement is measured by WorksheetFunctions.yearFraction under the
     * chosen basis.
     */
    public void computeCoupDaybs(MutableDouble result, CouponState state, ErrorState error) {
        ByteBuf y1 = new ByteBuf(0);
        ByteBuf y2 = new ByteBuf(0);
        ByteBuf m1 = new ByteBuf(0);
        ByteBuf m2 = new ByteBuf(0);
        ByteBuf d1 = new ByteBuf(0);
        ByteBuf d2 = new ByteBuf(0);
        ByteBuf hr1 = new ByteBuf(0);
        ByteBuf hr2 = new ByteBuf(0);
        ByteBuf min1 = new ByteBuf(0);
        ByteBuf min2 = new ByteBuf(0);
        ByteBuf sec1 = new ByteBuf(0);
        ByteBuf sec2 = new ByteBuf(0);
        // Both dates are split into year, month, day and time parts; only the maturity parts are
        // stepped, while the settlement parts stay as the fixed target.
        readDateParts(state.startDate, y1, m1, d1, hr1, min1, sec1, true);
        readDateParts(state.endDate, y2, m2, d2, hr2, min2, sec2, true);
        // Step back from maturity until the date is no later than settlement.
        while ((y2.getValue() > y1.getValue()) || ((y2.getValue() == y1.getValue()) && (m2.getValue() > m1.getValue())) || ((y2.getValue() == y1.getValue()) && (m2.getValue() == m1.getValue()) && (d2.getValue() > d1.getValue()))) {
            // The loop compares year, then month, then day, so it stops at the first stepped date
            // on or before settlement; the time parts play no part in the comparison.
            stepBackPeriod(state.frequency, y2, m2);
        }
        // The day is clamped only after the loop, so the comparison uses maturity's own day; for
        // example, maturity on the 31st stepped back into June gives June 30.
        if (daysInMonth(m2.getValue(), y2.getValue()) < d2.getValue()) {
            d2.setValue(daysInMonth(m2.getValue(), y2.getValue()));
        }
        // The time of day is carried over from maturity.
        DateTimeValue pcd = makeDate(y2.getValue(), m2.getValue(), d2.getValue(), hr2.getValue(), min2.getValue(), sec2.getValue(), false);
        double res = WorksheetFunctions.yearFraction(pcd, state.startDate, state.basis, true);
        // The temporary date is released once measured; the settlement date stays owned by the
        // state.
        if (pcd != null) {
            pcd.release();
        }
        if (result != null) {
            result.setValue(res);
        }
    }

    /**
     * Computes COUPDAYS; only basis 1 measures the actual coupon period, and every other basis
     * returns a fixed length per period.
     */
    public void computeCoupDays(MutableDouble result, CouponState state, ErrorState error) {
        double res = 0;
        if (state.basis == 1) {
            ByteBuf y1 = new ByteBuf(0);
            ByteBuf y2 = new ByteBuf(0);
            ByteBuf m1 = new ByteBuf(0);
            ByteBuf m2 = new ByteBuf(0);
            ByteBuf d1 = new ByteBuf(0);
            ByteBuf d2 = new ByteBuf(0);
            ByteBuf hr1 = new ByteBuf(0);
            ByteBuf hr2 = new ByteBuf(0);
            ByteBuf min1 = new ByteBuf(0);
            ByteBuf min2 = new ByteBuf(0);
            ByteBuf sec1 = new ByteBuf(0);
            ByteBuf sec2 = new ByteBuf(0);
            // Starting at zero is harmless because applyArgument rejects maturity on or before
            // settlement, so the loop below runs at least once and overwrites both.
            int pcdm = 0;
            int pcdy = 0;
            readDateParts(state.startDate, y1, m1, d1, hr1, min1, sec1, true);
            readDateParts(state.endDate, y2, m2, d2, hr2, min2, sec2, true);
            while ((y2.getValue() > y1.getValue()) || ((y2.getValue() == y1.getValue()) && (m2.getValue() > m1.getValue())) || ((y2.getValue() == y1.getValue()) && (m2.getValue() == m1.getValue()) && (d2.getValue() > d1.getValue()))) {
                // pcdy and pcdm keep the year and month from before each step, so after the loop
                // they hold the coupon date after settlement, while y2 and m2 hold the one on or
                // before it.
                pcdy = y2.getValue();
                pcdm = m2.getValue();
                stepBackPeriod(state.frequency, y2, m2);
            }
            // pcdd takes maturity's day before d2 is clamped, so each of the two dates is clamped
            // against its own month.
            int pcdd = d2.getValue();
            if (daysInMonth(m2.getValue(), y2.getValue()) < d2.getValue()) {
                d2.setValue(daysInMonth(m2.getValue(), y2.getValue()));
            }
            if (daysInMonth(pcdm, pcdy) < pcdd) {
                pcdd = daysInMonth(pcdm, pcdy);
            }
            DateTimeValue ncd = makeDate(y2.getValue(), m2.getValue(), d2.getValue(), hr2.getValue(), min2.getValue(), sec2.getValue(), false);
            DateTimeValue pcd = makeDate(pcdy, pcdm, pcdd, hr2.getValue(), min2.getValue(), sec2.getValue(), false);
            // ncd is built from the earlier bound and pcd from the later one, so yearFraction(ncd,
            // pcd) spans the whole period that contains settlement.
            res = WorksheetFunctions.yearFraction(ncd, pcd, state.basis, true);
            if (ncd != null) {
                ncd.release();
            }
            if (pcd != null) {
                pcd.release();
            }
        } else {
            if (state.basis == 3) {
                // Basis 3 uses a 365-day year, so frequency 2 gives 182.5.
                res = 365.0 / state.frequency;
            } else {
                // Any other basis uses a 360-day year; the integer division is exact for the
                // accepted frequencies, for example 360 / 4 = 90.
                res = 360 / state.frequency;
            }
        }
        if (result != null) {
            result.setValue(res);
        }
    }

    /**
     * Computes COUPDAYSNC: the same backward walk leaves pcdy and pcdm on the first coupon date
     * after settlement, and the span from settlement to that date is measured with yearFraction.
     */
    public void computeCoupDaysNc(MutableDouble result, CouponState state, ErrorState error) {
        ByteBuf y1 = new ByteBuf(0);
        ByteBuf y2 = new ByteBuf(0);
        ByteBuf m1 = new ByteBuf(0);
        ByteBuf m2 = new ByteBuf(0);
        ByteBuf d1 = new ByteBuf(0);
        ByteBuf d2 = new ByteBuf(0);
        ByteBuf hr1 = new ByteBuf(0);
        ByteBuf hr2 = new ByteBuf(0);
        ByteBuf min1 = new ByteBuf(0);
        ByteBuf min2 = new ByteBuf(0);
        ByteBuf sec1 = new ByteBuf(0);
        ByteBuf sec2 = new ByteBuf(0);
        int pcdm = 0;
        int pcdy = 0;
        readDateParts(state.startDate, y1, m1, d1, hr1, min1, sec1, true);
        readDateParts(state.endDate, y2, m2, d2, hr2, min2, sec2, true);
        while ((y2.getValue() > y1.getValue()) || ((y2.getValue() == y1.getValue()) && (m2.getValue() > m1.getValue())) || ((y2.getValue() == y1.getValue()) && (m2.getValue() == m1.getValue()) && (d2.getValue() > d1.getValue()))) {
            pcdy = y2.getValue();
            pcdm = m2.getValue();
            stepBackPeriod(state.frequency, y2, m2);
        }
        // The day is clamped against the month of the next coupon date, not the month where the
        // loop stopped.
        if (daysInMonth(pcdm, pcdy) < d2.getValue()) {
            d2.setValue(daysInMonth(pcdm, pcdy));
        }
        DateTimeValue ncd = makeDate(pcdy, pcdm, d2.getValue(), hr2.getValue(), min2.getValue(), sec2.getValue(), false);
        double res = WorksheetFunctions.yearFraction(state.startDate, ncd, state.basis, true);
        if (ncd != null) {
            ncd.release();
        }
        if (result != null) {
            result.setValue(res);
        }
    }

    /**
     * Computes COUPNCD: finds the coupon date after settlement by the same walk and returns it as
     * a day serial.
     */
    public void computeCoupNcd(MutableDouble result, CouponState state, ErrorState error) {
        ByteBuf y1 = new ByteBuf(0);
        ByteBuf y2 = new ByteBuf(0);
        ByteBuf m1 = new ByteBuf(0);
        ByteBuf m2 = new ByteBuf(0);
        ByteBuf d1 = new ByteBuf(0);
        ByteBuf d2 = new ByteBuf(0);
        ByteBuf hr1 = new ByteBuf(0);
        ByteBuf hr2 = new ByteBuf(0);
        ByteBuf min1 = new ByteBuf(0);
        ByteBuf min2 = new ByteBuf(0);
        ByteBuf sec1 = new ByteBuf(0);
        ByteBuf sec2 = new ByteBuf(0);
        int pcdm = 0;
        int pcdy = 0;
        readDateParts(state.startDate, y1, m1, d1, hr1, min1, sec1, true);
        readDateParts(state.endDate, y2, m2, d2, hr2, min2, sec2, true);
        while ((y2.getValue() > y1.getValue()) || ((y2.getValue() == y1.getValue()) && (m2.getValue() > m1.getValue())) || ((y2.getValue() == y1.getValue()) && (m2.getValue() == m1.getValue()) && (d2.getValue() > d1.getValue()))) {
            pcdy = y2.getValue();
            pcdm = m2.getValue();
            stepBackPeriod(state.frequency, y2, m2);
        }
        // As in COUPDAYSNC, the clamp uses the month of the date after settlement, since that is
        // the date being returned.
        if (daysInMonth(pcdm, pcdy) < d2.getValue()) {
            d2.setValue(daysInMonth(pcdm, pcdy));
        }
        // Serial date numbers count days from 1899-12-30.
        DateTimeValue base = makeDate(1899, 12, 30, 0, 0, 0, false);
        DateTimeValue ncd = makeDate(pcdy, pcdm, d2.getValue(), hr2.getValue(), min2.getValue(), sec2.getValue(), false);
        // The distance from the base date is the serial number returned.
        double res = daysBetween(ncd, base);
        if (ncd != null) {
            ncd.release();
        }
        if (base != null) {
            base.release();
        }
        if (result != null) {
            result.setValue(res);
        }
    }

    /**
     * Computes COUPNUM by counting the steps of the walk, one for each coupon date after
     * settlement; for example, with frequency 2, maturity on a January 15 and settlement on the
     * preceding March 15, the walk steps to July 15 and then January 15, giving 2.
     */
    public void computeCoupNum(MutableDouble result, CouponState state, ErrorState error) {
        ByteBuf y1 = new ByteBuf(0);
        ByteBuf y2 = new ByteBuf(0);
        ByteBuf m1 = new ByteBuf(0);
        ByteBuf m2 = new ByteBuf(0);
        ByteBuf d1 = new ByteBuf(0);
        ByteBuf d2 = new ByteBuf(0);
        ByteBuf hr1 = new ByteBuf(0);
        ByteBuf hr2 = new ByteBuf(0);
        ByteBuf min1 = new ByteBuf(0);
        ByteBuf min2 = new ByteBuf(0);
        ByteBuf sec1 = new ByteBuf(0);
        ByteBuf sec2 = new ByteBuf(0);
        double res = 0;
        readDateParts(state.startDate, y1, m1, d1, hr1, min1, sec1, true);
        readDateParts(state.endDate, y2, m2, d2, hr2, min2, sec2, true);
        while ((y2.getValue() > y1.getValue()) || ((y2.getValue() == y1.getValue()) && (m2.getValue() > m1.getValue())) || ((y2.getValue() == y1.getValue()) && (m2.getValue() == m1.getValue()) && (d2.getValue() > d1.getValue()))) {
            stepBackPeriod(state.frequency, y2, m2);
            res++;
        }
        // No day clamping or date building is needed because only the count is kept.
        if (result != null) {
            result.setValue(res);
        }
    }
    
    /**
     * Computes COUPPCD: after the walk, pcdy and pcdm are stepped back one more period by hand,
     * using the same arithmetic as stepBackPeriod, which lands on the year and month the loop left
     * in y2 and m2.
     */
    public void computeCoupPcd(MutableDouble result, CouponState state, ErrorState error) {
        ByteBuf y1 = new ByteBuf(0);
        ByteBuf y2 = new ByteBuf(0);
        ByteBuf m1 = new ByteBuf(0);
        ByteBuf m2 = new ByteBuf(0);
        ByteBuf d1 = new ByteBuf(0);
        ByteBuf d2 = new ByteBuf(0);
        ByteBuf hr1 = new ByteBuf(0);
        ByteBuf hr2 = new ByteBuf(0);
        ByteBuf min1 = new ByteBuf(0);
        ByteBuf min2 = new ByteBuf(0);
        ByteBuf sec1 = new ByteBuf(0);
        ByteBuf sec2 = new ByteBuf(0);
        int pcdm = 0;
        int pcdy = 0;
        readDateParts(state.startDate, y1, m1, d1, hr1, min1, sec1, true);
        readDateParts(state.endDate, y2, m2, d2, hr2, min2, sec2, true);
        while ((y2.getValue() > y1.getValue()) || ((y2.getValue() == y1.getValue()) && (m2.getValue() > m1.getValue())) || ((y2.getValue() == y1.getValue()) && (m2.getValue() == m1.getValue()) && (d2.getValue() > d1.getValue()))) {
            pcdy = y2.getValue();
            pcdm = m2.getValue();
            stepBackPeriod(state.frequency, y2, m2);
        }
        if (state.frequency == 1) {
            pcdy--;
        } else {
            if (state.frequency == 2) {
                pcdm -= 6;
            } else {
                pcdm -= 3;
            }
            if (pcdm < 1) {
                pcdm += 12;
                pcdy--;
            }
        }
        // The day is clamped against the month of the previous coupon date, so maturity on the
        // 31st gives the 30th in a 30-day month.
        if (daysInMonth(pcdm, pcdy) < d2.getValue()) {
            d2.setValue(daysInMonth(pcdm, pcdy));
        }
        // Uses the same serial base as COUPNCD, so the two results are comparable day numbers.
        DateTimeValue base = makeDate(1899, 12, 30, 0, 0, 0, false);
        DateTimeValue pcd = makeDate(pcdy, pcdm, d2.getValue(), hr2.getValue(), min2.getValue(), sec2.getValue(), false);
        double res = daysBetween(pcd, base);
        if (pcd != null) {
            pcd.release();
        }
        if (base != null) {
            base.release();
        }
        if (result != null) {
            result.setValue(res);
        }
    }

    /**
     * Called once per argument with its index; arguments must arrive in order because index 1
     * reads the settlement date stored by index 0, and once any error is set every later call does
     * nothing.
     */
    @Override
    public void applyArgument(EvalContext context, Expression arg, MutableDouble result, int index, int count, ArgList state, NodeList scratch, ErrorState error)
    {
        CouponState args = (CouponState) state;
        // A null argument skips both storing and, when it is the last one, the computation.
        if ((arg != null) && !error.hasError()) {
            switch (index) {
                case 0:
                    args.startDate = WorksheetFunctions.dateValueOf(arg, context, scratch, error);
                    break;
                case 1:
                    args.endDate = WorksheetFunctions.dateValueOf(arg, context, scratch, error);
                    if (!error.hasError()) {
                        // Both dates are truncated to whole-day serials, so settlement and
                        // maturity on the same day are rejected even if their times differ.
                        int startDate = (int) toSerialNumber(args.startDate, false);
                        int endDate = (int) toSerialNumber(args.endDate, false);
                        if (startDate >= endDate) {
                            error.setInvalidNumber();
                        }
                    }
                    break;
                case 2:
                {
                    double freq = arg.getNumericValue(context, scratch, error);
                    if (!error.hasError()) {
                        // The accepted ranges truncate to 1, 2 or 4; for example, 2.7 becomes 2,
                        // while 3 and 3.5 are rejected.
                        if (((freq >= 1) && (freq < 3)) || ((freq >= 4) && (freq < 5))) {
                            args.frequency = (int) freq;
                        } else {
                            error.setInvalidNumber();
                        }
                    }
                    break;
                }
                case 3:
                {
                    double basis = arg.getNumericValue(context, scratch, error);
                    if (!error.hasError()) {
                        // Values from 0 up to but not including 5 truncate to bases 0 to 4; for
                        // example, 4.9 becomes 4.
                        if (((basis >= 0) && (basis < 5))) {
                            args.basis = (int) basis;
                        } else {
                            error.setInvalidNumber();
                        }
                    }
                    break;
                }
            }
            // Computing only on the last argument lets a three-argument call run with basis left
            // at 0 by CouponState.
            if ((index == (count - 1)) && !error.hasError()) {
                switch (id) {
                    case _fn_coupdaybs:
                        computeCoupDaybs(result, args, error);
                        break;
                    case _fn_coupdays:
                        computeCoupDays(result, args, error);
                        break;
                    case _fn_coupdaysnc:
                        computeCoupDaysNc(result, args, error);
                        break;
                    case _fn_coupncd:
                        computeCoupNcd(result, args, error);
                        break;
                    case _fn_coupnum:
                        computeCoupNum(result, args, error);
                        break;
                    case _fn_couppcd:
                        computeCoupPcd(result, args, error);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
}

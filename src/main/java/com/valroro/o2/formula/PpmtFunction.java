/*
 * Evaluates the spreadsheet PPMT function. The constructor registers its name, group, numeric
 * result type and currency display. evaluate checks each argument, collects up to six numbers by
 * position and passes them to ArchiveCodec.principalPayment. Any argument problem is recorded in
 * an ErrorState, which turns the result into an error cell instead of a number.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class PpmtFunction extends FunctionBase {
    public PpmtFunction() {
        super(FunctionEnums.FunctionGroup._fng_finantial, FunctionEnums.FunctionId._fn_ppmt, new MutableString("PPMT"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 4, 6, new MutableString("The PPMT() returns the payment on the principal for a given investment based on periodic, constant payments and a constant interest rate."));
        this.argMatch = FunctionEnums.ArgMatch._faes_use;
        // Results display as locale currency with 2 decimals and a leading minus for negatives.
        this.format = FormatSpec.currency(2, Constants.CurrencyType.currency_locale_specific, ValueTypes.NegativeStyle._nfns_minus);
    }

    @Override
    public FunctionBase duplicate() {
        return new PpmtFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList names) {
        ErrorState errorState = new ErrorState();
        // Positions not supplied keep 0.0, so a four-argument call computes with a future value of
        // 0 and a payment type of 0.
        double rate = 0.0d;
        double period = 0.0d;
        double periodCount = 0.0d;
        double presentValue = 0.0d;
        double futureValue = 0.0d;
        double paymentType = 0.0d;
        int countItems = ArchiveCodec.countItems(args);
        for (int index = 0; index < countItems; index++) {
            Expression expression = (Expression) ArchiveCodec.itemAt(args, index);
            ValueTypes.CellType typeOfValue = WorksheetFunctions.typeOfValue(expression, context, names);
            // An argument passes if it is a number, or text for which evaluateBoolean returns
            // true; anything else records setName and stops the scan.
            if ((typeOfValue != ValueTypes.CellType._ct_text || !WorksheetFunctions.evaluateBoolean(expression, context, true, names, errorState)) && typeOfValue != ValueTypes.CellType._ct_number) {
                errorState.setName();
                break;
            }
            // Errors that doubleValueOf records here are not examined until after the loop.
            double value = WorksheetFunctions.doubleValueOf(expression, context, names, errorState);
            if (index == 0) {
                rate = value;
            } else if (index == 1) {
                period = value;
            } else if (index == 2) {
                periodCount = value;
                // the period must lie between 1 and the number of periods
                if (period < 1.0d || period > value) {
                    // With 12 periods, a period of 0 or 13 lands here, while 1 through 12 pass.
                    errorState.setInvalidNumber();
                    break;
                }
            } else if (index == 3) {
                presentValue = value;
            } else if (index == 4) {
                futureValue = value;
            } else if (index == 5) {
                paymentType = value;
            }
        }
        if (!errorState.hasError()) {
            // The flag is true only when compareNumbers reports paymentType equal to 1.0; a type
            // of 0, 2 or an omitted type gives false.
            double payment = ArchiveCodec.principalPayment(rate, period, periodCount, presentValue, futureValue, ArchiveCodec.compareNumbers(paymentType, 1.0d) == 0);
            this.result = new NumericFormat(null, payment, false);
        } else {
            this.result = new ErrorValueCell(null, errorState.getError());
        }
        if (errorState != null) {
            errorState.dispose();
        }
    }
}

/*
 * Implements the four-argument NORMDIST worksheet function. It checks the first three arguments,
 * requires a standard deviation above zero, then checks the fourth. Only after all checks pass
 * does it read the values and ask ArchiveCodec.normalDistribution for the result. Any failed check
 * leaves an error cell as the result, with the result type set to match.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class NormDistFunction extends FunctionBase {
   @Override
   public FunctionBase createInstance() {
      return new NormDistFunction();
   }

   @Override
   public void evaluate(EvalContext sheet, ArrayValue parameters, NodeList errors) {
      ErrorState ew = new ErrorState();
      // Starts pessimistic. The type turns to _ct_number only after every check passes, and the
      // error code stays _wse_invalid_value unless the deviation check fails.
      ValueTypes.CellType rv = ValueTypes.CellType._ct_error_value;
      FunctionEnums.WseResult errorCode = FunctionEnums.WseResult._wse_invalid_value;
      Expression laa1 = (Expression)ArchiveCodec.getParameter(parameters, 0);
      Expression laa2 = (Expression)ArchiveCodec.getParameter(parameters, 1);
      Expression laa3 = (Expression)ArchiveCodec.getParameter(parameters, 2);
      Expression laa4 = (Expression)ArchiveCodec.getParameter(parameters, 3);
      if (WorksheetFunctions.evaluateBoolean(laa1, sheet, true, errors, ew)
              && WorksheetFunctions.evaluateBoolean(laa2, sheet, true, errors, ew)
              && WorksheetFunctions.evaluateBoolean(laa3, sheet, true, errors, ew)) {
         double dStandardDeviation = WorksheetFunctions.doubleValueOf(laa3, sheet, errors, ew);
         // Zero or a negative deviation gives _wse_invalid_number. For example, a deviation of 0
         // never reaches the calculation.
         if (dStandardDeviation > 0.0D) {
            if (WorksheetFunctions.evaluateBoolean(laa4, sheet, true, errors, ew)) {
               rv = ValueTypes.CellType._ct_number;
            }
         } else {
            errorCode = FunctionEnums.WseResult._wse_invalid_number;
         }
      }

      if (rv == ValueTypes.CellType._ct_number) {
         boolean cumulative = WorksheetFunctions.isErrorValue(laa4, sheet, errors, ew);
         double x = WorksheetFunctions.doubleValueOf(laa1, sheet, errors, ew);
         double mean = WorksheetFunctions.doubleValueOf(laa2, sheet, errors, ew);
         double stdDev = WorksheetFunctions.doubleValueOf(laa3, sheet, errors, ew);
         // The arguments are read again here. If the shared ErrorState recorded a problem while
         // reading them, the result becomes an invalid-value error instead of a number.
         if (ew != null && ew.hasError()) {
            errorCode = FunctionEnums.WseResult._wse_invalid_value;
            rv = ValueTypes.CellType._ct_error_value;
            this.result = new ErrorValueCell(null, errorCode);
         } else {
            double dNormalDistribution = ArchiveCodec.normalDistribution(x, mean, stdDev, cumulative);
            this.result = new NumericFormat(null, dNormalDistribution, false);
         }
      } else {
         this.result = new ErrorValueCell(null, errorCode);
      }

      this.resultType = rv;
      if (ew != null) {
         ew.dispose();
      }

   }

   public NormDistFunction() {
      // Accepts exactly four arguments, as both the minimum and the maximum count are 4.
      super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_normdist, new MutableString("NORMDIST"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 4, 4, new MutableString("The NORMDIST() function returns the normal distribution for the specified mean and standard deviation."));
      this.argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
   }
}

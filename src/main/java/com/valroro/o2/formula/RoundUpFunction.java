/*
 * Implements the ROUNDUP spreadsheet function over two arguments. evaluate only checks argument
 * types. computeNumber is called once per argument index: index 0 stores the value in the
 * accumulator and index 1 applies the precision to it, so index 0 must run before index 1 on the
 * same accumulator. computeResult copies an operand's error into the error result only while no
 * error has been recorded.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class RoundUpFunction extends FunctionBase {
   public RoundUpFunction() {
      super(
         FunctionGroup._fng_mathematics,
         FunctionId._fn_round_up,
         new MutableString("ROUNDUP"),
         CellType._ct_number,
         DataType._dt_general,
         2,
         2,
         new MutableString("The ROUNDUP() function rounds a number up, away from zero.")
      );
   }

   @Override
   public FunctionBase duplicate() {
      return new RoundUpFunction();
   }

   /**
    * If either argument is of error type, the whole result is an error type; otherwise the
    * declared result type is returned.
    */
   @Override
   public CellType evaluate(EvalContext context, ArrayValue args, NodeList precedents, Options excludes, ErrorState error) {
      CellType result = this.resultType;
      Expression first = (Expression)ArchiveCodec.itemAt2(args, 0);
      Expression second = (Expression)ArchiveCodec.itemAt2(args, 1);
      CellType firstType = first.getType(context, precedents);
      CellType secondType = second.getType(context, precedents);
      return firstType != CellType._ct_error_value && secondType != CellType._ct_error_value ? result : CellType._ct_error_value;
   }

   @Override
   public void computeNumber(
      EvalContext context, Expression operand, MutableDouble accumulator, int index, int count, ArgList args, NodeList precedents, ErrorState error
   ) {
      // A missing operand counts as 0.0.
      if (index == 0) {
         if (accumulator != null) {
            double value = operand != null ? operand.getNumericValue(context, precedents, error) : 0.0;
            accumulator.set(value);
         }
      } else if (index == 1) {
         // The cast cuts the precision to an int, so 1.9 becomes 1 and -1.5 becomes -1.
         int precision = operand != null ? (int)operand.getNumericValue(context, precedents, error) : 0;
         // Example: value 1234.5 with precision -2. p is 0.01, giving 12.345, which
         // roundToPrecision rounds at 0 digits to an integer n; n is then multiplied by 100.
         if (precision < 0) {
            // negative precision rounds to tens, hundreds, ...: scale down, round, scale back
            double result = accumulator.get();
            double p = MathUtil.pow(10.0, precision);
            result *= p;
            result = ArchiveCodec.roundToPrecision(result, 0);
            result *= MathUtil.pow(10.0, -precision);
            if (accumulator != null) {
               accumulator.set(result);
            }
         } else if (accumulator != null) {
            accumulator.set(ArchiveCodec.roundToPrecision(accumulator.get(), precision));
         }
      } else {
         // Only two indexes are defined, so a third argument marks the arguments as invalid.
         error.setInvalidArgs();
      }
   }

   @Override
   public void computeResult(
      EvalContext context, Expression operand, Point2 error, int index, int count, ArgList args, NodeList precedents, ErrorState state
   ) {
      // The first recorded error wins: once the result holds an error, later operands cannot
      // replace it.
      if (error.getResult() == WseResult._wse_no_error
         && operand.getType(context, precedents) == CellType._ct_error_value) {
         WseResult err = operand.getError(context, precedents);
         if (error != null) {
            error.setResult(err);
         }
      }
   }
}

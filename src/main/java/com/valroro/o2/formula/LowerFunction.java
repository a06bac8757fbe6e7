/*
 * Implements LOWER, a text function taking one argument and accepting arrays. evaluate sets result
 * to a TextConstant holding the argument's text in lower case. When the argument is an array range
 * or an error, result is an ErrorValueCell with _wse_invalid_value instead.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class LowerFunction extends FunctionBase {
   public LowerFunction() {
      super(FormulaEnums.FunctionGroup._fng_string, FormulaEnums.FunctionId._fn_lower, new MutableString("LOWER"), CellEnums.CellType._ct_text, CellEnums.DataType._dt_general, 1, 1, new MutableString("The LOWER() function converts all the letters in a text string to lower case."));
      acceptsArrays = true;
   }
   @Override
   public FunctionBase createInstance() {
      return new LowerFunction();
   }
   @Override
   public void evaluate(EvalContext context, ArrayValue args, NodeList ranges) {
      resultType = CellEnums.CellType._ct_error_value;
      FormulaEnums.WseResult error = FormulaEnums.WseResult._wse_invalid_value;
      // Only the first argument is read.
      Expression arg = (Expression)ArchiveCodec.itemAt2(args, 0);
      // The text path runs only for a non-array argument whose type is not an error. A null
      // argument also passes and yields empty text.
      if (!WorksheetFunctions.isArrayRange(arg, context)
            && (arg == null || arg.getType(context, ranges) != CellEnums.CellType._ct_error_value)) {
         resultType = CellEnums.CellType._ct_text;
         Expression arg1 = WorksheetFunctions.dereference(arg, context);
         ErrorState e = new ErrorState();
         // A null dereferenced argument evaluates as the empty string.
         MutableString value = arg1 != null ? arg1.evaluateText(context, Constants.TriState._invalid_bool, ranges, e) : ArchiveCodec.emptyString();
         MutableString lower = value.lowercased();
         result = new TextConstant(null, lower, false);
         value.release();
         e.release();
      }
      // The error cell is made only when no text result was set.
      if (result == null)
         result = new ErrorValueCell(null, error);
   }
}

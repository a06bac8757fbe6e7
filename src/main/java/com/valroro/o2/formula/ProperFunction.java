/*
 * Worksheet PROPER function of exactly one argument, producing text. evaluate dereferences the
 * argument, reads its text, title-cases a copy and stores it as a TextConstant. When the argument
 * is an array range, it falls back to an invalid-value error cell.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.ArchiveCodec;

public class ProperFunction extends FunctionBase {
  public ProperFunction() {
    super(FunctionEnums.FunctionGroup._fng_string, FunctionEnums.FunctionId._fn_proper, new MutableString("PROPER"), ValueTypes.CellType._ct_text, ValueTypes.DataType._dt_general, 1, 1, new MutableString("The PROPER() function converts the first letter of each word to upper case and the rest to lower case."));
    acceptsArrays = true;
  }
  @Override
  public FunctionBase copy() {
    return new ProperFunction();
  }
  @Override
  public void evaluate(EvalContext ctx, ArrayValue args, NodeList params) {
    // Starts as an error so that the type stays error when the array-range branch is skipped.
    resultType = ValueTypes.CellType._ct_error_value;
    FunctionEnums.WseResult id = FunctionEnums.WseResult._wse_invalid_value;
    Expression aParam = (Expression) ArchiveCodec.itemAt(args, 0);
    if (!WorksheetFunctions.isArrayRange(aParam, ctx)) {
      resultType = ValueTypes.CellType._ct_text;
      aParam = WorksheetFunctions.dereference(aParam, ctx);
      ErrorState errors = new ErrorState();
      MutableString aString = WorksheetFunctions.textValueOf(aParam, ctx, Constants.TriState._invalid_bool, params, errors);
      // The working copy is title-cased in place and wrapped, and then both it and the source text
      // are released.
      TextBuilder newIt = ArchiveCodec.makeKeyOrNull(aString, true);
      ArchiveCodec.toTitleCase(newIt);
      this.result = new TextConstant((EvalContext) null, newIt, false);
      if (newIt != null) newIt.release();
      if (aString != null) aString.release();
      if (errors != null) errors.release();
    }
    // Fills in the error cell only when no result exists yet.
    if (this.result == null) this.result = new ErrorValueCell((EvalContext) null, id);
  }
}

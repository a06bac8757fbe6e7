/*
 * Implements the one-argument LEN worksheet function. evaluate checks the call and fixes the
 * result as a number, and applyResult writes the argument out as text and stores its character
 * count in result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class LenFunction extends FunctionBase {
   public LenFunction() {
      super(FunctionDefs.FunctionGroup._fng_string, FunctionDefs.FunctionId._fn_len,
            new MutableString("LEN"), CellDefs.CellType._ct_number,
            CellDefs.DataType._dt_general, 1, 1, new
         MutableString("The LEN() function returns the length of the text argument."));
      this.acceptsArrays = true;
   }
   public FunctionBase copy() {
      return new LenFunction();
   }
   public CellDefs.CellType evaluate(EvalContext context, ArrayValue vals, NodeList
         childRefs, CellDefs.Options options, ErrorState err) {
      CellDefs.CellType cellType = this.resultType;
      // Exactly one argument is allowed, since minArgs and maxArgs are both 1; any other count
      // yields a value error.
      if ((ArchiveCodec.countItems2(vals) < this.minArgs) ||
            (ArchiveCodec.countItems2(vals) > this.maxArgs)) {
         return CellDefs.CellType._ct_error_value;
      }
      // A range reference as the argument is rejected rather than measured.
      if (((Expression) ArchiveCodec.itemAt2(vals, 0)) instanceof
            RangeReference) return CellDefs.CellType._ct_error_value;
      return cellType;
   }
   public void applyResult(EvalContext context, Expression expr,
         MutableDouble result, int argPos, int arrayRow, ArgList arrayArr,
         NodeList childRefs, ErrorState err) {
      // Only the first argument is measured; any other position or a null expression sets the
      // invalid-argument error and leaves result unchanged.
      if ((argPos == 0) && (expr != null)) {
         TextBuilder tempStr = ArchiveCodec.newStringBuilder();
         WorksheetFunctions.writeValue(expr, context, tempStr, childRefs,
            err);
         int length = ArchiveCodec.lengthOf2((MutableString) tempStr);
         if (tempStr != null) tempStr.dispose();
         if (result != null)
            result.set(length);
      } else {
         err.setInvalidArgs();
      }
   }
}

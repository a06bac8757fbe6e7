/*
 * Implements the one-argument NOT worksheet function through three hooks. evaluateType decides
 * whether the call yields a logical or an error, visitBoolean writes the logical result, and
 * visitError picks the error code to report. Each hook rejects an array range before anything
 * else; otherwise it dereferences its operand before inspecting it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class NotFunction extends FunctionBase {
   @Override
   public FunctionBase createInstance() {
      return new NotFunction();
   }

   @Override
   public ValueTypes.CellType evaluateType(EvalContext sheet, ArrayValue parameters, NodeList errors, ValueTypes.Options context, ErrorState errorState) {
      // Starts from the declared result type, _ct_logical from the constructor. It switches to
      // _ct_error_value for an array range, for an operand typed as an error, or when isVolatile
      // returns false.
      ValueTypes.CellType ctrv = this.resultType;
      Expression laa = (Expression)ArchiveCodec.getParameter(parameters, 0);
      if (WorksheetFunctions.isArrayRange(laa, sheet)) {
         ctrv = ValueTypes.CellType._ct_error_value;
      } else {
         laa = WorksheetFunctions.dereference(laa, sheet);
         ValueTypes.CellType ct = WorksheetFunctions.typeOfValue(laa, sheet, errors);
         if (ct == ValueTypes.CellType._ct_error_value) {
            ctrv = ValueTypes.CellType._ct_error_value;
         } else if (!WorksheetFunctions.isVolatile(laa, sheet, errors, errorState)) {
            ctrv = ValueTypes.CellType._ct_error_value;
         }
      }

      return ctrv;
   }

   @Override
   public void visitBoolean(EvalContext sheet, Expression laa, BoolHolder result, int context, int refLevel, ArgList args, NodeList errorMsg, ErrorState errorState) {
      laa = WorksheetFunctions.dereference(laa, sheet);
      // Writes the negation of isErrorValue for the dereferenced operand; a null holder drops the
      // value.
      boolean bv = !WorksheetFunctions.isErrorValue(laa, sheet, errorMsg, errorState);
      if (result != null) {
         result.set(bv);
      }

   }

   @Override
   public void visitError(EvalContext sheet, Expression laa, FunctionEnums.Point2 errorCode, int context, int refLevel, ArgList args, NodeList errorMsg, ErrorState errorState) {
      // An array range or a non-error operand reports _wse_invalid_value. An operand that is
      // itself an error passes its own code through.
      FunctionEnums.WseResult errorCodev = FunctionEnums.WseResult._wse_no_error;
      if (WorksheetFunctions.isArrayRange(laa, sheet)) {
         errorCodev = FunctionEnums.WseResult._wse_invalid_value;
      } else {
         laa = WorksheetFunctions.dereference(laa, sheet);
         if (laa.getType(sheet, errorMsg) == ValueTypes.CellType._ct_error_value) {
            errorCodev = laa.getError(sheet, errorMsg);
         } else {
            errorCodev = FunctionEnums.WseResult._wse_invalid_value;
         }
      }

      if (errorCode != null) {
         errorCode.set(errorCodev);
      }

   }

   public NotFunction() {
      super(FunctionEnums.FunctionGroup._fng_logical, FunctionEnums.FunctionId._fn_not, new MutableString("NOT"), ValueTypes.CellType._ct_logical, ValueTypes.DataType._dt_general, 1, 1, new MutableString("The NOT() function changes FALSE to TRUE or TRUE to FALSE."));
      this.acceptsLogical = true;
   }
}

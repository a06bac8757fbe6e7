/*
 * Implements the worksheet SIGN function. evaluate predicts the result cell type from the one
 * argument, computeSign works out -1, 0 or 1, and evaluateStatus reports the error code for the
 * argument. Each method first passes the argument through WorksheetFunctions.dereference. evaluate
 * and evaluateStatus treat an array range as an error. Results go into holders the caller passes
 * in, and nothing is written when a holder is null.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Class for Sign() function implementation.
 * 
 * <b>Syntax:</b><br>
 * SIGN(number)<br>
 * Number - any real number.<br>
 */
public class SignFunction extends FunctionBase {

   /** Constructor for SIGN() function implementation */
   public SignFunction() {
      super(FunctionGroup._fng_mathematics, FunctionId._fn_sign, new MutableString("SIGN"), CellType._ct_number, DataType._dt_general, 1, 1,
            new MutableString("The SIGN() function returns the sign of a number."));
      this.allowsArrays = true;
   }

   /* 
    * Clone Function
    */
   @Override
   public FunctionBase copy() {
      return new SignFunction();
   }

   /*
    * Get Return type returned from evaluation
    * 
    */
   @Override
   public CellType evaluate(EvalContext context, ArrayValue argValue, NodeList list, Options error, ErrorState errorState) {
      CellType fType = this.returnType;
      // Only the first argument is read.
      Expression oItem = (Expression)ArchiveCodec.itemAt(argValue, 0);

      // An array range gives an error value at once, without looking at its contents.
      if (WorksheetFunctions.isArrayRange(oItem, context)) {
         fType = CellType._ct_error_value;
      } else {
         oItem = WorksheetFunctions.dereference(oItem, context);

         // An error argument stays an error. Text keeps the number return type only if
         // evaluateBoolean accepts it. Any other type keeps the number return type.
         CellType argType = WorksheetFunctions.typeOfValue(oItem, context, list);

         // Text must convert to a number.
         fType = (argType == CellType._ct_error_value) ? CellType._ct_error_value
                 : (argType == CellType._ct_text) ? (WorksheetFunctions.evaluateBoolean(oItem, context, true, list, errorState) ? fType : CellType._ct_error_value)
                          : fType;
      }

      return fType;
   }

   /*
    * COmputeSign function calculates the sign of argument param.
    * 
    */
   @Override
   public void computeSign(EvalContext ctxt, Expression dblArg, MutableDouble sign, int lr, int sr, ArgList aux, NodeList list, ErrorState errorState) {
      double dRes = 0;

      // Dereference if needed
      dblArg = WorksheetFunctions.dereference(dblArg, ctxt);

      // A null argument counts as 0. For example, -3.5 gives -1, 0 gives 0 and 2 gives 1.
      double dVal = (dblArg != null) ? dblArg.getNumericValue(ctxt, list, errorState) : 0;

      // do calculation.
      dRes = (dVal < 0) ? -1 : (dVal > 0) ? 1 : 0;

      if (sign != null) {
         sign.setValue(dRes);
      }
   }

   /*
    * Get Stat checker func
    * 
    */
   @Override
 public void evaluateStatus(EvalContext ctxt, Expression oItem, Point2 errorStat, int lr, int sr, ArgList ali, NodeList list, ErrorState errorState) {
      WseResult error = WseResult._wse_no_error;
      CellType fType = CellType._ct_empty;

      // Array ranges are reported as invalid values.
      if (WorksheetFunctions.isArrayRange(oItem, ctxt)) {
         error = WseResult._wse_invalid_value;
      } else {
         Expression oExp = WorksheetFunctions.dereference(oItem, ctxt);

         if (oExp != null) {
            fType = oExp.getType(ctxt, list);
         }

         // When the argument is an error value, its own error is passed on. oExp cannot be null
         // here, because a null oExp leaves fType empty.
         error = (fType == CellType._ct_error_value) ? oExp.getError(ctxt, list) : WseResult._wse_invalid_value;
      }

      if (errorStat != null) {
         errorStat.setResult(error);
      }
   }
}

/*
 * Implements both ROWS and COLUMNS in one class, with functionId choosing the name, the
 * description and which dimension is reported. evaluate accepts only range, single-cell reference
 * or array operands. computeNumber writes the matching count into the accumulator, and
 * computeResult records whether the operand was one of the accepted kinds.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class RowsOrColumnsFunction extends FunctionBase {
   /**
    * Only _fn_rows and _fn_columns set a name and description; any other id leaves both as passed
    * to the base constructor, which is null.
    */
   public RowsOrColumnsFunction(FunctionId functionId) {
      super(FunctionGroup._fng_general, functionId, null, CellType._ct_number, DataType._dt_general, 1, 1, null);
      switch (functionId) {
         case _fn_rows:
            this.setName(new MutableString("ROWS"));
            this.setDescription(new MutableString("The ROWS() function returns the number of rows in an array."));
            break;
         case _fn_columns:
            this.setName(new MutableString("COLUMNS"));
            this.setDescription(new MutableString("The COLUMNS() function returns the number of columns in an array."));
            break;
         default:
            break;
      }

      this.isVariadic = true;
      this.argMatch = ArgMatch._faes_use;
      this.isVolatile = false;
      this.allowsArrays = true;
   }

   @Override
   public FunctionBase duplicate() {
      // The copy keeps functionId, so a COLUMNS instance duplicates as COLUMNS.
      return new RowsOrColumnsFunction(this.functionId);
   }

   @Override
   public CellType evaluate(EvalContext context, ArrayValue args, NodeList precedents, Options excludes, ErrorState error) {
      CellType result = this.resultType;
      Expression operand = (Expression)ArchiveCodec.itemAt2(args, 0);
      // Operands of any other type give an error type. The same three-way check appears in
      // computeNumber and computeResult.
      if (operand instanceof RangeReference || operand instanceof CellRefEval || operand instanceof ArrayOperand) {
         result = this.resultType;
      } else {
         result = CellType._ct_error_value;
      }

      return result;
   }

   @Override
   public void computeNumber(
      EvalContext context, Expression operand, MutableDouble accumulator, int index, int count, ArgList args, NodeList precedents, ErrorState error
   ) {
      // A single cell counts as 1 for ROWS and COLUMNS alike.
      if (operand instanceof CellRefEval) {
         if (accumulator != null) {
            accumulator.set(1.0);
         }
      } else if (operand instanceof RangeReference) {
         // Range and array operands report a dimension chosen by functionId. Any other id leaves
         // the accumulator untouched, as unsupported operand types do.
         switch (this.functionId) {
            case _fn_rows:
               if (accumulator != null) {
                  accumulator.set(((RangeReference)operand).getWidth(context));
               }
               break;
            case _fn_columns:
               if (accumulator != null) {
                  accumulator.set(((RangeReference)operand).getHeight(context));
               }
         }
      } else if (operand instanceof ArrayOperand) {
         switch (this.functionId) {
            case _fn_rows:
               if (accumulator != null) {
                  accumulator.set(((ArrayOperand)operand).getRows(context));
               }
               break;
            case _fn_columns:
               if (accumulator != null) {
                  accumulator.set(((ArrayOperand)operand).getColumns(context));
               }
         }
      }
   }

   @Override
   public void computeResult(
      EvalContext context, Expression operand, Point2 error, int index, int count, ArgList args, NodeList precedents, ErrorState state
   ) {
      WseResult err = WseResult._wse_no_error;
      // Unlike RoundUpFunction, the result is always overwritten: no error for the three accepted
      // operand kinds, and an invalid value for anything else.
      if (!(operand instanceof RangeReference) && !(operand instanceof CellRefEval) && !(operand instanceof ArrayOperand)) {
         err = WseResult._wse_invalid_value;
      }

      if (error != null) {
         error.setResult(err);
      }
   }
}

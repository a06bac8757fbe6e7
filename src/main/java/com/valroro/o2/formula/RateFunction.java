/*
 * Implements RATE, the interest rate per period, from up to six positional arguments: nper, pmt,
 * pv, fv, type and guess. evaluate only checks the arguments. An array range, a text argument that
 * fails evaluateBoolean, or a zero nper sets resultType to the error type and stores an
 * ErrorValueCell. evaluateArg writes each argument into the FvState made by createArgList and, on
 * the last argument, solves for the rate with ArchiveCodec.solveRate. The result is given a
 * percentage format.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class RateFunction extends FunctionBase {
  public RateFunction() {
    super(
      FunctionEnums.FunctionGroup._fng_finantial, FunctionEnums.FunctionId._fn_rate,
      new MutableString("RATE"),
      CellType._ct_number, DataType._dt_general,
      3, 6, new MutableString("The RATE() function returns the interest rate per period of a loan or an investment."));
    returnsArray = true;
    format = FormatSpec.percentage(0);
  }

  /*!
   *Creates a copy of the formula object.
   */
  @Override
  public FunctionBase copy() {
    return new RateFunction();

  }

  /*!
   *Creates an type specific argument list container.
   */
  @Override
  public ArgList createArgList(final EvalContext cxt, final ArrayValue tree, final int flags) {
    return new FvState(this, tree);

  }

  @Override
  public void evaluate(final EvalContext cxt, final ArrayValue tree, final NodeList sheetRef) {
    final ErrorState error_state = new ErrorState();

    this.resultType = CellType._ct_number;

    // Array and text failures report this default; only a zero nper switches it to
    // _wse_invalid_number.
    WseResult e_result = WseResult._wse_invalid_value;

    boolean argResult = true;

    final int item_count = ArchiveCodec.countItems(tree);
    for (int i = 0; i < item_count; i++) {
      final Expression item1Node = (Expression) ArchiveCodec.itemAt2(tree, i);
      // An array range in any position makes the whole call an error.
      if (WorksheetFunctions.isArrayRange(item1Node, cxt)) {
        this.resultType = CellType._ct_error_value;
        break;
      }

      final Expression item = WorksheetFunctions.dereference(item1Node, cxt);

      // A text argument must make evaluateBoolean return true; otherwise the call fails with
      // _wse_invalid_value.
      if (WorksheetFunctions.typeOfValue(item, cxt, sheetRef) == CellType._ct_text) {
        argResult = WorksheetFunctions.evaluateBoolean(item, cxt, true, sheetRef, error_state);
        if (!argResult) {
          this.resultType = CellType._ct_error_value;
          break;
        }
      } else if (i == 0 && ArchiveCodec.isZero(WorksheetFunctions.doubleValueOf(item, cxt, sheetRef, error_state))) {
        /*
         *Invalid number if the number of payment periods (nper)
         *equals to zero.
         */
        e_result = WseResult._wse_invalid_number;
        this.resultType = CellType._ct_error_value;
        break;
      }
    }

    // Only the error case sets result here; when every argument passes, result is left untouched.
    if (this.resultType == CellType._ct_error_value)
      this.result = new ErrorValueCell(null, e_result);
    if (error_state != null)
      error_state.release();

  }


  @Override
  public void evaluateArg(
    final EvalContext cxt,
    final Expression item,
    final MutableDouble result,
    final int current_arg,
    final int result_arg,
    final ArgList data,
    final NodeList sheetRef,
    final ErrorState error_state
    ) {
    // data must be the FvState made by createArgList, or the cast fails.
    final FvState fv_details = (FvState) data;

    final Expression value = WorksheetFunctions.dereference(item, cxt);
    // A null dereference stores nothing, and for the last argument it also skips the solve.
    if (value != null) {
      final double arg_value = WorksheetFunctions.doubleValueOf(value, cxt, sheetRef, error_state);

      // Positions beyond 5 are ignored. For type, only exactly 1.0 counts as true, so 2 or 0.5
      // count as false.
      if (current_arg == 0)
        fv_details.nper = arg_value;
      else if (current_arg == 1)
        fv_details.pmt = arg_value;
      else if (current_arg == 2)
        fv_details.pv = arg_value;
      else if (current_arg == 3)
        fv_details.fv = arg_value;
      else if (current_arg == 4)
        fv_details.type = arg_value == 1.0;
      else if (current_arg == 5)
        fv_details.guess = arg_value;

      // The rate is solved once, when the last supplied argument arrives; fields for omitted
      // trailing arguments keep the values FvState gave them.
      if (current_arg == result_arg - 1) {
        final double nper = fv_details.nper;
        final double pmt = fv_details.pmt;
        final double pv = fv_details.pv;
        final double fv = fv_details.fv;
        final boolean type = fv_details.type;

        // A zero nper reports division by zero instead of solving. A null result holder skips the
        // solve but sets no error.
        if (nper != 0.0) {
          if (result != null) {
            result.setValue(ArchiveCodec.solveRate(nper, pmt, pv, fv, type, fv_details.guess));
          }
        } else {
          error_state.setDivByZero();
        }
      }
    }
  }
}

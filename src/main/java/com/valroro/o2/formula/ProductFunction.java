/*
 * Worksheet PRODUCT function. It takes from 1 to 2147483647 arguments, refuses arrays, and folds
 * each argument into a running double held in resultVal.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ProductFunction extends FunctionBase {
  public ProductFunction() {
    super(FunctionEnums.FunctionGroup._fng_mathematics, FunctionEnums.FunctionId._fn_product, new MutableString("PRODUCT"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, 2147483647, new MutableString("The PRODUCT() function multiplies all the numbers given as arguments."));
    acceptsArrays = false;
    rangeAware = false;
    argMatch = FunctionEnums.ArgMatch._faes_use;
  }
  @Override
  public FunctionBase copy() {
    return new ProductFunction();
  }
  @Override
  public ValueTypes.CellType evaluateType(EvalContext ctx, ArrayValue args, NodeList params, ValueTypes.Options kind, ErrorState errors) {
    return evaluateArgs(ctx, args, params, kind, errors);
  }
  @Override
  public void accumulateValue(EvalContext ctx, Expression anExpr, MutableDouble resultVal, int anOffset, int argCount, ArgList args, NodeList params, ErrorState errors) {
    // Each argument is converted to a double before it is folded in.
    double value = WorksheetFunctions.doubleValueOf(anExpr, ctx, params, errors);
    // the first argument starts the product, later ones multiply into it
    if (anOffset == 0) {
      if (resultVal != null) resultVal.setValue(value);
    }
    else {
      if (resultVal != null) resultVal.setValue(value * resultVal.getValue());
    }
  }
  @Override
  public void writeInvalidResult(EvalContext ctx, Expression param, FunctionEnums.Point2 result, int anOffset, int argCount, ArgList args, NodeList params, ErrorState errors) {
    // Any invalid argument sets the result to the invalid-value error.
    FunctionEnums.WseResult id = FunctionEnums.WseResult._wse_invalid_value;
    if (result != null) result.setError(id);
  }
}

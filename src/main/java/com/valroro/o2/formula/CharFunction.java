/*
 * Implements CHAR with exactly one argument. A non-array argument is dereferenced, checked with
 * evaluateBoolean, read as a double and narrowed to a char. A nonzero char becomes a one-character
 * text constant. Every other path, including an array argument, ends in an ErrorValueCell carrying
 * the invalid-value error.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class CharFunction extends FunctionBase {
   
  public CharFunction() {
    super(FunctionGroup._fng_string,
          FunctionId._fn_char,
					new MutableString("CHAR"),
					CellType._ct_text,
					DataType._dt_general,
					1,1,
					new MutableString("The CHAR() function returns a text that is the character of the ASCII code argument."));
    this.returnsArray = true;
    this.argMatch = ArgMatch._faes_lookup_strict;
  }
  
  public FunctionBase copy() {
    return new CharFunction();
  }
  
  public void evaluate(EvalContext ctx,
                       ArrayValue argList,
                       NodeList roots) {
    // The type starts as an error and switches to text only when a character is built.
    resultType = CellType._ct_error_value;
    WseResult errorType = WseResult._wse_invalid_value;
    
    // get argument
		Expression arg = (Expression) ArchiveCodec.itemAt2(argList, 0);
    
    // argument is not array
    if (!WorksheetFunctions.isArrayRange(arg, ctx)) {
      // dereference argument
      arg = WorksheetFunctions.dereference(arg, ctx);
      
      boolean isEmpty = false;
      ErrorState err = new ErrorState();
      // The number is read only when evaluateBoolean returns true; otherwise the result stays an
      // error.
      isEmpty = WorksheetFunctions.evaluateBoolean(arg, ctx,true,roots,err);
      
      if(isEmpty){
        double number = WorksheetFunctions.doubleValueOf(arg, ctx,roots,err);
        //parse number to get value parameter
        char value = (char)number;
        // The double-to-char cast truncates toward zero first, so 66.9 gives code 66. A code of 0,
        // as from 0.5, leads to the error result.
        if(value != 0){
          MutableString mstr = MutableString.fromChars(new char[]{value}, 1);
          resultType = CellType._ct_text;
          
            // create result
          result = new TextConstant(null, mstr, false);
        }
      }
      
      //clean up
      
      if(err != null){
        err.decRef();
      }
    }
    
    // A result still null at this point becomes the invalid-value error cell.
    if(result == null){
      // error result
      result = new ErrorValueCell(null, errorType);
    }
    
    
    
  }
}

/*
 * Implements TYPE: it classifies its single operand and stores the code as a number. Number or
 * empty gives 1, text gives 2, logical gives 4, an array literal gives 64, and everything else
 * gives 16, including array ranges.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;
import com.valroro.text.MutableString;

public class TypeFunction extends FunctionBase {
    /** Default ctor. */
    public TypeFunction() {
        super( FunctionGroup._fng_general,
               FunctionId._fn_type,
               new MutableString("TYPE"),
               CellType._ct_number,
               DataType._dt_general,
               1,
               1,
               new MutableString("The TYPE() function returns the type of the value."
                                 + " Number=1, text=2, logical=4, error=16, array=64") );
        acceptsArrays = true;
        rangeAware = true;
    }
    @Override
    public FunctionBase copy() {
        return new TypeFunction();
    }
    @Override
    public void evaluate( EvalContext ctx, ArrayValue opnds, NodeList calc ) {
        returnType = CellType._ct_number;

        double val;
        Expression expr;

        expr = (Expression)ArchiveCodec.itemAt2( opnds, 0 );
        if( !WorksheetFunctions.isArrayRange( expr, ctx ) ) {
            // An array operand is detected before dereferencing; array ranges never reach here and
            // get 16 below.
            if (expr instanceof ArrayOperand) {
                val = 64.0;
            } else {
                expr = WorksheetFunctions.dereference( expr, ctx );
                CellType type = WorksheetFunctions.typeOfValue( expr, ctx, calc );
                // An empty cell reports as a number, so TYPE of a blank reference gives 1.
                if( type == CellType._ct_number || type == CellType._ct_empty ) {
                	val = 1.0;
                } else if( type == CellType._ct_text ) {
                	val = 2.0;
                } else if ( type == CellType._ct_logical ) {
                	val = 4.0;
                } else {
                	// Error values and any other type fall through to 16.
                	val = 16.0;
                }
            }
        } else {
        	val = 16.0;
        }
        result = new NumericFormat( null, val, false );
    }
   
}

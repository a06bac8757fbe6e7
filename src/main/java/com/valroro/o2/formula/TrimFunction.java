/*
 * Implements TRIM: the first operand is dereferenced, converted to text, collapsed by trimSpaces
 * and stored in the inherited result as a text constant. An array range operand leaves an
 * invalid-value error cell instead.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class TrimFunction extends FunctionBase {
    /** Default ctor. */
    public TrimFunction() {
        super(FunctionGroup._fng_string,
              FunctionId._fn_trim,
              new MutableString("TRIM"),
              CellType._ct_text,
              DataType._dt_general,
              1,
              1,
              new MutableString("The TRIM() function removes all spaces from a text string"
                                + " except single spaces between words."));
        acceptsArrays = true;
    }
    @Override
    public FunctionBase copy() {
        return new TrimFunction();
    }
    @Override
    public void evaluate( EvalContext ctx, ArrayValue opnds,
                           NodeList calc ) {
        // The error type is the default; it is replaced only once the operand is known not to be
        // an array range.
        returnType  = CellType._ct_error_value;
        WseResult err = WseResult._wse_invalid_value;
        Expression expr;
        
        expr = (Expression)ArchiveCodec.itemAt2( opnds, 0 );
        // Disallow arrays.
        if (!WorksheetFunctions.isArrayRange( expr, ctx)) {
            returnType = CellType._ct_text;
            expr       = WorksheetFunctions.dereference( expr, ctx );
            ErrorState errs = new ErrorState();
            MutableString argVal = WorksheetFunctions.textValueOf( expr, ctx, TriState._invalid_bool,
                                                        calc, errs ); 
                
            MutableString resultStr = trimSpaces(argVal);
            result = new TextConstant(null, resultStr, false);
            // Both strings and the error state are released only after the TextConstant has been
            // built from resultStr.
            if (resultStr != null) resultStr.release();
            if (argVal != null) argVal.release();
            if (errs != null) errs.release();
        }

        // Result is still null here only in the array range case, where an invalid-value error
        // cell is made.
        if (null == result) {
            result = new ErrorValueCell(null, err);
        }
    }
    /** Remove leading, trailing and consecutive inner spaces from str. */
    public MutableString trimSpaces( MutableString str ) {
        // trimText removes leading and trailing spaces. The loop below then walks backwards, so a
        // deletion at ix only shifts characters that were already visited. Only ' ' counts; tabs
        // and other whitespace are kept.
        TextBuilder key = ArchiveCodec.makeKeyOrNull(str,true);
        ArchiveCodec.trimText(key);
        
        int ix = ArchiveCodec.lengthOf2( (MutableString)key ); 
        boolean hadSpace = false;
        // Example: "a   b" with three spaces keeps the space at index 3, deletes index 2 and then
        // index 1, leaving "a b".
        while ( --ix>=0 ) {
            if (ArchiveCodec.charAt2((MutableString)key, ix) == ' ' ) {
                if (hadSpace) {
                    ArchiveCodec.deleteSpan(key, ix, 1);
                } else {
                    hadSpace = true;
                }
            } else {
                hadSpace = false;
            }
        }

        return key;
    }

}

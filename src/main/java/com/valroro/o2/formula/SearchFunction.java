/*
 * Evaluates SEARCH: it returns the 1-based position of the first argument's text inside the second
 * argument's text, starting at an optional third argument. evaluate sets an error result type
 * first and changes it to a number only when a match is found. Any path that leaves result null
 * ends in an ErrorValueCell with the invalid-value code.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// SEARCH(find_text, within_text, [start_num]) — substring search.
// Returns 1-based position, or #VALUE! if not found.
public class SearchFunction extends FunctionBase {
    public    SearchFunction(               )      { super(          /// function group: string functions
                FormulaTypes.FunctionGroup._fng_string       ,
                /// function identifier
                FormulaTypes.FunctionId._fn_search                        ,
                /// function name
                new MutableString("SEARCH"),

        /// result type: numeric
                CellTypes.CellType._ct_number,

        /// display format
                CellTypes.DataType._dt_general,

        /// arg range: 2 required, 3rd optional (start position, default 1)
                2, 3,

        /// description
                new MutableString("The SEARCH() function returns the starting position of one text string within another. FIND() is case insensitive."          ));

needsContext =                                 true               ;
    }

    @ Override
    public void evaluate(final EvalContext context, final ArrayValue argLeptonBuf, final NodeList namelessRanges)      {
        final FormulaTypes.WseResult errCode=FormulaTypes.WseResult._wse_invalid_value;
        /// default result: #VALUE!
        resultType       =CellTypes.CellType._ct_error_value      ;
        /// first argument must not be an array range
        final Expression        findNaive =                 (Expression)ArchiveCodec.   itemAt2 (argLeptonBuf,0);
            // If either of the first two arguments is an array range, none of the inner steps run
            // and the error result stays in place.
            if                 (  !WorksheetFunctions       .  isArrayRange(     findNaive    ,
        context                  )           )
        {final Expression   findWithin     = WorksheetFunctions.dereference(   findNaive,context);
            final Expression withinNaive              =(Expression) ArchiveCodec.itemAt2( argLeptonBuf,1);
               if (!WorksheetFunctions.isArrayRange( withinNaive,context ) ){
                 final Expression           findStart=WorksheetFunctions.    dereference(    withinNaive,context                      ) ;
                // The third argument is fetched with itemAt rather than itemAt2. When it is null,
                // the start is taken as 1 and the range check below is skipped.
                final Expression startLepton=(Expression)ArchiveCodec.itemAt( argLeptonBuf,2)         ;
                       // One ErrorState is shared by the start check and both text conversions,
                       // and it is released at the end of this branch.
                       final ErrorState errorTracker         = new ErrorState();
                                               // evaluate start_num (optional)
if (WorksheetFunctions.               evaluateBoolean              (startLepton,context,                      true
                                                                                                               ,namelessRanges              ,  errorTracker))      {
                    //       obtain both text values
                            final MutableString findText= WorksheetFunctions.textValueOf(findWithin,context,Constants.TriState._invalid_bool,namelessRanges,errorTracker);
                               // Both texts are released after the search, whether or not it
                               // matched. A given start is cast to int, so 2.9 becomes 2, and it
                               // must lie from 1 to the length of withinText or no search is made.
                               final MutableString withinText=WorksheetFunctions.     textValueOf(       findStart, context, Constants.TriState._invalid_bool,               namelessRanges, errorTracker);
                              // start position: from the third argument, default 1
                    final int startPos=            (int)(startLepton!= null ?   startLepton.getNumericValue(context,namelessRanges       ,      errorTracker                       ) : 1.0);
                                     // validate start position is in range
                    if  ( (startLepton ==null      )||                   (startPos>= 1&&startPos               <=ArchiveCodec.lengthOf2(withinText))       )      {
                        // search for substring
                            final int location= ArchiveCodec.indexOfText(         withinText,findText,                startPos-1               );            // 0-based
                    // Example: a start of 4 gives a search offset of 3, and if indexOfText returns
                    // 5 the result is 6. A return of -1 leaves the error type and a null result.
                    if(location !=-1 )      {                     resultType         =CellTypes.CellType._ct_number;// result is 1-based position
                                                      // Adding 1 turns the 0-based location into the
                                                      // 1-based SEARCH position. copy returns a fresh
                                                      // SearchFunction built by the constructor.
                                                      result  =new       NumericFormat(     null,             location + 1,false)    ;     }
                                           }     if(findText  !=null) { findText.release(  ) ;  }                    if (withinText!= null                     )   {                   withinText.release (   )  ;   }        }if(errorTracker!=null)     { errorTracker.release                (     )  ;        }}     }                     if(result       == null) result=new ErrorValueCell                (null,            errCode          ) ;  }         @   Override public  FunctionBase copy (     )  {        return        new            SearchFunction()    ;      }
}

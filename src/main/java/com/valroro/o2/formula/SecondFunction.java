/*
 * Implements SECOND for one argument. evaluateType checks the first argument's type up front, and
 * evaluateValue turns a numeric argument into a date-time value and reports its seconds part.
 * evaluateType rejects a RangeReference or a non-number type by setting an invalid-value error
 * cell. evaluateValue rejects a null argument, an argument count other than 1 or a non-number type
 * by calling setInvalidArgs.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// SECOND(serial_number) — returns the second component.
public class            SecondFunction      extends  FunctionBase                                    {                                                                                                                    public SecondFunction ()
{                                                             super     (/// function group:          date/time functions
                                                                               FormulaTypes.FunctionGroup._fng_date_time,/// function identifier

                FormulaTypes.FunctionId._fn_second, /// function name "SECOND"
                                   new                MutableString (                       "SECOND"),/// result type: numeric
                CellTypes.CellType._ct_number,/// display format
                          CellTypes.DataType    ._dt_general   ,                              /// arg range: 1-1
                1,     1,                  /// description
                                                         new MutableString (                                          "The SECOND() function returns the second of the date argument."        )     ) ;


                                                                     // evaluateType starts from resultType and replaces
                                                                     // it with the error type only when the first
                                                                     // argument fails. The instanceof test comes first,
                                                                     // so getType is never called on a RangeReference.
                                                                     needsContext          = true               ; }                    @   Override    public FunctionBase copy                              (
                                   )  {   return           new      SecondFunction()   ;}           @Override public CellTypes.CellType            evaluateType       (final EvalContext context, final  ArrayValue                                                   arguments,    final           NodeList ranges,  CellTypes.Options         typeHint,final               ErrorState errorTracker            ){ CellTypes.CellType        returned=resultType            ;final Expression curr=(Expression)ArchiveCodec.itemAt2(arguments, 0);if(curr instanceof RangeReference)      {            returned=CellTypes.CellType._ct_error_value ;}else                                   {
           // When the type is an error, result is filled with an invalid-value ErrorValueCell
           // before returning; otherwise result is left unchanged here. In evaluateValue, the null
           // and argCount checks run before getType, so a null current never reaches it.
           if(curr.getType           ( context,                    ranges                                      )              !=CellTypes.CellType._ct_number) returned                  =CellTypes.CellType._ct_error_value ; }        if(returned      ==CellTypes.CellType._ct_error_value)                      result=new ErrorValueCell(null,FormulaTypes.WseResult._wse_invalid_value);return returned;}               @ Override    public     void       evaluateValue(final EvalContext context,final Expression current               , final    MutableDouble output                  ,   final
                     int index,final      int argCount                    , final ArgList     node,final NodeList ranges                   , final                                                               ErrorState errorTracker         ){           if ((current                                  ==                            null)||(argCount!=1)){               errorTracker.                             setInvalidArgs        (                );}else   if(current.getType(context,ranges)==CellTypes.CellType._ct_number)
                         {     DateTimeValue dt=current.  toCellValue(           context,ranges,errorTracker   )  ;  if(dt!=null){
    // A null output receives nothing, and dt is released once its seconds have been read. If
    // toCellValue returns null, output gets 0.0 rather than an error.
    if       ( output                                               !=null              )      {output.set                                       (ArchiveCodec.secondOf( dt,true))         ;
                                     }if  ( dt != null)
                   {dt.release(    );}} else       {        if(                         output!=                   null            )                 {         output.       set(0.0);}}} else                {                  errorTracker.setInvalidArgs();}       } }
